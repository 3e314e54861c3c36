// Stand-in for the platform's object vector held by a QueryResult.
package wt.fc;

import java.util.Collection;
import java.util.Vector;

public class ObjectVector extends Vector implements ObjectVectorIfc {
	private static final long serialVersionUID = 1L;

	public ObjectVector() {
	}

	public ObjectVector(int capacity) {
		super(capacity);
	}

	public ObjectVector(Vector v) {
		super(v);
	}

	public ObjectVector(Collection c) {
		super(c);
	}

	@Override
	public java.util.Vector getVector() {
		return this;
	}
}
