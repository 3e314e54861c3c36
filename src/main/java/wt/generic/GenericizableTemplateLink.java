/*
 * Stores a persistent link from a template object to a Genericizable. The factory sets both roles
 * through initialize, and the getters read them back, casting role B to Genericizable.
 */
package wt.generic;

import wt.fc.ObjectToObjectLink;
import wt.fc.Persistable;
import wt.util.WTException;

/** Links a template object (role A) to the configurable generic (role B, "generic") it serves. */
public class GenericizableTemplateLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
	public static final String TEMPLATE_ROLE = "template";
	public static final String GENERIC_ROLE = "generic";

	public static GenericizableTemplateLink newGenericizableTemplateLink(Persistable template, Genericizable generic) throws WTException {
		GenericizableTemplateLink link = new GenericizableTemplateLink();
		link.initialize(template, generic);
		return link;
	}

	public Persistable getTemplate() {
		return getRoleAObject();
	}

	public Genericizable getGeneric() {
		// The cast throws ClassCastException if role B holds an object that is not a
		// Genericizable.
		return (Genericizable) getRoleBObject();
	}
}
