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

		/** The view of the class of that name; null when this server loads no such class. */
		public com.ptc.core.lwc.common.view.TypeDefinitionReadView getTypeDefView(String name) throws wt.util.WTException {
			try {
				return name == null ? null
						: new com.ptc.core.lwc.common.view.TypeDefinitionReadView(Class.forName(name, false, TypeDefinitionServiceHelper.class.getClassLoader()));
			} catch (ClassNotFoundException | LinkageError e) {
				return null;
			}
		}

		/** The superclass's view; null for a class without one. */
		public com.ptc.core.lwc.common.view.TypeDefinitionReadView getParentTypeDefView(com.ptc.core.lwc.common.view.TypeDefinitionReadView view)
				throws wt.util.WTException {
			return getTypeDefView(view.getParentId());
		}
	}
}
