package wt.maturity;

import wt.lifecycle.LifeCycleManaged;
import wt.vc.baseline.Baselineable;

/**
 * An iteration that a promotion notice can promote: it sits in a lifecycle and can be held by the
 * notice's maturity baseline.
 */
public interface Promotable extends Baselineable, LifeCycleManaged {
}
