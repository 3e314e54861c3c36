package wt.inf.template;

import wt.inf.container.WTContainer;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The values a client gives the container a copy makes: its name and, if given, its description.
 */
public class ContainerCopyAttributes implements ContainerCopyInstanceAttributes {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;

	public ContainerCopyAttributes(String name, String description) {
		this.name = name;
		this.description = description;
	}

	@Override
	public WTContainer populateContainer(WTContainer container) throws WTException {
		try {
			container.setName(name);
			if (description != null) {
				container.setDescription(description);
			}
			return container;
		} catch (WTPropertyVetoException e) {
			throw new WTContainerTemplateException(e);
		}
	}
}
