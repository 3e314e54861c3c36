// Stand-in for the platform's QuantityUnit enumeration: a value is identified by its key.
package wt.part;

public final class QuantityUnit extends PartEnumeration {
	private static final long serialVersionUID = 1L;
	public static final QuantityUnit EA = new QuantityUnit("EA");

	private QuantityUnit(String key) {
		super(key);
	}
}
