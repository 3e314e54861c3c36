package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForResearchedBy implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ResearchedBy" objectType="wt.change2.ResearchedBy" handlerClass="wt.change2.ixb.ExpImpForResearchedBy" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key equals the simple type name. The arguments follow the XML attribute order above.
		return new Entry ("ResearchedBy", "wt.change2.ResearchedBy", "wt.change2.ixb.ExpImpForResearchedBy", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
