package wt.fv.contentmover;

/**
 * Retained without any functionality.
 *
 * @deprecated
 */
@Deprecated
public class FvFileStreamWriter {

}
