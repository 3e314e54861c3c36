package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForProblemProduct implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="ProblemProduct" objectType="wt.change2.ProblemProduct" handlerClass="wt.change2.ixb.ExpImpForProblemProduct" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// Arrays.asList over an empty array gives a fixed-size empty list, so add or remove would
		// throw UnsupportedOperationException.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// The arguments follow the attribute order in the XML above: key, objectType,
		// handlerClass, handlerType, contentRole, mode.
		return new Entry ("ProblemProduct", "wt.change2.ProblemProduct", "wt.change2.ixb.ExpImpForProblemProduct", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
