package wt.generic;

import wt.vc.Versioned;

/** A versioned object (a part iteration) whose master carries a generic type. */
public interface Genericizable extends Versioned {
}
