// Stand-in for the platform's real-number attribute value with a unit.
package wt.units;

public class FloatingPointWithUnits implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final double value;
	private final String units;

	public FloatingPointWithUnits(double value, String units) {
		this.value = value;
		this.units = units;
	}

	public double getValue() {
		return value;
	}

	public String getUnits() {
		return units;
	}
}
