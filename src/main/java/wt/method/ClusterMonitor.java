/*
 * Tracks the method servers of a cluster as a cache manager whose local map holds server stubs,
 * and answers queries for server info and for the list of live servers. The constructor registers
 * the instance's own stub and publishes the instance in a static field that getInstance reads. In
 * a server, getInstance falls back to a lookup through the local server manager.
 * getAllServersInternal asks the master cache for the list when this instance is not the master;
 * otherwise it pings every stored stub and drops the dead ones. Registrar adds or removes this
 * server's stub, and main prints the list fetched through a remote method call.
 */
package wt.method;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteStub;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.cache.CacheFactory;
import wt.cache.CacheManager;
import wt.cache.CacheServer;
import wt.log4j.LogR;
import wt.manager.RemoteServerManager;
import wt.manager.ServerManagerImpl;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The Cluster Monitor is a CacheManager implementation that
 * keeps track of all Method Servers in the cluster.
 *
 */
public class ClusterMonitor extends CacheManager implements RemoteAccess
{
    private static final long serialVersionUID = 1L;
    private static final String CLASSNAME      = ClusterMonitor.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);
    
    private static final boolean VERBOSE;
    private static final CacheFactory cacheFactory;

    static {
        // Reads the configuration once, at class load: verbosity, the cache size (default 100) and
        // the factory for the internal map. Any failure is logged and aborts class initialization.
        boolean verbose = false;
        try {
            final WTProperties pp = WTProperties.getLocalProperties();
            verbose = pp.getProperty("wt.method.clusterMonitor.verbose", false);
            CACHE_SIZE = pp.getProperty("wt.method.clusterMonitor.size",100);
            cacheFactory = CacheFactory.newCacheFactory(pp,
                    "wt.cache.ClusterMonitor-internalCache.cacheFactory", "wt.method.ClusterMonitor-internalCache",
                    "ClusterMonitor-internalCache");
            // Verbose mode forces this class's logger to DEBUG, so debug output appears even when
            // the logging configuration leaves it off.
            if( verbose && !logger.isDebugEnabled() )
                logger.setLevel( Level.DEBUG );
        } catch( Throwable t ) {
            logger.error( "Error initializing " + CLASSNAME, t);
            throw new ExceptionInInitializerError( t );
        }
        VERBOSE = verbose;
    }

    public static final String ALL_SERVERS_KEY = "all_servers";
    public static final String SERVER_INFO_KEY = "server_info";

    /**
     * Set by the constructor and cleared by shutdownInstance. It is volatile, so getInstance sees
     * the latest instance from any thread.
     */
    private static volatile ClusterMonitor clusterMonitor = null;
    private static final int CACHE_SIZE;

    /* Internal cache map created from the configured CacheFactory. */
    private final Map cache = CacheFactory.createCacheMap( cacheFactory, CACHE_SIZE );

    public ClusterMonitor() throws RemoteException
    {
        final RemoteStub stub = getStub();
        // Keyed by the stub's string form; Registrar later removes both this key and the stub
        // itself when unregistering.
        put( stub.toString(), stub );
        // Publishing the instance only after the put means getInstance never returns an instance
        // whose own stub has not yet been stored.
        clusterMonitor = this;
    }

    @Override
    protected void shutdownInstance() {
        clusterMonitor = null;
    }
    
    protected void replaceInstance() {
        // The result is discarded; in a server this call may look up the instance through the
        // server manager.
        getInstance();
    }

    private static ClusterMonitor getInstance() {
        // Only a server tries the server manager. A client gets the static field as it stands,
        // which may be null.
        if( RemoteServerManager.ServerFlag ) {
            /* Server case.
               - Return the clusterMonitor if it's non-null (may have been
                 replaced)
               - If not, look for it in ServerManager (may be remote) */
            ClusterMonitor localClusterMonitor = clusterMonitor;
            // The local copy ensures that the null check and the return use the same read of the
            // volatile field.
            if( localClusterMonitor != null ) {
                return localClusterMonitor;
            }
            try {
                return ( ClusterMonitor )ServerManagerImpl.getLocalInstance().getServer(CLASSNAME);
            } catch ( Exception e ) {
                // After a failed lookup, control falls through and returns whatever the field
                // holds at that moment.
                logger.error( "Failed to obtain cluster monitor", e );
            }
        }
        return clusterMonitor;
    }

    public void putEntry(Object key, Object val)
    {

        // The server list is always computed and never stored, so any attempt to store it under
        // this key is dropped.
        if( (key instanceof String) && key.equals(ALL_SERVERS_KEY))
        {
            return;
        }
        this.cache.put(key,val);
        if( logger.isDebugEnabled() )
            logger.debug("--- ClusterMonitor.putEntry() key: "+key+" value: " + val);
    }

    public Object getEntry(Object key)
    {
        if( logger.isDebugEnabled() )
            logger.debug("--- ClusterMonitor.getEntry() key: "+key);

        // A stub key asks for that server's info. The own stub (the same reference) answers
        // locally; any other stub is asked remotely for SERVER_INFO_KEY. A RemoteException there
        // removes that server and returns null.
        if( key instanceof CacheServer )
        {
            try
            {
                if (key == getStub())
                    return getInfo();
                else
                {
                    try
                    {
                        return ((CacheServer)key).getEntry(SERVER_INFO_KEY);
                    }
                    catch (RemoteException re)
                    {
                        remove(key);
                        return null;
                    }
                }
            }
            catch( Exception e ) 
            {
                // Other failures are only logged, and null is returned.
                logger.error( "Unable to getEntry.", e );
            }
            return null;
        }
        else
        if( (key instanceof String) && key.equals(SERVER_INFO_KEY) )
        {
            //When queried with internal key, use the getInfo method of
            //server manager instead of checking the cluster monitors
            //local hashtable
            return getInfo();
        }
        else
        if( (key instanceof String) && key.equals(ALL_SERVERS_KEY) )
        {
            return getAllServersInternal();
        }

        // Entries stored by putEntry are not read back here; any key other than a stub or the two
        // special strings gives null.
        logger.debug("Unknown key - returning null");
        return null;
    }

    public void removeEntry(Object key)
    {
        this.cache.remove(key);
        if( logger.isDebugEnabled() )
            logger.debug("ClusterMonitor.removeEntry() key: "+key);
    }

    public void reset()
        throws RemoteException
    {
        // Clearing first and then putting the own stub back keeps this server registered after a
        // reset; super.reset() runs last.
        this.cache.clear();
        logger.debug("ClusterMonitor.reset()");
        RemoteStub theStub = getStub();
        put(theStub.toString(),theStub);
        super.reset();

    }

    public void ping()
    {
        logger.debug("ClusterMonitor.ping(): ping received");
        super.ping();
    }

    public int getDefaultSize()
    {
        return CACHE_SIZE;
    }

    public Object getInfo()
    {
        Object info = null;
        try
        {
            // In a method server the local info is used; elsewhere the default server manager is
            // asked. A RemoteException is logged and yields null.
            if( RemoteMethodServer.ServerFlag )
            {
                info = MethodServerImpl.getLocalInfo();
            }
            else
            {
                info = RemoteServerManager.getDefault().getInfo();
            }
        }
        catch( RemoteException re )
        {
            logger.error( "Unable to getInfo", re );
        }
        return info;
    }
    
    /**
     * Pings the server represented by the supplied stub, and returns
     * true if the ping was successful.
     *
     * @param stub The stub
     * @return true if the server is alive
     */
    private static boolean isAlive( RemoteStub stub )
    {
        // Only a RemoteException from the ping counts as dead, and the stub must be a CacheServer
        // for the cast to succeed.
        boolean alive = false;
        try
        {
            ((CacheServer)stub).ping();
            alive = true;
        }
        catch( RemoteException re )
        {
            /* No-op. Unsuccessful ping results in false result. */
        }
        return alive;
    }

   /**
    * Return all the remote server stubs and their info object as
    * a map.
    * @return the map.
    */
    public static HashMap getAllInfos()
    {
        Vector key =  getAllServers();
        // When no cluster monitor is reachable, the result is an empty map rather than null.
        if( key == null )
        {
            return new HashMap();
        }
        Enumeration e = key.elements();
        HashMap ht = new HashMap();
        while( e.hasMoreElements() )
        {
            RemoteStub theStub = (RemoteStub)e.nextElement();
            try
            {
                // Each server is asked for the entry keyed by its own stub. A server that fails is
                // logged and left out of the map.
                ht.put(theStub,((CacheServer)theStub).getEntry(theStub));
            }
            catch( RemoteException re )
            {
                logger.error( "Unable to get RemotesStubs entry.", re );
            }
        }
        return ht;
    }

   /**
    * Return all the servers in this particular cluster.
    * @return A vector that contains all the servers in this cluster.
    */
    public static Vector getAllServers()
    {
        logger.debug("ClusterMonitor.getAllServers");
        ClusterMonitor clusterMonitor = getInstance();
        // Callers must expect null when no instance is found, as on a client.
        if (null == clusterMonitor)
        {
            /* Should be available in a server, but not in client. Come here
             * only as a last resort. */
            logger.error("ClusterMonitor.getAllServers: getInstance returned null");
            return null;
        }
        return clusterMonitor.getAllServersInternal();
    }
    
    private Vector getAllServersInternal() {
        logger.debug( "ClusterMonitor.getAllServersInternal" );
        final Vector out;
        // A non-master instance first asks for ALL_SERVERS_KEY through the inherited get. A null
        // answer falls through to scanning the local cache.
        if( !isMasterCache() ) {
            if( logger.isDebugEnabled() )
                logger.debug( "Calling master cache for entries: " +
                        ClusterMonitor.this);
            out = (Vector) get( ALL_SERVERS_KEY );
            if( out != null ) {
                return out;
            }
        }
        /*
         * Get a local snapshot of the server map as an Object array.
         */
        final Object[] mapEntries;
        // Copying the values under the map's monitor lets the remote pings below run without
        // holding it. It also keeps concurrent puts and removes from disturbing the loop.
        synchronized( ClusterMonitor.this.cache ) {
            mapEntries = ClusterMonitor.this.cache.values().toArray();
        }
        final Vector serverList = new Vector(mapEntries.length);
        final boolean debug = logger.isDebugEnabled();
        for (final Object element : mapEntries) {
            // Every cached value is cast to RemoteStub, so anything stored through putEntry must
            // be a stub or this scan fails.
            final RemoteStub content = (RemoteStub) element;
            if (isAlive(content)) {
                serverList.addElement(content);
                if (debug) {
                    logger.debug("ClusterMonitor.getAllServersInternal: "
                            + "Adding " + content);
                }
            } else {
                if (debug) {
                    logger.debug("ClusterMonitor.getAllServersInternal: "
                            + content + " is dead");
                }
                // Remove down servers.
                remove(content);
            }
        }
        return serverList;
    }

    static RemoteStub getClusterMonitorStub()
    {
        RemoteStub out = null;
        // Returns null when getInstance finds no instance; otherwise returns that instance's own
        // stub.
        final ClusterMonitor clusterMonitor = getInstance();
        if( clusterMonitor != null ) {
            out = clusterMonitor.getStub();
        }
        return out;
    }

   /**
    * This method will either register this instance of method server
    * in the cluster or unregister it.
    * @param s true if this method server needs to be registered, false if not.
    * @return RemoteStub of this MethodServer.
    */
    static RemoteStub Registrar(Boolean s)
    {
        // Example: with s true and this server's stub absent from the live list, the stub is put
        // with itself as key and value, and a second call finds it and only logs. With s false, a
        // found stub is removed under both the stub and its string form, matching the keys used by
        // the put here and by the constructor.
        boolean status = s.booleanValue();
        boolean found = false;

        ClusterMonitor clusterMonitor = getInstance();
        if( clusterMonitor == null ) {
            /* Should be available in a server, but not in a client. Come here
             * only as a last resort. */
            logger.error("ClusterMonitor.Registrar: getInstance() returned null");
            return null;
        }

        RemoteStub me = clusterMonitor.getStub();

        Vector list = getAllServers();
        Enumeration e = list.elements();
        while(e.hasMoreElements())
        {
            RemoteStub stub = (RemoteStub)e.nextElement();
            // Matching uses equals, so any stub equal to this server's own counts as registered.
            if( stub.equals(me) )
            {
                found = true;
            }
        }
        if( found )
        {
            if( status )
            {
                if( logger.isDebugEnabled() )
                    logger.debug("ClusterMonitor.Registrar: Already registered: "+me);
            }
            else
            {
                if( logger.isDebugEnabled() )
                    logger.debug("ClusterMonitor.Registrar: unregistering "+me);
                clusterMonitor.remove(me);
                clusterMonitor.remove(me.toString());
            }

        }
        else
        {
            if( status )
            {
                if( logger.isDebugEnabled() )
                    logger.debug("ClusterMonitor.Registrar: registering "+me);
                clusterMonitor.put(me,me);
            }
            else
            {
                if( logger.isDebugEnabled() )
                    logger.debug("ClusterMonitor.Registrar: not registered "+me);
            }
        }
        // The own stub is returned in all four cases, whether registered or not.
        return me;
    }
    
    public static void main( String[] args )
    {
        WTContext.init( args );
        Vector servers = null;
        try
        {
            // Runs as administrator, then calls the static getAllServers by name on the default
            // method server with no arguments.
            SessionHelper.manager.setAdministrator();
            Object methodargs[] = null;
            Class argtypes[] = null;
            servers = (Vector) RemoteMethodServer.getDefault().invoke(
                                 "getAllServers", CLASSNAME, null, argtypes, methodargs);
        }
        catch ( InvocationTargetException ite )
        {
            logger.error( "getAllServers call failed", ite );
        }
        catch ( RemoteException re )
        {
            logger.error( "getAllServers call failed", re );
        }
        catch( WTException wte )
        {
            logger.error( "getAllServers call failed", wte );
        }
        // Any failure is logged and leaves servers null, so nothing is printed, and the process
        // still exits with status 0.
        if ( servers != null )
        {
            for (Enumeration e = servers.elements(); e.hasMoreElements(); )
            {
              System.out.println( e.nextElement() );
            }
        }
        System.exit( 0 );
    }

}
