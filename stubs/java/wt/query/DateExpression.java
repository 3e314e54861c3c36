// Stand-in for the platform's date constant expression.
package wt.query;

import java.sql.Timestamp;
import java.util.Date;

public class DateExpression extends ConstantExpression {
	private static final long serialVersionUID = 1L;

	protected DateExpression(Timestamp value) {
		super(value);
	}

	public static DateExpression newExpression(Date date) {
		return new DateExpression(new Timestamp(date.getTime()));
	}
}
