/*
 * Gathers what an indexer needs about one Indexable: identity, dates and creator fields, a
 * space-separated metadata text, a separate IBA text, target collection names, content items keyed
 * by role, attribute info sets, and a per-locale map of enum display text. Content helpers look up
 * an ApplicationData by role to give its file name, mime type, size or a local stream, and each
 * returns null or 0 instead of failing when the lookup or server call fails.
 * setEnumDisplayLocalizeMap splits enum values: English ones go into the metadata text and other
 * locales build up in the map. getIndexReferenceId prefers the branch id over the object id.
 */
package wt.index;

import com.ptc.core.meta.type.common.TypeInstance;

import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentServerHelper;
import wt.content.DataFormatReference;
import wt.epm.EPMDocument;
import wt.epm.facade.EPMCommonFacade;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Abstract only so that subclasses supply clone; all state and behaviour is defined here.
 */
public abstract class IndexingObject
{
    private static final String CLASSNAME =
                    IndexingObject.class.getName();
    protected Indexable indexable; // The Indexable object this is wrapping.
    private String ufid; // The UFID
    private String name;
    private String number;
    private String businessType;
    /**
     * IBA text, built by appendIBAField with a trailing space after each value and kept apart from
     * metadata.
     */
    protected StringBuilder ibas;
    protected StringBuilder metadata;
    private List<String> collections;
    /**
     * Raw table of content name or role to ApplicationData. Hashtable rejects null keys and
     * values.
     */
    protected Hashtable contentItems;
    private long objectOid;
    private long branchId; // The branchid of the Indexable
    private String creator;
    private String modifier;
    private Date createTimestamp;
    private Date modifyTimestamp;
    private TypeInstance ti;
    /**
     * Locale name to the space-joined enum display values for that locale. English values never
     * land here.
     */
    protected HashMap<String, String> enumDisplayLocalizedMap = new HashMap<String, String>();
    private String subId;
    private long indexRequestId;

    private static final Logger indexLogger = LogR.getLogger(CLASSNAME);

    /**
     * This method provides derived classes with the ability to create a clone of the derived class instance.
     */
    @Override
    protected abstract IndexingObject clone();

    /**
     * Every container starts empty, so the getters never return null for them even before anything
     * is set.
     */
    public IndexingObject()
    {
        collections = new LinkedList();
        contentItems = new Hashtable();
        metadata = new StringBuilder();
        ibas = new StringBuilder();
        this.unmappedAttInfos = new LinkedHashSet<IndexAttributeInfo>();
        this.ibaInfos = new LinkedHashSet<IndexAttributeInfo>();
    }

    public String getCreator()
    {
        return creator;
    }

    public void setCreator(String creator)
    {
        this.creator = creator;
    }

    /**
     * Expects a content item under role. For an EPMDocument the facade's display name is
     * preferred, and the stored file name is used when the facade throws WTException.
     */
    public String getContentFileName(String role)
    {
        String fileName = null;
        ApplicationData ad = (ApplicationData) this.contentItems.get(role);
        if (this.indexable instanceof EPMDocument)
        {
            EPMDocument ed = (EPMDocument) this.indexable;
            try
            {
                fileName = EPMCommonFacade.getFacade().
                                getContentDisplayName(ed, ad);
            }
            catch (WTException wte)
            {
                indexLogger.debug("Caught Exception while getting "
                                +"content file name from "
                                +"EPMCommonFacade.getFacade().", wte);
                fileName = ad.getFileName();
            }
        }
        else
        {
            fileName = ad.getFileName();
        }
        indexLogger.debug("filename:" + fileName);
        return fileName;
    }

    /**
     * Returns null when the role has no item, the item is not ApplicationData, it has no format,
     * or reading the format throws.
     */
    public String getMimeType(Object role)
    {
        String mimeType = null;
        Object obj = contentItems.get(role);
        if (obj instanceof ApplicationData)
        {
            try
            {
                DataFormatReference df = ((ApplicationData) obj).
                                getFormat();
                if (df != null)
                {
                    mimeType = df.getDataFormat().getMimeType();
                }
            }
            catch (WTException wte)
            {
                indexLogger.debug("Caught Exception while getting content mimeType.", wte);
            }
        }
        indexLogger.debug("mimeType:" + mimeType);
        return mimeType;
    }

