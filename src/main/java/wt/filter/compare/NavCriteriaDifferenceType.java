package wt.filter.compare;

/** How two navigation criteria differ in one attribute. */
public enum NavCriteriaDifferenceType {
	/** The attribute's values differ. */
	ATTRIBUTE_VALUE,
	/** The first criteria has an element the second lacks. */
	MISSING_ELEMENT,
	/** The second criteria has an element the first lacks. */
	ADDITIONAL_ELEMENT,
	/** The same elements stand in another order. */
	COLLECTION_ORDER
}
