// Stand-in for the platform's indirect role holder: a persistable whose roles are resolved through another holder (a phase template's roles).
package wt.project;

import wt.fc.WTObject;
import wt.util.WTException;

public abstract class WTIndirectRoleHolder extends WTObject {
	private static final long serialVersionUID = 1L;

	protected void initialize() throws WTException {
	}
}
