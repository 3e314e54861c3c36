/*
 * Loader entry points that read settings from the loader and application property tables and
 * create an indexing rule for a type in an administrative domain. Both methods require domain,
 * type and at least one collection, switch the principal to the given user, resolve the domain and
 * call createIndexingRule. When the rule already exists they fall back to updateIndexingRule,
 * createIndexRule passing true and updateIndexRule passing false, which their printed messages
 * call merging and updating. Each returns true on success and false on bad input or any exception,
 * and appends a summary line to the loader messages only on success.
 */
package wt.index;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import wt.admin.AdminDomainRef;
import wt.admin.PolicyRuleAlreadyExistsException;
import wt.load.LoadServerHelper;
import wt.util.WTException;

/**
    Creates or updates indexing rules from a loader property file.

**/
public class LoadIndexRule {

  /**
   * Returns false without calling the server when domain or type is missing or collection yields
   * no names.
   */
  public static boolean createIndexRule(Hashtable loaderProperties,
                                        Hashtable appProperties        ,
                                        Vector    loaderMessages       ) {

    boolean status = true;  // success indicator

    // mandatory settings

    String user       =
      LoadServerHelper.getValue("user",   loaderProperties,appProperties,1 );
    String domain     =
      LoadServerHelper.getValue("domain", loaderProperties,appProperties,0);
    if (domain == null) status = false;

    String type       =
      LoadServerHelper.getValue("type",    loaderProperties,appProperties,0 );
    if (type == null) status = false;


    // optional args
    String event      =
      LoadServerHelper.getValue("event",      loaderProperties,appProperties,1);
    String state      =
      LoadServerHelper.getValue("state",    loaderProperties,appProperties,1 );

    Vector collections = new Vector();
    // The collection value is split on the bar character, so a|b|c gives three collections; a
    // missing or empty value leaves the vector empty and fails the check below.
    String          collection =
        LoadServerHelper.getValue("collection", loaderProperties,appProperties,0);

        if (collection != null) {
          StringTokenizer tk = new StringTokenizer(collection,"|");
          while(tk.hasMoreTokens()) {
            collections.addElement((String)tk.nextElement());
          }
      }
    
    if(collections.size() == 0 ){status = false;}

    if(!status){return false;}

    // Every step after the input checks runs with the requested user as principal.
    try {

      // change principal to the requested user
      LoadServerHelper.changePrincipal(user);

      AdminDomainRef domainRef = LoadServerHelper.getTargetDomain(domain, loaderProperties, appProperties);

      // A domain that cannot be resolved prints a message and returns false.
      if (domainRef == null) {
        LoadServerHelper.printMessage("Domain \""+ domain + "\" not found.");
        return false;
      }
      // ALL is turned into null, so null is passed as the state.
      if (state != null && state.equals("ALL")) {state = null;}

      try {
        IndexPolicyHelper.manager.createIndexingRule(domainRef, type,    state, collections);
      } catch (PolicyRuleAlreadyExistsException paree) {
    	  LoadServerHelper.printMessage("Rule already exists hence merging the new rule with existing");
    	  IndexPolicyHelper.manager.updateIndexingRule(domainRef, type,state, collections, true);
      }
      // The summary uses the raw collection string, and a null state prints as null.
      loaderMessages.addElement("Index Policy = "+type+" "+state+" "+collection);
      System.out.println("CREATED INDEXING RULE!!! "+type+" "+state+" "+collection);
      return true;

    } catch (wt.util.WTException we) {
      LoadServerHelper.printMessage(we.getLocalizedMessage());
      we.printStackTrace();
      return false;

    } catch (java.lang.Exception e ) {
      LoadServerHelper.printMessage("Error detected in createIndexRule");
      e.printStackTrace();
      return false;

    }

  }

  /**
   * Same input checks and flow as createIndexRule: it still tries to create first, and only on an
   * existing rule calls the update with false, which its message calls updating the existing rule
   * with the new one.
   */
  public static boolean updateIndexRule(Hashtable loaderProperties,
                                        Hashtable appProperties        ,
                                        Vector    loaderMessages       ) {

    boolean status = true;  // success indicator

    // mandatory settings

    String user       =
      LoadServerHelper.getValue("user",   loaderProperties,appProperties,1 );
    String domain     =
      LoadServerHelper.getValue("domain", loaderProperties,appProperties,0);
    if (domain == null) status = false;

    String type       =
      LoadServerHelper.getValue("type",    loaderProperties,appProperties,0 );
    if (type == null) status = false;


    // optional args
    String event      =
      LoadServerHelper.getValue("event",      loaderProperties,appProperties,1);
    String state      =
      LoadServerHelper.getValue("state",    loaderProperties,appProperties,1 );

    Vector collections = new Vector();
    String          collection =
        LoadServerHelper.getValue("collection", loaderProperties,appProperties,0);

        if (collection != null) {
          StringTokenizer tk = new StringTokenizer(collection,"|");
          while(tk.hasMoreTokens()) {
            collections.addElement((String)tk.nextElement());
          }
      }
    
    if(collections.size() == 0 ){status = false;}

    if(!status){return false;}

    try {

      // change principal to the requested user
      LoadServerHelper.changePrincipal(user);

      AdminDomainRef domainRef = LoadServerHelper.getTargetDomain(domain, loaderProperties, appProperties);

      if (domainRef == null) {
          LoadServerHelper.printMessage("Domain \""+ domain + "\" not found.");
          return false;
      }
      if (state != null && state.equals("ALL")) {state = null;}

      try {
          IndexPolicyHelper.manager.createIndexingRule(domainRef, type,state, collections);
      } catch (PolicyRuleAlreadyExistsException paree) {
    	  LoadServerHelper.printMessage("Rule already exists hence updating the existing rule with new rule");
    	  IndexPolicyHelper.manager.updateIndexingRule(domainRef, type,state, collections, false);
      }
      loaderMessages.addElement("Index Policy Rule = "+type+" "+state+" "+collection);
      System.out.println("UPDATED INDEXING RULE!!! "+type+" "+state+" "+collection);
      return true;

    } catch (wt.util.WTException we) {
      LoadServerHelper.printMessage(we.getLocalizedMessage());
      we.printStackTrace();
      return false;

    } catch (java.lang.Exception e ) {
      LoadServerHelper.printMessage("Error detected in updateIndexRule");
      e.printStackTrace();
      return false;

    }

  }

  /**
   * Package-private; it only prints that the class is meant to run through the loader.
   */
  static void main(String args[]) {
    System.out.println("LoadIndexRule: use loader");
  }

}
