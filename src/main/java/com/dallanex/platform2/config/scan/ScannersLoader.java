/*
 * Parses scanners.xml into ScannerDef objects, validates them as a group and persists the list
 * through the inherited objManager under SAVE_NAME_SCANNERS; recover reads the same list back
 * instead of reparsing. loadConfig drives the path: a SAX build with external entities disabled,
 * then analyseDom to read each scanner element, then checkScanners to reject bad definitions, then
 * save. Nothing is recorded if any step throws.
 */
package com.dallanex.platform2.config.scan;

import com.dallanex.platform2.config.Loader;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.scan.AbstractScanner;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 读取配置文件scanners.xml内容的Loader
 *
 */
public class ScannersLoader extends Loader {

 
    private static final long serialVersionUID = -7139400755196353378L;
    public static final String SAVE_NAME_SCANNERS = "scanner_scanners";   
    
    /**
     * Null until loadConfig or recover fills it; save records whatever it holds at that moment.
     */
    List<ScannerDef> scanners;

    public ScannersLoader(Log log) {
        super(log);
    }

    public void recover() throws Exception {
        Object obj = objManager.read(SAVE_NAME_SCANNERS);
        if (obj == null) {
            throw new InitException("恢复Scanner配置失败");
        }
        // The stored object is cast to List unchecked, and element types are not verified here.
        scanners = (List) obj;
    }

    public void save() throws Exception {
        boolean succ = objManager.record(scanners, SAVE_NAME_SCANNERS);
        if (!succ) {
            throw new InitException("保存Scanner配置失败");
        }
    }

    public void loadConfig(String filePath) throws Exception {

        SAXBuilder sb = new SAXBuilder();
        // 不解析外部实体
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        doc = sb.build(filePath);

        Element root = doc.getRootElement();
        scanners = analyseDom(root);

        save();
    }

    List<ScannerDef> analyseDom(Element root) throws InitException {
        // Only direct children named scanner are read and other elements are ignored. A root with
        // no scanner children yields an empty list, which passes every check and is still saved.
        List list = root.getChildren("scanner");
        List<ScannerDef> newList = new ArrayList<ScannerDef>();
        for (int i = 0; i < list.size(); i++) {
            Element ele = (Element) list.get(i);
            String name = ele.getAttributeValue("name");
            String clazz = ele.getAttributeValue("class");
            String desc = ele.getAttributeValue("desc");
            String period = ele.getAttributeValue("period");
            int periodInt = 0;
            try{
                // Integer.parseInt also throws NumberFormatException on null, so a missing period
                // attribute gets the same message as a non-numeric one such as period="30s".
                periodInt = Integer.parseInt(period);
            }catch(java.lang.NumberFormatException e){
                throw new InitException("扫描器"+name+"的运行周期period要用整数配置！");
            }
            newList.add(new ScannerDef(name, clazz, desc, periodInt));
        }

        checkScanners(newList);
        return newList;
    }

    /**
     * 验证从配置文件中得到的Scanners的配置是否正确，检查项包括
     * 
     * <p>1. ScannerDef的name属性不能为空，也不能与其它ScannerDef重复
     * <p>2. 类名class属性不能为空，也不能与其它ScannerDef重复
     * <p>3. class属性的类必须存在并是AbstractScanner的子类
     * <p>4. period属性 >= 10s AND period <= 3600s（1小时）
     * 
     * @param scans
     * @throws InitException
     */
    public void checkScanners(List scans) throws InitException {
        List names = new ArrayList();
        List clazzs = new ArrayList();
        List descs = new ArrayList();

        for (int i = 0; i < scans.size(); i++) {
            ScannerDef s = (ScannerDef) scans.get(i);
            String name = s.getName();
            String clazz = s.getClazz();
            String desc = s.getDesc();
            int period = s.getPeriod();

            if (isEmpty(name)) {
                throw new InitException("必须指定扫描器的name属性！");
            }

            // names and clazzs hold only definitions already accepted, so each one is compared
            // with those before it; two scanners both named "disk" fail on the second.
            if (names.contains(name)) {
                throw new InitException("扫描器" + name + "的name属性重复配置！");
            }

            if (isEmpty(clazz)) {
                throw new InitException("扫描器" + name + "必须指定class属性！");
            }

            if (clazzs.contains(clazz)) {
                throw new InitException("扫描器" + name + "的class属性重复配置！");
            }
            // checkClassTrue is inherited. Its result is cast below, and a ClassCastException or
            // any other RuntimeException from the cast or from getName is reported as an invalid
            // AbstractScanner class.
            Object obj = checkClassTrue(clazz);
            try {
                AbstractScanner scanner = (AbstractScanner) obj;
                scanner.getName(); // 判断是不是有效的AbstractScanner
                scanner = null;
            } catch (RuntimeException e) {
                throw new InitException("扫描器" + name + "所配置的class属性不是有效的AbstractScanner抽象类子类。");
            }

            // Period is in seconds and both bounds are inclusive: 10 and 3600 pass, 9 and 3601
            // fail.
            if (period < 10) {
                throw new InitException("扫描器" + name + "的运行周期period要大于等于10秒！");
            }

            if (period > 3600) {
                throw new InitException("扫描器" + name + "的运行周期period要小于等于3600秒（1hour）！");
            }

            names.add(name);
            clazzs.add(clazz);
        }
    }

    // 一些基础方法

    public List<ScannerDef> getScanners() {
        return scanners;
    }

    public void setScanners(List<ScannerDef> scanners) {
        this.scanners = scanners;
    }
}
