// Stand-in for the options module's expression member: a stored object (choice, expression alias) an expression names by id.
package wt.option;

import wt.fc.Persistable;

public interface ExpressionMember extends Persistable {
}
