/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAdHocAclEntrySetAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties ExpImpForAdHocAclEntrySetAttr to wt.access.AdHocControlled, marked Attribute,
		// default and both, and passes two empty lists.
		return new Entry(
				"",
				"wt.access.AdHocControlled",
				"wt.access.ixb.handlers.forattributes.ExpImpForAdHocAclEntrySetAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
