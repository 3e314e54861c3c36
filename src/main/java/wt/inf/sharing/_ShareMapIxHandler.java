package wt.inf.sharing;

import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;

/**
 * Generated base (generateCode=false): declares no members; all behaviour comes from ClassExporterImporterTemplate.
 */
public abstract class _ShareMapIxHandler extends ClassExporterImporterTemplate {

}
