package wt.ixb.publicforapps;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.ContentServerHelper;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fv.uploadtocache.CacheDescriptor;
import wt.fv.uploadtocache.CachedContentDescriptor;
import wt.fv.uploadtocache.DoUploadToCache_Server;
import wt.fv.uploadtocache.UploadToCacheHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.log4j.LogR;
import wt.org.WTPrincipalReference;
import wt.pds.AbstractPersistableList;
import wt.util.WTException;

/**
 * This class has the implementation of {@link Callable} interface. This is used to upload the content using one Thread.
 */
public class ContentImporter implements Callable<Boolean>
{
	private static final Logger LOGGER = LogR.getLogger(ContentImporter.class.getName());

	private final LinkedBlockingQueue<ImportContentInfo> contentImportQueue;
	private final AtomicBoolean finishedImporting;
	private final CountDownLatch importerWaitLatch;
	private final Importer importer;
	
	/**
	 * Groups each batch's application data by holder. It is filled while validating a batch, read
	 * once to get cache descriptors, and cleared at the end of the batch, so it only ever holds
	 * the current batch.
	 */
	private final HashMap<ContentHolder, List<ApplicationData>> contentHolderToAppDataMap = new HashMap<>();

	/*
	 * Introduced this class variable to bypass #updateFormat call. Caller will use the getter/setter methods to set the bypass condition
	 */
	private boolean skipUpdateContentFormat;

	/**
	 * @param contentImportQueue Queue holding {@link ImportContentInfo} objects.
	 * @param importerWaitLatch CountDown latch object, counted down when this importer finishes.
	 * @param importer An instance of {@link Importer} class
	 * 
	 */
	public ContentImporter(LinkedBlockingQueue<ImportContentInfo> contentImportQueue, CountDownLatch importerWaitLatch,
		Importer importer)
	{
		this.contentImportQueue = contentImportQueue;
		// Stays false until signalImportCompletion, so a holder-less item seen before then does
		// not end the loop.
		this.finishedImporting = new AtomicBoolean(Boolean.FALSE);
		this.importerWaitLatch = importerWaitLatch;
		this.importer = importer;
	}

	/**
	 * @return true if the caller wants to skip updateFormat call. If not set through the corresponding setter, this method will return false.
	 */
	public boolean isSkipUpdateContentFormat()
	{
		return skipUpdateContentFormat;
	}

	/**
	 * @param skipUpdateContentFormat Caller can set this to true to skip updateFormat call.
	 */
	public void setSkipUpdateContentFormat(boolean skipUpdateContentFormat)
	{
		this.skipUpdateContentFormat = skipUpdateContentFormat;
	}

	/**
	 * This is the actual execution(call) method for {@link Callable} interface. Takes the ImportContentInfo objects from the queue and
	 * uploads the associated content to the Vault area, in batches, until the end-of-import marker arrives.
	 * 
	 * @return true
	 * @throws Exception if there are any issue with item getting the items from the queue, content upload and/or updating the holder format
	 * 
	 * @see  #contentImportQueue
	 * @see  #performContentImport(List)
	 */
	public Boolean call() throws Exception
	{
		final String method = "call()";
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(method + ": started");
		}

		boolean resultVal = Boolean.FALSE;

		ImportContentInfo curItem = null;
		List<ImportContentInfo> contentInfoList = new ArrayList<ImportContentInfo>();
		// drainTo adds at most this many on top of the item from take(), so one batch holds up to
		// 4001 items.
		final int MAX_LIST_SIZE = 4000;

