// Stand-in for the platform's sequence that numbers disabled rules.
package wt.rule.impl;

public class DisabledRuleSeq {
}
