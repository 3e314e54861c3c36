// Stand-in for the maker's handler-generation annotation on import/export handlers: the kind,
// handled class, generated base's superclass and root tag of a handler.
package com.ptc.windchill.annotations.handlerAutomationMetadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportableType {
	String handlerType();

	Class className() default Object.class;

	boolean generateCode() default true;

	Class superClass() default Object.class;

	String rootTag() default "";

	boolean isOnlyImport() default false;
}
