// Stand-in for the business administrative change framework's raw collection spec: what a collection spec says, applied to the
// delete records of the category (the objects deleted since).
package com.ptc.windchill.bac;

public class BACRawCollectionSpec extends BACCollectionSpec {
	private static final long serialVersionUID = 1L;

	public BACRawCollectionSpec(CollectionCategory category) {
		super(category);
	}
}
