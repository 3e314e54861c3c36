/*
 * Provides a single stateless attribute-handler registration, which create rebuilds from constants
 * on every call.
 */
package wt.ixb.automation.registry;

public class _RegistryForExpImpChangeHelper implements RegistryForHandlers {

    @Override
    public Entry create() {
        java.util.List resourceBundles = java.util.Arrays.asList(new String[] {

        });
        java.util.List tagNames = java.util.Arrays.asList(new TagName[] {

        });
        // Marked Attribute and both, it names ExpImpChangeHelper as the handler for
        // java.lang.Object, and its two lists are empty.
        return new Entry("",
                "java.lang.Object",
                "wt.change2.ixb.attr.ExpImpChangeHelper",
                "Attribute",
                "default",
                "both",
                new Superclasses(resourceBundles),
                tagNames);
    }
}
