// Stand-in for the platform's exception of a collection holding deleted objects.
package wt.fc.collections;

public class CollectionContainsDeletedException extends wt.util.WTException {
	private static final long serialVersionUID = 1L;

	public CollectionContainsDeletedException(String message) {
		super(message);
	}
}
