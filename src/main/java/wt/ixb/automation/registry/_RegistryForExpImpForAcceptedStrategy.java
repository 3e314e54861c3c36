/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAcceptedStrategy implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds AcceptedStrategy to ExpImpForAcceptedStrategy for wt.change2.AcceptedStrategy,
		// marked Class, default and both.
		return new Entry(
				"AcceptedStrategy",
				"wt.change2.AcceptedStrategy",
				"wt.change2.ixb.ExpImpForAcceptedStrategy",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