    /**
     * Returns the live table, so caller changes alter this object's content items.
     */
    public Map<String, ApplicationData> getContentItems()
    {
        return contentItems;
    }

    public String getUfid()
    {
        return ufid;
    }

    public void setUfid(String ufid)
    {
        this.ufid = ufid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public Date getCreateTimestamp()
    {
        return createTimestamp;
    }

    public void setCreateTimestamp(Date createTimestamp)
    {
        this.createTimestamp = createTimestamp;
    }

    public Date getModifyTimestamp()
    {
        return modifyTimestamp;
    }

    public void setModifyTimestamp(Date modifyTimestamp)
    {
        this.modifyTimestamp = modifyTimestamp;
    }

    public String getModifier()
    {
        return modifier;
    }

    public void setModifier(String modifier)
    {
        this.modifier = modifier;
    }

    public void setIndexable(Indexable indexable)
    {
        this.indexable = indexable;
    }

    public Indexable getIndexable()
    {
        return indexable;
    }

    /**
     * This method appends the field value to the Indexing
     * Object metadata field.
     *
     * @param fieldValue the value to append; ignored if null
     */
    public void appendMetadataField(String fieldValue)
    {
        // Each value is followed by one space; appending "A" then "B" yields "A B ".
        if (fieldValue != null)
        {
            metadata.append(fieldValue).append(' ');
        }
    }

    public String getMetadata()
    {
        return metadata.toString();
    }

    /**
     * This method sets the computed IBA string values into a String
     * buffer for the purpose of appending into metadata field at
     * later stage.
     *
     * @param ibaStr The IBA string value
     */
    public void appendIBAField(String ibaStr)
    {
        // Unlike appendMetadataField there is no null check; StringBuilder appends a null String
        // as the text "null".
        ibas.append(ibaStr).append(' ');
    }

    public String getIbas()
    {
        return ibas.toString();
    }

    /**
     * This method sets the comma separated string of collection names.
     *
     * @param collectionsStr comma separated string of collection names.
     */
    public void setCollections(String collectionsStr)
    {
        // Adds to the existing list rather than replacing it. StringTokenizer skips empty tokens
        // and does not trim, so "a,,b" adds a and b, and "a, b" adds a and " b". A null argument
        // throws NullPointerException.
        StringTokenizer st = new StringTokenizer(collectionsStr, ",");
        while (st.hasMoreElements())
        {
            String collection = (String) st.nextElement();
            collections.add(collection);
        }
    }

    /**
     * @return a list of collection names.
     */
    public List<String> getCollections()
    {
        // Live list; changes by the caller are seen here.
        return collections;
    }

    public void setobjectOid(long objectOid)
    {
        this.objectOid = objectOid;
    }

    public long getobjectOid()
    {
        return this.objectOid;
    }

    public void setBranchid(long branchId)
    {
        this.branchId = branchId;
    }

    public String  getBusinessType()
    {
        return businessType;
    }

    public void setBusinessType(String businessType)
    {
        // The argument is a regex with an escaped pipe, so every '|' is removed: "x|y|z" becomes
        // "xyz". A null argument throws NullPointerException.
        this.businessType = businessType.replaceAll("\\|", "");
    }

    public long getBranchid()
    {
        return this.branchId;
    }

    public long getIndexReferenceId() {
        // The branch id is used when positive, otherwise the object id: branch 0 with object id 42
        // gives 42, branch 7 gives 7.
        return (this.getBranchid() > 0L ? this.getBranchid() : this.getobjectOid());
    }

    public TypeInstance getTypeInstance()
    {
        return ti;
    }

    public void setTypeInstance(TypeInstance ti)
    {
        this.ti = ti;
    }

    public void dumpContents()
    {
        // The check keeps the string concatenation below from running when debug logging is off.
        if (indexLogger.isDebugEnabled())
        {
            indexLogger.debug("************ Start of Indexing Object *****************");
            indexLogger.debug("ufid is " + ufid);
            indexLogger.debug("name is " + name);
            indexLogger.debug("number is " + number);
            indexLogger.debug("createTimestamp is " + createTimestamp);
            indexLogger.debug("modifyTimestamp is " + modifyTimestamp);
            indexLogger.debug("businessType is " + businessType);
            indexLogger.debug("creator is " + creator);
            indexLogger.debug("objectOid is " + objectOid);
            indexLogger.debug("modifier is " + modifier);
            indexLogger.debug("ibas is " + ibas);
            indexLogger.debug("metadata is " + metadata);
            indexLogger.debug("branchId is " + branchId);
            indexLogger.debug("indexRequestId is " + indexRequestId);
        }
    }

    public long getIndexRequestId()
    {
        return indexRequestId;
    }

    public void setIndexRequestId(long indexRequestId)
    {
        this.indexRequestId = indexRequestId;
    }

    /**
     * LinkedHashSet keeps insertion order and drops entries equal to one already held.
     */
    protected Set<IndexAttributeInfo> unmappedAttInfos;

    /**
     * Read-only view of the live set, so later additions show through it.
     */
    public Set<IndexAttributeInfo> getUnmappedAttInfo()
    {
        return Collections.unmodifiableSet(unmappedAttInfos);
    }

    /**
     * @param attInfo the attribute info to add
     */
    public void addToUnmappedAttInfo(IndexAttributeInfo attInfo)
    {
        unmappedAttInfos.add(attInfo);
    }

    protected Set<IndexAttributeInfo> ibaInfos;

    public Set<IndexAttributeInfo> getIbaInfo()
    {
        return Collections.unmodifiableSet(ibaInfos);
    }

    public void addToIbaInfo(IndexAttributeInfo attInfo)
    {
        ibaInfos.add(attInfo);
    }

    public String getSubId()
    {
        return subId;
    }

    public void setSubId(String sbId)
    {
        subId = sbId;
    }

    /**
     * A repeated name replaces the earlier item; a null name or data throws NullPointerException
     * from Hashtable.
     */
    public void addContentItem(Object contentName, ApplicationData data)
    {
        contentItems.put(contentName, data);
    }

    public Hashtable getContentItem()
    {
        return  contentItems;
    }

    /**
     * Gives 0 both when nothing is stored under the name and for an empty file.
     */
    public long getContentItemSize(Object contentName)
    {
        long size = 0;
        Object obj = contentItems.get(contentName);

        if (obj instanceof ApplicationData)
        {
            size = ((ApplicationData) obj).getFileSize();
        }
        return size;
    }

    public InputStream getContentItemStream(Object contentName)
    {
        InputStream is = null;
        Object obj = contentItems.get(contentName);

        if (obj instanceof ApplicationData)
        {
            try
            {
                // A failure in either content server call is logged as an error, and the method
                // returns null instead of throwing.
                ContentServerHelper.service.skipDownloadEvents();
                is = ContentServerHelper.service.findLocalContentStream((ApplicationData)obj);
            }
            catch (Exception e)
            {
                indexLogger.error("Could not get content stream for:"+contentName, e);
            }
        }
        return is;
    }

    public HashMap<String, String> getEnumDisplayLocalizeMap()
    {
        return this.enumDisplayLocalizedMap;
    }

    /**
     * Merges into the existing map rather than replacing it. A key matching Locale.ENGLISH's text
     * ("en") in any case sends its value to metadata; other keys, including "en_US", are joined
     * with a space onto earlier values. Example: the map holds de=Rot, and input {de=Blau,
     * en=Blue} leaves de="Rot Blau" and adds "Blue " to metadata.
     */
    public void setEnumDisplayLocalizeMap(HashMap<String, String> enumMap)
    {
        Set<String> enumLocaleSet = enumMap.keySet();
        for (String locName: enumLocaleSet)
        {
            String allEnumDisplay = null;
            allEnumDisplay = enumDisplayLocalizedMap.get(locName);
            if (!locName.equalsIgnoreCase(Locale.ENGLISH.toString()))
            {
                if (allEnumDisplay != null)
                {
                    String mapValue = allEnumDisplay + " " + enumMap.get(locName);
                    enumDisplayLocalizedMap.put(locName, mapValue);
                }
                else
                {
                    enumDisplayLocalizedMap.put(locName, enumMap.get(locName));
                }
            }
            else
            {
                //We want only English display value in metadata field.
                String enEnumvalue = enumMap.get(locName);
                appendMetadataField(enEnumvalue);
            }
        }
    }
}
