package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForSubjectProduct implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="SubjectProduct" objectType="wt.change2.SubjectProduct" handlerClass="wt.change2.ixb.ExpImpForSubjectProduct" handlerType="Class" contentRole="default" mode="both" /&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// There are no superclasses. The list is empty and fixed-size.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The key equals the simple type name. The trailing space inside the XML tag has no
		// counterpart here.
		return new Entry ("SubjectProduct", "wt.change2.SubjectProduct", "wt.change2.ixb.ExpImpForSubjectProduct", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
