// Stand-in for the platform's notebook: a named, stored notebook kept for a subject object.
package wt.workflow.notebook;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

public class Notebook extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private ObjectReference subjectReference;

	public static Notebook newNotebook(String name, SubjectOfNotebook subject) throws WTException {
		Notebook notebook = new Notebook();
		notebook.name = name;
		notebook.subjectReference = ObjectReference.newObjectReference(subject);
		return notebook;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ObjectReference getSubjectReference() {
		return subjectReference;
	}
}
