package wt.inf.container;

import wt.fc.ForeignKeyLink;

/**
 * The link between a container and the template it was made from: the container's reference to
 * its template (containerTemplateReference).
 */
public class TemplateLink extends ForeignKeyLink {
	private static final long serialVersionUID = 1L;

	public WTContainer getTheWTContainer() {
		return (WTContainer) getRoleAObject();
	}

	public WTContainerTemplate getContainerTemplate() {
		return (WTContainerTemplate) getRoleBObject();
	}
}
