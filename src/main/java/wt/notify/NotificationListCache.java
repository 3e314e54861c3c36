/*
 * Caches NotificationList values under NotificationListCacheKey keys on top of CacheManager. Both
 * get and put accept either a Selector, which is wrapped in a new key, or a ready-made key, so
 * callers need not build keys themselves. Keys or values of any other type are refused: get
 * returns null and put stores nothing, and with debug logging on each refusal logs the types and
 * dumps the current stack.
 */
package wt.notify;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

import wt.admin.Selector;
import wt.cache.CacheManager;
import wt.log4j.LogR;

public class NotificationListCache extends CacheManager
{
    private static final String versionID = "$Header: /WTI/SourceCode/wt1.0/notify/NotificationListCache.java 1     1/07/98 10:13p jsmith $";

    private static final Logger NOTIFY_LOGGER = LogR.getLogger("wt.notify.Notification");


    public NotificationListCache() throws RemoteException
    {

    }

    public Object get(Object key)
    {
        NotificationListCacheKey cKey;
        Object resultObject = null;

        // A Selector is wrapped in a fresh key before lookup, so the lookup depends on how that
        // key compares with the stored keys.
        if ( key instanceof Selector )
            cKey = new NotificationListCacheKey( (Selector) key );
        else if ( key instanceof NotificationListCacheKey )
            cKey = (NotificationListCacheKey) key;
        else
        {
            if ( NOTIFY_LOGGER.isDebugEnabled() )
            {
                NOTIFY_LOGGER.debug( "NotificationListCache.get() - The key type is not valid for the NotificationListCache. " +
                               "Key type: " + key.getClass().getName() + ". Debug Stack Trace follows:" );
                Thread.dumpStack();
            }

            // An unsupported key returns null, which callers cannot tell apart from a cache miss.
            return null;
        }

        resultObject = super.get( cKey );

        return resultObject;
    }

    public void put(Object key, Object value)
    {
        NotificationListCacheKey nlck = null;

        // The value must be a NotificationList before the key is even checked, so a wrong value
        // type with a valid key is still dropped.
        if ( value instanceof NotificationList )
        {
            if ( key instanceof Selector )
                nlck = new NotificationListCacheKey( (Selector) key );
            else if ( key instanceof NotificationListCacheKey )
                nlck = (NotificationListCacheKey) key;
        }

        // When logging is not at debug level a refused entry is dropped with no trace.
        if ( nlck != null )
            super.put( nlck, value );
        else if ( NOTIFY_LOGGER.isDebugEnabled() )
        {
            NOTIFY_LOGGER.debug( "NotificationListCache.put() - The key and/or value types are not valid for the " +
                           "NotificationListCache. The value was NOT cached. " +
                           "Key type: " + key.getClass().getName() +
                           ", Value type: " + value.getClass().getName() + ". Debug Stack Trace follows:" );
            Thread.dumpStack();
        }
    }
}
