// Stand-in for the business administrative change framework's object type delegate: registered per class, it names the
// object type (the selector of the type's delete processor) of the class's locatable objects.
package com.ptc.windchill.bac.delegates;

public interface BACLocatableObjectTypeDelegate {
	String getObjectType();
}
