package wt.projmgmt.ix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import wt.facade.ixb.IxbElement;
import wt.inf.template.ContainerTemplateHelper;
import wt.inf.template.DefaultWTContainerTemplate;
import wt.inf.template.GeneratorConstants;
import wt.inf.template.WTContainerTemplateException;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.xml.XMLLob;

/**
 * Imports the ContainerTemplate document of a template jar (registry
 * wt.ixb.automation.registry._RegistryForContainerTemplateIxHandler): a new template in the
 * import's container with the document's name, description, enabled flag, container class and
 * locale (ALL when it gives none, as the template service looks it up), its business XML the jar
 * entry the document names (zipEntry).
 */
public class ContainerTemplateIxHandler extends ClassExporterImporterTemplate {
	@Override
	public int getImportPriority() {
		return 42;
	}

	@Override
	public Object createObject(IxbElement element, Importer importer) throws WTException {
		try {
			DefaultWTContainerTemplate template = DefaultWTContainerTemplate.newDefaultWTContainerTemplate(
					element.getValue(GeneratorConstants.NAME), element.getValue(GeneratorConstants.CONTAINER_CLASS_NAME));
			template.setDescription(element.getValue(GeneratorConstants.DESCRIPTION));
			template.setEnabled(Boolean.parseBoolean(element.getValue(GeneratorConstants.ENABLED)));
			String locale = element.getValue("Locale");
			template.setLocale(locale == null ? "ALL" : locale);
			String entry = element.getValue(GeneratorConstants.ZIP_ENTRY);
			if (entry != null) {
				try (InputStream in = importer.getApplicationImportHandler().getContentAsInputStream(entry)) {
					XMLLob xml = XMLLob.newXMLLob();
					xml.setEncoding(StandardCharsets.UTF_8.name());
					xml.setContents(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					template.setXml(xml);
				}
			}
			return ContainerTemplateHelper.service.createContainerTemplate(importer.getTargetContainerRef(), template);
		} catch (IOException | WTPropertyVetoException e) {
			throw new WTContainerTemplateException(e);
		}
	}
}
