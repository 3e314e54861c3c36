// Stand-in for the platform's query result: the rows of a query, walked as an enumeration.
package wt.fc;

import java.io.Serializable;
import java.util.Enumeration;

public class QueryResult implements Enumeration, Serializable {
	private static final long serialVersionUID = 1L;

	private ObjectVectorIfc objectVector;
	private int position;

	public QueryResult() {
		this((ObjectVectorIfc) new ObjectVector());
	}

	public QueryResult(ObjectVectorIfc objectVector) {
		this.objectVector = objectVector == null ? new ObjectVector() : objectVector;
	}

	public int size() {
		return objectVector.size();
	}

	@Override
	public boolean hasMoreElements() {
		return position < objectVector.size();
	}

	@Override
	public Object nextElement() {
		if (!hasMoreElements()) {
			throw new java.util.NoSuchElementException();
		}
		return objectVector.elementAt(position++);
	}

	public void reset() {
		position = 0;
	}

	public Enumeration getEnumeration() {
		return objectVector.elements();
	}

	public ObjectVector getObjectVectorIfc() {
		if (!(objectVector instanceof ObjectVector)) {
			ObjectVector copy = new ObjectVector();
			copy.addAll(objectVector.getVector());
			objectVector = copy;
		}
		return (ObjectVector) objectVector;
	}

	public ObjectVectorIfc getObjectVector() {
		return objectVector;
	}

	public void setObjectVectorIfc(ObjectVectorIfc objectVector) {
		this.objectVector = objectVector;
		position = 0;
	}

	public boolean append(ObjectVectorIfc other) {
		if (other == null) {
			return false;
		}
		for (int i = 0; i < other.size(); i++) {
			objectVector.addElement(other.elementAt(i));
		}
		return true;
	}

	public boolean append(QueryResult other) {
		return other != null && append(other.getObjectVectorIfc());
	}

	public void appendElement(Object obj) {
		objectVector.addElement(obj);
	}

	public boolean contains(Object obj) {
		return objectVector.contains(obj);
	}

	@Override
	public String toString() {
		return "QueryResult" + objectVector;
	}
}
