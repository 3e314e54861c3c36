package wt.ixb.automation.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A handler registration: the import tag (empty when the handler does not import), the class it
 * handles, the handler class, its kind ("Class" or "Attribute"), the export target tag, the
 * direction ("import", "export" or "both"), the listed superclasses and the tags it writes.
 */
public class Entry
{
	public static final String KIND_CLASS = "Class";
	public static final String KIND_ATTRIBUTE = "Attribute";
	public static final String MODE_IMPORT = "import";
	public static final String MODE_EXPORT = "export";
	public static final String MODE_BOTH = "both";

	private final String tagName;
	private final String className;
	private final String handlerName;
	private final String kind;
	private final String targetTag;
	private final String mode;
	private final Superclasses superclasses;
	private final List<TagName> tagNames;

	public Entry(String tagName, String className, String handlerName, String kind, String targetTag, String mode,
			Superclasses superclasses, List tagNames)
	{
		this.tagName = tagName;
		this.className = className;
		this.handlerName = handlerName;
		this.kind = kind;
		this.targetTag = targetTag;
		this.mode = mode;
		this.superclasses = superclasses;
		this.tagNames = tagNames == null ? Collections.<TagName> emptyList() : new ArrayList<TagName>(tagNames);
	}

	public String getTagName()
	{
		return tagName;
	}

	public String getClassName()
	{
		return className;
	}

	public String getHandlerName()
	{
		return handlerName;
	}

	public String getKind()
	{
		return kind;
	}

	public String getTargetTag()
	{
		return targetTag;
	}

	public String getMode()
	{
		return mode;
	}

	public Superclasses getSuperclasses()
	{
		return superclasses;
	}

	public List<TagName> getTagNames()
	{
		return Collections.unmodifiableList(tagNames);
	}

	public boolean isAttribute()
	{
		return KIND_ATTRIBUTE.equals(kind);
	}

	public boolean isForImport()
	{
		return MODE_IMPORT.equals(mode) || MODE_BOTH.equals(mode);
	}

	public boolean isForExport()
	{
		return MODE_EXPORT.equals(mode) || MODE_BOTH.equals(mode);
	}
}
