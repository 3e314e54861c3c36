/*
 * Returns a new Class-kind registry Entry for
 * com.ptc.windchill.enterprise.requirement.Requirement, keyed Requirement. The handler comes from
 * the forclasses package, and the superclass and tag lists are empty.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRequirement implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="Requirement" objectType="com.ptc.windchill.enterprise.requirement.Requirement" handlerClass="com.ptc.windchill.enterprise.requirement.ixb.handlers.forclasses.ExpImpForRequirement" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		List<String> _slist = Arrays.asList(new String[] {

		});
		// An empty TagName array yields an empty fixed-size list, so no identifying fields are
		// declared.
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("Requirement", "com.ptc.windchill.enterprise.requirement.Requirement", "com.ptc.windchill.enterprise.requirement.ixb.handlers.forclasses.ExpImpForRequirement", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
