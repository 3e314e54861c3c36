// Stand-in for the platform's array of object ids (class name and id per row and column).
package wt.pds;

public interface OidArray {
	String getClassName(int row, int column);

	Object getId(int row, int column);

	int getLength();

	boolean isValidIndex(int index);

	int getColumnCount();
}
