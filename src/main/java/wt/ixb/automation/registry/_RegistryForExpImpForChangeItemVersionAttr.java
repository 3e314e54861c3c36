/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForChangeItemVersionAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties ExpImpForChangeItemVersionAttr to the same VersionableChangeItem class, marked
		// Attribute, default and both, with two empty lists.
		return new Entry(
				"",
				"wt.change2.VersionableChangeItem",
				"wt.change2.ixb.attr.ExpImpForChangeItemVersionAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
