package wt.introspection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.LocalizableMessage;
import wt.util.WTContext;
import wt.util.WTStringUtilities;

/**
 * This class encapsulates information about an end point or role of an <CODE>
 * LinkInfo</CODE> relationship. It provides information about a role.
 * 
 * 
 * @see LinkInfo
 * @see ClassInfo
 * @see PropertyDescriptor
 */
public class RoleDescriptor implements LocalizableMessage,
		Externalizable {
	public static final long externalizationVersionUID = 2004020200L;
	static final long serialVersionUID = 1L;
	private int hashCode = 0;

	private String absoluteDir = null;

	private static final Logger logger = LogR
			.getLogger(AliasDescriptor.class.getName());

	/**
	 * Association role type.
	 */
	public static final byte ASSOCIATION = 0;

	/**
	 * Aggregate role type.
	 */
	public static final byte AGGREGATE = 1;

	/**
	 * Composite role type.
	 */
	public static final byte COMPOSITE = 2;

	private String name;

	private byte roleType = RoleDescriptor.ASSOCIATION;

	private byte minCardinality;

	private byte maxCardinality;

	private String associationName;

	private boolean autoNavigate;

	private boolean dependency;

	private boolean localizable;

	private boolean owner = true;

	private boolean cascade = false;

	private String classname;

	/**
	 * @supplierCardinality 0..1
	 * @link aggregation
	 * @label valid class
	 */
	private transient Class validClass;

	/**
	 * @supplierCardinality 0..1
	 * @link aggregation
	 * @label valid classinfo
	 */
	private transient ClassInfo validClassInfo;

	/**
	 * @supplierCardinality 0..1
	 * @link aggregation
	 * @label linkinfo
	 */
	private transient LinkInfo linkInfo;

	/**
	 * @supplierCardinality 0..1
	 * @link aggregation
	 */
	private transient Object[] params;

	/**
	 * Externalizable builds the instance with this constructor before readExternal runs, so field
	 * initializers supply the defaults for anything the stream does not hold.
	 */
	public RoleDescriptor() {
	}

	/**
	 * Constructor with information
	 */
	public RoleDescriptor(java.lang.String association, java.lang.String name,
			java.lang.String classname, byte type, byte min, byte max,
			boolean auto, boolean dependency, boolean localizable,
			boolean owner, boolean cascade) {

		if (RoleDescriptor.logger.isTraceEnabled())
			RoleDescriptor.logger.trace(" Enter RoleDescriptor constructor: "
					+ name);

		this.associationName = association;
		this.name = name;
		this.classname = classname;
		this.roleType = type;
		this.minCardinality = min;
		this.maxCardinality = max;
		this.autoNavigate = auto;
		this.dependency = dependency;
		this.localizable = localizable;
		this.owner = owner;
		this.cascade = cascade;

		if (RoleDescriptor.logger.isTraceEnabled())
			RoleDescriptor.logger.trace(" Exit RoleDescriptor constructor");
	}

	/**
	 * Indicates whether some other object is "equal to" this
	 * <TT>RoleDescriptor</TT>, using the role name, the other role's name and
	 * the related link and class infos as the criteria for equality.
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof RoleDescriptor)
				|| !((RoleDescriptor) obj).name.equals(name))
			return false;

		RoleDescriptor rd = (RoleDescriptor) obj;

		// Any failure to resolve a link or class info makes the roles unequal.
		try {
			if (!getOtherRole().getName()
					.equals(rd.getOtherRole().getName())) {
				// The other roles' names differ, so the link infos aren't
				// compared.
				return false;
			}

			if (rd.getLinkInfo().isAttributed() && getLinkInfo().isAttributed()) {
				// Equal if the link infos are equal or one is the superclass
				// of the other.
				return getLinkInfo().equals(rd.getLinkInfo())
						|| rd.getLinkInfo().isSuperclassOf(getLinkInfo())
						|| getLinkInfo().isSuperclassOf(rd.getLinkInfo());
			} else {
				// LinkInfos aren't both attributed, so try comparing the role types.

				if (getOtherRole().getValidClassInfo().equals(
						rd.getOtherRole().getValidClassInfo())) {
					// The other roles have the same valid class, so they're
					// not treated as the same link.
					return false;
				} else if (rd.getLinkInfo().isAttributed()
						|| getLinkInfo().isAttributed()) {
					// Only one of the link infos is attributed, so the
					// inheritance relationships can't be compared.
					return false;
				} else {
					// Equal when rd's class equals or isSuperclassOf this role's class and rd's
					// other end isSuperclassOf this other end. The next branch swaps the two
					// sides, so the result does not depend on which role equals is called on.
					if ((rd.getValidClassInfo().equals(getValidClassInfo()) || rd
							.getValidClassInfo().isSuperclassOf(
									getValidClassInfo()))
							&& rd.getOtherRole().getValidClassInfo()
									.isSuperclassOf(
											getOtherRole().getValidClassInfo())) {
						// The role types are the same or inherited from the
						// other's, so they're treated as equal.
						return true;
					} else if ((getValidClassInfo().equals(
							rd.getValidClassInfo()) || getValidClassInfo()
							.isSuperclassOf(rd.getValidClassInfo()))
							&& getOtherRole().getValidClassInfo()
									.isSuperclassOf(
											rd.getOtherRole()
													.getValidClassInfo())) {
						// The same check the other way round
						return true;
					} else
						return false;
				}
			}
		} catch (WTIntrospectionException wie) {
			return false;
		}
	}

	public int hashCode() {
		// Zero means not yet computed, so a hash that works out to 0 is rebuilt on every call. If
		// the other role can't be resolved, the value is built from the name alone and cached that
		// way.
		if (hashCode == 0) { // computed once and cached
			hashCode = 17;
			if (name != null)
				hashCode = (hashCode * 37) + name.hashCode();
			try {
				hashCode = (hashCode * 37)
						+ getOtherRole().getName().hashCode();
			} catch (WTIntrospectionException wie) {
			}
		}
		return hashCode;
	}

	/**
	 * Gets the maximum cardinality of the role
	 */
	public final int getCardinality() {
		// The byte is widened to int, so an unbounded role returns -1.
		return maxCardinality;
	}

	public java.lang.String getDisplayName() {
		return getDisplayName(WTContext.getContext().getLocale());
	}

	public java.lang.String getDisplayName(java.util.Locale l) {
		String name = null;
		try {
			// The key is the link class name, a dot, then the role name. For example, link class
			// "a.b.L" and role "x" give "a.b.L.x".
			String resourceKey = getLinkInfo().getClassname() + '.'
					+ getName();
			name = ClassInfo.resourceLookup(ClassInfo.DISPLAY_NAME,
					resourceKey, l);
		} catch (WTIntrospectionException wie) {
		}

		// If the lookup fails or finds nothing, a label is derived from the tail of the role name
		// split at '.'.
		if (name == null) {
			name = WTStringUtilities.toDisplayName(WTStringUtilities.tail(
					this.getName(), '.'));
		}

		return name;
	}

	/**
	 * Gets the LinkInfo containing this <TT>RoleDescriptor</TT>
	 * 
	 * @see LinkInfo
	 */
	public LinkInfo getLinkInfo() throws WTIntrospectionException {
		// Resolved on first use and cached. The field is transient, so it is looked up again after
		// deserialization.
		if (linkInfo == null)
			linkInfo = WTIntrospector.getLinkInfo(associationName, absoluteDir);
		return linkInfo;
	}

	/**
	 * It returns the localized display name of this <TT>RoleDescriptor.</TT> If
	 * display name isn't provided from properties file then a display name
	 * derived from the role name will be returned.
	 */
	public java.lang.String getLocalizedMessage(java.util.Locale l) {
		return getDisplayName(l);
	}

	/**
	 * Gets the name of the role
	 */
	public final java.lang.String getName() {
		return this.name;
	}

	/**
	 * Gets the other end of a <TT>LinkInfo</TT>
	 */
	public RoleDescriptor getOtherRole() throws WTIntrospectionException {
		return getLinkInfo().getOtherRole(this);
	}

	/**
	 * Returns the class for the object that may participate in the role
	 * 
	 * @exception WTIntrospectionException
	 *                is thrown when there is problems finding information for
	 *                this class.
	 */

	public Class getValidClass() throws WTIntrospectionException {
		if (validClass == null)
			validClass = ClassInfo.loadClass(classname);
		return validClass;
	}

	/**
	 * Gets <TT>ClassInfo</TT> for the objects that may participate in the role
	 * 
	 * @see ClassInfo
	 */
	public ClassInfo getValidClassInfo() throws WTIntrospectionException {
		// Uses absoluteDir, like getLinkInfo. Once cached, a later setAbsoluteDir call does not
		// change the result.
		if (validClassInfo == null)
			validClassInfo = WTIntrospector.getClassInfo(classname,
					absoluteDir);
		return validClassInfo;
	}

	/**
	 * Uses the same key as getDisplayName, in the context locale. Only a found resource entry
	 * counts, not the derived fallback label.
	 */
	public boolean hasDisplayName() {
		String name = null;
		try {
			String resourceKey = getLinkInfo().getClassname() + '.'
					+ getName();
			Locale l = WTContext.getContext().getLocale();
			name = ClassInfo.resourceLookup(ClassInfo.DISPLAY_NAME,
					resourceKey, l);
		} catch (WTIntrospectionException wie) {
		}
		return name != null;
	}

	/**
	 * <CODE>true</CODE> if the role is an aggregate or composite role. This
	 * method does not mean that the role is necessarily implemented as a
	 * Collection or array. That is only the case if the entity is also
	 * multi-valued.
	 */
	public final boolean isAggregated() {
		// This relies on the constant order ASSOCIATION 0, AGGREGATE 1, COMPOSITE 2, so any type
		// value of 1 or more counts as aggregated.
		return this.roleType >= AGGREGATE;
	}

	/**
	 * <CODE>true</CODE> if this role is automatically navigated
	 */
	public final boolean isAutoNavigate() {
		return this.autoNavigate;
	}

	/**
	 * <CODE>true</CODE> if the relationship is a composite relationship
	 */
	public final boolean isComposed() {
		return this.roleType == COMPOSITE;
	}

	public final boolean isDependency() {
		return this.dependency;
	}

	/**
	 * <CODE>true</CODE> if this role is a localized role
	 */
	public boolean isLocalizable() {
		return this.localizable;
	}

	/**
	 * <CODE>true</CODE> if the role allows multiple objects to participate in
	 * the relationship
	 */
	public final boolean isMultiple() {
		// Unbounded (-1) counts as multiple. A maximum of 0 or 1 does not.
		return isUnbounded() || maxCardinality > 1;
	}

	/**
	 * Always <CODE>true</CODE>.
	 * 
	 * @see LinkInfo
	 */
	public final boolean isNavigable() {
		return true;
	}

	/**
	 * <CODE>true</CODE> if this role may or may not have an object participate
	 * in the relationship defined by a <TT>LinkInfo</TT>
	 * 
	 * @see LinkInfo
	 */
	public final boolean isOptional() {
		return minCardinality == 0;
	}

	/**
	 * <CODE>true</CODE> if there is no defined upper limit cardinality for the
	 * role. i.e. the role can be related to an unlimited number of objects.
	 */
	public final boolean isUnbounded() {
		// A maxCardinality of -1 marks no upper limit. Because the field is a byte, a finite limit
		// can't go above 127.
		return maxCardinality == -1;
	}

	public boolean isOwner() {
		return owner;
	}

	public boolean isCascade() {
		return cascade;
	}

	/**
	 * Read persistent form of this object.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		long inVersionUID = in.readLong();
		this.name = (String) in.readObject();
		this.roleType = in.readByte();
		this.minCardinality = in.readByte();
		this.maxCardinality = in.readByte();
		this.associationName = (String) in.readObject();
		this.autoNavigate = in.readBoolean();
		this.dependency = in.readBoolean();
		this.localizable = in.readBoolean();
		// Only streams that start with the current externalizationVersionUID carry owner and
		// cascade. For any other version both are skipped, so they keep their initializer values,
		// owner true and cascade false.
		if (inVersionUID == externalizationVersionUID) {
			this.owner = in.readBoolean();
			this.cascade = in.readBoolean();
		}
		// The interned name is shared by every descriptor that reads the same class name.
		this.classname = ((String) in.readObject()).intern();
	}

	/**
	 * Write persistent form of this <TT>RoleDescriptor</TT>.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match readExternal field for field. Owner and cascade sit between
		// localizable and classname, so any change to this layout also needs a new
		// externalizationVersionUID.
		out.writeLong(externalizationVersionUID);
		out.writeObject(this.name);
		out.writeByte(this.roleType);
		out.writeByte(this.minCardinality);
		out.writeByte(this.maxCardinality);
		out.writeObject(this.associationName);
		out.writeBoolean(this.autoNavigate);
		out.writeBoolean(this.dependency);
		out.writeBoolean(this.localizable);
		out.writeBoolean(this.owner);
		out.writeBoolean(this.cascade);
		out.writeObject(this.classname);
	}

	public java.lang.String toString() {
		return WTStringUtilities.tail(this.getClass().getName(), '.') + " "
				+ getName();
	}

	void setAutoNavigate(boolean b) {
		this.autoNavigate = b;
	}

	void setAbsoluteDir(String dir) {
		this.absoluteDir = dir;
	}
}
