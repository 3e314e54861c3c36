// Stand-in for the platform's vector interface behind a QueryResult.
package wt.fc;

import java.util.Enumeration;

public interface ObjectVectorIfc {
	int size();

	void addElement(Object obj);

	Object elementAt(int index);

	void removeElementAt(int index);

	Enumeration elements();

	boolean contains(Object obj);

	/** The elements as a Vector. */
	java.util.Vector getVector();
}
