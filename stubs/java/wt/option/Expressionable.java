// Stand-in for the options module's expressionable object: it carries expression data (its member expressions as text).
package wt.option;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface Expressionable extends Persistable {
	String getExpressionData();

	void setExpressionData(String expressionData) throws WTPropertyVetoException;
}
