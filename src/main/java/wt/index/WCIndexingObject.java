/*
 * Carries one business object's indexing data, adds a text for leading-wildcard search to the
 * inherited fields, and copies itself field by field in clone so that a copy carries the same
 * values as its source.
 */
package wt.index;

/**
 * The indexing object of a business object of this system: what its core manager indexes.
 */
public class WCIndexingObject extends IndexingObject {
    private String keywordsLeadingWildcard;

    /** Text searched with leading wildcards (the keywordsLeadingWildcard field). */
    public String getKeywordsLeadingWildcard() {
        return keywordsLeadingWildcard;
    }

    public void setKeywordsLeadingWildcard(String keywordsLeadingWildcard) {
        this.keywordsLeadingWildcard = keywordsLeadingWildcard;
    }

    @Override
    protected IndexingObject clone() {
        // A fresh object is filled through setters rather than copied with Object.clone.
        WCIndexingObject copy = new WCIndexingObject();
        copy.setIndexable(getIndexable());
        copy.setUfid(getUfid());
        copy.setName(getName());
        copy.setNumber(getNumber());
        copy.setBusinessType(getBusinessType());
        copy.setobjectOid(getobjectOid());
        copy.setBranchid(getBranchid());
        copy.setCreator(getCreator());
        copy.setModifier(getModifier());
        copy.setCreateTimestamp(getCreateTimestamp());
        copy.setModifyTimestamp(getModifyTimestamp());
        copy.setIndexRequestId(getIndexRequestId());
        // This is the one field this subclass adds; without this line, copies would lose the
        // leading-wildcard text.
        copy.setKeywordsLeadingWildcard(getKeywordsLeadingWildcard());
        // Collections and content items are added into the containers the copy's getters return,
        // not passed to a setter.
        copy.getCollections().addAll(getCollections());
        copy.getContentItems().putAll(getContentItems());
        return copy;
    }
}
