package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForReferenceDefinition implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="" objectType="wt.iba.definition.ReferenceDefinition" handlerClass="wt.ixb.handlers.forclasses.ExpImpForReferenceDefinition" handlerType="Class" contentRole="default" mode="export" /&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key is empty and the mode is "export". The trailing space inside the XML tag has no
		// counterpart here.
		return new Entry ("", "wt.iba.definition.ReferenceDefinition", "wt.ixb.handlers.forclasses.ExpImpForReferenceDefinition", "Class", "default", "export", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
