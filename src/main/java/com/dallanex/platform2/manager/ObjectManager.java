/*
 * Stores single objects with Java serialization, one file per name, in the output directory that
 * PathManager reports, and reads or deletes them by that same name. All three operations build the
 * path by joining the output directory and the name, so a caller must use the same name for the
 * record, read and del calls that belong together.
 */
package com.dallanex.platform2.manager;

import com.dallanex.platform2.controller.PathManager;
import com.dallanex.platform2.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;

public class ObjectManager {

	Log log;
	PathManager pathMgr;
	
	public ObjectManager(Log log) {
		super();
		this.log = log;
		this.pathMgr = PathManager.getInstance(this.log);
	}

	public void record(Object obj) {
		// 用于存储的对象必须implements Serializable
		String name = obj.getClass().getName();
		// The class's fully qualified name becomes the file name, which is the name read(Class)
		// looks up.
		this.record(obj, name);
	}

	/**
	 * Returns false for a null object, or after logging any Throwable raised while writing. It
	 * never rethrows, and a file already stored under the name is overwritten.
	 */
	public boolean record(Object obj, String name) {
		if (obj == null)
			return false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		String output = pathMgr.getOutput();
		PathUtil.touch(output);
		try {
			String filePath = output + name;
			fos = new FileOutputStream(filePath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			log.info("★ 钝化[" + obj.getClass() + "]到:" + filePath);
			return true;
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			return false;
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public Object read(Class clazz) {
		return this.read(clazz.getName());
	}

	/**
	 * Returns null when no file exists under the name, and also when opening or deserializing
	 * fails, because the exception is only logged.
	 */
	public Object read(String name) {
		String filePath = pathMgr.getOutput() + name;
		File file = new File(filePath);
		if (!file.exists())
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois =  null;
		Object obj = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			log.info("★ 激活[" + obj + "]从:" + filePath);
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (ois != null)
					ois.close();
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
		return obj;
	}

	/**
	 * Does nothing when the file is absent; the log line is written whatever delete returns.
	 */
	public void del(String name) {
		String filePath = pathMgr.getOutput() + name;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
			log.info("删除了对象，从:" + filePath);
		}
	}
}
