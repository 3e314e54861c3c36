/*
 * Declares an empty, deprecated class with no fields or methods.
 */
package wt.fv.uploadtocache;

@Deprecated
public class BackupedFileInputStream
{
}
