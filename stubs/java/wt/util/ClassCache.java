// Stand-in for the platform's class cache: whether a name is a class this server loads.
package wt.util;

public class ClassCache {
	public static boolean isValidClass(String name) {
		try {
			Class.forName(name, false, ClassCache.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
