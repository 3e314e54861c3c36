// Stand-in for the platform's annotation of an MBean operation's impact (MBeanOperationInfo INFO,
// ACTION, ACTION_INFO, UNKNOWN).
package wt.jmx.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MBeanOperationImpact {
	int value();
}
