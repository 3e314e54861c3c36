// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface PropertyAccessors {
   GetAccess getAccess() default GetAccess.PUBLIC;
   Class<?>[] getExceptions() default {};
   SetAccess setAccess() default SetAccess.PUBLIC;
   Class<?>[] setExceptions() default {};
}
