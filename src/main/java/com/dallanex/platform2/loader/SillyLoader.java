package com.dallanex.platform2.loader;

import com.bs2.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SillyLoader extends ClassLoader{
	private static Log log = LogFactory.getLog(SillyLoader.class);
	static String[] dirs = Env.getClassPath();
	public SillyLoader(){
		super(SillyLoader.class.getClassLoader());
	}
	public Class loadFromCustomRepository(String className) throws ClassNotFoundException{
		byte[] classBytes = null;		
		// Maps "a.b.C" to "a/b/C.class" (platform separator), resolved against each configured
		// directory in order.
		String classFileName = className.replace('.', File.separatorChar)+".class";
		Class clazz = null;
		for(int i=0;i<dirs.length;i++){
			File file = new File(dirs[i]+File.separator+classFileName);
			InputStream is = null;			 
			try{
				// Missing files just move on to the next directory; the first directory that holds
				// the file wins and ends the search.
				if(!file.exists())continue;
				is = new FileInputStream(file);
			    // Sizes the buffer from available() and does a single read, so the whole file is
			    // assumed to arrive in one call.
			    classBytes = new byte[is.available()];
			    is.read(classBytes);
			    clazz = defineClass(className,classBytes,0,classBytes.length);
			}catch(IOException ex){
				log.warn(ex.getMessage(),ex);
				// An I/O failure moves on to the later directories and then the system loader.
				continue;
			}finally{
				Util.close(is);
			}					
			break;
		}
		// Falls back to the system class path only when no configured directory gave the class.
		if(clazz ==null)clazz = findSystemClass(className);
		if(clazz ==null)throw new ClassNotFoundException(className);
		return clazz;		
	}
}
