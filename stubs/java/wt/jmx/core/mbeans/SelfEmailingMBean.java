// Stand-in for the platform's interface of MBeans that can mail their own state; no member of it
// is called in the project.
package wt.jmx.core.mbeans;

public interface SelfEmailingMBean {
}
