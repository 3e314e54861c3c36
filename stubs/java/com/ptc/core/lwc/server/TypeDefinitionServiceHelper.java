// Stand-in for the type management's type definition service: a type's definition view is its
// identifier (types are the loadable classes here).
package com.ptc.core.lwc.server;

import com.ptc.core.meta.common.TypeIdentifier;

public class TypeDefinitionServiceHelper {
	public static final Service service = new Service();

	public static class Service {
		public TypeIdentifier getTypeDefView(TypeIdentifier type) {
			return type;
		}
	}
}
