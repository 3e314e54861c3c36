// Stand-in for the platform's preference import/export helper: the BAC identity values of an
// exported preference instance, instances found by their business identity (definition, client,
// container or user), and the name of an instance's kind.
package wt.preference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.query.QuerySpec;
import wt.util.WTException;

public class PreferenceIxbHelper {

	/** Writes the instance's id and stamps into the element and answers the element, which takes the BAC values. */
	public static IxbElement setBACInfo(IxbElement element, PreferenceInstance instance, Exporter exporter) throws WTException {
		element.addValue("ObjectID/localId", instance.getPersistInfo().getObjectIdentifier().toString());
		element.addValue("BACInfo/createStamp", instance.getPersistInfo().getCreateStamp().toString());
		element.addValue("BACInfo/modifyStamp", instance.getPersistInfo().getModifyStamp().toString());
		element.addValue("BACInfo/updateCount", String.valueOf(instance.getPersistInfo().getUpdateCount()));
		return element;
	}

	/** Each element with the stored instance of its definition name, client name and container path or user name (or none). */
	public static Collection<IxbHndHelper.ElementObjectPair> findPreferenceInstanceByBusinessIdentity(List<IxbElement> elements)
			throws WTException {
		List<IxbHndHelper.ElementObjectPair> result = new ArrayList<>();
		for (IxbElement element : elements) {
			String path = element.getValue("objectContainerPath");
			WTContainer container = path == null ? null : WTContainerHelper.service.getByPath(path).getReferencedContainer();
			String user = element.getValue("username");
			PreferenceInstance found = null;
			QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(PreferenceInstance.class));
			while (found == null && qr.hasMoreElements()) {
				PreferenceInstance instance = (PreferenceInstance) qr.nextElement();
				if (Objects.equals(element.getValue("name"), instance.getDefinitionName())
						&& Objects.equals(element.getValue("clientName"), instance.getClientName())
						&& Objects.equals(user, instance.getWTUser() == null ? null : instance.getWTUser().getName())
						&& (container == null ? instance.getContainerReference() == null
								: instance.getContainerReference() != null && PersistenceHelper.getObjectIdentifier(container)
										.equals(PersistenceHelper.getObjectIdentifier(instance.getWTContainer())))) {
					found = instance;
				}
			}
			result.add(new IxbHndHelper.ElementObjectPair(element, found));
		}
		return result;
	}

	/** The kind of an instance by its type: user (16), application container (8), organization (4), site (2). */
	public static String getStringValueOfInstanceType(PreferenceInstance instance) {
		switch (instance.getInstanceType().intValue()) {
		case 16:
			return "USER";
		case 8:
			return "CONTAINER";
		case 4:
			return "ORGANIZATION";
		default:
			return "SITE";
		}
	}
}
