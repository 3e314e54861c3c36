// Stand-in for the platform's enumerator over a vector.
package wt.util;

import java.util.Enumeration;
import java.util.Vector;

public class EnumeratorVector implements Enumeration, java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final Vector vector;
	private int index;

	public EnumeratorVector() {
		this(new Vector());
	}

	public EnumeratorVector(Vector vector) {
		this.vector = vector;
	}

	@Override
	public boolean hasMoreElements() {
		return index < vector.size();
	}

	@Override
	public Object nextElement() {
		return vector.get(index++);
	}

	public int size() {
		return vector.size();
	}

	public void addElement(Object o) {
		vector.addElement(o);
	}

	public boolean contains(Object o) {
		return vector.contains(o);
	}

	/** A fresh enumeration over the elements, from the first. */
	public Enumeration elements() {
		return vector.elements();
	}
}
