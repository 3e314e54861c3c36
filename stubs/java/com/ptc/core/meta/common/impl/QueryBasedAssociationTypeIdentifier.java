// Stand-in for the platform's identifier of an association reached through a query (for example a
// translation link).
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.TypeIdentifier;

public interface QueryBasedAssociationTypeIdentifier {
	/** The query (filter) that reaches the associated object. */
	String getAttributeName();

	/** The type the association starts from. */
	TypeIdentifier getRootContext();
}
