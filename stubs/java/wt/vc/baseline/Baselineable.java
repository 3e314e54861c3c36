// Stand-in for the platform's baselineable: an iteration that a baseline can hold.
package wt.vc.baseline;

import wt.vc.Iterated;

public interface Baselineable extends Iterated {
}
