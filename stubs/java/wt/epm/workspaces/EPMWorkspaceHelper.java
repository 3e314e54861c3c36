// Stand-in for the CAD workspace helper: the classes whose objects may be put in a workspace.
package wt.epm.workspaces;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class EPMWorkspaceHelper {
	public static final Set<Class<?>> CLS_ALLOWED_IN_WORKSPACE;

	static {
		Set<Class<?>> s = new LinkedHashSet<>();
		s.add(wt.epm.EPMDocument.class);
		s.add(wt.part.WTPart.class);
		CLS_ALLOWED_IN_WORKSPACE = Collections.unmodifiableSet(s);
	}
}
