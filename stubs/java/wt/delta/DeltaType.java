// Stand-in for the platform's delta export kinds: objects new, changed or unchanged since the last registered export.
package wt.delta;

public enum DeltaType {
	NEW,
	CHANGED,
	UNCHANGED
}
