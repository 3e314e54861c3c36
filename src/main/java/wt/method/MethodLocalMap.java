/*
 * Provides a Map whose contents are kept per method-local scope: every operation first fetches the
 * current scope's own HashMap through a MethodLocal and then works on that map, so entries put
 * under one scope are not seen from another.
 */
package wt.method;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MethodLocalMap<K, V> extends AbstractMap<K, V>
{

    /*
     * The underlying map which this implementation wraps.
     */
    private final MethodLocal<Map<K, V>> local = new MethodLocal<Map<K, V>>()
    {
        @Override
        protected Map<K, V> initialValue()
        {
            // Called the first time a scope reads the value, so each scope starts with its own
            // empty map.
            return new HashMap<K, V>();
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see java.util.AbstractMap#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(Object key)
    {
        return local.get().containsKey(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.AbstractMap#get(java.lang.Object)
     */
    @Override
    public V get(Object key)
    {
        return local.get().get(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.AbstractMap#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public V put(K key, V value)
    {
        return local.get().put(key, value);
    }

    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet()
    {
        // AbstractMap builds size, remove, iteration and the other inherited operations on top of
        // this entry set, so they too act only on the current scope's map.
        return local.get().entrySet();
    }
}
