// Stand-in for the platform's instance-based attribute model: an organizer (folder) of attribute
// definitions; a root organizer has no parent.
package wt.iba.definition;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class AttributeOrganizer extends WTObject implements AttributeHierarchyChild {
	private static final long serialVersionUID = 1L;

	private String name;
	private ObjectReference organizerParentReference;

	public static AttributeOrganizer newAttributeOrganizer(String name, ObjectReference parent) {
		AttributeOrganizer organizer = new AttributeOrganizer();
		organizer.name = name;
		organizer.organizerParentReference = parent;
		return organizer;
	}

	@Override
	public String getName() {
		return name;
	}

	public ObjectReference getOrganizerParentReference() {
		return organizerParentReference;
	}
}
