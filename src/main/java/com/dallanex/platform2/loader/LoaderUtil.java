/*
 * Resolves class names through SillyLoader and records each result in a name-to-class map. In the
 * faster mode it reads that map and reuses one shared loader; otherwise it builds a fresh loader
 * on every call.
 */
package com.dallanex.platform2.loader;

import com.dallanex.platform2.controller.Controller;

import java.util.HashMap;
import java.util.Map;

public abstract class LoaderUtil {	
	private static SillyLoader sl = new SillyLoader();
	private static Controller controller;//在使用时设置控制器。	
	private static Map classes = new HashMap();//缓存载入的类
	
	public static void setController(Controller ctrl){
		controller = ctrl;
	}	
	/**
	 * Synchronized, so the check-then-put on the map runs for one caller at a time.
	 */
	public static synchronized Class load(String clazz) throws ClassNotFoundException{
		Class loaded = null;
		if(Controller.MODE_FASTER.equals(controller.getMode())){			
			if(classes.containsKey(clazz)){
				loaded = (Class)classes.get(clazz);
			}else{
				loaded = sl.loadFromCustomRepository(clazz);
				classes.put(clazz, loaded);
			}
		}else{
			// A new loader per call lets the same name be defined afresh each time. The map entry
			// is overwritten but not read in this mode.
			loaded = new SillyLoader().loadFromCustomRepository(clazz);
			classes.put(clazz, loaded);
		}
		return loaded;
	}
}
