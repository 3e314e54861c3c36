/*
 * Holds five attribute identifiers that describe a translatable attribute: the translated and
 * source attributes, a query-based association, and the target-language and translated-text
 * attributes. Equality and hashing use only the attribute names of the translated and source
 * identifiers. Two instances whose names match but whose other identifiers differ therefore count
 * as equal.
 */
package wt.index;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.impl.QueryBasedAssociationTypeIdentifier;

public class TranslatableAttributeInfo {

    private AttributeTypeIdentifier transATI;
    private AttributeTypeIdentifier sourcATI;
    private QueryBasedAssociationTypeIdentifier transQba;
    private AttributeTypeIdentifier targetLang;
    private AttributeTypeIdentifier translatedText;

    @Override
    public int hashCode() {
        // Combines the attribute names of the two identity fields, as equals compares them; with
        // both null this gives 961.
        return 31 * (31 * 1 + (sourcATI == null ? 0 : sourcATI.getAttributeName().hashCode())) + (transATI == null ? 0 : transATI.getAttributeName().hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // base-class instance.
        if (getClass() != obj.getClass()) return false;
        TranslatableAttributeInfo other = (TranslatableAttributeInfo) obj;
        // A null identifier matches only another null. Otherwise the attribute names are compared,
        // not the identifier objects.
        if (transATI == null) {
            if (other.transATI != null) return false;
        } else {
            if (other.transATI == null || !transATI.getAttributeName().equals(other.transATI.getAttributeName())) return false;
        }
        if (sourcATI == null) {
            if (other.sourcATI != null) return false;
        } else {
            if (other.sourcATI == null || !sourcATI.getAttributeName().equals(other.sourcATI.getAttributeName())) return false;
        }

        return true;
    }

    public TranslatableAttributeInfo(AttributeTypeIdentifier transATI, AttributeTypeIdentifier sourcATI, QueryBasedAssociationTypeIdentifier transQba, AttributeTypeIdentifier targetLang,
            AttributeTypeIdentifier translatedText) {
        this.transATI = transATI;
        this.sourcATI = sourcATI;
        this.transQba = transQba;
        this.targetLang = targetLang;
        this.translatedText = translatedText;
    }

    public AttributeTypeIdentifier getTransATI() {
        return transATI;
    }

    /**
     * Changing transATI, like changing sourcATI, changes equals and hashCode. Avoid it while the
     * instance sits in a hash-based set or map.
     */
    public void setTransATI(AttributeTypeIdentifier transATI) {
        this.transATI = transATI;
    }

    public AttributeTypeIdentifier getSourcATI() {
        return sourcATI;
    }

    public void setSourcATI(AttributeTypeIdentifier sourcATI) {
        this.sourcATI = sourcATI;
    }

    public QueryBasedAssociationTypeIdentifier getTransQba() {
        return transQba;
    }

    public void setTransQba(QueryBasedAssociationTypeIdentifier transQba) {
        this.transQba = transQba;
    }

    public AttributeTypeIdentifier getTargetLang() {
        return targetLang;
    }

    public void setTargetLang(AttributeTypeIdentifier targetLang) {
        this.targetLang = targetLang;
    }

    public AttributeTypeIdentifier getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(AttributeTypeIdentifier translatedText) {
        this.translatedText = translatedText;
    }

}
