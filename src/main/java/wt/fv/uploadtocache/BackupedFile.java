/*
 * Treats one logical file as several copies, one per path in a semicolon-separated list, all of
 * the same mount type and created through that type's ContentStorageManager. Each operation fans
 * out over the copies with its own rule: exists needs every copy and counts errors as missing,
 * delete succeeds if any copy was removed, and sizes are read from the first copy only. Storage
 * exceptions are logged and turned into false, -1 or a shortened result instead of being thrown,
 * except in renameTo. The first copy and firstPath act as the primary copy for moveToUnreferenced.
 */
package wt.fv.uploadtocache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.objectstorage.exception.ObjectStorageException;

public class BackupedFile {
    /**
     * Has the same value as the literal separator the constructor splits on.
     */
    public static final String BACKUPED_FILE_NAMES_DELIMITER=";";
    
    private static final String UNREFERENCED_DIRECTORY = ".unreferenced";
    
    /**
     * One entry per path token, in token order; the array stays null if getContentManager throws,
     * and later slots stay null if createNewFile throws partway through.
     */
    private ContentFile[] contentFiles;

    private String mountType;
    
    /**
     * First path token, used as the base directory for the unreferenced area.
     */
    private String firstPath;

    private static Logger logger = LogR.getLogger(BackupedFile.class.getName());

    public BackupedFile(String mountType, String pathname, String name)
    {
        PP("BackupedFile constructed mountType="+mountType+", path="+pathname+", name="+name);
        try
        {
            this.mountType = mountType;

            // StringTokenizer skips empty tokens, so "a;;b" gives two copies; an empty pathname
            // gives a zero-length array and leaves firstPath null.
            StringTokenizer st = new StringTokenizer(pathname, ";");
            int count = st.countTokens();
            ContentStorageManager csm  = ContentManagerFactory.getContentManager(mountType);
            contentFiles = new ContentFile[count];
            int i = 0;
            while(st.hasMoreTokens())
            {
                String path_i = st.nextToken();
                if( i == 0 ){
                    firstPath = path_i;
                }
                // Every copy has the same file name, each under a different path.
                contentFiles[i++] = csm.createNewFile(path_i, name);
                PP("BackupedFile constructed path_i=<"+path_i+">");
            }
        }
        catch (ObjectStorageException e)
        {
            // The exception is only logged, so construction completes with whatever copies were
            // made.
            LogHelper.logExc(e, "Error occured in constructor");
        }
    }

    public String getAbsolutePath()
    {
        // Paths are joined with ";" in copy order; a failing copy leaves an empty slot, e.g. p1,
        // error, p3 gives "p1;;p3", but a failing first copy is dropped without a leading
        // separator.
        String res = "";
        for( ContentFile cf : contentFiles )
        {
            if( res.length() > 0 ) res += ";";
            try
            {
                res += cf.getAbsolutePath();
            }
            catch (ObjectStorageException e)
            {
                PP("Error occured in getAbsolutePath : "+e.getLocalizedMessage());
            }
        }
        PP("getAbsolutePath res="+res);
        return res;
    }

    public boolean exists()
    {
        // True only if every copy exists; an error counts as missing but does not stop the loop,
        // and a zero-length array gives true.
        boolean res = true;
        for( ContentFile cf : contentFiles )
        {
            try
            {
                if( ! cf.exists() )
                {
                    res = false;
                    break;
                }
            }
            catch (ObjectStorageException e)
            {
                PP("Error occured in exists : "+e.getLocalizedMessage());
                res = false;
            }
        }
        PP("exists res="+res);
        return res;
    }
    
    /**
     * Like exists(), but a storage error on a file does not make the result false.
     */
    public boolean allFilesExist() {

        boolean res = true;
        for (ContentFile cf : contentFiles) {
            try {
                // Stops at the first copy that reports missing; a zero-length array gives true.
                if (!cf.exists()) {
                    res = false;
                    break;
                }
            } catch (ObjectStorageException e) {
                PP("Error occured in allFilesExist : " + e.getLocalizedMessage());
            }
        }
        PP("all files exists res=" + res);
        return res;
    }

    public boolean mkdir()
    {
        boolean res = true;
        int createdCount = 0; 
        ContentFile[] createdFiles = new ContentFile[contentFiles.length]; 
        for( ContentFile cf : contentFiles )
        {
            try
            {
                // When one copy's mkdir returns false, the directories made earlier in this call
                // are deleted and the result becomes false, while the loop goes on; an exception
                // is only logged and leaves the result as it was.
                if( ! cf.mkdir() )
                {
                    // delete directories created prior to the current element
                    for (int i = 0; i < createdCount; i++)
                    {
                        createdFiles[i].delete();
                    }
                    res = false;
                }
                else
                {
                    createdFiles[createdCount++] = cf;
                }
            }
            catch (ObjectStorageException e)
            {
                PP("Error occured in mkdir : "+e.getLocalizedMessage());
            }
        }
        PP("exists res="+res);
        return res;
    }

