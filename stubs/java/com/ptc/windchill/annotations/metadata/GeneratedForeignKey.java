// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface GeneratedForeignKey {
   ForeignKeyRole foreignKeyRole();
   MyRole myRole() default @MyRole;
   boolean myRoleIsRoleA() default true;
   String name() default "";
}
