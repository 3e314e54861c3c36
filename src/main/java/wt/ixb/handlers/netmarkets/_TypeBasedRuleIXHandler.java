package wt.ixb.handlers.netmarkets;

import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;

/**
 * Generated base (generateCode=false): declares no members; all behaviour comes from ClassExporterImporterTemplate.
 */
public abstract class _TypeBasedRuleIXHandler extends ClassExporterImporterTemplate {

}
