/*
 * Holds an application context and uses it to look up the IndexServiceDelegate service registered
 * for Indexable. Instances are externalized as a version number followed by the context.
 * readExternal dispatches on that number: it reads the current format directly and the one older
 * format through readOldVersion. For the older format read from a PDSObjectInput, it also requests
 * a rewrite. getIndexServiceDelegate works only when the stored context can be cast to
 * ApplicationContextServices.
 */
package wt.index;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTPropertyVetoException;

public class IndexServiceDelegateFactory
  implements ApplicationContextChild, Externalizable
{
  private static final String RESOURCE = "wt.index.indexResource";
  private static final String CLASSNAME = IndexServiceDelegateFactory.class.getName();

  @Override
  public void writeExternal(ObjectOutput output) throws IOException {
    // Must stay equal to EXTERNALIZATION_VERSION_UID, since readVersion compares the number read
    // back against the same literal to choose the current-format reader.
    output.writeLong(-5727352146206780103L);
    output.writeObject(this.applicationContext);
  }

  @Override
  public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
    readVersion(this, input, input.readLong(), false, false);
  }

  protected boolean readVersion(IndexServiceDelegateFactory thisObject, ObjectInput input, long versionUID, boolean passedVersion, boolean inflating)
    throws IOException, ClassNotFoundException
  {
    if (versionUID == -5727352146206780103L) {
      return readVersion_5727352146206780103L(input, versionUID, inflating);
    }
    boolean success = readOldVersion(input, versionUID, passedVersion, inflating);

    // Reached only after readOldVersion accepted the older format; for a PDSObjectInput it asks
    // EvolvableHelper for a rewrite of the stored object.
    if ((input instanceof PDSObjectInput))
    {
      EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
    }
    return success;
  }

  private boolean readOldVersion(ObjectInput input, long versionUID, boolean passedVersion, boolean inflating)
    throws IOException, ClassNotFoundException
  {
    boolean success = true;

    if (versionUID == 6378878741487060714L) {
      this.applicationContext = ((ApplicationContext)input.readObject());
    }
    else {
      // Any number other than the two known versions ends deserialization with
      // InvalidClassException.
      throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + versionUID + " local class externalizationVersionUID=" + -5727352146206780103L);
    }

    return success;
  }

  public IndexServiceDelegate getIndexServiceDelegate()
  {
    IndexServiceDelegate returnedService = null;
    // The lookup is keyed by this factory, Indexable.class and the delegate's name; the cast
    // throws ClassCastException if the service found is another type.
    returnedService = (IndexServiceDelegate)getApplicationContextServices().getService(this, Indexable.class, "wt.index.IndexServiceDelegate", null);
    return returnedService;
  }

  private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
  static final long serialVersionUID = 1L;
  public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;
  protected static final long OLD_FORMAT_VERSION_UID = 6378878741487060714L;

  public ApplicationContext getApplicationContext() {
    return this.applicationContext;
  }

  public void setApplicationContext(ApplicationContext context)
    throws WTPropertyVetoException
  {
    this.applicationContext = context;
  }

  private boolean readVersion_5727352146206780103L(ObjectInput input, long versionUID, boolean inflating)
    throws IOException, ClassNotFoundException
  {
    boolean success = true;

    this.applicationContext = ((ApplicationContext)input.readObject());

    return success;
  }

  public ApplicationContextServices getApplicationContextServices() {
    // The field is typed ApplicationContext, so this cast throws ClassCastException for a context,
    // set or read in, that does not also implement ApplicationContextServices.
    return (ApplicationContextServices)this.applicationContext;
  }
}
