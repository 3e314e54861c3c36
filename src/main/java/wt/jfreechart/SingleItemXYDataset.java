package wt.jfreechart;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * An XY dataset of series with one item each, every series at its own x (a sample time in
 * milliseconds) with its own y value.
 */
public class SingleItemXYDataset extends AbstractXYDataset {
	private static final long serialVersionUID = 1L;

	private final String[] seriesKeys;
	private final Long[] xValues;
	private final Number[] yValues;

	public SingleItemXYDataset(String[] seriesKeys, Long[] xValues, Number[] yValues) {
		if (seriesKeys.length != xValues.length || seriesKeys.length != yValues.length) {
			throw new IllegalArgumentException("series keys, x values and y values differ in number");
		}
		this.seriesKeys = seriesKeys;
		this.xValues = xValues;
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
	public int getItemCount(int series) {
		return 1;
	}

	@Override
	public Number getX(int series, int item) {
		return xValues[series];
	}

	@Override
	public Number getY(int series, int item) {
		return yValues[series];
	}
}
