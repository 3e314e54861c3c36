package wt.fv.tools;

import java.io.Serializable;

/**
 * A set of check results to be applied to every info built for the same content, for example
 * all documents that reference one missing file.
 */
public class WCV_Status extends WCV_BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String getKey() {
		return null;
	}
}
