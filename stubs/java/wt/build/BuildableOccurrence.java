// Stand-in for the platform's buildable object: what it was built from (its build reference).
package wt.build;

public interface BuildableOccurrence {
	BuildReference getSourceIdentification();
}
