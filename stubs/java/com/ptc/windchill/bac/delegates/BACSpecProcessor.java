// Stand-in for the business administrative change framework's spec processor: turns one category's section of a spec file into
// collection specs and raw (delete record) collection specs.
package com.ptc.windchill.bac.delegates;

import java.util.ArrayList;

import com.ptc.windchill.bac.BACCollectionSpec;
import com.ptc.windchill.bac.BACRawCollectionSpec;
import com.ptc.windchill.bac.specfile.jaxb.BACSpec;

import wt.util.WTException;

public interface BACSpecProcessor {
	void process(BACSpec spec, ArrayList<BACCollectionSpec> collectionSpecs, ArrayList<BACRawCollectionSpec> rawCollectionSpecs) throws WTException;
}
