package wt.facade.ixb;

import java.io.InputStream;

import wt.introspection.ReflectionHelper;
import wt.method.MethodContext;
import wt.util.WTException;

public class IxbCommonHelper {
  /**
   * This runs before STANDARD_DTD_X26 is declared but still sees its value, because that field is
   * a compile-time constant and is inlined. If it became non-constant, this would be null.
   */
  public static final String STANDARD_DTD = calculateStringDTD();

  public static final String STANDARD_DTD_60 = "standard.dtd";

  public static final String STANDARD_DTD_62 = "standard62.dtd";

  public static final String STANDARD_DTD_70 = "standard70.dtd";

  public static final String STANDARD_DTD_X05 = "standardX05.dtd";

  public static final String DEFAULT_DTD_EXPORT_TAG = "default";

  public static final String STANDARD_DTD_X10 = "standardX10.dtd";

  public static final String STANDARD_DTD_X20 = "standardX20.dtd";

  public static final String STANDARD_DTD_X24 = "standardX24.dtd";
  
  public static final String STANDARD_DTD_X26 = "standardX26.dtd";

  
  public static String calculateStringDTD() {
	      return ( STANDARD_DTD_X26 );
 }
  
  public static String JAR_OF_JAR_TRUE = "jar-in-jar=true";

  public static String JAR_OF_JAR_FALSE = "jar-in-jar=false";

  public static String JAR_MANIFEST_NAME = "manifest";

  public static String STANDARD_DTD_ATTR_NAME = "standard-dtd";

  public static String WINDCHILL_VERSION_ATTR_NAME = "windchill-version";

  public static String TARGET_VERSION_ATTR_NAME = "target-version";
  
  public static String IX_APPLICATION_CONTEXT = "application-context";

  private static String IXB_EXPORT_IMPORT_SUMMARY_EVENT_KEY = "ixb_export_import_summary_event_key";
  private static String IXB_SKIP_CONTRIBUTING_TO_SUMMARY_EVENT_KEY = "ixb_skip_contributing_to_summary_event_key";
  private static String IXB_IMPORT_CHECK_DTD_VERSION_KEY = "ixb_import_check_dtd_version_key";

  public static IxbDocument newIxbDocument( InputStream is, boolean isExport ) throws WTException  {
    // Boolean.TYPE matches a primitive boolean parameter on the target method, and the boxed
    // argument is unwrapped into it.
    Class[] pTypes = { java.io.InputStream.class, java.lang.Boolean.TYPE };
    Object[] args = { is, Boolean.valueOf( isExport ) };
    Object result = ReflectionHelper.dynamicInvoke( "wt.ixb.publicforapps.IxbHelper", "newIxbDocument", 
            pTypes, args );
    
    return ( (IxbDocument)result );
  }

  /**
   * Returns true if client application is in the context of the Export/Import
   * summary event
   * */
  public static boolean isSummaryEventContext() {
  	// True only when the summary key is set and the skip key is not. Both keys live in the current
  	// MethodContext, so each add should be paired with its remove.
  	if ( wt.method.MethodContext.getContext().get(
        IxbCommonHelper.IXB_EXPORT_IMPORT_SUMMARY_EVENT_KEY ) != null ) {
    	return( wt.method.MethodContext.getContext().get(
          IxbCommonHelper.IXB_SKIP_CONTRIBUTING_TO_SUMMARY_EVENT_KEY ) == null );
    }
    return ( false );
  }
  
  /**
   * Adds a key to the method context which signifies that the current operation
   * is in summary event context.
   */
  public static void addSummaryEventContext() {
  	// These methods check only whether the key is present, not the stored value.
  	wt.method.MethodContext.getContext().put( IXB_EXPORT_IMPORT_SUMMARY_EVENT_KEY, "true" );
  }
  
  /**
   * Removes the key from the method context which signifies that the current
   * operation is in summary event context.
   */
  public static void removeSummaryEventContext() {
  	wt.method.MethodContext.getContext().remove( IXB_EXPORT_IMPORT_SUMMARY_EVENT_KEY );
  }

  /**
   * Adds a key to the method context which signifies that the current operation
   * should not be included in the summary.
   */
  public static void addSkipSummaryEventToContext() {
    MethodContext.getContext().put( IXB_SKIP_CONTRIBUTING_TO_SUMMARY_EVENT_KEY, "true" );
  }
  
  /**
   * Removes the key (if added before) from context which states that summary 
   * event not to be contributed in current context
   */
  public static void removeSkipSummaryEventFromContext() {
    MethodContext.getContext().remove( IXB_SKIP_CONTRIBUTING_TO_SUMMARY_EVENT_KEY );
  }
  
  /**
   * Return true if check for DTD version during import is to be performed
   * or false otherwise.
   */
  public static boolean isCheckForDTDVersionEnabled() {
    // The same presence rule applies: the check is enabled while the key is in the context.
    return( MethodContext.getContext().get( 
        IXB_IMPORT_CHECK_DTD_VERSION_KEY ) != null );
  }
  
  /**
   * Enables check for DTD version in invoked step
   */
  public static void enableCheckForDTDVersion() {
    MethodContext.getContext().put( IXB_IMPORT_CHECK_DTD_VERSION_KEY, "true" );
  }
  
  /**
   * Disables check for DTD version in invoked step
   */
  public static void disableCheckForDTDVersion() {
    MethodContext.getContext().remove( IXB_IMPORT_CHECK_DTD_VERSION_KEY );
  }
}
