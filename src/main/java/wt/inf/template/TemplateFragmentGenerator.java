package wt.inf.template;

/**
 * A handler of one work list item of a template generator script: the template generator
 * registry (codebase/registry/inf/template/ix) names one per script element and makes a new one
 * for each use.
 */
public interface TemplateFragmentGenerator {
	void setGenerator(wt.inf.template.ix.AbstractWorklistDrivenGenerator generator);

	void setWorkList(TemplateGeneratorWorklist worklist);

	wt.facade.ixb.IxbElement generateFragment(wt.facade.ixb.IxbElement element, wt.ixb.publicforapps.Exporter exporter) throws wt.util.WTException;
}
