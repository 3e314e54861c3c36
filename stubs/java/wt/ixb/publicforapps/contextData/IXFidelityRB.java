// Stand-in for the value set of the export fidelity levels (keys only; the display text is the key).
package wt.ixb.publicforapps.contextData;

import java.util.ListResourceBundle;

public class IXFidelityRB extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "HIGH.order", "10" },
		};
	}
}
