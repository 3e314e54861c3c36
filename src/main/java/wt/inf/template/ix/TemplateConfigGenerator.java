package wt.inf.template.ix;

import java.util.Enumeration;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainerTemplateRef;
import wt.inf.template.ContainerTemplateHelper;
import wt.inf.template.TemplateFragmentGenerator;
import wt.inf.template.TemplateGeneratorWorklist;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.IxbHelper;
import wt.util.WTException;
import wt.xml.XMLLob;

/**
 * Work list item doTemplateConfig: the generated template carries the configuration its source
 * container was made with, the elements of the business XML of the container's template under the
 * generated root. A container of no template, or of one without business XML, adds nothing.
 */
public class TemplateConfigGenerator implements TemplateFragmentGenerator {
	@Override
	public void setGenerator(AbstractWorklistDrivenGenerator generator) {
	}

	@Override
	public void setWorkList(TemplateGeneratorWorklist worklist) {
	}

	@Override
	public IxbElement generateFragment(IxbElement element, Exporter exporter) throws WTException {
		WTContainerTemplateRef ref = exporter.getSourceContainerRef().getReferencedContainer().getContainerTemplateReference();
		XMLLob xml = ref == null ? null : ContainerTemplateHelper.service.getBusinessXML(ref);
		if (xml != null) {
			IxbDocument config;
			try {
				config = IxbHelper.newIxbDocument(xml.getInputStream(xml.getContents(), xml.getEncoding()), false);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new WTException(e);
			}
			for (Enumeration e = config.getRootElement().getElements(); e.hasMoreElements();) {
				element.addElement((IxbElement) e.nextElement());
			}
		}
		return element;
	}
}
