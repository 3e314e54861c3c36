/*
 * Checks the multiformat schema classes and the format lookup that reads the registry. The first
 * test builds a small tree through ObjectFactory, marshals it to a string, unmarshals it and
 * compares fields. It also checks that an unknown enum value is rejected. The second test reads
 * the registry from the project codebase and checks two format protocols.
 */
package wt.ixb.schema.multiformat.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXFormatTypeHelper;

import org.junit.jupiter.api.Test;

/** The multiformat schema classes marshal and unmarshal through the JAXB runtime, and the format lookup reads the registry through them. */
class MultiformatJaxbTest {

	@Test
	void roundTripThroughObjectFactory() throws Exception {
		ObjectFactory of = new ObjectFactory();
		DataExchangeFormats formats = of.createDataExchangeFormats();
		Format f = of.createFormat();
		f.setName("step");
		Definition d = of.createDefinition();
		d.setExchangeFormat(ExchangeFormat.PART_28);
		f.setDefinition(d);
		Configuration c = of.createConfiguration();
		ExportConfiguration ec = of.createExportConfiguration();
		ec.setMappingFile("map.xml");
		ec.setSchemaName("ap242");
		c.setExportConfiguration(ec);
		f.setConfiguration(c);
		formats.getFormat().add(f);

		// A context built from ObjectFactory knows every class the factory creates.
		JAXBContext ctx = JAXBContext.newInstance(ObjectFactory.class);
		StringWriter w = new StringWriter();
		ctx.createMarshaller().marshal(formats, w);
		DataExchangeFormats back = (DataExchangeFormats) ctx.createUnmarshaller().unmarshal(new StringReader(w.toString()));
		Format g = back.getFormat().get(0);
		assertEquals("step", g.getName());
		assertEquals(ExchangeFormat.PART_28, g.getDefinition().getExchangeFormat());
		assertEquals("ap242", g.getConfiguration().getExportConfiguration().getSchemaName());
		// the schema default is not applied to an element that was never written
		assertNull(g.getConfiguration().getExportConfiguration().getDefaultDataExchangeForm());
		// fromValue accepts only the schema's enum values; "STEP" is not one of them and throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ExchangeFormat.fromValue("STEP"));
	}

	@Test
	void formatProtocolComesFromTheMultiformatRegistry() throws Exception {
		// The registry is read from this codebase location, so it must be set before the lookup.
		System.setProperty("wt.codebase.location", new java.io.File("codebase").getAbsolutePath());
		assertEquals("JAXB", IXFormatTypeHelper.getIXFormatType(null, ExportImportFormatType.PART_21).getProtocol());
		// A WNC_FORMAT entry exists but carries no protocol, so getProtocol() is null.
		assertNull(IXFormatTypeHelper.getIXFormatType(null, ExportImportFormatType.WNC_FORMAT).getProtocol());
	}
}