    public boolean delete()
    {
        // True if at least one existing copy was deleted; copies that do not exist are skipped, so
        // when none exist the result is false.
        boolean res = false;
        for( ContentFile cf : contentFiles )
        {
            try
            {
                if( cf.exists() ) {
                    PP("deleting ContentFile "+cf.getAbsolutePath());
                    boolean success = cf.delete();
                    if( success ) res = true;
                }
            }
            catch (ObjectStorageException e)
            {
                PP("Error occured in delete : "+e.getLocalizedMessage());
            }
        }
        PP("delete res="+res);
        return res;
    }

    public ContentFile[] getContentFiles()
    {
        // Returns the internal array itself, so changes to its slots are seen by this object.
        return contentFiles;
    }
    
    public long getFileSize()
    {
        // Reads only the first copy and returns -1 if storage fails; at least one copy is
        // required.
        long fileSize = -1;
        try
        {
            fileSize = contentFiles[0].length();
        }
        catch (ObjectStorageException e)
        {
            PP("Error occured in getFileSize : "+e.getLocalizedMessage());
        }
        return fileSize;
    }
    
    public long getUncachedFileSize()
    {
        // Same as getFileSize but through uncachedLength.
        long fileSize = -1;
        try
        {
            fileSize = contentFiles[0].uncachedLength();
        }
        catch (ObjectStorageException e)
        {
            PP("Error occured in getFileSize : "+e.getLocalizedMessage());
        }
        return fileSize;
    }

    private static void PP(String msg)
    {
        LogHelper.devLog("BackupedFile: "+msg);
    }

    public ContentFile getFirstContentFile()
    {
        return contentFiles[0];
    }

    /**
     * Moves the first copy into ".unreferenced" under firstPath with a timestamped name, then
     * deletes the other copies. A storage exception is logged, and the method returns false.
     */
    public boolean moveToUnreferenced()
    {
        try {
            String fname = null;
            // For example, firstPath /vault1 with separator / gives /vault1/.unreferenced.
            String parentPath = firstPath + contentFiles[0].getSeparator() + UNREFERENCED_DIRECTORY;

            if (!checkOrCreateUnreferenencedDirectory(parentPath)) {
                logger.error("Failed to create " + parentPath);
                return false;
            }

            fname = getNewFileName();
            // compose file path from first content file
            ContentStorageManager csm = ContentManagerFactory.getContentManager(mountType);
            ContentFile uf = csm.createNewFile(parentPath, fname);
            logger.warn("Attempting to move file " + contentFiles[0].getAbsolutePath() + " to " + uf.getAbsolutePath());
            // The primary copy is renamed before anything is deleted, so if the rename fails,
            // every copy stays in place.
            boolean result = contentFiles[0].renameTo(uf);
            if (!result) {
                logger.error("Failed to rename " + contentFiles[0].getAbsolutePath() + " to " + uf.getAbsolutePath());
                return result;
            }
            // delete rest of files
            for (int i = 1; i < contentFiles.length; i++) {
                result = contentFiles[i].delete();
                if (!result) {
                    logger.error("Failed to delete file " + contentFiles[i]);
                    return result;
                }

            }
        } catch (ObjectStorageException e) {
            PP("Error occured in moveToUnreferenced : " + e.getLocalizedMessage());
            return false;
        }
        logger.info("File moved to unreferened successfully");
        return true;
    }

    public void renameTo(BackupedFile to) throws ObjectStorageException
    {
        // A count mismatch throws before any rename, and a failed rename throws after earlier
        // copies were already moved, with no undo.
        if( to.contentFiles.length != contentFiles.length ) throw new ContentFileCanNotBeStoredException();
        for( int i = 0; i < contentFiles.length; i++ )
        {
            if( ! contentFiles[i].renameTo(to.contentFiles[i]) ) throw new ContentFileCanNotBeStoredException();
        }
    }
    
    /**
     * True if the directory already exists, otherwise the result of creating it.
     */
    boolean checkOrCreateUnreferenencedDirectory(String parentPath) throws ObjectStorageException {
        boolean result = true;
        ContentStorageManager csm= ContentManagerFactory.getContentManager(mountType);
        ContentFile file = csm.createNewFile(parentPath);
        
        if (!file.exists()) {

            logger.info("Unreferenced directory does not exist , creating: " + parentPath);
            result = file.mkdir();

        }
        return result;

    }
    
    String getNewFileName() {
        Date today = new Date(System.currentTimeMillis());
        // The name is the first copy's name, a dot, and the current time as
        // month_day_year_hour_minute_second_millis_zone, so names made in different milliseconds
        // differ; it is null if the name cannot be read.
        SimpleDateFormat format = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss_SSS_z");
        String date = format.format(today);
        String fname = null;
        try {
            fname = contentFiles[0].getName() + "." + date;
        } catch (ObjectStorageException e) {
            PP("Error occured in getFileName : " + e.getLocalizedMessage());
        }
        return fname;
    }
    
    public String getMountType() {
        return mountType;
    }

}
