// Stand-in for the platform's multilevel series: dot-separated levels (for example "B.3"), compared
// level by level; a level compares as a number when both are numbers, else shorter first, then
// alphabetically (A < B < ... < Z < AA).
package wt.series;

public class MultilevelSeries extends Series {
	private static final long serialVersionUID = 1L;

	private final String seriesName;
	private final String value;

	private MultilevelSeries(String seriesName, String value) {
		this.seriesName = seriesName;
		this.value = value;
	}

	public static MultilevelSeries newMultilevelSeries(String seriesName, String value) {
		return new MultilevelSeries(seriesName, value == null ? "" : value.trim());
	}

	public String getSeriesName() {
		return seriesName;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean lessThan(Series other) {
		String[] a = value.split("\\.");
		String[] b = other.getValue().split("\\.");
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			int c = compareLevel(a[i], b[i]);
			if (c != 0) {
				return c < 0;
			}
		}
		return a.length < b.length;
	}

	private static int compareLevel(String x, String y) {
		if (x.matches("\\d+") && y.matches("\\d+")) {
			return Long.compare(Long.parseLong(x), Long.parseLong(y));
		}
		return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
	}
}
