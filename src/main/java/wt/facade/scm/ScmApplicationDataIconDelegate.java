/*
 * Chooses the icon and tooltip for ScmApplicationData from the class of its stream data reference:
 * ScmFileData gets the file icon, and any other class gets the directory icon. Class resolution
 * goes through ObjectParams, which reads a fully loaded object when one is present, or else the
 * streamData attribute of a TypeInstance. When that attribute is absent the persistable is
 * inflated instead. initAttributes adds streamData to the requested attributes so a TypeInstance
 * normally carries it. The static block resolves the attribute identifier once and fails class
 * loading if it cannot.
 */
package wt.facade.scm;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.type.common.TypeInstance;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.fc.IconDelegate;
import wt.fc.ReferenceFactory;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.log4j.LogR;
import wt.util.IconSelector;
import wt.util.WTException;
import wt.util.WTMessage;

public class ScmApplicationDataIconDelegate
  extends IconDelegate
{
  private static final String RESOURCE = "wt.fc.fcResource";
  private static final String CLASSNAME = ScmApplicationDataIconDelegate.class.getName();
  private static final String SCM_RESOURCE = "wt.facade.scm.scmResource";
  /**
   * Shared by the nested ObjectParams class, inflateRequired and initAttributes; it is set once in
   * the static block.
   */
  private static AttributeTypeIdentifier STREAM_DATA_ATI;
  private static Logger log = LogR.getLogger(CLASSNAME);
  
  static
  {
    try {
      STREAM_DATA_ATI = (AttributeTypeIdentifier)getIdentifier("streamData", "wt.facade.scm.ScmApplicationData");
    }
    catch (Exception localException) {
      // Logs the cause and rethrows it as an initializer error, so the class cannot be used
      // without this identifier.
      ExceptionInInitializerError localExceptionInInitializerError = new ExceptionInInitializerError("Error in the static.initialization " + CLASSNAME);
      log.error("Error in the static.initialization " + CLASSNAME, localException);
      throw localExceptionInInitializerError;
    }
  }
  
  public IconSelector getStandardIconSelector()
    throws WTException, IllegalAccessException, InvocationTargetException
  {
    ObjectParams objectparams = getObjectParams();
    if (null != objectparams)
    {
      // A null resource means no class name could be found, and then the superclass icon is used.
      String s = objectparams.getScmObjIconResource();
      if(null != s){
    	  return new IconSelector(s);
      }
    }
    return super.getStandardIconSelector();
  }

  public IconSelector getOpenIconSelector()
			throws WTException, IllegalAccessException,
			InvocationTargetException {
	  return super.getOpenIconSelector();
  }
      
  private static String getSCMIcon(String s)
  {
    String s1 = "";
    if (s.equalsIgnoreCase("DIRECTORY"))
      s1 = "/wt/clients/images/cc_config_attach.gif";
    else
      s1 = "/wt/clients/images/cc_file_attach.gif";
    return s1;
  }
  
  private ObjectParams getObjectParams()
  {
    ObjectParams objectparams = null;
    // Asks for the object without inflating it, so a TypeInstance-only context falls through to
    // the branch below.
    WTObject wtobject = super.getObject(false);
    TypeInstance typeinstance = getTypeInstanceObject();
    if ((wtobject != null) && ((wtobject instanceof ScmApplicationData)))
    {
      objectparams = new ObjectParams((ScmApplicationData)wtobject);
    }
    else if (typeinstance != null)
    {
      // Inflating loads the full persistable when the TypeInstance lacks streamData; the warning
      // records that cost.
      if (inflateRequired())
      {
        WTObject wtobject1 = super.getObject(true);
        log.warn("Inflated Persistable for TypeInstance as ScmApplicationDataIconDelegate didn't get Needed attributes ");
        if ((wtobject1 != null) && ((wtobject1 instanceof ScmApplicationData)))
          objectparams = new ObjectParams((ScmApplicationData)wtobject1);
        else
          objectparams = null;
      }
      else
      {
        objectparams = new ObjectParams(typeinstance);
      }
    }
    return objectparams;
  }
  
  public String getToolTip(Locale locale) throws WTException
  {
    ObjectParams objectparams = getObjectParams();
    if (null != objectparams)
    {
      String s = objectparams.getScmObjClassName();
      // Only ScmSpecData stream data gets message 230. Every other case, including when no params
      // are found, returns message 220.
      if ((s != null) && (s.equalsIgnoreCase("com.ptc.swlink.scm.ScmSpecData"))) {
        return WTMessage.getLocalizedMessage("wt.facade.scm.scmResource", "230", null, locale);
      }
    }
    else {
      return WTMessage.getLocalizedMessage("wt.facade.scm.scmResource", "220", null, locale);
    }
    return WTMessage.getLocalizedMessage("wt.facade.scm.scmResource", "220", null, locale);
  }
  
  /**
   * Wraps either a loaded object or a TypeInstance, depending on which constructor was used; a
   * null argument leaves the matching field null.
   */
  private static class ObjectParams
  {
    ScmApplicationData scmAppData = null;
    TypeInstance ti = null;
    
    ObjectParams(ScmApplicationData scmapplicationdata)
    {
      if (scmapplicationdata != null)
        scmAppData = scmapplicationdata;
    }
    
    ObjectParams(TypeInstance typeinstance)
    {
      if (typeinstance != null)
        ti = typeinstance;
    }
    
    void reSetObject(ScmApplicationData scmapplicationdata)
    {
      if (scmapplicationdata != null)
        scmAppData = scmapplicationdata;
    }
    
    /**
     * If both sources are set, a class name from the TypeInstance replaces the one from the
     * object, but only when its reference string resolves.
     */
    String getScmObjClassName()
    {
      String s = null;
      if(scmAppData != null)
    	  s = scmAppData.getStreamData().getKey().getClassname();
    	
      if (ti != null)
      {
        String s1 = (String)ti.get(STREAM_DATA_ATI);
        if (null != s1)
        {
          WTReference wtreference = null;
          try
          {
            wtreference = new ReferenceFactory().getReference(s1);
          }
          catch (Exception exception)
          {
            // A reference string that cannot be parsed is logged only at debug level, and any
            // earlier class name is kept.
            ScmApplicationDataIconDelegate.log.debug("Unable to get WTReference for TypeInstanceIdentifier: " + s1, exception);
          }
          if (wtreference != null)
            s = wtreference.getKey().getClassname();
        }
      }
      return s;
    }
    
    String getScmObjIconResource()
    {
      String s = getScmObjClassName();
      if(null != s) {
        // The comparison ignores case. Any other non-null class, such as ScmSpecData, maps to the
        // directory icon.
        if (s.equalsIgnoreCase("com.ptc.swlink.scm.ScmFileData"))
          return ScmApplicationDataIconDelegate.getSCMIcon("FILE");
        return ScmApplicationDataIconDelegate.getSCMIcon("DIRECTORY");
      }
      return null;
    }
    
  }

/**
 * Returns false without a TypeInstance. Otherwise it returns true if the superclass asks for
 * inflation or if the streamData value is missing.
 */
protected boolean inflateRequired()
{
  boolean flag = false;
  TypeInstance typeinstance = getTypeInstanceObject();
  if (typeinstance != null)
  {
    flag = super.inflateRequired();
    if (!flag)
    {
      Object obj = typeinstance.get(STREAM_DATA_ATI);
      if (obj == null)
        flag = true;
    }
  }
  return flag;
}
  
  protected void initAttributes(Set<AttributeTypeIdentifier> attrs) {
	super.initAttributes(attrs);
	// Adding streamData here lets ObjectParams read it from the TypeInstance and avoid inflation.
	attrs.add(STREAM_DATA_ATI);
  }
}
