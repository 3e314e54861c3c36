/*
 * Persistable record tying a required local object to its counterpart in a remote repository. It
 * holds the remote ID, repository ID and type, location, iteration and revision labels and
 * positions, lifecycle name and state, export time and an update count. Instances come from the
 * static factory, which runs the initialize hook after construction. Identity is the persisted
 * object identifier once saved, and the typing and value accessors here return null or do nothing.
 */
package wt.fedInfra.collaboration;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.sql.Timestamp;

import wt.fc.InvalidAttributeException;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.archive.Archiveable;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;

/**
 * The unique indexes allow one record per repository ID, type and remote ID, and one record per
 * local object per repository type. Repository type values are capped at 50 characters.
 */
@GenAsPersistable(interfaces = { Typed.class, Archiveable.class }, serializable = Serialization.EXTERNALIZABLE_BASIC, properties = {
		@GeneratedProperty(name = "exportedTime", type = Timestamp.class),
		@GeneratedProperty(name = "repositoryID", type = String.class),
		@GeneratedProperty(name = "repositoryType", type = RepositoryType.class, constraints = @PropertyConstraints(upperLimit = 50)),
		@GeneratedProperty(name = "remoteID", type = String.class),
		@GeneratedProperty(name = "location", type = String.class),
		@GeneratedProperty(name = "iterationLabel", type = String.class),
		@GeneratedProperty(name = "iterationPosition", type = int.class),
		@GeneratedProperty(name = "lcName", type = String.class),
		@GeneratedProperty(name = "lcState", type = String.class),
		@GeneratedProperty(name = "revisionLabel", type = String.class),
		@GeneratedProperty(name = "revisionPosition", type = int.class),
		@GeneratedProperty(name = "updateCount", type = int.class) }, foreignKeys = { @GeneratedForeignKey(name = "CollaborationInfoPersistableLink", foreignKeyRole = @ForeignKeyRole(name = "localObject", type = Persistable.class, constraints = @PropertyConstraints(required = true)), myRole = @MyRole(name = "collaborationInfo", cardinality = Cardinality.ONE, cascade = true)) }, tableProperties = @TableProperties(compositeIndex1 = "+remoteID", compositeIndex2 = "+localObjectReference.key.id", compositeUnique1 = "+repositoryID+repositoryType+remoteID", compositeUnique2 = "+localObjectReference.key.id+repositoryType"), iconProperties = @IconProperties(standardIcon = "netmarkets/images/collaboration_info.gif", openIcon = "netmarkets/images/collaboration_info.gif"))
public class CollaborationInfo extends _CollaborationInfo {

	static final long serialVersionUID = 1L;

	// Use this instead of the constructor so initialize runs; an exception from initialize
	// propagates and no object is returned.
	public static CollaborationInfo newCollaborationInfo() throws WTException {
		CollaborationInfo collaborationinfo = new CollaborationInfo();
		collaborationinfo.initialize();
		return collaborationinfo;
	}

	protected void initialize() throws WTException {
	}

	@Override
	public String getIdentity() {
		// Before the first save there is no object identifier, so the conceptual class name is
		// returned as the identity.
		return (PersistenceHelper.isPersistent(this) ? PersistenceHelper.getObjectIdentifier(this).getStringValue() : this.getConceptualClassname());
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public void checkAttributes() throws InvalidAttributeException {
	}

	public TypeDefinitionInfo getTypeDefinitionInfo() {
		return null;
	}

	public Object getValue() {
		return null;
	}

	public void setValue(String flexTypeIdPath, String value) {
	}

	public String getFlexTypeIdPath() {
		return null;
	}
}
