/*
 * Abstract, empty subclass of AttributeExporterImporterTemplate for this package's handlers.
 */
package wt.ixb.handlers.forattributes;

import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;

public abstract class _ExpImpForExpressionMemberAttr extends
        AttributeExporterImporterTemplate {

}
