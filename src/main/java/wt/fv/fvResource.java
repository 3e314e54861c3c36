package wt.fv;

import wt.util.resource.WTListResourceBundle;

/**
 * The file vault's message bundle. The slice holds none of its entries; messages under its keys
 * are rendered as key and arguments.
 */
public class fvResource extends WTListResourceBundle {
}
