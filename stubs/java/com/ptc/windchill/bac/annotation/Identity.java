// Stand-in for the business administrative change framework's annotation naming the attributes that identify a delete record.
package com.ptc.windchill.bac.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Identity {
	String[] attributes();
}
