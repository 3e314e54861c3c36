package wt.ixb.impl.jaxb;

import wt.ixb.clientAccess.IXFormatTypeHelper;
import wt.ixb.schema.multiformat.jaxb.DataExchangeFormats;
import wt.ixb.schema.multiformat.jaxb.Format;
import wt.util.WTException;

/**
 * The data exchange formats of the multiformat registry (DataExchangeFormats.xml) as the JAXB
 * path reads them.
 */
public class Multiformat {

	/** The format of this name in the registry, or null. */
	public static Format getFormat(String formatType) throws WTException {
		DataExchangeFormats all = IXFormatTypeHelper.getFormats();
		if (all != null && formatType != null) {
			for (Format f : all.getFormat()) {
				if (formatType.equals(f.getName())) {
					return f;
				}
			}
		}
		return null;
	}

	/** The JAXB context path the format's documents are bound to; null when it has none. */
	public static String getJAXBPackageByType(String formatType) throws WTException {
		Format f = getFormat(formatType);
		if (f == null || f.getDefinition() == null || f.getDefinition().getJaxb() == null) {
			return null;
		}
		return f.getDefinition().getJaxb().getContextPath();
	}
}
