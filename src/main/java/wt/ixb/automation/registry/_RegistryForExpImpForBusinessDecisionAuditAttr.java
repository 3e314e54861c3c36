/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpForBusinessDecisionAuditAttr implements
		RegistryForHandlers
{

	@Override
	public Entry create()
	{
		java.util.List resourceBundles =
				java.util.Arrays.asList(new String[] { });
		java.util.List tagNames =
				java.util.Arrays.asList(new TagName[] {			});
		// Ties ExpImpForBusinessDecisionAuditAttr to wt.change2.ChangeRequest2, marked Attribute,
		// default and both, and passes two empty lists.
		return new Entry(
				"",
				"wt.change2.ChangeRequest2",
				"wt.change2.ixb.attr.ExpImpForBusinessDecisionAuditAttr",
				"Attribute",
				"default",
				"both",
				new Superclasses(resourceBundles),
				tagNames);
	}
}
