/*
 * Produces the Attribute-kind registry Entry for wt.workflow.definer.ProcessStepTemplateLink. It
 * shares its key and object type with the Class-kind entry for the same link, and only the handler
 * and handler kind differ.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProcessStepTemplateLinkAttr implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;Attr key="ProcessStepTemplateLink" objectType="wt.workflow.definer.ProcessStepTemplateLink" handlerClass="wt.workflow.definer.handlers.forattributes.ExpImpForProcessStepTemplateLinkAttr" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The fourth argument is Attribute rather than Class, although the doc comment's Attr
		// element carries no handlerType attribute.
		return new Entry ("ProcessStepTemplateLink", "wt.workflow.definer.ProcessStepTemplateLink", "wt.workflow.definer.handlers.forattributes.ExpImpForProcessStepTemplateLinkAttr", "Attribute", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
