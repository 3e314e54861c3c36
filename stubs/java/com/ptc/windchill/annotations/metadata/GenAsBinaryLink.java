// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface GenAsBinaryLink {
   Class<?> superClass() default Object.class;
   TableProperties tableProperties() default @TableProperties;
   GeneratedRole roleA();
   GeneratedRole roleB();
   boolean myRoleIsRoleA() default true;
}
