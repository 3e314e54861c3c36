/*
 * Supplies English descriptions for a method server data MBean, its operations and their
 * parameters, as a list resource bundle keyed by strings. Each key names the MBean as a whole, one
 * operation together with its parameter types, or one parameter of such an operation. The value is
 * either a description text or a short parameter name. The standard ResourceBundle lookup obtains
 * all entries through getContents, which hands back the single static table declared here, so
 * adding or renaming an operation means adding or editing rows in that table only.
 */
package wt.manager.jmx;

import java.util.ListResourceBundle;

/**
 * Extends ListResourceBundle, so ResourceBundle.getBundle can find it by this class name and
 * answer getString and getObject from the table; a subclass whose name carries a locale suffix
 * would be picked first for a matching locale, with this class then acting as its fallback parent.
 */
public class MethodServerDataMBeanResource extends ListResourceBundle {

    /**
     * Each row is a key and value pair. A key is the operation name, then each parameter type with
     * dots turned into underscores (arrays keep the JVM form, so String[] appears as
     * [Ljava_lang_String;), joined by double underscores, then __descr for the operation text or
     * __param_N__descr and __param_N__name for zero-based parameter N. For example,
     * setLevel(String, String) has its text under
     * setLevel__java_lang_String__java_lang_String__descr, and its second parameter is named level
     * under the same prefix plus __param_1__name. Methods without parameters, such as getJvmId,
     * carry only the __descr suffix.
     */
    static final Object[][] contents = {
            {"MethodServerDataMBean__descr", "Provide basic top-level data on a single method server and proxying thereof"},
            {"disconnectProxy__descr", "Stop proxying method server's MBeans into server manager MBeanServer"},
            {"emailActiveMethodContexts__java_lang_String__java_lang_String__boolean__descr", "E-mail styled data for all method contexts currently being processed"},
            {"emailActiveMethodContexts__java_lang_String__java_lang_String__boolean__param_0__descr", "Comma-delimited list of e-mail addresses or name of e-mail list to send e-mail to"},
            {"emailActiveMethodContexts__java_lang_String__java_lang_String__boolean__param_0__name", "addressesOrEmailList"},
            {"emailActiveMethodContexts__java_lang_String__java_lang_String__boolean__param_1__descr", "Subject to give e-mail"},
            {"emailActiveMethodContexts__java_lang_String__java_lang_String__boolean__param_1__name", "subject"},
            {"emailActiveMethodContexts__java_lang_String__java_lang_String__boolean__param_2__descr", "Whether e-mail contents should be compressed"},
            {"emailActiveMethodContexts__java_lang_String__java_lang_String__boolean__param_2__name", "compress"},
            {"emailMethodServerMBeans__java_lang_String__java_lang_String__boolean__descr", "E-mail styled data for all method server MBeans."},
            {"emailMethodServerMBeans__java_lang_String__java_lang_String__boolean__param_0__descr", "Comma-delimited list of e-mail addresses or name of e-mail list to send e-mail to"},
            {"emailMethodServerMBeans__java_lang_String__java_lang_String__boolean__param_0__name", "addressesOrEmailList"},
            {"emailMethodServerMBeans__java_lang_String__java_lang_String__boolean__param_1__descr", "Subject to give e-mail"},
            {"emailMethodServerMBeans__java_lang_String__java_lang_String__boolean__param_1__name", "subject"},
            {"emailMethodServerMBeans__java_lang_String__java_lang_String__boolean__param_2__descr", "Whether e-mail contents should be compressed"},
            {"emailMethodServerMBeans__java_lang_String__java_lang_String__boolean__param_2__name", "compress"},
            {"getAttributesFromMethodServer__javax_management_ObjectName__[Ljava_lang_String;__descr", "Get attribute values from an MBean in the method server."},
            {"getAttributesFromMethodServer__javax_management_ObjectName__[Ljava_lang_String;__param_0__descr", "ObjectName of target MBean"},
            {"getAttributesFromMethodServer__javax_management_ObjectName__[Ljava_lang_String;__param_0__name", "mbean"},
            {"getAttributesFromMethodServer__javax_management_ObjectName__[Ljava_lang_String;__param_1__descr", "Names of attributes to fetch values for"},
            {"getAttributesFromMethodServer__javax_management_ObjectName__[Ljava_lang_String;__param_1__name", "attributeNames"},
            {"getDisplayName__descr", "Display name of method server"},
            {"getJvmId__descr", "JVM id of method server"},
            {"getName__descr", "Name of method server service"},
            {"getRemoteJmxUrl__descr", "URL of method server's JMX server"},
            {"getStartDate__descr", "Time method server started"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__descr", "Invoke an operation with an INFO (read-only) impact on an MBean in the method server. This operation will raise an exception if the target operation has a non-INFO impact."},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_0__descr", "ObjectName of target MBean"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_0__name", "mbean"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_1__descr", "Name of target operation"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_1__name", "operation"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_2__descr", "Arguments of target operation"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_2__name", "params"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_3__descr", "Signature of target operation"},
            {"invokeInfoOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_3__name", "signature"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__descr", "Invoke an operation on an MBean in the method server."},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_0__descr", "ObjectName of target MBean"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_0__name", "mbean"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_1__descr", "Name of target operation"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_1__name", "operation"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_2__descr", "Arguments of target operation"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_2__name", "params"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_3__descr", "Signature of target operation"},
            {"invokeOperationInMethodServer__javax_management_ObjectName__java_lang_String__[Ljava_lang_Object;__[Ljava_lang_String;__param_3__name", "signature"},
            {"isJmxConnectionFailed__descr", "Whether a JMX connection was established from the server manager to method server and this connection subsequently failed"},
            {"isMBeansProxied__descr", "Whether method server's MBeans are proxied into server manager MBeanServer"},
            {"proxyMBeans__descr", "Proxy method server's MBeans into server manager MBeanServer"},
            {"restartMethodServer__descr", "Stop the method server and immediately start a new one"},
            {"setAttributesInMethodServer__javax_management_ObjectName__javax_management_AttributeList__descr", "Set attributes on an MBean in the method server."},
            {"setAttributesInMethodServer__javax_management_ObjectName__javax_management_AttributeList__param_0__descr", "ObjectName of target MBean"},
            {"setAttributesInMethodServer__javax_management_ObjectName__javax_management_AttributeList__param_0__name", "mbean"},
            {"setAttributesInMethodServer__javax_management_ObjectName__javax_management_AttributeList__param_1__descr", "Attribute settings to apply"},
            {"setAttributesInMethodServer__javax_management_ObjectName__javax_management_AttributeList__param_1__name", "attributes"},
            {"setLevel__java_lang_String__java_lang_String__descr", "Set log level for a given logger."},
            {"setLevel__java_lang_String__java_lang_String__param_0__descr", "Name of logger"},
            {"setLevel__java_lang_String__java_lang_String__param_0__name", "loggerName"},
            {"setLevel__java_lang_String__java_lang_String__param_1__descr", "Level to assign logger; valid values are ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF (or blank/unspecified)"},
            {"setLevel__java_lang_String__java_lang_String__param_1__name", "level"},
            {"setProperty__java_lang_String__java_lang_String__descr", "Sets the value of a specified property."},
            {"setProperty__java_lang_String__java_lang_String__param_0__descr", "name of property to retrieve"},
            {"setProperty__java_lang_String__java_lang_String__param_0__name", "propertyName"},
            {"setProperty__java_lang_String__java_lang_String__param_1__descr", "new value to assign to property"},
            {"setProperty__java_lang_String__java_lang_String__param_1__name", "newValue"},
            {"stopMethodServer__descr", "Stop the method server"}
    };

    /**
     * ListResourceBundle calls this when it first builds its lookup table and copies every row
     * into a map; a row with a null key or value raises NullPointerException at that moment, and a
     * key repeated in the table keeps only its later value. Since the table is read once per
     * loaded bundle, changing the array afterwards does not alter strings already served by that
     * bundle instance.
     */
    @Override
    public Object[][] getContents() {
        // Hands back the static array itself rather than a copy, so every bundle instance created
        // from this class reads the same rows.
        return contents;
    }
}
