// Stand-in for the platform's real-number attribute value (a double with its precision).
package com.ptc.core.meta.common;

public class FloatingPoint implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final double value;
	private final int precision;

	public FloatingPoint(double value, int precision) {
		this.value = value;
		this.precision = precision;
	}

	public double getValue() {
		return value;
	}

	public int getPrecision() {
		return precision;
	}
}
