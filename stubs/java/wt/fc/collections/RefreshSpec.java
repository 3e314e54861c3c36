// Stand-in for the platform's collection refresh specification: what a refresh does with objects
// that no longer exist.
package wt.fc.collections;

public class RefreshSpec {
	/** Leave deleted objects in the collection. */
	public static final int IGNORE = 0;
	/** Remove deleted objects from the collection. */
	public static final int REMOVE = 1;

	private int deleteAction = IGNORE;

	public int getDeleteAction() {
		return deleteAction;
	}

	public void setDeleteAction(int deleteAction) {
		this.deleteAction = deleteAction;
	}
}
