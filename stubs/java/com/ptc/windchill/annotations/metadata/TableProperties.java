// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface TableProperties {
   String tableName() default "";
   OracleTableSize oracleTableSize() default OracleTableSize.DEFAULT;
   String compositeIndex1() default "";
   String compositeIndex2() default "";
   String compositeIndex3() default "";
   String compositeIndex20() default "";
   String compositeUnique1() default "";
   String compositeUnique2() default "";
}
