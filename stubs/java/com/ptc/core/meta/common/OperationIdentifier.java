// Stand-in for the maker's type framework: the operation (create, update, view ...) attribute constraints are computed for.
package com.ptc.core.meta.common;

public class OperationIdentifier implements java.io.Serializable {
   private static final long serialVersionUID = 1L;
}
