package wt.facade.ixb.tag;

/**
 * A typed value attached to a taggable import artifact.
 */
public interface IxTag {

	IxTagType getType();

	String getValue();
}
