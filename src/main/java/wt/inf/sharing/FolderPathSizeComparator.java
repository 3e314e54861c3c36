package wt.inf.sharing;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders objects by the folder path size recorded for them.
 */
class FolderPathSizeComparator implements Comparator
{
    /**
     * Keyed by StandardDataSharingService.getFolderPathKey, so every object that gets compared
     * needs an entry.
     */
    final HashMap folderPathSize;
    final StandardDataSharingService service;
    
    /**
     * constructor
     * @param folderPathSize hash map from folder path key to folder path size
     */
    FolderPathSizeComparator(StandardDataSharingService service, HashMap folderPathSize)
    {
        this.service = service;
        this.folderPathSize = folderPathSize;
    }

    /**
     * compare two objects by their folder path sizes, in increasing order
     * @param o1 first object
     * @param o2 second object
     * @return zero when both objects are null, a null object sorts first, otherwise the difference of the two sizes
     */
    public int compare(Object o1, Object o2)
    {
        Integer i1, i2;
        
        if (o1 == null || o2 == null) 
        {
            return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
        }
        i1 = (Integer)folderPathSize.get(StandardDataSharingService.getFolderPathKey(service, o1));
        i2 = (Integer)folderPathSize.get(StandardDataSharingService.getFolderPathKey(service, o2));
        
        // Ascending order. For example, sizes 2 and 5 give -3, so the shorter path sorts first.
        return i1.intValue() - i2.intValue();
    }

    /**
     * Returns true only when the first object is null.
     */
    public boolean equals(Object pObject1, Object pObject2)
    {
        boolean lEqual = true;
        if (this != null && pObject1 != null)
        {
            lEqual = false;
        }
        return lEqual;
    }

}
