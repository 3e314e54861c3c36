package wt.fv;

import java.util.ListResourceBundle;

/**
 * The value set of CleanupType (keys only; the display text is the key).
 */
public class CleanupTypeRB extends ListResourceBundle {
	protected Object[][] getContents() {
		return new Object[][] {
			{ "AUTO_VAULT_CLEANUP.order", "10" },
			{ "REMOVE_UR_VAULT.order", "20" },
			{ "REMOVE_UR_FOLDER.order", "30" },
			{ "LOCK_REMOVE_UR.order", "40" },
		};
	}
}
