// Stand-in for the platform's sequence of build rule ids (EPM_BUILD_RULE_SEQUENCE).
package wt.epm.build;

public class EPMBuildRuleSequence {
}
