/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForChangeProcessLink implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds ChangeProcessLink to ExpImpForChangeProcessLink for wt.change2.ChangeProcessLink,
		// marked Class, default and both.
		return new Entry(
				"ChangeProcessLink",
				"wt.change2.ChangeProcessLink",
				"wt.change2.ixb.ExpImpForChangeProcessLink",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
