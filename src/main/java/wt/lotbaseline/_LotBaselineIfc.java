/*
 * Base interface that makes any LotBaselineIfc implementer a Persistable.
 */
package wt.lotbaseline;

import wt.fc.Persistable;

public interface _LotBaselineIfc extends Persistable {

}
