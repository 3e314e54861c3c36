package wt.ixb.impl.jaxb;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import wt.ixb.schema.ixbmapping.jaxb.MappingType;
import wt.ixb.schema.ixbmapping.jaxb.ObjectFactory;
import wt.ixb.schema.ixbmapping.jaxb.ValueReferenceMappingType;
import wt.ixb.schema.ixbmapping.jaxb.ValueReferenceType;
import wt.ixb.schema.multiformat.jaxb.Format;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The export mapping file of a format (named in its export configuration, relative to the
 * multiformat registry folder).
 */
public class Mapping {

	/**
	 * The elements that are parts of another element: referenced element name -> the accessor
	 * (path) that reads it from the referring object. Empty when the format names no mapping file.
	 */
	public static Map<String, String> getAllSubElementType(String formatType) throws WTException {
		Map<String, String> result = new HashMap<String, String>();
		MappingType mapping = getExportMapping(formatType);
		if (mapping != null) {
			for (ValueReferenceMappingType vrm : mapping.getValueReferenceMapping()) {
				for (ValueReferenceType vr : vrm.getValueReference()) {
					if (vr.getReferenceTo() != null) {
						result.put(vr.getReferenceTo().getElement(), vr.getPath());
					}
				}
			}
		}
		return result;
	}

	static MappingType getExportMapping(String formatType) throws WTException {
		Format f = Multiformat.getFormat(formatType);
		if (f == null || f.getConfiguration() == null || f.getConfiguration().getExportConfiguration() == null
				|| f.getConfiguration().getExportConfiguration().getMappingFile() == null) {
			return null;
		}
		try {
			File file = new File(WTProperties.getLocalProperties().getProperty("wt.codebase.location"), "registry" + File.separator + "ixb"
					+ File.separator + "multiformat" + File.separator + f.getConfiguration().getExportConfiguration().getMappingFile());
			Object o = JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller().unmarshal(file);
			return (MappingType) (o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o);
		} catch (IOException | JAXBException e) {
			throw new WTException(e);
		}
	}
}
