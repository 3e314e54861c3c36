// Stand-in for the type model's continuous value set of a constraint: the values within a range.
package com.ptc.core.meta.common;

import java.io.Serializable;

public class AnalogSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Range boundingRange;

	public AnalogSet(Comparable lower, Comparable upper) {
		this.boundingRange = new Range(lower, upper);
	}

	public Range getBoundingRange() {
		return boundingRange;
	}

	/** A range between two bounds. */
	public static class Range implements Serializable {
		private static final long serialVersionUID = 1L;

		private final Comparable lower;
		private final Comparable upper;

		public Range(Comparable lower, Comparable upper) {
			this.lower = lower;
			this.upper = upper;
		}

		public Comparable getLowerBoundValue() {
			return lower;
		}

		public Comparable getUpperBoundValue() {
			return upper;
		}
	}
}
