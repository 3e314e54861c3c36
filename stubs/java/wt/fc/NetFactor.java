// Stand-in for the platform's base interface of every business class: its conceptual class name.
package wt.fc;

public interface NetFactor {
	String getConceptualClassname();
}
