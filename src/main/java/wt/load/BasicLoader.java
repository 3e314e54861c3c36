package wt.load;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Reads load file sets: an XML file whose loadFile elements name, in their attributes, the data
 * file (filename), its key, token, map file, target container path (containerPath) and the user
 * to load as (user).
 */
public class BasicLoader {
   public static final String USER_ADMIN_NAME;

   static {
      String name = "Administrator";
      try {
         name = WTProperties.getLocalProperties().getProperty("wt.admin.defaultAdministratorName", name);
      } catch (Throwable t) {
         t.printStackTrace(System.err);
      }
      USER_ADMIN_NAME = name;
   }

   private String locale;

   public void setLocale(String locale) {
      this.locale = locale;
   }

   public String getLocale() {
      return locale;
   }

   /**
    * One Vector per loadFile element, in file order: filename, key, token, map, containerPath,
    * user; an absent attribute is null.
    */
   public ArrayList<Vector> loadXMLProperties(String filename) throws WTException {
      try {
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename));
         NodeList files = doc.getDocumentElement().getElementsByTagName("loadFile");
         ArrayList<Vector> result = new ArrayList<>();
         String[] attributes = { "filename", "key", "token", "map", "containerPath", "user" };
         for (int i = 0; i < files.getLength(); i++) {
            Element element = (Element) files.item(i);
            Vector entry = new Vector();
            for (String attribute : attributes) {
               entry.addElement(element.hasAttribute(attribute) ? element.getAttribute(attribute) : null);
            }
            result.add(entry);
         }
         return result;
      } catch (Exception e) {
         throw new WTException(e);
      }
   }
}
