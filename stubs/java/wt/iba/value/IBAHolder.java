// Stand-in for the platform's holder of instance-based attribute values.
package wt.iba.value;

public interface IBAHolder {
	AttributeContainer getAttributeContainer();

	void setAttributeContainer(AttributeContainer container);
}
