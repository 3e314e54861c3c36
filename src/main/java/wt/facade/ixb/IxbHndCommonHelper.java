package wt.facade.ixb;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.log4j.LogR;
import wt.session.SessionContext;
import wt.ufid.Federatable;
import wt.ufid.FederatableServerHelper;
import wt.ufid.RemoteObjectInfo;
import wt.ufid.Repository;
import wt.ufid.Ufid;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * The class of common ixb tools which are not dependent on ixb import/export.
 */
public class IxbHndCommonHelper
{
    private static Logger logger = LogR.getLogger( "wt.facade.ixb" );

    public static void initialize() throws WTException {
        // Loads the prefix eagerly. getReposGuidPrefixForImport loads it lazily if this was not
        // called.
        reposGuidPrefixForImport = getIxbProperty( "import.reposGuidPrefix", "" );
        if ( logger.isDebugEnabled() )
            PP( "initialize reposGuidPrefixForImport=<" + reposGuidPrefixForImport + ">" );
    }

    /**
     Gets an object by its fufid string.

     @param fufid the fully specified uid of the object.
     @return the returned object, or null if it cannot be found
     @throws WTException
     */
    public static Federatable getObjectOfUfid( String fufid )
            throws WTException {
        Federatable res = null;
        // Any failure, including a malformed string or a lookup error, yields null and is logged
        // only at debug level.
        try {
            if ( logger.isDebugEnabled() )
                PP( "getObjecOtfUid fufid=<" + fufid + ">" );
            Ufid ufid = getUfidOfUfidXmlImage( fufid );
            res = FederatableServerHelper.service.findCorrespondingObject( ufid );
            if ( logger.isDebugEnabled() )
                PP( "getObjectOfUfid ufid=<" + fufid + ">, res=<" + res + ">" );
        } catch ( Exception e ) {
            if ( logger.isDebugEnabled() )
                PP( "Cannot get object of ufid: ufidString=<" + fufid + ">" );
            res = null;
        }
        return res;
    }

    /**
     Converts a xml string image of the ufid to the WT Ufid object.

     @param ufid the xml string image of the ufid to convert.
     @return the returned Ufid
     @throws WTException
     */
    public static Ufid getUfidOfUfidXmlImage( String ufid )
            throws WTException {
        if ( ufid == null )
            return null;

        // Format: objectId|guid|domain
        Ufid res;
        try {
            // The format is objectId|guid|domain: "12|abc|site" gives objectId "12", guid "abc"
            // and domain "site". Anything after the second '|' stays in domain. A string with
            // fewer than two separators fails in substring and returns null after logging, since
            // assertLog only logs.
            int pos1 = ufid.indexOf( '|' );
            logger.assertLog( pos1 > 0, "UFID String" );

            int pos2 = ufid.indexOf( '|', pos1 + 1 );
            logger.assertLog( pos2 > 0, "UFID String" );
            String objectId = ufid.substring( 0, pos1 );
            String guid = ufid.substring( pos1 + 1, pos2 );
            String domain = ufid.substring( pos2 + 1 );
            // The guid gets the import prefix before the repository is looked up or created. A
            // null repository from that lookup also ends in the generic catch and yields null.
            Repository repos = getRepositoryOfString( setGuidPrefix( guid ), domain );
            if ( repos.isLocal() ) {
                RemoteObjectInfo roi = null;
                roi = new RemoteObjectInfo();
                roi.setObjectId( objectId );
                roi.setBirthRepository( repos );
                roi.setLastKnownRepository( repos );
                res = new Ufid();
                res.setRemoteInfo( roi );
            } else
                res = new Ufid( objectId, repos );
        } catch ( WTPropertyVetoException e ) {
            throw new WTException( e );
        } catch ( Exception e ) {
            res = null;
            logger.error( "getUfidOfUfidXmlImage: ufid=<" + ufid + ">", e );
        }
        return res;
    }

    protected static String setGuidPrefix( String guid )
            throws WTException {
        String newPrefix = getReposGuidPrefixForImport();
        // Overwrites the first characters of guid with the prefix and keeps its length: prefix
        // "XY" and guid "abcd" give "XYcd". An empty prefix leaves guid unchanged.
        if ( newPrefix.length() > 0 ) {
            guid = newPrefix + guid.substring( newPrefix.length() );
        }
        return ( guid );
    }

    private static String reposGuidPrefixForImport = null;

