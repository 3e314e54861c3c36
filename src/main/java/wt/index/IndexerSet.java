package wt.index;

import com.ptc.windchill.annotations.metadata.GenAsPrimitiveType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.Encoder;
import wt.util.WTRuntimeException;

/**
 * Holder for list of indexers
 * 
 */

@GenAsPrimitiveType(String.class)
public class IndexerSet implements Externalizable {
    private final static String CLASSNAME = IndexerSet.class.getName();

    /**
     * Comma-delimited text form, for example "a,b". setIndexers turns null into "", so a
     * constructed instance always starts with non-null text.
     */
    private String indexers = null;

    static final long serialVersionUID = 1;

    /**
     * Externalization version UID.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 5515623559463046540L;

    /**
     * Old format's version UID.
     */
    protected static final long OLD_FORMAT_VERSION_UID = 1227615798010148244L;

    private static final long VERSION_PRE_60_UID = -8515656837585638185L;

    private static final long VERSION_PRE_31_UID = 1L;

    /**
     * Parsed form of the indexers text. Null means it has not been built yet. synchronizeState
     * rebuilds it from the text on first use.
     */
    private List<String> indexerSet = null;

    /**
     * Initial capacity of the {@code StringBuilder}.
     */
    private static final int INIITIAL_STRBUFFER_SIZE = 40;

    /**
     * Initial capacity of the collection object.
     */
    private static final int INIITIAL_COLLECTION_SIZE = 4;

    private static final Logger indexLogger = LogR.getLogger(CLASSNAME);

    /**
     * Only the version UID and the text are written. The list is not written; the reader rebuilds
     * it lazily from the text.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // Write version UID first.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(indexers);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // The leading long selects the format, so it must be read before anything else.
        readVersion(this, input, input.readLong(), false, false);
    }

    protected boolean readVersion(final IndexerSet instance, final ObjectInput input, final long serialVersionUID, final boolean restoreFlag,
            final boolean forceExternalizableReflection) throws IOException, ClassNotFoundException {
        boolean passed = true;

        // Current format, where a single String object follows the UID.
        if (serialVersionUID == EXTERNALIZATION_VERSION_UID) {
            setIndexers((String) input.readObject());
        } else {
            passed = readOldVersion(input, serialVersionUID, restoreFlag, forceExternalizableReflection);
        }

        return passed;
    }

    private boolean readOldVersion(final ObjectInput input, final long serialVersionUID, final boolean restoreFlag, final boolean forceExternalizableReflection)
            throws IOException, ClassNotFoundException {
        boolean passed = true;

        // Older formats store an int count followed by that many UTF strings. For example, a count
        // of 2 with "a" and "b" gives the list [a, b] and the text "a,b". Both forms are set
        // directly, so no later rebuild is needed.
        if (serialVersionUID == VERSION_PRE_60_UID || serialVersionUID == VERSION_PRE_31_UID) {
            int indexerCount = input.readInt();
            indexerSet = new ArrayList<String>(indexerCount);
            StringBuilder indexersBuffer = new StringBuilder(INIITIAL_STRBUFFER_SIZE);
            for (int i = 0; i < indexerCount; ++i) {
                String str = input.readUTF();

                if (indexersBuffer.length() == 0) {
                    indexersBuffer.append(str);
                } else {
                    indexersBuffer.append("," + str);
                }
                indexerSet.add(str);
            }
            indexers = indexersBuffer.toString();
        } else {
            // Any other UID is rejected, and nothing is read past it.
            throw new InvalidClassException(CLASSNAME,
                    "Local class not compatible: stream classdesc " + "externalizationVersionUID=" + serialVersionUID + " local class "
                            + "externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }

        return passed;
    }

    /**
     * Returns comma delimited string of indexer names.
     * 
     * @return String comma delimited list of indexer names.
     */
    public String getIndexers() {
        return indexers;
    }

    /**
     * Set the list of indexers.
     * 
     * @param indexerNames
     *            comma delimited string of indexers names
     */
    protected void setIndexers(final String indexerNames) {
        // Null becomes the empty text, which means an empty set.
        if (indexerNames == null) {
            this.indexers = "";
        } else {
            this.indexers = indexerNames;
        }

        // Clears the list so the next access reparses it from the new text.
        this.indexerSet = null;
    }

    public IndexerSet() {
        setIndexers(null);
    }

    /**
     * Constructor.
     * 
     * @param indexList
     *            comma delimited list of indexer names.
     */
    public IndexerSet(final String indexList) {
        setIndexers(indexList);
    }

    /**
     * Adds specified indexer name to the set.
     * 
     * @param indexerName
     *            name of an indexer
     * @return {@code true} if this set did not already contain the specified
     *         indexer name
     */
    public boolean addIndexer(final String indexerName) {
        // Duplicates are rejected with false. Names must not contain ',', because the text form is
        // split on commas when it is rebuilt.
        synchronizeState();
        if (indexerSet.contains(indexerName)) {
            return false;
        }

        indexerSet.add(indexerName);

        // update the text representation
        if (indexers.length() > 0) {
            indexers = indexers + "," + indexerName;
        } else {
            indexers = indexerName;
        }

        return true;
    }

    /**
     * Removes specified indexer name from the set.
     * 
     * @param indexerName
     *            name of an indexer.
     * @return {@code true} if a given indexer was removed.
     */
    public boolean removeIndexer(final String indexerName) {
        synchronizeState();

        if (indexers == null) {
            return false;
        }

        // After a removal the text is regenerated from the list, for example [a, c] becomes "a,c".
        boolean removed = indexerSet.remove(indexerName);
        if (removed) {
            // update the text representation
            indexers = StringUtils.join(indexerSet, ',');
        }
        return removed;
    }

