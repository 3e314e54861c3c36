// Stand-in for the platform's icon delegate: picks the icon of an object, given as the object itself
// or as a type instance of its attributes (the object is fetched when the instance lacks attributes).
package wt.fc;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.type.common.TypeInstance;

import wt.util.IconSelector;
import wt.util.WTException;

public class IconDelegate {
	/** The icon of objects whose class names none. */
	public static final String DEFAULT_ICON = "wt/clients/images/generic.gif";

	private WTObject object;
	private TypeInstance typeInstance;
	private ObjectReference reference;

	private Class targetClass;

	/** The class the icon is for when no object is held. */
	public Class getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(Class targetClass) {
		this.targetClass = targetClass;
	}

	public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
		out.writeObject(object);
		out.writeObject(targetClass);
	}

	public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
		object = (WTObject) in.readObject();
		targetClass = (Class) in.readObject();
	}

	/** Reads this class's state written with the version; false when the version is not known. */
	protected boolean readVersion(IconDelegate customThis, java.io.ObjectInput input, long version, boolean mkey, boolean localonly)
			throws java.io.IOException, ClassNotFoundException {
		customThis.readExternal(input);
		return true;
	}

	public void setObject(WTObject object) {
		this.object = object;
	}

	/** The object is fetched through this reference when a type instance is not enough. */
	public void setTypeInstance(TypeInstance typeInstance, ObjectReference reference) {
		this.typeInstance = typeInstance;
		this.reference = reference;
	}

	/** The object; when inflate is set and only a type instance is held, the object it stands for. */
	protected WTObject getObject(boolean inflate) {
		if (object == null && inflate && reference != null) {
			object = (WTObject) reference.getObject();
		}
		return object;
	}

	protected TypeInstance getTypeInstanceObject() {
		return typeInstance;
	}

	/** The identifier of an attribute of a class. */
	public static Object getIdentifier(String attributeName, String className) throws WTException {
		return new Attribute(attributeName, className);
	}

	/** The attributes the delegate reads from a type instance. */
	protected void initAttributes(Set<AttributeTypeIdentifier> attrs) {
	}

	/** True when the type instance lacks one of the attributes the delegate reads. */
	protected boolean inflateRequired() {
		if (typeInstance == null) {
			return false;
		}
		Set<AttributeTypeIdentifier> attrs = new HashSet<>();
		initAttributes(attrs);
		for (AttributeTypeIdentifier a : attrs) {
			if (typeInstance.get(a) == null) {
				return true;
			}
		}
		return false;
	}

	public IconSelector getStandardIconSelector() throws WTException, IllegalAccessException, InvocationTargetException {
		return new IconSelector(DEFAULT_ICON);
	}

	public IconSelector getOpenIconSelector() throws WTException, IllegalAccessException, InvocationTargetException {
		return getStandardIconSelector();
	}

	public String getToolTip(Locale locale) throws WTException {
		WTObject o = getObject(false);
		return o == null ? null : o.getDisplayType();
	}

	private static final class Attribute implements AttributeTypeIdentifier, java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final String name;
		private final String className;

		Attribute(String name, String className) {
			this.name = name;
			this.className = className;
		}

		@Override
		public String getAttributeName() {
			return name;
		}

		@Override
		public com.ptc.core.meta.common.TypeIdentifier getContext() {
			return com.ptc.core.meta.common.TypeIdentifierHelper.getTypeIdentifier(className);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Attribute && ((Attribute) o).name.equals(name) && ((Attribute) o).className.equals(className);
		}

		@Override
		public int hashCode() {
			return name.hashCode() * 31 + className.hashCode();
		}

		@Override
		public String toString() {
			return className + "." + name;
		}
	}
}
