/*
 * Runs export or import jobs on several threads and reports whether multithreading is configured.
 * executeJobList spreads jobs round-robin into buckets and wraps each bucket in a ThreadedExporter
 * or ThreadedImporter task. All tasks share one CountDownLatch sized to the bucket count. It
 * submits the tasks to an executor, waits on the latch, and then checks each future so that a
 * task's exception reaches the caller. distributeObjectsToProcess buckets plain objects the same
 * way into SimpleExportImportJob entries with a fresh latch. The two settings methods report true
 * only when the configured thread count is above 1.
 */
package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

import wt.ixb.publicforapps.contextData.ExpImpContextData;
import wt.ixb.publicforhandlers.LogHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pom.concurrent.ExecutorServiceFactory;
import wt.util.WTException;
import wt.util.WTProperties;

public class MultiThreadIXHelper {

    private static Logger LOGGER = LogR.getLogger(MultiThreadIXHelper.class.getName());
    public static final String MULTITHREADED_IMPORT = "wt.ixb.import.maxThreads";
    
    /**
     * Returns true when every checked task finished without an exception. A maxThreads of 0 or
     * less puts all jobs into one bucket, because counter resets to 0 after every job.
     */
    public static final Boolean executeJobList(ExpImporter<? extends ExpImpContextData> exporterOrImporterToUse,
            LinkedList<SimpleExportImportJob<Object>> jobsToDo, int maxThreads, Boolean validate) throws WTException {

        Collection callables = new ArrayList();
        List<LinkedList<SimpleExportImportJob<Object>>> segmentedObjectsToProcess = new LinkedList<LinkedList<SimpleExportImportJob<Object>>>();
        int counter = 0;
        
        // segment the jobs into multiple buckets, distributed round-robin
        for (int i = 0; i < jobsToDo.size(); i++) {
            LinkedList<SimpleExportImportJob<Object>> docSegment = null;
            // A new bucket is created the first time counter reaches an index that has no bucket
            // yet. For example, 5 jobs with maxThreads 2 give [j0, j2, j4] and [j1, j3].
            if (segmentedObjectsToProcess.size() < counter + 1) {
                docSegment = new LinkedList<SimpleExportImportJob<Object>>();
                segmentedObjectsToProcess.add(docSegment);
               
            } else {
                docSegment = segmentedObjectsToProcess.get(counter);
            }
            docSegment.add(jobsToDo.get(i));
            counter++;
            
            if (counter > maxThreads -1) {
                counter = 0; // reset counter to start back on the first bucket
             }
        }
        
        // One count per bucket; the latch is handed to every task so the wait below ends once each
        // task has counted down.
        CountDownLatch docLatch = new CountDownLatch(segmentedObjectsToProcess.size());
        for (int i = 0; i < segmentedObjectsToProcess.size(); i++) {
            // build the task list for the objects and pair with the main process' resources.
            Callable task = getTaskForIX(exporterOrImporterToUse, segmentedObjectsToProcess.get(i), docLatch, validate);
            callables.add(task);
        }
        // submit the main jobs
        ExecutorService executor = null;
        ExecutorServiceFactory execFactory = ExecutorServiceFactory.getDefault();

        try {
            // The pool is sized to the number of tasks, so every bucket can run at the same time.
            executor = execFactory.newExecutorService(callables.size(), true);

            List futures = ExecutorServiceFactory.submitAll(executor, callables);
            // Results are read only after the latch reaches zero, so the futures below are
            // normally complete.
            docLatch.await();
            
            // don't forget to shutdown the service.
            executor.shutdown();
            if(LOGGER.isTraceEnabled()) {
                LOGGER.trace("Service shutdown. Getting results... terminated=" + executor.isTerminated());
            }

            // Futures that are not done or were cancelled are skipped, not waited on.
            for (Future<?> future : (List<Future<?>>) futures) {
                if (future.isDone() && !future.isCancelled()) {
                    try {
                        future.get(); // rethrows any exception thrown by the task
                    } catch (ExecutionException e) {
                        // The task's own exception is rethrown; a WTException passes through
                        // unchanged at the catch below, and any other exception is wrapped in a
                        // WTException.
                        throw (Exception) e.getCause();
                    } catch (InterruptedException e) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("IGNOREOK: Ignoring since interruption send by calling thread most probably due to exception in other thread.");
                        }
                    }
                }
            } // end of for
            if(LOGGER.isTraceEnabled()) {
                LOGGER.trace("Multi-threading operation finished.");
            }
        } catch (WTException e) {
            throw e;
        } catch (Exception eUnknown) {
            throw new WTException(eUnknown);
        }

        return Boolean.valueOf(true);
    }

    /**
     * Any helper that is not an Exporter is treated as an Importer, and validate is only used for
     * imports. The calling thread's MethodContext is passed to each task.
     */
    private static Callable getTaskForIX(ExpImporter exporterOrImporterToUse, LinkedList<SimpleExportImportJob<Object>> docSegment,
            CountDownLatch latch, Boolean validate) {
        if (exporterOrImporterToUse instanceof Exporter) {
            return new ThreadedExporter((Exporter) exporterOrImporterToUse, docSegment, latch, MethodContext.getContext());
        } else {
            return new ThreadedImporter((Importer) exporterOrImporterToUse, docSegment, validate, latch, MethodContext.getContext());
        }
    }

    
    /**
     * This is a utility method to assign objects to buckets and then create a job for each bucket.
     * It will return a new Latch, sized to the number of buckets, that allows you to track the
     * completion of the created jobs.
     * @param objectJobs
     * @param objectsToProcess
     * @param termLatch
     * @param maxThreads
     * @return
     */
    public static CountDownLatch distributeObjectsToProcess(LinkedList<SimpleExportImportJob<Object>> objectJobs, 
            LinkedList<Object> objectsToProcess, 
                                                         CountDownLatch termLatch, 
                                                         int maxThreads) {
  
        // segment the objects into buckets and create a job for each one of them
        LinkedList<LinkedList<Object>> segmentedObjectsToProcess = new LinkedList<LinkedList<Object>>();
        // The index i cycles through 0..maxThreads-1. maxThreads must be at least 1: with 0, no
        // bucket is ever created and the first get fails on the empty list.
        int i = 0;
        for (Object soloObject: objectsToProcess) {
            LinkedList<Object> objectSegment = null;
            // The first maxThreads objects each open a new bucket, and later objects wrap around.
            // For example, 5 objects with maxThreads 3 give [o0, o3], [o1, o4], [o2]. Fewer
            // objects than maxThreads give one bucket per object.
            if (segmentedObjectsToProcess.size() < maxThreads) {
                objectSegment = new LinkedList<Object>();
                segmentedObjectsToProcess.add(objectSegment);
               
            } else {
                objectSegment = segmentedObjectsToProcess.get(i);
            }
            objectSegment.add(soloObject);
            i++;
            // Reset the pointer back to the first segment (initially segment 0)
            if (i == maxThreads) {
                i = 0;
            }
        }
        
        // The returned latch has one count per created job and is 0 when objectsToProcess is
        // empty. Every job also receives the caller's termLatch.
        CountDownLatch nextLatch = new CountDownLatch(segmentedObjectsToProcess.size());
        
        //  create the new object jobs to process
        segmentedObjectsToProcess.stream().forEach(col -> 
                                                        objectJobs.add(new SimpleExportImportJob<Object>(termLatch, nextLatch , col)));
        
        return nextLatch ;
    }
    
     
    //
    // multi-thread settings
    //
    public static boolean isMultithreadingEnabledforImport() {
        boolean isEnabled = false;
        try {
            // If the property is absent the default is 1, which leaves multithreading off. A
            // failure reading the property is logged and also reports false.
            int maxThreads = WTProperties.getLocalProperties().getProperty(MULTITHREADED_IMPORT, 1);
            isEnabled = maxThreads > 1? true:  false;
        } catch (Exception e) {
            LogHelper.devLog("Error reading " + MULTITHREADED_IMPORT + " property");
        }

        return isEnabled;
    }
    
    public static boolean isMultithreadingEnabledforExport() {
        boolean isEnabled = false;
        try {
            // Same rule as for import, but read from the export thread property.
            int maxThreads = WTProperties.getLocalProperties().getProperty("wt.ixb.export.maxThreads", 1);
            isEnabled = maxThreads > 1;
        } catch (Exception e) {
            LogHelper.devLog("Error reading wt.ixb.export.maxThreads property");
        }

        return isEnabled;
    }
}
