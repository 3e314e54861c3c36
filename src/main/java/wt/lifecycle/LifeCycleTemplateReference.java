/*
 * Wraps the identifier of a lifecycle template and, when built through the factory, the template
 * itself.
 */
package wt.lifecycle;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * A reference to a lifecycle template.
 */
public class LifeCycleTemplateReference extends ObjectReference {
	private static final long serialVersionUID = 1L;

	public LifeCycleTemplateReference() {
	}

	protected LifeCycleTemplateReference(ObjectIdentifier key) {
		super(key);
	}

	public static LifeCycleTemplateReference newLifeCycleTemplateReference(LifeCycleTemplate template) throws WTException {
		// The key comes from the template's persisted identifier, and the template is attached as
		// the referenced object.
		LifeCycleTemplateReference ref = new LifeCycleTemplateReference(PersistenceHelper.getObjectIdentifier(template));
		ref.setObject(template);
		return ref;
	}
}
