// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

public enum Cardinality { ONE, ZERO_TO_ONE, ONE_TO_MANY, ZERO_TO_MANY }
