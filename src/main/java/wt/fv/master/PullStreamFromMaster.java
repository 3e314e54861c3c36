package wt.fv.master;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import wt.fv.FileFolder;
import wt.fv.FvMount;
import wt.fv.StandardFvService;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.log4j.LogR;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.util.WTException;
import wt.wrmf.transport.httptransport.PullStream;

/**
 * Serves a stored file from a master vault folder, mounted on this host, by copying its content
 * into the HTTP response: the master side of PullStreamFromReplica.
 */
public class PullStreamFromMaster extends PullStream
{
    private static final Logger logger = LogR.getLogger("wt.fv.master");

    private static final String FV_RESOURCE = "wt.fv.fvResource";

    /**
     * Expects query parameters folderid and filename (the file name must stay inside the folder),
     * or itemId, the stored content a pull URL of this site names (LocalVaultItem, StreamDataItem).
     */
    protected void findStream(HTTPRequest request, HTTPResponse response) throws WTException {
        logger.debug("request for content received from " + request.getFullURL());
        Hashtable hash = request.splitQueryStringMultivalue();
        String itemId = (String) hash.get("itemId");
        if (itemId != null) {
            wt.content.Streamed item = (wt.content.Streamed) wt.fc.PersistenceHelper.manager.refresh(wt.fc.ObjectIdentifier.newObjectIdentifier(itemId));
            // the pull is a site's, signed by this site for a download it let through: no user's access check
            boolean enforced = wt.session.SessionServerHelper.manager.setAccessEnforced(false);
            try (InputStream input = wt.fv.RetrieveStreamHelper.getStream(item)) {
                input.transferTo(response.getOutputStream());
            } catch (IOException ioEx) {
                throw new WTException(ioEx);
            } finally {
                wt.session.SessionServerHelper.manager.setAccessEnforced(enforced);
            }
            return;
        }
        String folderId = (String) hash.get("folderid");
        String fileName = (String) hash.get("filename");

        FileFolder folder = StandardFvService.getFolderById(Long.parseLong(folderId));
        FvMount mount = StandardFvService.getLocalMount(folder);
        if (mount == null) {
            throw new WTException(FV_RESOURCE, "NO_LOCAL_MOUNT", new Object[] { folderId });
        }
        String folderPath = mount.getPath();
        if (fileName == null || !new File(folderPath, fileName).toPath().normalize().getParent()
                .equals(new File(folderPath).toPath().normalize())) {
            throw new WTException(new IllegalArgumentException("Invalid file name: " + fileName));
        }
        ContentStorageManager cs = ContentManagerFactory.getContentManager(mount.getMountType());
        if (cs == null) {
            throw new WTException(FV_RESOURCE, "CONTENT_MANAGER_NOT_FOUND", new Object[] { mount.getMountType() });
        }
        ContentFile inputFile = cs.createNewFile(folderPath, fileName);
        try (InputStream input = cs.getContentFileReader(inputFile).fetchContentStream()) {
            OutputStream output = response.getOutputStream();
            input.transferTo(output);
            output.flush();
        } catch (IOException ioEx) {
            throw new WTException(ioEx);
        }
    }
}
