// Stand-in for the type model's import/export handler of type definitions: the path of a definition
// (the names from the root definition down, joined by '/').
package wt.ixb.handlers.forclasses;

import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;

public class ExpImpForWTTypeDefinition {

	public static String getFullPath(WTTypeDefinition definition) {
		StringBuilder path = new StringBuilder();
		for (WTTypeDefinition d = definition; d != null; d = d.getParent()) {
			path.insert(0, "/" + d.getName());
		}
		return path.toString();
	}
}
