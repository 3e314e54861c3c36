// Stand-in for the platform's query key: the key a reference holds (an object identifier).
package wt.fc;

import java.io.Serializable;

public interface QueryKey extends Serializable {
	/** The class of the object the key stands for. */
	String getClassname();
}
