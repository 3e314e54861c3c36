/*
 * Produces the registry Entry tying com.ptc.windchill.option.model.RegisteredOptionSetLink to its
 * handler in the option handlers package, keyed by the link's simple name, with content role
 * default and mode both.
 */
package wt.ixb.automation.registry;

import java.util.Arrays;
import java.util.List;

//<<Utilities
public class _RegistryForExpImpForRegisteredOptionSetLink implements RegistryForHandlers {
	/**Creates a "wt.ixb.automation.Entry" that represents
	 * &lt;ixb.ExporterImporters&gt;
	 *	&lt;ExpImp key="RegisteredOptionSetLink" objectType="com.ptc.windchill.option.model.RegisteredOptionSetLink" handlerClass="com.ptc.windchill.option.ixb.handlers.ExpImpForRegisteredOptionSetLink" handlerType="Class" contentRole="default" mode="both"/&gt;
	 * &lt;/ixb.ExporterImporters&gt;	
	 */
	@Override
	public Entry create() {
		
		// No superclass names are given, so Superclasses receives an empty, fixed-size list.
		List<String> _slist = Arrays.asList(new String[] {

		});
		List<TagName> _tlist = Arrays.asList(new TagName[] {

		});
	
		return new Entry ("RegisteredOptionSetLink", "com.ptc.windchill.option.model.RegisteredOptionSetLink", "com.ptc.windchill.option.ixb.handlers.ExpImpForRegisteredOptionSetLink", "Class", "default", "both", new Superclasses(_slist), _tlist);
	}
}
//>>Utilities
