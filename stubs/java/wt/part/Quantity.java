// Stand-in for the platform's quantity of a part usage or occurrence: an amount in a unit.
package wt.part;

import java.io.Serializable;

public class Quantity implements Serializable {
	private static final long serialVersionUID = 1L;

	private double amount = 1.0;
	private QuantityUnit unit = QuantityUnit.EA;

	public double getAmount() {
		return amount;
	}

	public QuantityUnit getUnit() {
		return unit;
	}
}
