package wt.facade.ixb.verification;

import java.util.Map;

import wt.util.WTException;

/**
 * Gathers the figures that let a receiver verify an export or import (for example how many objects
 * and content files it holds).
 */
public interface VerificationDataCollector {

	/** Adds the figures of the export or import (or other source) to this collector's data. */
	void addVerificationData(Object source) throws WTException;

	/** The figures gathered so far, by name. */
	Map<String, Object> getVerificationData();
}
