package wt.ixb.handlers.forattributes;

import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;

/**
 * Generated base (generateCode=false): declares no members; all behaviour comes from AttributeExporterImporterTemplate.
 */
public abstract class _ExpImpForExpressionableAttr extends AttributeExporterImporterTemplate {

}
