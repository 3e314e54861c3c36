// Stand-in for the type management product's import/export handler of business fields: an element's <BusinessField>
// children (name, value) become the attribute values of an attribute holder; other objects hold no business fields.
package com.ptc.core.lwc.ixb.handlers.forattributes;

import java.util.Enumeration;

import wt.facade.ixb.IxbElement;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.IBAHolder;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

public class ExpImpForBusinessFieldsAttr extends wt.ixb.publicforhandlers.AttributeExporterImporterTemplate {

	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		if (!(object instanceof IBAHolder)) {
			return object;
		}
		IBAHolder holder = (IBAHolder) object;
		if (!(holder.getAttributeContainer() instanceof DefaultAttributeContainer)) {
			holder.setAttributeContainer(new DefaultAttributeContainer());
		}
		for (Enumeration fields = element.getElements("BusinessField"); fields.hasMoreElements();) {
			IxbElement field = (IxbElement) fields.nextElement();
			((DefaultAttributeContainer) holder.getAttributeContainer()).getValues().put(field.getValue("name"), field.getValue("value"));
		}
		return object;
	}
}
