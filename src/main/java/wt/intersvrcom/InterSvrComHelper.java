/*
 * Holds static helpers used by the inter-server communication code: name and URL checks, file and
 * site name cleanup, and a path length limit. It also exposes the shared service obtained from
 * ServiceFactory when the class loads. The Externalizable part writes only a version number and,
 * on reading, dispatches on that number. The current number reads nothing more, the old format
 * number is accepted as is, and any other number fails the read.
 */
package wt.intersvrcom;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import wt.fc.EvolvableHelper;
import wt.httpgw.WTURLEncoder;
import wt.log4j.LogR;
import wt.pds.PDSObjectInput;
import wt.services.ServiceFactory;
import wt.util.WTException;

public class InterSvrComHelper implements Externalizable {

  private static final String RESOURCE = wt.intersvrcom.intersvrcomResource.class.getName();
  private static final String CLASSNAME = InterSvrComHelper.class.getName();
  private static final Logger logger = LogR.getLogger("wt.intersvrcom");
  public static final String HYPEN_AND_UNDERSCORE_PATTERN ="\\p{L}\\p{N}_-";

  public static final InterSvrComService service = (InterSvrComService) ServiceFactory.getService(InterSvrComService.class);
    

  static final long serialVersionUID = 1;
  public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

  protected static final long OLD_FORMAT_VERSION_UID = -4859204893772900305L;

  /**
   * Override this method in subclasses and put your code for externalizing the remote object in here. Change the
   * EXTERNALIZATION_VERSION_UID accordingly. Note, that this method writes the first long number - the
   * EXTERNALIZATION_VERSION_UID.
   **/
  @Override
  public void writeExternal(ObjectOutput output) throws java.io.IOException {
    // Subclasses that add state must write this long first, because readExternal reads it back
    // before anything else.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
  }

  /**
   * Override this method in subclasses and put your code for externalizing the remote object in here. Change the
   * EXTERNALIZATION_VERSION_UID accordingly.
   **/

  @Override public void readExternal(ObjectInput in)
      throws java.io.IOException, java.lang.ClassNotFoundException {
    readVersion(this, in, in.readLong(), false, false);
  }

  /**
   * Returns true for the two known version numbers and throws for any other, so a false return
   * never reaches the caller.
   */
  protected boolean readVersion(InterSvrComHelper theCI, ObjectInput in,
      long theExternalizationVersionUID, boolean calledFromR, boolean checkOnly)
      throws IOException, ClassNotFoundException {

    boolean result = false;
    if (theExternalizationVersionUID == EXTERNALIZATION_VERSION_UID) {
      result = readVersion957977401221134810L(in, theExternalizationVersionUID, checkOnly);
    } else {
      // Data in the old format is accepted, and when it came from a PDS stream a rewrite is
      // requested so the stored blob can be brought to the current format.
      result = readOldVersion(in, theExternalizationVersionUID, calledFromR, checkOnly);
      if (in instanceof PDSObjectInput) {
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
    }
    return result;
  }

  private boolean readOldVersion(ObjectInput in, long theExternalizationVersionUID,
      boolean calledFromR, boolean checkOnly) throws IOException, ClassNotFoundException {

    boolean result = false;
    if (theExternalizationVersionUID == OLD_FORMAT_VERSION_UID) {
      result = true;
    } else {
      throw new InvalidClassException(CLASSNAME,
          "Local class not compatible: stream classdesc externalizationVersionUID="
              + theExternalizationVersionUID + " local class externalizationVersionUID="
              + EXTERNALIZATION_VERSION_UID);
    }
    return result;
  }

  private boolean readVersion957977401221134810L(ObjectInput in,
      long theExternalizationVersionUID, boolean checkOnly) throws java.io.IOException,
          java.lang.ClassNotFoundException {
    boolean result = false;
    result = true;
    return result;
  }
  
  /**
   * Despite the name, the regex accepts one or more letters, digits, underscores or hyphens, so
   * "site_1-a" matches, while "" and "a.b" do not.
   */
  public static boolean containsOnlyHypenAndUnderscore(String str) throws WTException{
  	String pattern="[" + HYPEN_AND_UNDERSCORE_PATTERN + "]+";
  	Pattern p=Pattern.compile(pattern);
    Matcher m = p.matcher(str);
  	return m.matches();
  }
  
  public static boolean isValidURL(String urlString) {
    logger.debug("isValidURL: Validating url "+urlString);
    
    if(urlString.length()<8){
      return false;
    }
      
    if (urlString.substring(0,8).equalsIgnoreCase("https://") && urlString.length() < 9) {
      return false;
    }
      
    if (!(urlString.substring(0,7).equalsIgnoreCase("http://")) && !(urlString.substring(0,8).equalsIgnoreCase("https://"))) { 
      return false;
    }
      
    if (!(Character.isLetterOrDigit(urlString.charAt(7))) && urlString.substring(0, 7).equalsIgnoreCase("http://")) {
      return false;
    }
      
    // the scheme is tested first so that an eight character http URL is not indexed past its end
    if (urlString.substring(0, 8).equalsIgnoreCase("https://") && !(Character.isLetterOrDigit(urlString.charAt(8)))) {
      return false;
    }
    
    URL urlObj = null;
    try {
      // Syntax is only checked after the prefix checks; a URL that java.net.URL cannot parse
      // counts as invalid.
      urlObj = new URL(urlString);
    }catch (MalformedURLException e) {
      return false;
    }
    String hostName = urlObj.getHost();
    // The host passes only if WTURLEncoder.encode returns it unchanged.
    return hostName.equals(WTURLEncoder.encode(hostName));
  }

  public static String convertToValidFileName(String fileName) throws WTException{
	  if(fileName==null)
		  return null;
	  Random random=new Random();
	  // One random number from 0 to 99 is drawn per call and replaces every character that is not
	  // a letter, digit, whitespace, underscore or hyphen, so "a.b?c" can become "a42b42c".
	  return fileName.replaceAll("[^\\p{L}\\p{N}\\s_-]", random.nextInt(100)+"");
  }
  
  public static String convertToValidSiteName(String name) throws WTException{
	  if(name==null)
		  return null;;
	  // Each character outside letters, digits, underscore and hyphen becomes "_", so "my site.1"
	  // becomes "my_site_1".
	  return name.replaceAll("[^" + HYPEN_AND_UNDERSCORE_PATTERN + "]", "_");
  }
  
  public static boolean isFilePathLengthValid(String filePath) {
    // Null counts as valid; a length of 180 passes and 181 fails.
    if ((filePath != null) && (filePath.length() > 180)) {
        return false;
    }
    return true;
  }
  
}
