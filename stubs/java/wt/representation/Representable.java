// Stand-in for the platform's representable: an object that representations (visualizations) are made of.
package wt.representation;

public interface Representable extends wt.fc.Persistable {
}
