/*
 * Supplies one fixed handler registration through create, which builds a new Entry on each call
 * and keeps no state.
 */
package wt.ixb.automation.registry;

public class _RegistryForAdHocAclImporter implements RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Maps AdHocAclEntrySet to AdHocAclImporter as Class, default, import, with an empty list
		// wrapped in Superclasses.
		return new Entry("AdHocAclEntrySet",
				"java.lang.Object",
				"wt.ixb.handlers.netmarkets.AdHocAclImporter",
				"Class",
				"default",
				"import",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
