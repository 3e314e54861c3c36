package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForReportedAgainst implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ReportedAgainst" objectType="wt.change2.ReportedAgainst" handlerClass="wt.change2.ixb.ExpImpForReportedAgainst" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// This is the class handler for ReportedAgainst. A separate Attr entry also registers this
		// type with an empty key.
		return new Entry ("ReportedAgainst", "wt.change2.ReportedAgainst", "wt.change2.ixb.ExpImpForReportedAgainst", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
