// Stand-in for the platform's vault administration class tree: the names of the concrete classes
// on the class path (under wt) that are, extend or implement a class.
package wt.clients.filevault;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Domain {
	private static List<String> classNames;

	public static Vector getClassesTree(String className) throws ClassNotFoundException {
		ClassLoader loader = Domain.class.getClassLoader();
		Class<?> base = Class.forName(className, false, loader);
		Vector result = new Vector();
		for (String name : getClassNames()) {
			try {
				Class<?> c = Class.forName(name, false, loader);
				if (base.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
					result.addElement(name);
				}
			} catch (Throwable t) {
				// a class that does not load is not part of the tree
			}
		}
		return result;
	}

	private static synchronized List<String> getClassNames() {
		if (classNames == null) {
			classNames = new ArrayList<String>();
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				File f = new File(entry);
				if (f.isDirectory()) {
					scan(new File(f, "wt"), "wt");
				} else if (f.isFile() && f.getName().endsWith(".jar")) {
					try (JarFile jar = new JarFile(f)) {
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
							String n = e.nextElement().getName();
							if (n.startsWith("wt/") && n.endsWith(".class") && n.indexOf('$') < 0) {
								classNames.add(n.substring(0, n.length() - 6).replace('/', '.'));
							}
						}
					} catch (IOException ignored) {
						// an unreadable jar adds no classes
					}
				}
			}
		}
		return classNames;
	}

	private static void scan(File dir, String pkg) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scan(f, pkg + "." + f.getName());
			} else if (f.getName().endsWith(".class") && f.getName().indexOf('$') < 0) {
				classNames.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
