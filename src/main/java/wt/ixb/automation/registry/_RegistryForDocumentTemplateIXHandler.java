/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForDocumentTemplateIXHandler implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds DocumentTemplate to DocumentTemplateIXHandler for java.lang.Object, marked Class,
		// default and import, and passes two empty lists.
		return new Entry(
				"DocumentTemplate",
				"java.lang.Object",
				"wt.ixb.handlers.netmarkets.DocumentTemplateIXHandler",
				"Class",
				"default",
				"import",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
