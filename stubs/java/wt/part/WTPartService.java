// Stand-in for the platform's part service (the parts the slice calls).
package wt.part;

import wt.util.WTException;
import wt.vc.config.ConfigSpec;

public interface WTPartService {
	ConfigSpec findWTPartConfigSpec() throws WTException;
}
