package wt.ixb.clientAccess;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import wt.ixb.schema.multiformat.jaxb.DataExchangeFormats;
import wt.ixb.schema.multiformat.jaxb.Format;
import wt.ixb.schema.multiformat.jaxb.ObjectFactory;
import wt.ixb.schema.multiformat.jaxb.Protocol;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Finds the protocol of a format in the multiformat registry
 * (registry/ixb/multiformat/DataExchangeFormats.xml under the codebase, read through the
 * multiformat JAXB classes). A format that is not configured, or a missing registry, has no
 * protocol.
 */
public class IXFormatTypeHelper {

	public static final String REGISTRY_FILE = "DataExchangeFormats.xml";

	private static DataExchangeFormats formats;

	private static boolean loaded;

	/**
	 * @param fmtName the configured format name; null takes the name of the export/import format
	 */
	public static IXFormatType getIXFormatType(String fmtName, ExportImportFormatType formatType) throws WTException {
		String name = fmtName != null ? fmtName : formatType == null ? null : formatType.toString();
		String protocol = null;
		DataExchangeFormats all = getFormats();
		if (all != null && name != null) {
			for (Format f : all.getFormat()) {
				if (name.equals(f.getName()) && f.getProtocols() != null && !f.getProtocols().getProtocol().isEmpty()) {
					Protocol p = f.getProtocols().getProtocol().get(0);
					protocol = p.getName();
					break;
				}
			}
		}
		return new IXFormatType(name, formatType, protocol);
	}

	public static synchronized DataExchangeFormats getFormats() throws WTException {
		if (!loaded) {
			try {
				File f = new File(WTProperties.getLocalProperties().getProperty("wt.codebase.location"),
						"registry" + File.separator + "ixb" + File.separator + "multiformat" + File.separator + REGISTRY_FILE);
				if (f.isFile()) {
					formats = (DataExchangeFormats) JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller().unmarshal(f);
				}
			} catch (IOException | JAXBException e) {
				throw new WTException(e);
			}
			loaded = true;
		}
		return formats;
	}
}
