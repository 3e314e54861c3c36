/*
 * Represents an attachment that points at source-control stream data. The factory method creates
 * it, and then the initialize method gives it the secondary content role when a holder is
 * supplied. The download tooltip checks the stream data's reference string to decide between a
 * directory message and a file-size message.
 */
package wt.facade.scm;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.util.Locale;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.ContentRoleType;
import wt.fc.ReferenceFactory;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * Three of the five generated properties (iconPath, ccPath, ccLocation) are marked non-persistent,
 * so they live only in memory, and the two Clearcase ones get setters that declare no exceptions;
 * checkoutStatus and streamType carry no such settings.
 */
@GenAsPersistable(superClass = ApplicationData.class, serializable = Serialization.EXTERNALIZABLE_BASIC, 
	properties = {@GeneratedProperty(name = "checkoutStatus", type = String.class), 
			@GeneratedProperty(name = "streamType", type = String.class), 
			@GeneratedProperty(name = "iconPath", type = String.class, columnProperties = @ColumnProperties(persistent = false)), 
			@GeneratedProperty(name = "ccPath", type = String.class, 
					javaDoc = "Attribute to help pass the Clearcase path found during UI operations.", 
					accessors = @PropertyAccessors(setExceptions = {}), 
					columnProperties = @ColumnProperties(persistent = false)), 
			@GeneratedProperty(name = "ccLocation", type = String.class, 
					javaDoc = "Non Persisted attributed used by the UI to store the location of non-persisted Clearcase path.", 
					accessors = @PropertyAccessors(setExceptions = {}), 
					columnProperties = @ColumnProperties(persistent = false))})
public class ScmApplicationData extends _ScmApplicationData {

  
  static final long serialVersionUID=1L;
  


  
  public static ScmApplicationData newScmApplicationData(ContentHolder holder)
    throws WTException
  {
    ScmApplicationData data = new ScmApplicationData();
    data.initialize(holder);
    return data;
  }
  
  // With a null holder the role is left unset, and a veto from setRole is swallowed, so callers
  // never see a failure from this step.
  protected void initialize(ContentHolder holder)
    throws WTException
  {
    try
    {
      if (holder != null)
        setRole(ContentRoleType.SECONDARY);
    }
    catch (WTPropertyVetoException localWTPropertyVetoException) {}
  }
  
  
  public String getLocalizedDownloadToolTip(Locale locale)
    throws WTException
  {
    // Directories get message 260, which takes no size argument.
    if (isDirectory())
      return WTMessage.getLocalizedMessage("wt.facade.scm.scmResource", "260", null, locale);
    // The size in kilobytes is formatted with Float.toString, for example 12.5 becomes "12.5", and
    // passed as the single argument of message 250.
    String s = Float.toString(getFileSizeKB());
    return WTMessage.getLocalizedMessage("wt.facade.scm.scmResource", "250", new String[] { s }, locale);
  }
  
  private boolean isDirectory()
    throws WTException
  {
    ReferenceFactory localReferenceFactory = new ReferenceFactory();
    // The reference string encodes the class of the stream data. A directory is recognised when
    // "ScmSpecData" occurs in it after the first character; a match at position 0 is not counted.
    String s = localReferenceFactory.getReferenceString(getStreamData());
    if (s.indexOf("ScmSpecData") > 0)
      return true;
    return false;
  }
  
}
