// Stand-in for the federation action schema's package of locatable objects (JAXB bound).
package wt.fedInfra.schema.federationAction.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LocatableFedActionPackage")
@XmlAccessorType(XmlAccessType.FIELD)
public class LocatableFedActionPackage implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Object")
	protected List<LocatableFedActionObject> object;

	public List<LocatableFedActionObject> getObject() {
		if (object == null) {
			object = new ArrayList<>();
		}
		return object;
	}
}
