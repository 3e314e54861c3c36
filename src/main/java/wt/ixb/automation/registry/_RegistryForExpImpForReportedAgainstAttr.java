/*
 * Creates the attribute-handler Entry for wt.change2.ReportedAgainst, which has its own Class-kind
 * entry under the key ReportedAgainst.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForReportedAgainstAttr implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;Attr key="" objectType="wt.change2.ReportedAgainst" handlerClass="wt.change2.ixb.attr.ExpImpForReportedAgainstAttr" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key is empty and the kind is Attribute; object type matches the Class entry, while
		// the handler comes from wt.change2.ixb.attr.
		return new Entry ("", "wt.change2.ReportedAgainst", "wt.change2.ixb.attr.ExpImpForReportedAgainstAttr", "Attribute", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
