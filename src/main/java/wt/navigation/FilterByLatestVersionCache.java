package wt.navigation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.filter.FilterCache;

/**
 * Implementation of <code>FilterCache</code> for Configurable Navigation. The cache supports the "FilterByLatestVersion" filter. 
 * 
 */
public final class FilterByLatestVersionCache implements FilterCache
{
    /**
     * Default constructor.
     */
    public FilterByLatestVersionCache()
    {
    }

    /**
     * Returns the map of master identifiers to latest version ids.
     *
     * @return a map of ObjectIdentifier[Master]/Long[LatestVersionId]
     */
    public Map getVersions()
    {
        // Returns the live map. Changes made by the caller change this cache.
        return versions;
    }

    @Override
    public String toString()
    {
        return "Map[master,latest version]: " + versions;
    }

    /**
     * The map is neither written nor read here, so an instance restored this way keeps only the
     * empty map its field initializer creates.
     */
    public void readExternal(ObjectInput objectinput)
        throws IOException, ClassNotFoundException
    {
    }

    public void writeExternal(ObjectOutput objectoutput)
        throws IOException
    {
    }

    private Map<ObjectIdentifier, Long> versions = new HashMap<ObjectIdentifier, Long>();
}
