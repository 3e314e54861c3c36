/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAdHocAclSpecAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds IXAdHocAclSpec to a handler in wt.lifecycle for wt.access.AdHocAclSpec, marked
		// Attribute, default and both.
		return new Entry(
				"IXAdHocAclSpec",
				"wt.access.AdHocAclSpec",
				"wt.lifecycle.handlers.forattributes.ExpImpForAdHocAclSpecAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
