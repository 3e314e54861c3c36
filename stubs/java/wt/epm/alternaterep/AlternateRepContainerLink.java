// Stand-in for the platform's link from a CAD document (role A) to an alternate representation it
// holds (role B).
package wt.epm.alternaterep;

import wt.epm.EPMDocument;
import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class AlternateRepContainerLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static AlternateRepContainerLink newAlternateRepContainerLink(EPMDocument document, AlternateRepresentation representation)
			throws WTException {
		AlternateRepContainerLink link = new AlternateRepContainerLink();
		link.initialize(document, representation);
		return link;
	}
}
