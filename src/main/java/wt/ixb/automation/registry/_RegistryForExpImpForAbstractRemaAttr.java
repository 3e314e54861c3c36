/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAbstractRemaAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Marked Attribute and both, it ties ExpImpForAbstractRemaAttr to AbstractRemaObject, and
		// its resource bundle and tag name lists are empty.
		return new Entry(
				"",
				"com.ptc.windchill.enterprise.requirement.AbstractRemaObject",
				"com.ptc.windchill.enterprise.requirement.ixb.handlers.forattributes.ExpImpForAbstractRemaAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
