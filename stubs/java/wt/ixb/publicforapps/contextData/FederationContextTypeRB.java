// Stand-in for the value set of the federation context types (keys only; the display text is the key).
package wt.ixb.publicforapps.contextData;

import java.util.ListResourceBundle;

public class FederationContextTypeRB extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "COLLABORATION_AWARE.order", "10" },
			{ "COLLABORATION_INTENT.order", "20" },
		};
	}
}
