/*
 * Defines a persistable site record whose stored properties and links come from the annotation,
 * and adds read-only detection plus validation of the name and URL. The generated base supplies
 * the fields read and written here (readOnly, status, name, url) and calls the validate hooks.
 * Each hook runs the inherited check first, then a helper check, and vetoes the change with a
 * resource-keyed message when that check fails.
 */
package wt.intersvrcom;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.beans.PropertyChangeEvent;

import wt.fc.Item;
import wt.inf.container.WTContained;
import wt.org.WTPrincipal;
import wt.ufid.Repository;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Generates the persisted fields: name is stored in a unique column, status starts at 1, and
 * readOnly starts at false with a private getter, which the public isReadOnly below stands in for.
 * The foreign keys tie each site to one SiteSecurity, a principal and one Repository.
 */
@GenAsPersistable(superClass = Item.class, interfaces = WTContained.class, serializable = Serialization.EXTERNALIZABLE_BASIC, properties =
{ @GeneratedProperty(name = "name", type = String.class, javaDoc = "Name of the Site object", columnProperties = @ColumnProperties(unique = true)), @GeneratedProperty(name = "url", type = String.class, javaDoc = "The URL of the Site. Example: http://<address>/wtcgi-bin/wtcgi.exe."
      + "  It should correspond to the site's anonimous url, as defined in its wt.properties."), @GeneratedProperty(name = "description", type = String.class, javaDoc = "Description of the Site object"), @GeneratedProperty(name = "status", type = int.class, initialValue = "1", javaDoc = "Stores the status of the site. Possible values ONLINE=1 and OFFLINE=2"),
  @GeneratedProperty(name = "readOnly", type = boolean.class, initialValue = "false", accessors = @PropertyAccessors(getAccess = GetAccess.PRIVATE)) }, foreignKeys =
{ @GeneratedForeignKey(name = "SiteSecurityLink", myRoleIsRoleA = false, foreignKeyRole = @ForeignKeyRole(name = "security", type = SiteSecurity.class), myRole = @MyRole(name = "site", cardinality = Cardinality.ONE)), @GeneratedForeignKey(name = "SitePrincipal", foreignKeyRole = @ForeignKeyRole(name = "principal", type = WTPrincipal.class), myRole = @MyRole(name = "site")),
  @GeneratedForeignKey(name = "SiteRepository", foreignKeyRole = @ForeignKeyRole(name = "theRepository", type = Repository.class), myRole = @MyRole(name = "theAbstractSite", cardinality = Cardinality.ONE)) })
public class AbstractSite extends _AbstractSite
{
   public AbstractSite() {}

   public static final int ONLINE = 1;

   public static final int OFFLINE = 2;

   static final long serialVersionUID = 1L;

   /**
    * Creates and returns a fully initialized AbstractSite object.
    */
   public static AbstractSite newAbstractSite() throws WTException
   {
      // The no-argument constructor does nothing itself, so initialize must run before the object
      // is handed out.
      AbstractSite newAbstractsite0 = new AbstractSite();
      newAbstractsite0.initialize();
      return newAbstractsite0;
   }

   /**
    * An override of the persistent readOnly property and a way to check whether the site is read-only.
    * Either the site is marked as read-only, or its status is 3 or 4.
    */
   public boolean isReadOnly()
   {
      // The stored flag wins outright, and status is consulted only when the flag is false.
      // Example: readOnly false with status 2 gives false, while status 3 or 4 gives true.
      boolean result = readOnly;
      if (result)
         return result;

      if (status == 3 || status == 4)
         result = true;

      return result;
   }

   /**
    * Mutator for the readOnly attribute.
    * @see #isReadOnly()
    * @see #readOnly
    * @param newValue boolean
    * @throws WTPropertyVetoException
    */
   public void setReadOnly(boolean newValue) throws WTPropertyVetoException
   {
      // Writes only the stored flag, so a status of 3 or 4 still makes isReadOnly report true
      // after this is set to false.
      readOnly = newValue;
   }

   void nameValidate(String val) throws WTPropertyVetoException
   {
      // The inherited check runs first, so its veto is thrown before the helper is consulted.
      super.nameValidate(val);

      // The event carries the current name as the old value and the proposed one as the new value,
      // and it is attached to whichever veto is thrown below.
      PropertyChangeEvent pce = new PropertyChangeEvent(this, "name", name, val);
      try
      {
         if (!InterSvrComHelper.containsOnlyHypenAndUnderscore(val))
         {
            throw new WTPropertyVetoException(intersvrcomResource.class.getName(), "NAME_INVALID", new String[]
            { val }, pce);

         }

      }
      catch (WTException ex)
      {
         // A WTException from the helper is rethrown as a veto that carries the same event.
         throw new WTPropertyVetoException(ex, null, pce);
      }
   }

   /**
    * Validates the Site's url.
    */
   void urlValidate(String urlVal) throws WTPropertyVetoException
   {
      super.urlValidate(urlVal);

      // Unlike nameValidate, the event is built only on failure, and the rejected URL is passed as
      // the message argument.
      if (!InterSvrComHelper.isValidURL(urlVal))
      {
         PropertyChangeEvent pce = new PropertyChangeEvent(this, "url", url, urlVal);
         String[] objs =
         { urlVal };
         throw new WTPropertyVetoException(intersvrcomResource.class.getName(), "SITE_URL_INVALID", objs, pce);
      }
   }

}
