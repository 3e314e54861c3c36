/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForAlternateUnitOfMeasure implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds AlternateUnitOfMeasure to its class handler in wt.aum.ixb, marked Class, default
		// and both, and passes two empty lists.
		return new Entry(
				"AlternateUnitOfMeasure",
				"wt.aum.AlternateUnitOfMeasure",
				"wt.aum.ixb.handlers.forclasses.ExpImpForAlternateUnitOfMeasure",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
