// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface GenAsPersistable {
   DerivedProperty[] derivedProperties() default {};
   boolean extendable() default false;
   GeneratedForeignKey[] foreignKeys() default {};
   IconProperties iconProperties() default @IconProperties;
   Class<?>[] interfaces() default {};
   GeneratedProperty[] properties() default {};
   Class<?> superClass() default Object.class;
   Serialization serializable() default Serialization.DEFAULT;
   TableProperties tableProperties() default @TableProperties;
   long[] versions() default {};
}
