/*
 * Serves a stored file from a replica vault folder over HTTP. findStream reads folderid, site,
 * filename and clen from the query string and looks up the folder. It trims the folder path with
 * getSafeFolderPath and rejects any file name that isInsideFolder does not place strictly inside
 * that folder. It then picks a ContentStorageManager from the root folder's mount type and checks
 * the file against the site's quarantine rules. Finally it copies the file's content stream to the
 * response in 8 KB chunks.
 */
package wt.fv.replica;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.RootFolderDesc;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.log4j.LogR;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.util.WTException;
import wt.wrmf.transport.httptransport.PullStream;

public class PullStreamFromReplica extends PullStream
{
    private static final Logger logger = LogR.getLogger("wt.fv.replica");

    private static final String RESOURCE = "wt.fv.uploadtocache.uploadtocacheResource";
    
    private static String MIRROR_MOUNT_PATH_SEPARATOR = ";";
    
	private static final String FV_RESOURCE = "wt.fv.fvResource";
	 
	 	/**
	 	 * Expects folderid to be a numeric folder id; a missing or non-numeric value makes
	 	 * Long.parseLong throw NumberFormatException before any lookup.
	 	 */
	 	protected void findStream(HTTPRequest request, HTTPResponse response) throws WTException {
				logger.debug("request for content received from " + request.getFullURL());
				logger.debug(" in findStream from PullStreamFromReplica.java");
				Hashtable hash = request.splitQueryStringMultivalue();
	       
				String folderId = (String) hash.get("folderid");
	       
				String site = (String) hash.get("site");
	       
				String fileName = (String) hash.get("filename");
	       
				String clen = (String) hash.get("clen");
	       
				FolderDesc folder = ReplicaServerHelper.service.getFolderDescById(site, Long.parseLong(folderId));
	       
				String folderPath = folder.getPath();
	       
				ReplicaLog.writeLog("Replica Folder Path = " + folderPath);
	       
				// The stored path may hold "mirrorPath;localPath"; only the part
				// before the separator is used here
				folderPath = getSafeFolderPath(folderPath);
	       
				// A null file name skips the containment check and is passed on as is. Example:
				// folder /vault/f1 with filename ../f2/x resolves to /vault/f2/x, which lies
				// outside the folder, so the request fails here.
				if (fileName != null && !isInsideFolder(folderPath, fileName)) {
					throw new WTException(new IllegalArgumentException("Invalid file name: " + fileName));
				}
	       
				InputStream input = null;
	       
				// Create the appropriate Content manager based on mount type -- this will
				// support both local as well as fvmirror
				String mountType = null;
				// With no root folder descriptor, null is handed to the factory as the mount type.
				RootFolderDesc rfd = folder.getRootFolderDesc();
				if (rfd != null) {
					mountType = rfd.getMountType();
				}
		    
				ContentStorageManager cs = ContentManagerFactory.getContentManager(mountType);
				if (cs == null) {
					throw new WTException(FV_RESOURCE, "CONTENT_MANAGER_NOT_FOUND", new Object[] { mountType });
				}
		     
				if (logger.isDebugEnabled()) {
					logger.debug("Using " + cs.getMountTypeLabel() + " for file " + fileName);
				}
		    
				ContentFile inputFile = null;
				Object returnVal = null;
				long exLength = -1000;
		    
				// A missing file in an existing folder is reported to master with length -1. An
				// existing file whose size differs from clen is reported with its actual size.
				// Either report ends the request unless the site allows downloading quarantined
				// content.
				if (StandardReplicaService.isQuarantineEnabled(site)) {
					long expLength = -1;
					// An absent or empty clen leaves expLength at -1, which turns off the size
					// comparison below.
					if (clen != null && clen.length() > 0)
						expLength = Long.parseLong(clen);
					inputFile = cs.createNewFile(folderPath, fileName);
					// When the parent folder itself is missing, nothing is reported to master.
					if (!inputFile.exists() && inputFile.getParentFile().exists()) {
						StandardReplicaService.requestMasterQuaranineContent(site, folderId, fileName, -1);
						if (!StandardReplicaService.isAllowDownloadQuarantined(site))
							throw new WTException(RESOURCE, "13", new Object[] { fileName });
				 
					} else if (inputFile.exists() && expLength >= 0 && inputFile.length() != expLength) {
						// length mismatch: request quarantine at master
						StandardReplicaService.requestMasterQuaranineContent(site, folderId, fileName, inputFile.length());
						if (!StandardReplicaService.isAllowDownloadQuarantined(site))
							throw new WTException(RESOURCE, "13", new Object[] { fileName });
					}
				} else {
					inputFile = cs.createNewFile(folderPath, fileName);
				}
		    
				try {
					input = cs.getContentFileReader(inputFile).fetchContentStream();
		        
					int count = 0;
					OutputStream output = null;
					output = response.getOutputStream();
		        
					byte[] buffer = new byte[8192];
					// read returns -1 only at end of stream, so the loop copies every chunk, short
					// ones included, until then.
					while ((count = input.read(buffer, 0, buffer.length)) >= 0) {
						output.write(buffer, 0, count);
					}
		        
					output.flush();
					output = null;
				} catch (IOException ioEx) {
					logger.debug("IO exception", ioEx);
					throw new WTException(ioEx);
				} finally {
					{
						// The input is closed whether the copy succeeded or failed; a close
						// failure is only logged, so it cannot replace an exception already being
						// thrown.
						if (null != input) {
							try {
								input.close();
								input = null;
							} catch (IOException e) {
								logger.debug("WARNING !! Can not close Input stream in findStreamAtReplica" + e.getMessage());
							}
						}
					}
				}
			}
	 
	 	/**
		 * Returns the part of the folder path before the mirror mount path separator,
		 * or the whole path if there is no separator.
		 */
		private static String getSafeFolderPath(String folderPath)
		{
			// Example: "/mnt/m1;/data/m1" gives "/mnt/m1", and a path with no ";" is returned
			// unchanged. A null path throws NullPointerException.
			int sepIndex = folderPath.indexOf(MIRROR_MOUNT_PATH_SEPARATOR);
			if(sepIndex == -1)
			{
				return folderPath;
			}
			
			return folderPath.substring(0,sepIndex);
		}
	 
	 	/**
		 * Returns true if the file name, resolved against the folder path,
		 * names an entry inside that folder.
		 */
		private static boolean isInsideFolder(String folderPath, String fileName)
		{
			// Both paths are normalized, so ".." segments are resolved before comparing. An
			// absolute file name replaces the base on resolve and so fails startsWith. A name that
			// resolves to the folder itself, such as "." or "", fails the equals test.
			Path base = Paths.get(folderPath).normalize();
			Path target = base.resolve(fileName).normalize();
			return target.startsWith(base) && !target.equals(base);
		}
	 
}
