// Stand-in for the platform's scheduled-method argument that is a stored object, passed by reference.
package wt.scheduler;

import wt.fc.ObjectReference;

public class PersistantArg extends ScheduleMethodArg {
	private static final long serialVersionUID = 1L;
	String className;
	ObjectReference argRef;

	public static PersistantArg newPersistantArg() {
		return new PersistantArg();
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void setArgRef(ObjectReference argRef) {
		this.argRef = argRef;
	}

	public ObjectReference getArgRef() {
		return argRef;
	}

	@Override
	public Class getArgType() throws ClassNotFoundException {
		return Class.forName(className);
	}

	/** The stored object as it is when the method runs. */
	@Override
	public Object getArgValue() {
		return argRef == null ? null : argRef.getObject();
	}
}
