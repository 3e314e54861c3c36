// Stand-in for the platform's container of an object's instance-based attribute values.
package wt.iba.value;

public interface AttributeContainer extends java.io.Serializable {
}
