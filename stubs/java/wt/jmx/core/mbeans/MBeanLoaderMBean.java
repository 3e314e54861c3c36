// Stand-in for the platform's MBean loader management interface.
package wt.jmx.core.mbeans;

public interface MBeanLoaderMBean {
	String getConfigFile();
}
