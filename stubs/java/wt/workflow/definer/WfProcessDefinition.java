// Stand-in for the platform's workflow process definition: the definition a process template iteration runs.
package wt.workflow.definer;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class WfProcessDefinition extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;
	private ObjectReference processTemplateReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The process template this definition belongs to (a stored template is its own). */
	public ObjectReference getProcessTemplateReference() {
		if (processTemplateReference == null && this instanceof WfProcessTemplate && wt.fc.PersistenceHelper.isPersistent(this)) {
			try {
				return ObjectReference.newObjectReference(this);
			} catch (wt.util.WTException e) {
				throw new wt.util.WTRuntimeException(e);
			}
		}
		return processTemplateReference;
	}

	public void setProcessTemplateReference(ObjectReference processTemplateReference) {
		this.processTemplateReference = processTemplateReference;
	}

	/** The process template this definition belongs to (a template is its own). */
	public WfProcessTemplate getProcessTemplate() {
		ObjectReference ref = getProcessTemplateReference();
		return ref == null ? null : (WfProcessTemplate) ref.getObject();
	}
}
