/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForChangeItemTemplateAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties ExpImpForChangeItemTemplateAttr to wt.change2.VersionableChangeItem, marked
		// Attribute, default and both, and passes two empty lists.
		return new Entry(
				"",
				"wt.change2.VersionableChangeItem",
				"wt.change2.ixb.attr.ExpImpForChangeItemTemplateAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
