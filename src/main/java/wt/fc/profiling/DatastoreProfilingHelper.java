package wt.fc.profiling;

/**
 * Keys of the property map of the datastore profiling loggers.
 */
public final class DatastoreProfilingHelper {
    /** When TRUE, the bind parameters of each statement are recorded with its sample. */
    public static final String BIND_PARAMETER_LOGGING_ENABLE = "wt.fc.profiling.bindParameterLoggingEnable";

    private DatastoreProfilingHelper() {
    }
}
