// Stand-in for the platform's icon selector: the resource path of an icon (with optional adornments).
package wt.util;

import java.io.Serializable;

public class IconSelector implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String iconKey;

	public IconSelector(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getIconKey() {
		return iconKey;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IconSelector && java.util.Objects.equals(((IconSelector) o).iconKey, iconKey);
	}

	@Override
	public int hashCode() {
		return iconKey == null ? 0 : iconKey.hashCode();
	}

	@Override
	public String toString() {
		return iconKey;
	}
}
