/*
 * Loads key-value parameters into one map, from either a single properties file or every filtered
 * file in a directory. It then persists that map through the inherited objManager under
 * SAVE_NAME_PARAM, so recover can restore it later without rereading the files. Each loadConfig
 * call starts from an empty map, so keys from an earlier load do not survive.
 */
package com.dallanex.platform2.config.param;

import com.dallanex.platform2.config.Loader;
import com.dallanex.platform2.exception.InitException;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 负责读取param配置文件
 *
 */
public class ParamLoader extends Loader {

    public static final String SAVE_NAME_PARAM = "param_params";

    /**
     * 保存param配置项的Map，存放key-value键值对
     */
    Map params = new HashMap();

    public ParamLoader(Log log) {
        super(log);
    }

    public void recover() throws Exception {
        // A null read counts as failure; any non-null stored object is cast to Map without further
        // checks.
        Object obj = objManager.read(SAVE_NAME_PARAM);

        if (obj == null) {
            throw new InitException("恢复Param配置失败");
        }
        params = (Map) obj;
    }

    public void save() throws Exception {
        boolean succ = objManager.record(params, SAVE_NAME_PARAM);

        if (!succ) {
            throw new InitException("保存Param配置失败");
        }
    }

    public void loadConfig(String path) throws Exception {
        params = new HashMap();
        File dir = new File(path);

        if (dir.isDirectory()) {
            File[] files = dir.listFiles(new ParamFileFilter());

            for (int i = 0; i < files.length; i++) {
                Properties p = new Properties();
                try (FileInputStream in = new FileInputStream(files[i])) {
                    p.load(in);
                }

                // The file's keys are checked against those gathered from earlier files before
                // merging, so a key that appears in two files aborts the load. Duplicates inside
                // one file are already collapsed by Properties, where the later line wins.
                checkPropreties(p, params);
                params.putAll(p); 
            }

        } else {
            // With a single file the map is fresh, so no duplicate check is needed before putAll.
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(dir)) {
                p.load(in);
            }
            params.putAll(p);
        }

        save();
    }

    private void checkPropreties(Properties p, Map original)
            throws Exception {
        Set keySet = p.keySet();
        Iterator it = keySet.iterator();

        while (it.hasNext()) {
            String key = (String) it.next();

            if (original.containsKey(key)) {
                throw new InitException("param所有文件中不应包含重复的key");
            }
        }
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

}
