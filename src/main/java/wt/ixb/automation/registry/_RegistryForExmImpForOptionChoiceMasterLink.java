/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExmImpForOptionChoiceMasterLink implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Unlike the import-only entries, this one is marked both, and it names
		// OptionChoiceMasterLink as its class rather than java.lang.Object.
		return new Entry(
				"OptionChoiceMasterLink",
				"com.ptc.windchill.option.model.OptionChoiceMasterLink",
				"com.ptc.windchill.option.ixb.handlers.ExmImpForOptionChoiceMasterLink",
				"Class",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
