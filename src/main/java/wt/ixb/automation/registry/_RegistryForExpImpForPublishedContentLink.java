/*
 * Describes the class handler for wt.representation.PublishedContentLink by returning a new Entry
 * from create(). The entry lists no superclasses and no TagName fields.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForPublishedContentLink implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="PublishedContentLink" objectType="wt.representation.PublishedContentLink" handlerClass="wt.representation.ixb.handlers.forclasses.ExpImpForPublishedContentLink" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		// Empty, so this link declares no tag mappings, unlike the DerivedImage attribute entry,
		// which passes eleven TagName values.
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("PublishedContentLink", "wt.representation.PublishedContentLink", "wt.representation.ixb.handlers.forclasses.ExpImpForPublishedContentLink", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
