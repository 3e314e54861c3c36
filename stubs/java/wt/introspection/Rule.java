// Stand-in for the platform's introspection rules: which classes carry introspection information.
package wt.introspection;

import wt.fc.ObjectMappable;
import wt.fc.Persistable;

final class Rule {
	static final Class OBJECT_MAPPABLE = ObjectMappable.class;
	static final Class DATASTORE_ELEMENT = Persistable.class;

	private Rule() {
	}

	/** A class has introspection information when it can be loaded. */
	static boolean hasInfoObject(String className) {
		try {
			Class.forName(className, false, Rule.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
