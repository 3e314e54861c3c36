package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForSavedQuery implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="SavedQuery" objectType="wt.query.SavedQuery" handlerClass="com.ptc.windchill.enterprise.search.ixb.handlers.forclasses.ExpImpForSavedQuery" handlerType="Class" contentRole="default" mode="both" /&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The object type is in wt.query, but the handler is in the enterprise search package. A
		// separate Attr entry also registers SavedQuery.
		return new Entry ("SavedQuery", "wt.query.SavedQuery", "com.ptc.windchill.enterprise.search.ixb.handlers.forclasses.ExpImpForSavedQuery", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
