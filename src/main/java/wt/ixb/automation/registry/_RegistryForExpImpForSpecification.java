/*
 * Returns a new Class-kind registry Entry for
 * com.ptc.windchill.enterprise.requirement.Specification, keyed Specification. Its handler sits in
 * the forclasses package, and no superclasses or tag names are given.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForSpecification implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="Specification" objectType="com.ptc.windchill.enterprise.requirement.Specification" handlerClass="com.ptc.windchill.enterprise.requirement.ixb.handlers.forclasses.ExpImpForSpecification" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		// Passes Class as the handler kind, which sets it apart from the SpecificationMaster entry
		// and its Attribute kind.
		return new Entry ("Specification", "com.ptc.windchill.enterprise.requirement.Specification", "com.ptc.windchill.enterprise.requirement.ixb.handlers.forclasses.ExpImpForSpecification", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
