package wt.fedInfra.collaboration;

import java.util.ListResourceBundle;

/**
 * The value set of RepositoryType (keys only; the display text is the key).
 */
public class RepositoryTypeRB extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "LAST_KNOWN_REPOSITORY.order", "10" },
			{ "LAST_KNOWN_REPOSITORY.defaultValue", "true" },
		};
	}
}
