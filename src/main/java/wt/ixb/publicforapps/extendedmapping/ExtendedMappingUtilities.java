/*
 * Shared helpers that mapping implementations use to build tag paths and to collect key values
 * from an IxbElement. getSourceValueIndexAndTagValues walks the configured tags in order and adds
 * one value per tag to the caller's list. It reads each value relative to the element or to its
 * topmost ancestor, and reports where the mapped tag sits. Values of multi-valued tags are joined
 * with a separator by getValue, and getMultiValues splits them back apart.
 */
package wt.ixb.publicforapps.extendedmapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.extendedmapping.mappingdata.MappingConfiguration;
import wt.util.WTException;

/**
 * This utility class provides methods for the ExtendedMapping implementations
 * to peform certain common operations
 */
public class ExtendedMappingUtilities {
    /**
     * getValue joins values with this separator and getMultiValues splits on it, so a value that
     * already contains it comes back as several parts.
     */
    private static final String STRING_SEPARATOR = "#@#";

    /**
     * This method returns the value of a tag
     * @exception throws WTException
     */
    public static String getSourceValue(String tagName, IxbElement element) throws WTException {
        // A null tag or element gives null without touching the element.
        if (null != tagName && null != element) {
            return element.getValue(tagName);
        }
        return null;
    }

    /**
     * Examples: ("vendor", "installedsoftware") gives "installedsoftware/vendor", ("",
     * "installedsoftware") gives "installedsoftware", and a null parent returns tagName unchanged,
     * even when tagName is null.
     */
    public static String getAdjustedTag(String tagName, String parentTag) {
        String tag = tagName;
        if (null != parentTag) {
            if ("".equals(tagName)) {
                tag = parentTag;
            } else {
                tag = parentTag + ExtendedMapping.TAG_SEPARATOR + tagName;
            }
        }
        return tag;
    }

    /**
     * For a non-null element, this adds exactly one entry to values per mappable tag, so the list
     * positions line up with mappable. It returns the index of the last tag equal to the adjusted
     * tag, or -1. Example: with tags [a/x, a/y], tagName "x", parent "a" and source "V", values
     * becomes ["V", value of y], and the result is 0.
     */
    public static int getSourceValueIndexAndTagValues(String tagName, String sourceValue, String parentTag, IxbElement element, List<MappingConfiguration.Tag> mappable, List<String> values) throws WTException {
        int targetIndex = -1;
        int index = -1;
        String adjustedTag = getAdjustedTag(tagName, parentTag);
        for (MappingConfiguration.Tag mtag : mappable) {
            index++;
            String tag = mtag.getValue();
            if (tag.equals(adjustedTag)) {
                if (null == sourceValue) {
                    // A null source value is stored as the default placeholder, so it can still be
                    // looked up as a key.
                    values.add(ExtendedMappingImpl.DEFAULT_VALUE_MAPPING);
                } else {
                    values.add(sourceValue);
                }
                targetIndex = index;
            } else {
                if (null != parentTag) {
                    String value = null;
                    if (tag.startsWith(parentTag + ExtendedMapping.TAG_SEPARATOR)) {
                        // The "parent/" prefix is stripped, so "a/y" is read as child "y" of
                        // element.
                        value = tag.substring((parentTag + ExtendedMapping.TAG_SEPARATOR).length(), tag.length());
                        value = getValue(value, mtag.isMultiValue(), element);
                        // Only mappable tags get the placeholder; other tags may add null.
                        if (null == value && mtag.isMappable()) {
                            value = ExtendedMappingImpl.DEFAULT_VALUE_MAPPING;
                        }
                        values.add(value);
                        // Skips the lookup from the root, which is meant for tags outside the
                        // parent.
                        continue;
                    }
                    IxbElement rootElement = null;

                    rootElement = element;
                    // Climbs getParent until it returns null, which leaves rootElement at the
                    // topmost ancestor.
                    while (true) {
                        IxbElement parent = rootElement.getParent();
                        if (null == parent) {
                            break;
                        }
                        rootElement = parent;
                    }
                    if (null != rootElement) {
                        // Tags without the parent prefix are read by their full configured path
                        // from the root.
                        value = getValue(mtag.getValue(), mtag.isMultiValue(), rootElement);
                        if (null == value && mtag.isMappable()) {
                            value = ExtendedMappingImpl.DEFAULT_VALUE_MAPPING;
                        }
                        values.add(value);
                    }
                } else {
                    // With no parent tag, every non-matching tag is read directly from element.
                    String value = getValue(mtag.getValue(), mtag.isMultiValue(), element);
                    if (null == value && mtag.isMappable()) {
                        value = ExtendedMappingImpl.DEFAULT_VALUE_MAPPING;
                    }
                    values.add(value);
                }
            }
        }
        return targetIndex;
    }

    private static String getValue(String tagName, boolean isMultiValue, IxbElement element) throws WTException {
        // Example: getValues returns "A" and "B", giving "A#@#B"; if the enumeration is null or
        // empty, the single getValue result is returned instead.
        if (isMultiValue) {
            StringBuffer buffer  = null;
            Enumeration<String> values = element.getValues(tagName);
            if (null != values && values.hasMoreElements()) {
                buffer = new StringBuffer(values.nextElement());
                while (values.hasMoreElements()) {
                    buffer.append(STRING_SEPARATOR + values.nextElement());
                }
            }
            if (null == buffer) {
                return element.getValue(tagName);
            }
            return buffer.toString();
        } else {
            return element.getValue(tagName);
        }
    }

    /**
     * value must be non-null. The separator has no regex metacharacters, so split matches it
     * literally. Trailing empty parts are dropped ("A#@#" gives [A]). The split branch returns a
     * fixed-size list, while the other branch returns a growable one.
     */
    public static List<String> getMultiValues(String value) {
        if (value.indexOf(STRING_SEPARATOR) > -1) {
            return Arrays.asList(value.split(STRING_SEPARATOR));
        } else {
            ArrayList<String> multiValues = new ArrayList<String>();
            multiValues.add(value);
            return multiValues;
        }
    }
}
