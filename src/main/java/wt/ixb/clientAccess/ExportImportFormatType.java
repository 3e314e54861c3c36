/*
 * A closed set of three format constants, each known by its string value. Lookup, equality and
 * deserialization all go through that value, so instances behave like enum members.
 */
package wt.ixb.clientAccess;

import java.io.Serializable;

import wt.util.WTInvalidParameterException;

/**
 * The format an export writes or an import reads: the platform's own XML (the default), content
 * files only, or an ISO 10303-21 (STEP part 21) exchange file.
 */
public final class ExportImportFormatType implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final ExportImportFormatType WNC_FORMAT = new ExportImportFormatType("WNC_FORMAT");

	public static final ExportImportFormatType CONTENT_ONLY = new ExportImportFormatType("CONTENT_ONLY");

	public static final ExportImportFormatType PART_21 = new ExportImportFormatType("PART_21");

	private static final ExportImportFormatType[] VALUES = { WNC_FORMAT, CONTENT_ONLY, PART_21 };

	private final String value;

	private ExportImportFormatType(String value) {
		this.value = value;
	}

	/**
	 * The match is exact and case-sensitive: "PART_21" gives PART_21, while "part_21" or null
	 * throws.
	 */
	public static ExportImportFormatType toExportImportFormatType(String value) throws WTInvalidParameterException {
		for (ExportImportFormatType t : VALUES) {
			if (t.value.equals(value)) {
				return t;
			}
		}
		throw new WTInvalidParameterException("Unknown export/import format: " + value);
	}

	public static ExportImportFormatType getExportImportFormatTypeDefault() {
		return WNC_FORMAT;
	}

	public static ExportImportFormatType[] getExportImportFormatTypeSet() {
		// Returns a copy, so callers cannot reorder or replace entries of the shared constants
		// array.
		return VALUES.clone();
	}

	public boolean isPart21Format() {
		return this == PART_21;
	}

	public String getStringValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExportImportFormatType && ((ExportImportFormatType) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Swaps a deserialized copy for the matching constant, which keeps the identity check in
	 * isPart21Format working after serialization.
	 */
	private Object readResolve() throws WTInvalidParameterException {
		return toExportImportFormatType(value);
	}
}
