// Stand-in for the platform's introspection information of a class.
package wt.introspection;

import java.io.Serializable;

public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String classname;

	ClassInfo(String classname) {
		this.classname = classname;
	}

	public String getClassname() {
		return classname;
	}

	public String getDisplayName() {
		return classname.substring(classname.lastIndexOf('.') + 1);
	}

	public Class loadClass() throws ClassNotFoundException {
		return Class.forName(classname);
	}
}
