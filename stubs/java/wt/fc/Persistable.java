// Stand-in for the platform's persistable interface: an object the persistence manager stores.
package wt.fc;

public interface Persistable extends ObjectMappable, NetFactor {
	String PERSIST_INFO = "thePersistInfo";

	PersistInfo getPersistInfo();

	void setPersistInfo(PersistInfo persistInfo);

	String getType();

	void checkAttributes() throws InvalidAttributeException;

	/** The object's type and identity as shown to users. */
	default String getIdentity() {
		return wt.identity.IdentityFactory.getDisplayIdentity(this).toString();
	}
}
