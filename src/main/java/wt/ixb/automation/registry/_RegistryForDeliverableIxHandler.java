/*
 * Provides a single stateless handler registration, which create rebuilds from constants on every
 * call.
 */
package wt.ixb.automation.registry;

public class _RegistryForDeliverableIxHandler implements RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Binds Deliverable to the wt.projmgmt.ix handler for java.lang.Object, marked Class,
		// default and import.
		return new Entry(
				"Deliverable",
				"java.lang.Object",
				"wt.projmgmt.ix.DeliverableIxHandler",
				"Class",
				"default",
				"import",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
