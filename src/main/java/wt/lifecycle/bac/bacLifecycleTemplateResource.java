/*
 * Declares a localizable bundle with a single identity message whose placeholders are name, a
 * parenthesized value and iteration.
 */
package wt.lifecycle.bac;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("wt.lifecycle.bac.bacLifecycleTemplateResource")
public class bacLifecycleTemplateResource extends WTListResourceBundle
{
    @RBEntry("Name: {0}, ({1}), Iteration: {2}")
    public static final String LIFE_CYCLE_IDENTITY = "LIFE_CYCLE_IDENTITY";
}
