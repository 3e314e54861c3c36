// Stand-in for the platform's default processor of template tokens.
package wt.templateutil.processor;

import wt.enterprise.BasicTemplateProcessor;

public class DefaultTemplateProcessor extends BasicTemplateProcessor {
}
