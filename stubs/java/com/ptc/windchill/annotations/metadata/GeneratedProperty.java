// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface GeneratedProperty {
   PropertyAccessors accessors() default @PropertyAccessors;
   ColumnProperties columnProperties() default @ColumnProperties;
   PropertyConstraints[] constraints() default @PropertyConstraints;
   String initialValue() default "";
   String javaDoc() default "";
   String name();
   SupportedAPI supportedAPI() default SupportedAPI.PUBLIC;
   Class<?> type();
}
