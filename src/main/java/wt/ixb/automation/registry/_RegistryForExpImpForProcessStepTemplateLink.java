/*
 * Describes the class handler for wt.workflow.definer.ProcessStepTemplateLink. create() assembles
 * a new Entry on every call from string constants, an empty superclass list and an empty tag list.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProcessStepTemplateLink implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ProcessStepTemplateLink" objectType="wt.workflow.definer.ProcessStepTemplateLink" handlerClass="wt.workflow.definer.ExpImpForProcessStepTemplateLink" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// Arrays.asList over an empty array gives a fixed-size empty list, so adding names to it
		// afterwards throws UnsupportedOperationException.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("ProcessStepTemplateLink", "wt.workflow.definer.ProcessStepTemplateLink", "wt.workflow.definer.ExpImpForProcessStepTemplateLink", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