    /**
     * Checks if the specified indexer is part of the set.
     * 
     * @param indexerName
     *            name of an indexer
     * 
     * @return {@code true} if this set contains this indexer name.
     */
    public boolean contains(final String indexerName) {
        synchronizeState();

        if (indexers == null) {
            return false;
        }

        return indexerSet.contains(indexerName);
    }

    /**
     * Checks if this set is empty.
     * 
     * @return <code>true</code> if this set is empty. <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        synchronizeState();

        if (indexers == null) {
            return true;
        }

        return indexers.length() == 0;
    }

    /**
     * Returns an enumeration of the indexers in this set.
     * 
     * @return an enumeration of the indexers in this set.
     */
    @SuppressWarnings("unchecked")
    public Enumeration elements() {
        synchronizeState();

        // The enumeration runs over the live list. Adding or removing while iterating affects it.
        return Collections.enumeration(indexerSet);
    }

    /**
     * Merges specified list of indexer names with this instance.
     * 
     * @param otherIndexers
     *            indexer names to merge with.
     * @return result of the merge.
     */
    @SuppressWarnings("unchecked")
    public IndexerSet merge(final IndexerSet otherIndexers) {
        indexLogger.debug("IndexerSet.merge: " + this + " with " + otherIndexers);

        // A null or empty argument leaves this set unchanged. Otherwise this instance is changed
        // in place and returned, not copied.
        if (otherIndexers == null || otherIndexers.isEmpty()) {
            return this;
        }

        synchronizeState();

        Enumeration enumeration = otherIndexers.elements();
        while (enumeration.hasMoreElements()) {
            // Goes through addIndexer, so names already present are skipped and new ones keep
            // their order.
            this.addIndexer((String) enumeration.nextElement());
        }

        indexLogger.debug("IndexerSet.merge, result: " + this);
        return this;
    }

    @Override
    public String toString() {
        //used for debugging
        synchronizeState();
        return indexers;
    }

    private boolean readVersion5515623559463046540L(ObjectInput input, long serialVersionUID, boolean forceReflection) throws IOException, ClassNotFoundException {
        boolean result = true;
        indexers = (String) input.readObject();
        return result;
    }

    public List<String> getIndexerSet() {
        // Returns null until something has triggered synchronizeState. The view is read-only but
        // reflects later changes.
        return this.indexerSet == null ? null : Collections.unmodifiableList(this.indexerSet);
    }

    /**
     * Returns at once when the list already exists, so parsing happens at most once per text
     * value.
     */
    private synchronized void synchronizeState() {
        if (this.indexerSet != null) {
            return;
        }

        // Empty text is handled apart from split. "".split(",") yields [""], which would make the
        // set hold one empty name.
        if (this.indexers == null || this.indexers.length() == 0) {
            this.indexers = "";
            this.indexerSet = new ArrayList<String>(INIITIAL_COLLECTION_SIZE);
            return;
        }

        this.rebuildState();
    }

    @SuppressWarnings("unchecked")
    private void rebuildState() {
        boolean rebuilt = true;

        try {
            Object decoded = null;

            indexLogger.debug("IndexerSet: rebuildState() indexers are " + indexers);
            // Text with this prefix is treated as an encoded object. Any other text is parsed as a
            // plain comma-delimited list.
            if (this.indexers != null && this.indexers.length() > 0 && indexers.startsWith("rO0ABX")) //encoded indexer names always start with "rO0ABX"
            {
                decoded = Encoder.decode(this.indexers);

                if (decoded == null) //this should never happen
                {
                    throw new WTRuntimeException("Encoded IndexerSet object is null; cannot determine set of collections");
                }

                // Only a Vector of names or a nested IndexerSet is accepted. Any other decoded
                // type throws.
                if (decoded instanceof Vector) {
                    this.rebuildStateFrom((Vector<String>) decoded);
                } else if (decoded instanceof IndexerSet) {
                    this.rebuildStateFrom((IndexerSet) decoded);
                } else {
                    throw new WTRuntimeException(
                            "Unknown encoded IndexerSet object type: '" + decoded.getClass().getName() + "'");
                }
            } else {
                rebuilt = false;
            }
        } catch (WTRuntimeException ex) {
            //don't wrap this one
            throw ex;
        } catch (Exception ex) {
            // WTRuntimeException is rethrown as is above. Every other failure is wrapped in a new
            // WTRuntimeException.
            throw new WTRuntimeException(ex);
        }

        if (!rebuilt) {
            // For example, "a,b" becomes [a, b]. The ArrayList copy is needed because
            // Arrays.asList is fixed-size and would reject add and remove.
            String[] index = indexers.split(",");
            this.indexerSet = new ArrayList<String>(Arrays.asList(index));
        }
    }

    private void rebuildStateFrom(final List<String> other) {
        //create comma delimited representation
        this.indexers = StringUtils.join(other, ',');
        // The decoded list is used as it is, without a copy.
        this.indexerSet = other;
    }

    private void rebuildStateFrom(final IndexerSet other) {
        // The other set is synchronized first so its list exists. Afterwards both instances hold
        // the same list object.
        other.synchronizeState();
        this.indexers = other.indexers;
        this.indexerSet = other.indexerSet;
    }
}
