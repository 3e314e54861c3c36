// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface ColumnProperties {
   String columnName() default "";
   ColumnType columnType() default ColumnType.DEFAULT;
   boolean index() default false;
   boolean persistent() default true;
   boolean unique() default false;
}
