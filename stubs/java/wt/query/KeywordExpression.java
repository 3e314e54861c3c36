// Stand-in for the platform's SQL keyword expression (the column wildcard, SYSDATE, ...).
package wt.query;

public class KeywordExpression implements ColumnExpression {
	private static final long serialVersionUID = 1L;
	public static final KeywordExpression COLUMN_WILDCARD = new KeywordExpression("*");
	public static final KeywordExpression SYSDATE = new KeywordExpression("SYSDATE");

	private final String keyword;

	public KeywordExpression(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) {
		if ("SYSDATE".equals(keyword)) {
			// Reads this JVM's clock, while SQL's SYSDATE reads the database server's clock.
			return new java.sql.Timestamp(System.currentTimeMillis());
		}
		return row;
	}

	@Override
	public String toString() {
		return keyword;
	}
}