    /**
     * Returns the repository guid prefix for import.
     */
    public static String getReposGuidPrefixForImport()
            throws WTException {
        // The value is cached after the first success. On error getIxbProperty returns null, so
        // the lookup is retried on the next call.
        if ( reposGuidPrefixForImport == null ) {
            try {
                if ( logger.isDebugEnabled() )
                    PP( "getReposGuidPrefixForImport 01" );
                reposGuidPrefixForImport = getIxbProperty( "import.reposGuidPrefix", "" );
                if ( logger.isDebugEnabled() )
                    PP( "getReposGuidPrefixForImport 02 res=<" + reposGuidPrefixForImport + ">" );
            } catch ( Exception e ) {
                logger.error( "Can not get property 'wt.ixb.import.reposGuidPrefix'", e );
            }
        }
        return reposGuidPrefixForImport;
    }

    /**
     * The object to be used as the key of thread-local properties - an object of
     * type java.util.Properties stored in the WTContext and containing the local
     * properties used by getIxbProperty.
     * */
    protected static Object ixbLocalPropertyKey = new Object();

    /**
     * Returns the value of the property for a given key. The key value equals
     * either "wt.ixb.<key name>" or "<key name>".
     *
     * Resolving the property value is performed as follows:
     *
     *          - first, local properties stored in the WTContext under
     *          ixbLocalPropertyKey are used, and if this fails :
     *          - the server-based value from WTProperties is used.
     *
     * If none of the lookups return a non-null result, then the specified default
     * value is returned. Returns null if an error occurs.
     * */
    public static String getIxbProperty( String propname, String defaltValue )
            throws WTException {
        String res = null;

        // The lookup order is local bare name, local "wt.ixb."-prefixed name, server bare name,
        // server prefixed name, then the default. When an exception occurs the default is not
        // returned; the result is null.
        try {
            // First, try using the local properties.
            Properties ixbprops = ( Properties ) WTContext.getContext().get( ixbLocalPropertyKey );
            if ( ixbprops != null ) {
                res = ixbprops.getProperty( propname );
            }

            if ( res == null && ixbprops != null ) {
                res = ixbprops.getProperty( "wt.ixb." + propname );
            }

            if ( res == null ) {
                // After that, try using the server-based value.
                WTProperties wtprops = WTProperties.getServerProperties();
                res = wtprops.getProperty( propname );
                if ( res == null ) {
                    res = wtprops.getProperty( "wt.ixb." + propname );
                }
                if ( res == null ) {
                    res = defaltValue;
                }
            }
            if ( logger.isDebugEnabled() )
                PP( "getIxbProperty propertyName=<" + propname + ">, res=<" + res + ">" );
        } catch ( Exception e ) {
            res = null;
            logger.error( "getIxbProperty: propertyName=<" + propname + ">, defaultValue=<" + defaltValue + ">", e );
        }
        return res;
    }

    /**
     Gets the HashMap of (ufid String) -> (Federatable object) for a collection of UFID strings.

     @param uufids - Collection of strings-image of ufids.
     @return the returned <uufidString, FederatableObject> HashMap, or null if the collection is empty.
     @throws WTException
     */
    public static HashMap<String, Federatable> getObjectsOfUfids( Collection<String> uufids )
            throws WTException {
        return getObjectsOfUfidStrings( uufids );
    }

    public static HashMap<String, Federatable> getObjectsOfUfidStrings( Collection<String> uufidStrings )
            throws WTException {
        HashMap<String, Federatable> res = null;

        // Empty input returns null, not an empty map. Strings that parse to equal Ufids collapse
        // to one key, and the last such string is the one reported.
        int sz = uufidStrings.size();
        if ( sz > 0 ) {
            HashMap<Ufid, String> map2 = new HashMap<Ufid, String>( sz );
            for ( String muufid : uufidStrings ) {
                map2.put( getUfidOfUfidXmlImage( muufid ), muufid );
            }

            int sz2 = map2.size();
            if ( sz2 > 0 ) {
                res = new HashMap<String, Federatable>( sz2 );

                HashMap<Ufid, Federatable> hm = FederatableServerHelper.service.findCorrespondingObjectSet( new Vector( map2.keySet() ) );

                // Only Ufids returned by the service appear in the result.
                for ( Ufid muufid : hm.keySet() ) {
                    String muufidStr = map2.get( muufid );
                    res.put( muufidStr, ( Federatable ) hm.get( muufid ) );
                }
            }
        }

        return res;
    }

    private static final java.util.concurrent.locks.Lock repositoryInsertLock = new java.util.concurrent.locks.ReentrantLock();

    /**
     * Returns the repository instance from an xml image
     * of the repository or null if any error occurs.
     */
    protected static Repository getRepositoryOfString( String guid, String domain )
            throws WTException {
        Repository res = null;
        try {
            // The session context monitor makes lookup and creation atomic for threads sharing
            // that context. The static lock makes them atomic across all callers in this JVM.
            // Errors return null.
            synchronized ( SessionContext.getContext() ) {
                repositoryInsertLock.lock();
                try {
                    res = FederatableServerHelper.getRepository( guid );
                    if ( res == null ) {
                        res = Repository.newRepository( guid, domain );
                        PersistenceServerHelper.manager.insert( res );
                    }
                } finally {
                    repositoryInsertLock.unlock();
                }
            }
        } catch ( Exception e ) {
            res = null;
            logger.error( "getRepositoryOfString: guid=<" + guid + ">, domain=<" + domain + ">", e );
        }
        return res;
    }

