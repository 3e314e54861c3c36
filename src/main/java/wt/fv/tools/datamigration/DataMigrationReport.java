package wt.fv.tools.datamigration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTMessage;
import wt.util.WTProperties;

/**
 * DataMigrationReport class represents a report generated during the data migration validation process.
 * It tracks missing files, size mismatches, and log entries related to the migration.
 */
public class DataMigrationReport implements Serializable
{
	
    /** Tab character for indentation in reports. */
    private static final String TAB = "\t";
    
    /** Two tab characters for deeper indentation in reports. */
    private static final String DOUBLE_TAB = "\t\t";
    
    /** Newline character for log formatting. */
    private static final String NEWLINE = "\n";
    
    /** Logger for this class. */
    private static Logger logger = LogR.getLogger(DataMigrationVerificationUtil.class.getName());
    
    /** Serial version UID for serialization. */
    private static final long serialVersionUID = 7931050703199901638L;
    
    /** Separator for log entries in the report. */
    private static final String SEPARATOR = "\n========================================================================\n";
    
    /** Header for the report. */
    private static final String HEADER = "########################################################################\n";
    
    /** Counter for the total number of missing files. */
    private Long totalFilesMissing = 0L;
    
    /** Counter for the total number of size mismatches. */
    private Long totalSizeMismatches = 0L;
    
    /** Flag indicating whether size checks were skipped. */
    private Boolean sizeSkip = false;
    
    /** Flag indicating whether an error occurred during processing. */
    private Boolean errorOccured = false;
    
    /** Map of folder names to their respective log entries. */
    private HashMap<String, List<String>> foldersLogs = new HashMap<>();
    
    /** List of overall log entries. */
    private CopyOnWriteArrayList<String> overallLog = new CopyOnWriteArrayList<>();
    
    /** Summary of the validation results. */
    private String summary;
    
    /** Flag indicating whether all data is valid. */
    private Boolean allValid = false;

    /**
     * Constructs a new DataMigrationReport with the specified size skip flag.
     *
     * @param sizeSkip Flag indicating whether size checks were skipped.
     */
    public DataMigrationReport(final Boolean sizeSkip) {
        // Must not be null, because save() unboxes it.
        this.sizeSkip = sizeSkip;
    }

    /**
     * Adds a missing file entry to the report.
     * Increments the total files missing counter and logs the event.
     *
     * @param fileName The name of the missing file.
     * @param folder   The folder where the file was expected to be.
     */
    public synchronized void addMissingFile(final String fileName, final String folder) {
        // Indented two tabs so it nests under its folder in the detailed section. The counter
        // rises once per call, with no check for duplicates.
        addFolderLog(DOUBLE_TAB + getMessage("FILE_NOT_FOUND", fileName), Level.INFO, folder);
        this.totalFilesMissing++;
    }

    /**
     * Adds a size mismatch entry to the report.
     * Increments the total size mismatches counter and logs the event.
     *
     * @param fileName     The name of the file with a size mismatch.
     * @param expectedSize The expected size of the file.
     * @param actualSize   The actual size of the file.
     * @param folder       The folder containing the file.
     */
    public synchronized void addSizeMismatch(final String fileName, final Long expectedSize, final Long actualSize, final String folder) {
        addFolderLog(DOUBLE_TAB + getMessage("FILE_SIZE_MISMATCH", fileName, expectedSize, actualSize), Level.INFO, folder);
        this.totalSizeMismatches++;
    }

    /**
     * Adds a log entry for a specific folder.
     * If the folder doesn't exist in the map, it creates a new entry.
     *
     * @param value  The log message to add.
     * @param level  The log level for the message.
     * @param folder The folder associated with the log entry.
     */
    public synchronized void addFolderLog(final String value, final Level level, final String folder) {
        // The first entry for a folder creates that folder's list. Entries keep the order they
        // were added within a folder.
        List<String> folderLogs = this.foldersLogs.get(folder);
        if (folderLogs == null) {
            folderLogs = new CopyOnWriteArrayList<>();
            this.foldersLogs.put(folder, folderLogs);
        }
        // Logged immediately and also kept for the saved file.
        logger.log(level, value);
        folderLogs.add(value);
    }

    /**
     * Adds an entry to the overall log.
     *
     * @param value The log message to add.
     * @param level The log level for the message.
     */
    public void addOverallLog(final String value, final Level level) {
        logger.log(level, value);
        this.overallLog.add(value);
    }
    
    /**
     * Adds an exception to the overall log.
     *
     * @param t The throwable to log.
     */
    public void addOverallLog(final Throwable t) {
        logger.error(t.getMessage(), t);
        // A throwable without a message adds null, and String.join in save() writes that as the
        // text "null".
        this.overallLog.add(t.getMessage());
    }

