// Stand-in for the platform's baseline service: adding iterations to a baseline.
package wt.vc.baseline;

import wt.util.WTException;

public interface BaselineService {
	Baseline addToBaseline(Baselineable item, Baseline baseline) throws WTException;
}
