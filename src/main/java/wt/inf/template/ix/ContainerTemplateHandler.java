package wt.inf.template.ix;

import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;

/**
 * Imports a template's business XML into a container.
 */
public class ContainerTemplateHandler extends ApplicationImportHandlerTemplate {
}
