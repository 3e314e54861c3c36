// Stand-in for the platform's marker of objects whose identity is unique.
package wt.fc;

public interface UniquelyIdentified extends Identified {
}
