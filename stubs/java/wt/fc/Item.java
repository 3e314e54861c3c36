// Stand-in for the platform's item: the base of stored business objects that are administered
// objects (not links).
package wt.fc;

public abstract class Item extends WTObject {
	private static final long serialVersionUID = 1L;
}
