/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForChangeRecord2 implements RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds ChangeRecord2 to ExpImpForChangeRecord2 for wt.change2.ChangeRecord2, marked
		// Class, default and both.
		return new Entry(
				"ChangeRecord2",
				"wt.change2.ChangeRecord2",
				"wt.change2.ixb.ExpImpForChangeRecord2",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
