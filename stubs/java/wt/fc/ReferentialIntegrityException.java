// Stand-in for the platform's referential integrity failure: a delete refused because links still
// refer to objects; the link map holds, per link, the object referred to.
package wt.fc;

import java.util.Map;

import wt.util.WTException;

public class ReferentialIntegrityException extends WTException {
	private static final long serialVersionUID = 1L;
	private final Map linkMap;

	public ReferentialIntegrityException(Map linkMap) {
		super("Objects are still referred to: " + linkMap.values());
		this.linkMap = linkMap;
	}

	public Map getLinkMap() {
		return linkMap;
	}
}
