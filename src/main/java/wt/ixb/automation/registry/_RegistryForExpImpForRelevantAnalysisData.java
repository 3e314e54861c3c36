/*
 * Returns a new Class-kind registry Entry for wt.change2.RelevantAnalysisData, keyed by its simple
 * name, with the handler taken from the wt.change2.ixb package.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRelevantAnalysisData implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="RelevantAnalysisData" objectType="wt.change2.RelevantAnalysisData" handlerClass="wt.change2.ixb.ExpImpForRelevantAnalysisData" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		// Empty tag list; this entry declares no TagName field mappings.
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("RelevantAnalysisData", "wt.change2.RelevantAnalysisData", "wt.change2.ixb.ExpImpForRelevantAnalysisData", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
