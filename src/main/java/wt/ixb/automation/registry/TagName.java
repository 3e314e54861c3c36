package wt.ixb.automation.registry;

/**
 * One XML element an attribute handler writes and reads: the element's tag, its parent path
 * (empty for a child of the object's element), the object attribute behind it and that
 * attribute's Java type.
 */
public class TagName
{
	private final String tag;
	private final String path;
	private final String attribute;
	private final String type;

	public TagName(String tag, String path, String attribute, String type)
	{
		this.tag = tag;
		this.path = path;
		this.attribute = attribute;
		this.type = type;
	}

	public String getTag()
	{
		return tag;
	}

	public String getPath()
	{
		return path;
	}

	public String getAttribute()
	{
		return attribute;
	}

	public String getType()
	{
		return type;
	}
}
