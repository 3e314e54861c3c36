/*
 * A persistable record of how one object was indexed. Its stored properties are declared in the
 * class annotation: the object id, indexer set, status text, batch and request ids, a verified
 * flag, core name, ufid and an error description kept as a BLOB. The table is unique on the
 * indexedObject plus coreName pair, so each object has at most one row per core. Instances come
 * from newIndexStatus, which builds the object and then calls the overridable initialize hook. The
 * identity and type accessors both return null, and attribute checking accepts every value.
 */
package wt.index;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ColumnType;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.InvalidAttributeException;
import wt.util.WTException;

/**
 * Captures the indexing status of documents that are indexed.
 *
 */
@GenAsPersistable(serializable = Serialization.EXTERNALIZABLE_BASIC, properties = {
        @GeneratedProperty(name = "indexedObject", type = long.class, columnProperties = @ColumnProperties(index = true)),
        @GeneratedProperty(name = "indexerSet", type = IndexerSet.class, constraints = @PropertyConstraints(upperLimit = 4000)),
        @GeneratedProperty(name = "status", type = String.class),
        @GeneratedProperty(name = "batchId", type = String.class),
        @GeneratedProperty(name = "indexRequestId", type = long.class),
        @GeneratedProperty(name = "verified", type = boolean.class),
        @GeneratedProperty(name = "coreName", type = String.class),
        @GeneratedProperty(name = "ufid", type = String.class),
        @GeneratedProperty(name = "errorDesc", type = String.class, columnProperties = @ColumnProperties(columnType = ColumnType.BLOB))}, tableProperties = @TableProperties(compositeUnique1 = "indexedObject+coreName"))
        public class IndexStatus extends _IndexStatus {

    // These are plain string constants, and status is a free String property, so nothing limits
    // the stored value to these values.
    public static final String PROCESSING = "Processing";
    public static final String COMPLETE = "Complete";
    public static final String FAILED = "Failed";
    public static final String NO_POLICY = "No Policy";

    public static final String DELETED = "Deleted";

    // Use this factory rather than the constructor: it runs initialize after construction, so an
    // override of initialize in a subclass takes effect before the caller gets the instance.
    public static IndexStatus newIndexStatus() throws WTException {

        IndexStatus instance = new IndexStatus();
        instance.initialize();
        return instance;
    }

    /**
     * Initializes a newly created IndexStatus object - this provides concrete classes with the ability to perform their own initialization.
     *
     * @throws WTException if any initialization error occurs.
     */
    protected void initialize() throws WTException {
    }

    static final long serialVersionUID = 1;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIdentity() {
        // Returns null rather than a display string, so callers that show identity get nothing for
        // this type.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkAttributes() throws InvalidAttributeException {
    }

}
