// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface ForeignKeyRole {
   boolean autoNavigate() default false;
   PropertyConstraints constraints() default @PropertyConstraints;
   String name();
   Class<?> referenceType() default Object.class;
   Class<?> type();
}
