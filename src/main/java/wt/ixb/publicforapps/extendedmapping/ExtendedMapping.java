package wt.ixb.publicforapps.extendedmapping;

import wt.facade.ixb.IxbElement;
import wt.util.WTException;

/**
 * Implementations look tags up by their adjusted form: the parent tag and the tag name joined with
 * TAG_SEPARATOR, for example "installedsoftware/vendor".
 */
public interface ExtendedMapping {
    public static final String TAG_SEPARATOR = "/";

    /**
     * String getMappedValue(String tagName, String tagValue, String parentTag, IxbElement element);
     *
     * Given the tagName, this method returns the target value for the given
     * source value. Here the source value is looked up with the extended
     * mapping information configured in the Extended Mapping.
     *
     * If no extended mapping information available for the given tagName
     * then the source value is returned.
     *
     **/
    public String getMappedValue(String tagName, String tagValue, String parentTag, IxbElement element) throws WTException;

    /**
     * boolean hasExtendedMapping(String tagName, String parentTag)
     *
     * This method returns true if the tag(eg: installedsoftware/vendor) has
     * any extendedmapping configured
     *
     **/
    public boolean hasExtendedMapping(String tagName, String parentTag);
}
