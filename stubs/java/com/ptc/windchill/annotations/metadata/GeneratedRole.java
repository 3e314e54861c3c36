// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface GeneratedRole {
   String name();
   Class<?> type();
   Cardinality cardinality() default Cardinality.ZERO_TO_MANY;
}
