/*
 * Acts as the JAXB registry for the multiformat schema: each create method returns a new, empty
 * instance of one bound type for the runtime to fill in. It declares no @XmlElementDecl wrappers,
 * so root elements must come from the bound classes themselves.
 */
package wt.ixb.schema.multiformat.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{

	public ObjectFactory()
	{
	}

	public DataExchangeFormats createDataExchangeFormats()
	{
		return new DataExchangeFormats();
	}

	public Format createFormat()
	{
		return new Format();
	}

	public Jaxb createJaxb()
	{
		return new Jaxb();
	}

	public ExportConfiguration createExportConfiguration()
	{
		return new ExportConfiguration();
	}

	public Protocol createProtocol()
	{
		return new Protocol();
	}

	public ApplicationExpImportHandler createApplicationExpImportHandler()
	{
		return new ApplicationExpImportHandler();
	}

	public Configuration createConfiguration()
	{
		return new Configuration();
	}

	public ImportConfiguration createImportConfiguration()
	{
		return new ImportConfiguration();
	}

	public Specification createSpecification()
	{
		return new Specification();
	}

	public Definition createDefinition()
	{
		return new Definition();
	}

	public Protocols createProtocols()
	{
		return new Protocols();
	}

}
