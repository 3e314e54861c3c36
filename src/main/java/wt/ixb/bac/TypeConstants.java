/*
 * Holds string constants used as keys and tag names for type data, such as attribute template
 * names, namespace, flavor, display name and parent type information. The class is final and
 * declares only these constants.
 */
package wt.ixb.bac;

public final class TypeConstants {

    public static final String TYPE_IDENTITY = "TYPE_IDENTITY";


    public static final String TYPE_NAMESPACE = "attTemplateNameSpace";

    public static final String ATTRIBUTE_TEMPLATE = "AttributeTemplate";

    public static final String ATT_TEMPLATE_ROOT_TAG = "AttributeTemplates";

    public static final String EXPORT_FOLDER_NAME = "exportFolderName";

    public static final String PARENT_TYPE_BAC_INFO = "ancestorInfo";

    public static final String PARENT_TYPE_NAME = "parentName";

    public static final String TYPE_FLAVOR = "flavor";

    public static final String PARENT_TYPE = "ancestor";

    public static final String TYPE_HIERARCHY_LEVEL = "TYPE_HIERARCHY_LEVEL";

    public static final String TYPE_DISPLAY_NAME = "displayName";
}
