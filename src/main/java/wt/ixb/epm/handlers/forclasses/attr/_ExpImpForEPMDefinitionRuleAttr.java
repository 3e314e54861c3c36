package wt.ixb.epm.handlers.forclasses.attr;

import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;

/**
 * Generated base (generateCode=false): declares no members; all behaviour comes from AttributeExporterImporterTemplate.
 */
public abstract class _ExpImpForEPMDefinitionRuleAttr extends AttributeExporterImporterTemplate {

}
