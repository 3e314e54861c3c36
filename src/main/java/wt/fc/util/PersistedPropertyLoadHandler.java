/*
 * Load-file handler that reads the PersistedPropertyName and PersistedPropertyValue fields of a
 * row and stores them with PersistedProperty.save; it returns true, and any failure is rethrown
 * wrapped with its cause.
 */
package wt.fc.util;

import java.util.Hashtable;
import java.util.Vector;

import wt.load.LoadServerHelper;

public class PersistedPropertyLoadHandler
{
    public static boolean process(Hashtable values, Hashtable context, Vector extras) throws Exception
    {
        boolean success = true;
        try
        {
            String propertyName = LoadServerHelper.getValue("PersistedPropertyName", values, context, 1);
            String propertyValue = LoadServerHelper.getValue("PersistedPropertyValue", values, context, 1);
            PersistedProperty.save(propertyName, propertyValue);
        } catch (Exception e) {
            throw new Exception("There was an error setting the property", e);
        }
        return success;
    }
}
