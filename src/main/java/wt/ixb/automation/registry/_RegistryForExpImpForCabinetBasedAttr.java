/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForCabinetBasedAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties ExpImpForCabinetBasedAttr to wt.folder.CabinetBased, marked Attribute, default and
		// both, and passes two empty lists.
		return new Entry(
				"",
				"wt.folder.CabinetBased",
				"wt.ixb.handlers.forattributes.ExpImpForCabinetBasedAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
