/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAddressedBy2 implements RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds AddressedBy2 to ExpImpForAddressedBy2 for wt.change2.AddressedBy2, marked Class,
		// default and both.
		return new Entry(
				"AddressedBy2",
				"wt.change2.AddressedBy2",
				"wt.change2.ixb.ExpImpForAddressedBy2",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
