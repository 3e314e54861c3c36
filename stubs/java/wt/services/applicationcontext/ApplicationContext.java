// Stand-in for the platform's application context: the registry of delegate services in the settings.
package wt.services.applicationcontext;

public interface ApplicationContext extends java.io.Serializable {
}
