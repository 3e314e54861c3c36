/*
 * Returns a new Class-kind registry Entry for wt.change2.RelevantRequestData2, keyed
 * RelevantRequestData2, with its handler in wt.change2.ixb and no superclasses or tag names.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRelevantRequestData2 implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="RelevantRequestData2" objectType="wt.change2.RelevantRequestData2" handlerClass="wt.change2.ixb.ExpImpForRelevantRequestData2" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key keeps the trailing 2 of the object type's simple name.
		return new Entry ("RelevantRequestData2", "wt.change2.RelevantRequestData2", "wt.change2.ixb.ExpImpForRelevantRequestData2", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
