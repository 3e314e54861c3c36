/*
 * Builds one exception whose message sums up a list of transaction failures and keeps the full
 * list for callers to inspect.
 */
package wt.ixb.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wt.util.WTException;

/**
 * The failures of an import that ran in several transactions, reported together.
 */
public class IXBMultiTrasanctionExceptionHolder extends WTException {

	private static final long serialVersionUID = 1L;

	private final List<Throwable> errors;

	public IXBMultiTrasanctionExceptionHolder(List<Throwable> errors) {
		// With three errors, the first reading "lock lost", the message is "3 import
		// transaction(s) failed: lock lost"; an empty list gives "Import failed".
		super(errors.isEmpty() ? "Import failed" : errors.size() + " import transaction(s) failed: " + errors.get(0).getLocalizedMessage());
		// Copying before wrapping keeps later changes to the caller's list out, and callers of
		// getErrors cannot modify it.
		this.errors = Collections.unmodifiableList(new ArrayList<Throwable>(errors));
	}

	public List<Throwable> getErrors() {
		return errors;
	}
}
