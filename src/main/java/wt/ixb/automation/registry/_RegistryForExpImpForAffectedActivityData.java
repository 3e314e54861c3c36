/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAffectedActivityData implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds AffectedActivityData to its class handler in wt.change2.ixb, marked Class, default
		// and both, and passes two empty lists.
		return new Entry(
				"AffectedActivityData",
				"wt.change2.AffectedActivityData",
				"wt.change2.ixb.ExpImpForAffectedActivityData",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
