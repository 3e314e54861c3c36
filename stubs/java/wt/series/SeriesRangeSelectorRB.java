// Stand-in for the platform's value set of the series range selectors (keys only; the display text is the key).
package wt.series;

import java.util.ListResourceBundle;

public class SeriesRangeSelectorRB extends ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[][] {
			{ "ALL.order", "10" },
			{ "PROTOTYPE.order", "20" },
			{ "PRODUCTION.order", "30" },
		};
	}
}
