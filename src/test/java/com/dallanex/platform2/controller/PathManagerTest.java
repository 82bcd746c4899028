/*
 * Loads PathManager in an isolated class loader whose first class path entry is a directory with a
 * space in its name. The test checks that getRoot returns that directory's absolute path followed
 * by a separator.
 */
package com.dallanex.platform2.controller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.commons.logging.Log;
import org.junit.Test;

/**
 * The paths of a platform whose class path directory has a space in its name.
 */
public class PathManagerTest {

	@Test
	public void rootWithASpaceNamesTheDirectoryItself() throws Exception {
		File dir = new File("target/path test");
		dir.mkdirs();
		URL classes = PathManager.class.getProtectionDomain().getCodeSource().getLocation();
		URL logging = Log.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the test's own loader out, so PathManager and Log are loaded from
		// these three entries only, with the space directory first.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes, logging }, null)) {
			Class<?> logs = loader.loadClass(Log.class.getName());
			// The proxy implements the Log type from the new loader, which is the type getInstance
			// there expects; every call on it returns null.
			Object log = Proxy.newProxyInstance(loader, new Class<?>[] { logs }, (proxy, method, args) -> null);
			Class<?> paths = loader.loadClass(PathManager.class.getName());
			// Reflection is needed because this PathManager class is not the one the test was
			// compiled against.
			Object manager = paths.getMethod("getInstance", logs).invoke(null, log);
			assertEquals(dir.getAbsolutePath() + File.separator, paths.getMethod("getRoot").invoke(manager));
		}
	}
}
