package wt.indexsearch;

import com.infoengine.object.factory.Group;

/**
 * Contract for index searches: the input is set through setSearchInput before search runs and read
 * back through getSearchInput.
 */
public interface IndexSearchDelegate {
	public static final String SEARCH_INPUT = "searchInput";

	public IndexSearchInput getSearchInput();

	/**
	 * May reject the input by throwing WTPropertyVetoException.
	 */
	void setSearchInput(IndexSearchInput input) throws wt.util.WTPropertyVetoException;

	/**
	 * runs the search based on the criteria specified in searchinput
	 * @param group a reference to a group, which contains info for
	 *    the query being performed, subsequently created, and
	 *    the max number of results displayed after the query is complete
	 * @return a group containing the modified original group, the duration
	 *    with regards to query time, the key words (hit terms) which are
	 *    present in the field, and the queried items themself.
	 * @exception wt.util.WTException if a search error is encountered
	 * */
	Group search(Group group) throws wt.util.WTException;
}
