// Stand-in for the platform's pageable statement: a page (offset, range) of a result.
package wt.query;

import wt.pds.StatementSpec;
import wt.util.WTPropertyVetoException;

public interface PageableQuerySpec extends StatementSpec {
	int getOffset();

	void setOffset(int offset) throws WTPropertyVetoException;

	int getRange();

	void setRange(int range) throws WTPropertyVetoException;
}
