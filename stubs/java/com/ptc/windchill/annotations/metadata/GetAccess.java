// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

public enum GetAccess { PUBLIC, PROTECTED, PRIVATE, PACKAGE }
