// Stand-in for the platform's version-to-version links: links whose two roles are versions (iterations) of objects.
package wt.vc;

import wt.fc.ObjectToObjectLink;

public abstract class VersionToVersionLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;
}
