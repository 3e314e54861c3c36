// Stand-in for the federation action schema's action (JAXB bound): the action's name and the packages of locatable
// objects it acts on.
package wt.fedInfra.schema.federationAction.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FedAction")
@XmlAccessorType(XmlAccessType.FIELD)
public class FedAction implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;
	@XmlElement(name = "LocatablePackage")
	protected List<LocatableFedActionPackage> locatablePackage;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public List<LocatableFedActionPackage> getLocatablePackage() {
		if (locatablePackage == null) {
			locatablePackage = new ArrayList<>();
		}
		return locatablePackage;
	}
}