    /**
     Gets the string-image of the ufid of an object.
     See method <code>{@link #getUfidXmlImage( Ufid ufid )}</code>

     @param ob - the object to be converted to the xml-image.
     @return the returned String.
     @throws WTException
     */
    public static String getUfidOfObject( Federatable ob )
            throws WTException {
        String ufid = null;

        try {
            ufid = getUfidXmlImage( FederatableServerHelper.service.getUfid( ob ) );
            if ( logger.isDebugEnabled() )
                PP( "getUfidOfObject ob=<" + ob + ">, ufid=<" + ufid + ">" );
        } catch ( Exception e ) {
            ufid = null;
            logger.error( "getUfidOfObject: ob=<" + ob + ">", e );
        }

        return ufid;
    }

    /**
     Gets a Collection of the string-images of the ufids for a collection of objects.
     See method <code>{@link #getUfidXmlImage( Ufid ufid )}</code>

     @param obs - the collection of objects to be converted to the xml-images.
     @return the returned collection.
     @throws WTException
     */
    public static Set<String> getUfidsOfObjects( WTCollection obs )
            throws WTException {
        // This is a set, so objects with the same ufid image contribute one entry.
        Set<String> res = new HashSet<String>();

        WTKeyedHashMap ufids = FederatableServerHelper.service.getUfids( obs );
        String ufid;
        Object ob;
        for ( Iterator iter = obs.iterator(); iter.hasNext(); ) {
            ob = iter.next();
            ufid = getUfidXmlImage( ( Ufid ) ufids.get( ob ) );
            res.add( ufid );

            if ( logger.isDebugEnabled() )
                PP( "getUfidOfObject ob=<" + ob + ">, ufid=<" + ufid + ">" );
        }
        return res;
    }

    public static WTKeyedHashMap getUfidsOfObjectsMap( WTCollection obs )
            throws WTException {
        WTKeyedHashMap res = new WTKeyedHashMap();

        WTKeyedHashMap ufidsMap = FederatableServerHelper.service.getUfids( obs );
        String ufid;
        // Iterates the service's map, not obs, so the keys are whatever getUfids returned.
        for ( Iterator iter = ufidsMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = ( Map.Entry ) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();

            ufid = getUfidXmlImage( ( Ufid ) val );
            res.put( key, ufid );
        }
        return res;
    }

    /**
     Converts the WT UFID object to the xml-image string. The xml-image of an
     Ufid is formatted in the following way:
     <code>"<objectId>|<guid>|<domain>"</code>

     @param ufid
     @return the returned String image.
     @throws WTException
     */
    public static String getUfidXmlImage( Ufid ufid )
            throws WTException {
        // This is the inverse of getUfidOfUfidXmlImage. A null part is written as the text "null".
        String objectId = ufid.getObjectId();
        String guid = ufid.getGuid();
        String domain = ufid.getDomain();
        return objectId + '|' + guid + '|' + domain;
    }

    public static String getLastKnownRepositoryOfObject( Federatable ob )
            throws WTException {
        String res = null;

        Repository repos = null;
        try {
            // Any failure along this chain, including missing remote info, is logged and returns
            // null.
            repos = ( ( FederatableServerHelper.service.getUfid( ob ) ).getRemoteInfo() ).getLastKnownRepository();
            res = getRepositoryXmlImage( repos );
            if ( logger.isDebugEnabled() )
                PP( "getLastKnownRepositoryOfObject ob=<" + ob + ">, LastKnownRepository=<" + res + ">" );
        } catch ( Exception e ) {
            res = null;
            logger.error( "getLastKnownRepositoryOfObject: ob=<" + ob + ">", e );
        }
        return res;
    }

    /**
     Converts the WT Repository object to the xml-image string. The xml-image of a
     Repository is formatted in the following way:
     <code>"<guid>|<domain>"</code>
     */
    public static String getRepositoryXmlImage( Repository repos )
            throws WTException {
        if ( repos == null )
            return null;
        String guid = repos.getGuid();
        // Uses the last known domain: guid "abc" and domain "site" give "abc|site".
        String domain = repos.getLastKnownDomain();
        return guid + '|' + domain;
    }

    /**
     * The logger method for IxbHndCommonHandler.
     *
     * @param msg - the message to print out.
     */
    protected static void PP( String msg ) {
        logger.debug( "IxbHndCommonHandler: " + msg );
    }
}// end public class
