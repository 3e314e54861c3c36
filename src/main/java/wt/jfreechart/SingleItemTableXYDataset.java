package wt.jfreechart;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.TableXYDataset;

/**
 * A table XY dataset of series with one item each, all at the same x (one sample time in
 * milliseconds), each with its own y value.
 */
public class SingleItemTableXYDataset extends AbstractXYDataset implements TableXYDataset {
	private static final long serialVersionUID = 1L;

	private final String[] seriesKeys;
	private final Number xValue;
	private final Number[] yValues;

	public SingleItemTableXYDataset(String[] seriesKeys, Number xValue, Number[] yValues) {
		if (seriesKeys.length != yValues.length) {
			throw new IllegalArgumentException("series keys and y values differ in number");
		}
		this.seriesKeys = seriesKeys;
		this.xValue = xValue;
		this.yValues = yValues;
	}

	@Override
	public int getSeriesCount() {
		return seriesKeys.length;
	}

	@Override
	public Comparable getSeriesKey(int series) {
		return seriesKeys[series];
	}

	@Override
	public int getItemCount() {
		return 1;
	}

	@Override
	public int getItemCount(int series) {
		return 1;
	}

	@Override
	public Number getX(int series, int item) {
		return xValue;
	}

	@Override
	public Number getY(int series, int item) {
		return yValues[series];
	}
}
