// Stand-in for the maker's model-generation annotations (com.ptc.windchill.annotations.metadata): source-level markers only.
package com.ptc.windchill.annotations.metadata;

import java.lang.annotation.*;

@Retention(RetentionPolicy.SOURCE)
public @interface PropertyConstraints {
   boolean required() default false;
   StringCase stringCase() default StringCase.DEFAULT;
   long upperLimit() default -1;
}
