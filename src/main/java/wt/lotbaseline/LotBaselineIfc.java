package wt.lotbaseline;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

/**
 * Creates an interface to hold a LotBaseline
 *
 * @see com.ptc.windchill.annotations.metadata.GenAsPersistable
 */
@GenAsPersistable(extendable = true)
public interface LotBaselineIfc extends _LotBaselineIfc {
}
