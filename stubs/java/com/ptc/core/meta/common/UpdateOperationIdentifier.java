// Stand-in for the maker's type framework: the update operation.
package com.ptc.core.meta.common;

public class UpdateOperationIdentifier extends OperationIdentifier {
   private static final long serialVersionUID = 1L;
}
