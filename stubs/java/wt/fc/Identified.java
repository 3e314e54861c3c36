// Stand-in for the platform's identified interface: an object whose identity (name, number, parent) changes only through the identity service.
package wt.fc;

public interface Identified extends Persistable {
   IdentificationObject getIdentificationObject() throws wt.util.WTException;
}
