// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface GenAsObjectMappable {
   Class<?>[] interfaces() default {};
   GeneratedProperty[] properties() default {};
   Class<?> superClass() default Object.class;
   long[] versions() default {};
}
