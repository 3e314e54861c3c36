// Stand-in for the platform's attribute range: the bounds (inclusive) of a BETWEEN condition.
package wt.query;

import java.util.Date;

public class AttributeRange implements RelationalExpression {
	private static final long serialVersionUID = 1L;
	private Object start;
	private Object end;

	public AttributeRange() {
	}

	public AttributeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public AttributeRange(Object start, Object end) {
		this.start = start;
		this.end = end;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public Object getStart() {
		return start;
	}

	public Object getEnd() {
		return end;
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) {
		return this;
	}

	/** True when the value lies within the bounds (a missing bound does not limit). */
	boolean contains(Object value) {
		Object v = QueryValues.normalize(value);
		return (start == null || QueryValues.compare(v, QueryValues.normalize(start)) >= 0)
				&& (end == null || QueryValues.compare(v, QueryValues.normalize(end)) <= 0);
	}
}
