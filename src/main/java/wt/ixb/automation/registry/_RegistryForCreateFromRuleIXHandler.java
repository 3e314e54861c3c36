/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForCreateFromRuleIXHandler implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds createFromRule to CreateFromRuleIXHandler for java.lang.Object, marked Class,
		// default and import, and passes two empty lists.
		return new Entry(
				"createFromRule",
				"java.lang.Object",
				"wt.ixb.handlers.netmarkets.CreateFromRuleIXHandler",
				"Class",
				"default",
				"import",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