    /**
     * Saves the report to a file and returns the path to the saved file.
     * Uses try-with-resources to ensure proper resource management.
     *
     * @return The path to the saved report file.
     * @throws IOException If an I/O error occurs during file writing.
     */
    public String save() throws IOException {
        // Construct the path to the report file using properties and timestamp.
        String wthome = WTProperties.getServerProperties().getProperty("wt.logs.dir");
        // The file name is the current time in milliseconds, for example
        // <wt.logs.dir>/DataMigrationVerificationUtil/1700000000000.log.
        String reportPath = wthome + File.separator + DataMigrationVerificationUtil.class.getSimpleName() + File.separator + System.currentTimeMillis() + ".log";
        // The result of mkdirs is ignored. If the directory still does not exist, the FileWriter
        // constructor throws IOException.
        new File(reportPath).getParentFile().mkdirs();
        final FileWriter writer = new FileWriter(reportPath);
        
        // The writer is closed even when a write fails. If the constructor throws, nothing is
        // opened.
        try (writer)
        {
            // Write the report header.
            writer.write(HEADER);
            writer.write(TAB+TAB+getMessage("REPORT_HEADER"));
            writer.write(NEWLINE);
            writer.write(HEADER);
            writer.write(NEWLINE);
            writer.write(NEWLINE);
            
            // Write the summary if available.
            if (this.summary != null)
            {
                writer.write(getMessage("SUMMARY"));
                writer.write(NEWLINE);
                writer.write(TAB+this.summary);
                writer.write(NEWLINE);
            }

            // If no error occurred, write additional information.
            if (!this.errorOccured)
            {
                // The skip note and the counts are written only when no error was flagged.
                if (this.sizeSkip)
                {
                    writer.write(DOUBLE_TAB+getMessage("SKIPPED_SIZE_CHECK"));
                    writer.write(NEWLINE);
                }
                // allValid starts false, so the counts appear unless setValid(true) was called.
                if (!this.allValid)
                {
                    writer.write(DOUBLE_TAB+getMessage("NUMBER_OF_MISSING_FILES", this.totalFilesMissing));
                    writer.write(NEWLINE);
                    writer.write(DOUBLE_TAB+getMessage("NUMBER_OF_SIZE_MISMATCHES", this.totalSizeMismatches));
                    writer.write(NEWLINE);
                }
            }
            
            // Write the overall log entries.
            if (this.overallLog != null && !this.overallLog.isEmpty())
            {
                writer.write(NEWLINE);
                writer.write(String.join(NEWLINE, this.overallLog));
                writer.write(NEWLINE);
            }
            
            // Write detailed folder report if folder logs exist.
            if (this.foldersLogs != null && !this.foldersLogs.isEmpty())
            {
                writer.write(NEWLINE);
                writer.write(HEADER);
                writer.write(TAB+TAB+getMessage("DETAILED_REPORT"));
                writer.write(NEWLINE);
                writer.write(HEADER);
                // HashMap iteration order is unspecified, so folder sections may not follow
                // insertion order. Each section ends with a separator.
                for (Map.Entry<String, List<String>> entry : this.foldersLogs.entrySet())
                {
                    writer.write(String.join(NEWLINE, entry.getValue()));
                    writer.write(SEPARATOR);
                    writer.write(NEWLINE);
                }
            }
            
            // Write the report footer.
            writer.write(NEWLINE);
            writer.write(HEADER);
            writer.write(TAB+TAB+getMessage("REPORT_END"));
            writer.write(NEWLINE);
            writer.write(HEADER);
        }
        
        return reportPath;
    }

    /**
     * Merges another DataMigrationReport into this report.
     *
     * @param childReport The report to merge into this one.
     */
    public void merge(final DataMigrationReport childReport) {
        // A folder key present in both reports gets the child's entries appended. Counters are
        // added and the error flag is kept if either report has it; allValid and summary are
        // taken from the child. sizeSkip is not merged.
        for (Map.Entry<String, List<String>> entry : childReport.foldersLogs.entrySet()) {
            this.foldersLogs.computeIfAbsent(entry.getKey(), k -> new CopyOnWriteArrayList<>()).addAll(entry.getValue());
        }
        this.overallLog.addAll(childReport.overallLog);
        this.totalFilesMissing += childReport.totalFilesMissing;
        this.totalSizeMismatches += childReport.totalSizeMismatches;
        this.allValid = childReport.allValid;
        this.summary = childReport.summary;
        this.errorOccured = this.errorOccured || childReport.errorOccured;
    }

    /**
     * Retrieves a localized message using the specified resource bundle.
     *
     * @param key         The key for the message.
     * @param components  The components to format the message with.
     * @return The formatted message.
     */
    public static String getMessage(final String key, final Object... components) {
        // Components fill the placeholders of the localized message for the key.
        return WTMessage.getLocalizedMessage(DataMigrationVerificationUtilityCLIRB.class.getName(), key, components);
    }

    /**
     * Sets the validity of the migrated data on all folders.
     * Updates the summary based on the validity and error status.
     *
     * @param valid True if all data is valid, false otherwise.
     */
    public void setValid(final boolean valid) {
        // errorOccured must already be set for the summary to reflect it. Setting it afterwards
        // changes only which sections save() writes.
        this.allValid = valid;
        if (this.errorOccured) {
            this.summary = getMessage("DATA_NOT_VALID_ERROR_OCCURED");
        } else if (valid) {
            this.summary = getMessage("ALL_DATA_VALID");
        } else {
            this.summary = getMessage("DATA_NOT_VALID");
        }

        logger.info(this.summary);
    }
    
    /**
     * Sets the error occurred flag.
     *
     * @param errorOccured True if an error occurred, false otherwise.
     */
    public void setErrorOccured(final Boolean errorOccured) {
        // Must not be null, because save() unboxes it.
        this.errorOccured = errorOccured;
    }
}
