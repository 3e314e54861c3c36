package wt.generic;

import wt.vc.Mastered;

/** The master of a Genericizable: it holds the generic type all iterations share. */
public interface GenericizableMaster extends Mastered {
	String GENERIC_TYPE = "genericType";

	GenericType getGenericType();

	void setGenericType(GenericType genericType) throws wt.util.WTPropertyVetoException;
}
