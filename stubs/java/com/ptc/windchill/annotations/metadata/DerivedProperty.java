// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface DerivedProperty {
   PropertyAccessors accessors() default @PropertyAccessors;
   String derivedFrom();
   String getBody() default "";
   String name();
   SupportedAPI supportedAPI() default SupportedAPI.PUBLIC;
   Class<?> type();
}
