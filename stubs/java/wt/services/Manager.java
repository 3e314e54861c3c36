// Stand-in for the platform's service interface.
package wt.services;

public interface Manager {
	String getConceptualClassname();
}
