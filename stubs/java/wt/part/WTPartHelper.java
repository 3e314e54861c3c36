// Stand-in for the platform's part helper: the user's part config spec is the latest one.
package wt.part;

import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

public class WTPartHelper {
	public static final WTPartService service = new WTPartService() {
		@Override
		public ConfigSpec findWTPartConfigSpec() {
			return new LatestConfigSpec();
		}
	};
}
