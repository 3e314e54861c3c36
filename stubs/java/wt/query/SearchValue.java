// Stand-in for the platform's value of an attribute search specification.
package wt.query;

import java.io.Serializable;

public abstract class SearchValue implements Serializable {
	private static final long serialVersionUID = 1L;
}
