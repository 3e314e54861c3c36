// Stand-in for the platform's identifier of an association reached through a query (for example a
// translation link).
package com.ptc.core.meta.common.impl;

public interface QueryBasedAssociationTypeIdentifier {
}
