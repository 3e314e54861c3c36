package wt.indexsearch;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;

/**
 * Factory class that supports the IndexSearchDelegate
 * interface through service
 */
public class IndexSearchDelegateFactory implements Externalizable, wt.services.applicationcontext.ApplicationContextChild {

	private static final String RESOURCE = "wt.indexsearch.indexsearchResource";
	private static final String CLASSNAME = IndexSearchDelegateFactory.class.getName();

	/**
	 * Serialization methods
	 */

	static final long serialVersionUID = 1;
	/**
	 * Written first by writeExternal and checked by readExternal. Changing it makes streams
	 * written earlier fail with InvalidClassException.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;


	/**
	 * Externalize the object's data to stream
	 *
	 * @param output Stream to write to
	 * @exception IOException If serialization error occurs
	 **/

	public void writeExternal(java.io.ObjectOutput output)
			throws IOException {
		// The version goes before the context, and readExternal reads them back in the same order.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		output.writeObject(applicationContext);

	}

	/**
	 * Internalize the object's data from serial stream
	 *
	 * @param input Stream to read from
	 * @throws IOException  If serialization error occurs
	 **/
	public void readExternal(java.io.ObjectInput input)
			throws IOException, ClassNotFoundException {
		long versionUID = input.readLong();
		// A mismatched version is rejected before the context object is read.
		if (versionUID == EXTERNALIZATION_VERSION_UID) {
			applicationContext = (wt.services.applicationcontext.ApplicationContext) input.readObject();
		} else {
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID=" + versionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
	}

	/**
	 * Get the service object.
	 *
	 * @return the service object.
	 */

	public IndexSearchDelegate getIndexSearchDelegate() {
		IndexSearchDelegate service = null;
		// Looked up again on each call, keyed by Indexable and the interface name with no
		// selector; no delegate is kept here.
		service = (IndexSearchDelegate) getApplicationContextServices().getService(this, wt.index.Indexable.class, "wt.indexsearch.IndexSearchDelegate", null);
		return service;
	}

	/******************* ApplicationContextChild methods *******************/

	private wt.services.applicationcontext.ApplicationContext applicationContext = wt.services.applicationcontext.ApplicationContextFactory.getDefaultApplicationContextServices();

	/**
	 * Get the application context for this service.
	 *
	 * @return the application context.
	 */
	public wt.services.applicationcontext.ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Set the application context for this service.
	 *
	 * @param applicationContext The application context to set.
	 */
	public void setApplicationContext(wt.services.applicationcontext.ApplicationContext applicationContext) throws wt.util.WTPropertyVetoException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Get the application context services for this service.
	 *
	 * @return the application context services.
	 */
	public wt.services.applicationcontext.ApplicationContextServices getApplicationContextServices() {
		// Assumes the context also implements ApplicationContextServices. A context set through
		// setApplicationContext that does not fails here with ClassCastException.
		return (wt.services.applicationcontext.ApplicationContextServices) applicationContext;
	}
}