		try
		{
			while (true)
			{
				/*
				 * If there is no elements in the queue, it will block until an ImportContentInfo instances arrive
				 */
				curItem = contentImportQueue.take();
				// Both conditions are needed. signalImportCompletion sets the flag before it
				// enqueues the marker, so the marker is always seen with the flag already true.
				boolean isEndOfImport = curItem.getHolder() == null && finishedImporting.get();

				if (isEndOfImport)
				{
					/*
					 * This is the end of import, break out of this loop and come out of this call method
					 */
					break;
				}

				contentInfoList.add(curItem);
				// This does not block. It only moves items already queued into the current batch.
				contentImportQueue.drainTo(contentInfoList, MAX_LIST_SIZE);

				/*
				 * Perform all the import operations related to Content for the items in the contentInfoList
				 */
				performContentImport(contentInfoList);
			}

			resultVal = Boolean.TRUE;
		}
		catch(Exception exe)
		{
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Exception in ContentImporter!!!", exe);
			}
			// The latch is counted down on the failure path as well, so a thread waiting on it is
			// released even when the import fails.
			importerWaitLatch.countDown();
			/*
			 * Caught exceptions are wrapped in a WTException
			 */
			throw new WTException(exe);
		}
		importerWaitLatch.countDown();

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(method + ": finished");
		}

		return resultVal;
	}

	/**
	 * To feed the end-of-document to mark the end of import
	 */
	public void signalImportCompletion()
	{
		// The flag must be set before the marker is enqueued, or call() could take the marker, see
		// false and treat it as content.
		finishedImporting.getAndSet(Boolean.TRUE);
		/*
		 * Feed the end of document into the queue so that it won't wait indefinitely.
		 */

		ImportContentInfo endOfDocInfo = new ImportContentInfo(null, null, null, null, null, null);
		contentImportQueue.add(endOfDocInfo);
	}

	/**
	 * Actual implementation of Content Import method. It takes the List of {@link ImportContentInfo} objects all
	 * the related Content information for the application data objects. <br> Calls
	 *    <ul> <li> {@link #validateAndGetInputStreamForContents(List)} to get the map of {@link InputStream} objects
	 *         <li> <code>ContentServerHelper</code>'s <code>updateContent</code> to upload content to the Vault area.
	 *    </ul>
	 * Called from within {@link #call()}
	 * 
	 * @param contentInfoList list of {@link ImportContentInfo} objects.
	 * 
	 * @throws IOException if there are any issues while fetching the content(streams)
	 * @throws WTException if there are any issues while uploading the cotent to vault area, clearing the holder's transients or updating the format
	 * 
	 * @see  ImportContentInfo
	 */
	private void performContentImport(List<ImportContentInfo> contentInfoList) throws IOException, WTException, PropertyVetoException
	{
		final String method = "performContentImport()";

		/*
		 * Obtain the input streams for the contents
		 */
		InputStream inputStream = null;
		Map<String, InputStream> inputStreamMap = null;

		// This must run before the empty check. It takes holder-less items, including the end
		// marker, out of the list and puts them back on the queue. A batch that held only the
		// marker therefore returns here, and the next take() ends the loop.
		inputStreamMap = validateAndGetInputStreamForContents(contentInfoList);

		if (contentInfoList.isEmpty())
		{
			// if there is no valid contentInfo items in the list, return
			return;
		}

		WTSet transactionAppDataSet = new WTHashSet();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Content List Size: " + contentInfoList.size());
		}
		// There is one row per list entry, in list order: [0] holder, [1] appData to cached
		// descriptor, [2] createdBy/modifiedBy map. Column 2 stays null when neither principal is
		// set.
		Object[][] inputs = new Object[contentInfoList.size()][3];

		Map<ContentHolder, CacheDescriptor> objContentHolderAndCacheDescriptor;
		// Descriptors are fetched once for every holder in the batch, using the map built during
		// validation.
		try (ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_ContentImport_performContentImport_getCacheDescriptorForHolders"))
		{
			objContentHolderAndCacheDescriptor =
				UploadToCacheHelper.service.getCacheDescriptorForHolders(contentHolderToAppDataMap);
		}

		WTSet contentHolders = new WTHashSet();
		WTKeyedHashMap holderVSFVFractions = new WTKeyedHashMap();

		try
		{
		for (int index = 0; index < contentInfoList.size(); index++)
		{
			ImportContentInfo curContentInfo = contentInfoList.get(index);
			ContentHolder curContentHolder = curContentInfo.getHolder();

			if (curContentHolder == null)
			{
				contentImportQueue.add(curContentInfo);
				continue;
			}

			// There is one descriptor per holder. A holder with several files reuses it, and each
			// file takes the next slot.
			CacheDescriptor cacheDescriptor = objContentHolderAndCacheDescriptor.get(curContentHolder);
			ApplicationData appData = curContentInfo.getAppData();

			/*
			 * upload content for one app-data (one file) in each iteration
			 */
			IxbHndHelper.addTimestampToTrxMap(appData, curContentInfo.getAppDataCreateStamp(), AbstractPersistableList.CREATE_STAMP_MAP_KEY);
			IxbHndHelper.addTimestampToTrxMap(appData, curContentInfo.getAppDataModifyStamp(), AbstractPersistableList.MODIFY_STAMP_MAP_KEY);

			// Streams are keyed by file name. If the batch stream has no bytes available, a fresh
			// one is requested for this file.
			inputStream = validateAndGetInputStream(inputStreamMap.get(curContentInfo.getFileName()), curContentInfo);

			// Set the file size for the application data
			appData.setFileSize(inputStream.available());

			appData.setContentIdentity(appData.getFileName());
			curContentInfo.setAppData(appData);

			// This must come before the getCurrentFile* calls below, so that each file gets its
			// own stream id and name.
			cacheDescriptor.goToNextFile();

			// The stream is read here. It is only closed after the descriptor has been recorded.
			CachedContentDescriptor cachedContentDes = DoUploadToCache_Server.storeContentInVault(cacheDescriptor.getVaultId(), cacheDescriptor.getFolderId(), cacheDescriptor.getCurrentFileStreamId(), cacheDescriptor.getCurrentFileName(), appData, inputStream);

			final Hashtable<ApplicationData, CachedContentDescriptor> hashTable =
				new Hashtable<ApplicationData, CachedContentDescriptor>();
			hashTable.put(appData, cachedContentDes);

			final Map<String,WTPrincipalReference> additionalPersUpdates = new HashMap<>();
			final WTPrincipalReference createdBy = appData.getCreatedBy();
			final WTPrincipalReference modifiedBy = appData.getModifiedBy();
			if (createdBy != null) {
				additionalPersUpdates.put("createdBy", createdBy);
			}
			if (modifiedBy != null) {
				additionalPersUpdates.put("modifiedBy", modifiedBy);
			}
			
			if (!additionalPersUpdates.isEmpty()) {
				final Hashtable<ApplicationData, Map<String,WTPrincipalReference>> additionalPersUpdatesMap = new Hashtable<>();
				additionalPersUpdatesMap.put(appData, additionalPersUpdates);
				inputs[index][2] = additionalPersUpdatesMap;
			}
			inputs[index][0] = curContentInfo.getHolder();
			inputs[index][1] = hashTable;

			contentHolders.add(curContentHolder);

			transactionAppDataSet.add(appData);
			WTCollection col = curContentInfo.getFvFractionsCol();

			// Only non-empty fraction collections are passed to storeChapterInfo.
			if (!col.isEmpty())
			{
				holderVSFVFractions.put(appData, col);
			}

			inputStream.close();
		}
		}
		catch (Throwable t)
		{
			closeStreams(inputStream, inputStreamMap);
			throw t;
		}
		try (ProfilePoint profilePoint = ProfilePoint.profileAction("ProfAction_ContentImport_performContentImport_updateContent"))
		{
			// One call persists content for the whole batch instead of once per file.
			ContentServerHelper.service.updateContent(inputs, true);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ContentImporter"+"."+method+": updateHolderFormat skipped - "+isSkipUpdateContentFormat());
		}
		if (!isSkipUpdateContentFormat()) {
			ContentServerHelper.service.updateHolderFormat(contentHolders, false);
		}

		ContentServerHelper.storeChapterInfo(holderVSFVFractions);

		// This is explicitely clearing the Timestamps from the transients.
		IxbHndHelper.removeTimeStampFromTxnMap(transactionAppDataSet);

		// Both maps are cleared so that the next batch's descriptor lookup sees only its own
		// holders.
		objContentHolderAndCacheDescriptor.clear();
		contentHolderToAppDataMap.clear();

		// Remove all the content information from the list
		contentInfoList.clear();
	}

	/**
	 * Gets the <code>String, InputStream</code> map of content using <code>importer</code>'s {@link ApplicationImportHandler}
	 * 
	 * @param contentInfoList List of {@link ImportContentInfo} items to be processed to get the input streams.
	 * 
	 * @return map of <code>fileName, InputStream</code> using <code>importer</code>'s {@link ApplicationImportHandler}
	 * 
	 * @throws WTException if there is fetching the input stream from {@link ApplicationImportHandler}
	 * @throws IOException if there is issue with reading from the stream returned from {@link ApplicationImportHandler}
	 * 
	 * @see #performContentImport(List)
	 */
	private Map<String, InputStream> validateAndGetInputStreamForContents(List<ImportContentInfo> contentInfoList)
		throws WTException, IOException
	{
		List<ImportContentInfo> removeContentInfoList = new ArrayList<ImportContentInfo>();
		List<String> filesList = new ArrayList<String>();

		for (ImportContentInfo tempContentInfo : contentInfoList)
		{
			ContentHolder holder = tempContentInfo.getHolder();
			ApplicationData appData = tempContentInfo.getAppData();

			if (holder == null)
			{
				// Items without a holder (such as the end-of-import marker) are put back on the queue and left out of this batch.

				contentImportQueue.add(tempContentInfo);
				removeContentInfoList.add(tempContentInfo);

				continue;
			}

			// A holder can appear several times in a batch, once per file. All of its application
			// data collects in one list.
			List<ApplicationData> masterList = contentHolderToAppDataMap.get(holder);

			if (masterList == null)
			{
				masterList = new ArrayList<ApplicationData>();
				masterList.add(appData);
				contentHolderToAppDataMap.put(holder, masterList);
			}
			else
			{
				masterList.add(appData);
			}

			// All file names are gathered so that the streams are fetched in one request rather
			// than one per file.
			filesList.add(tempContentInfo.getFileName());
		}

		if (!removeContentInfoList.isEmpty())
		{
			contentInfoList.removeAll(removeContentInfoList);
		}

		// Get Content as InputStream from ApplicationImportHandler for all the filesList together.
		Map<String, InputStream> inputStreamMap =
			importer.getApplicationImportHandler().getContentsAsInputStream(filesList);

		return inputStreamMap;
	}

	/**
	 * Closes the current stream and every stream of the batch map, ignoring close errors.
	 */
	private static void closeStreams(InputStream current, Map<String, InputStream> streams)
	{
		List<InputStream> all = new ArrayList<InputStream>();
		all.add(current);
		if (streams != null)
		{
			all.addAll(streams.values());
		}
		for (InputStream stream : all)
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ignored)
				{
					// nothing more can be done here
				}
			}
		}
	}

	/**
	 * Returns the given stream, or a new one from the import handler when the given stream has no bytes available.
	 */
	private InputStream validateAndGetInputStream(InputStream inputStream, ImportContentInfo tempContentInfo)
		throws IOException, WTException
	{
		// A null stream is returned unchanged. A new stream is fetched only when the given one
		// reports 0 available bytes.
		if (inputStream != null && (inputStream.available() == 0))
		{
			inputStream.close();
			inputStream =
				importer.getApplicationImportHandler().getContentAsInputStream(tempContentInfo.getFileName());
		}

		return inputStream;
	}
}
