/*
 * Abstract base that adds no members to the profile export/import handler it extends.
 */
package wt.ixb.handlers.netmarkets;

public abstract class _LicenseProfileExportImportHandler extends AbstractProfileExportImportHandler {

}
