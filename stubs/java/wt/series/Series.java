// Stand-in for the platform's series: a value of an ordered sequence (of versions, iterations, ...).
package wt.series;

import java.io.Serializable;

public abstract class Series implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String getValue();

	/** Whether this value comes before the other one in the series. */
	public abstract boolean lessThan(Series other);

	@Override
	public boolean equals(Object o) {
		return o instanceof Series && getClass() == o.getClass() && getValue().equals(((Series) o).getValue());
	}

	@Override
	public int hashCode() {
		return getValue().hashCode();
	}

	@Override
	public String toString() {
		return getValue();
	}
}
