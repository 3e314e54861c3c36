// Stand-in for the federation action schema's locatable object (JAXB bound): its local id at the source and the
// parameters that identify it (name, container path, ...).
package wt.fedInfra.schema.federationAction.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LocatableFedActionObject")
@XmlAccessorType(XmlAccessType.FIELD)
public class LocatableFedActionObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "localId")
	protected String localId;
	@XmlElement(name = "Parameter")
	protected List<FedParameter> parameters;

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String value) {
		this.localId = value;
	}

	public List<FedParameter> getParameters() {
		if (parameters == null) {
			parameters = new ArrayList<>();
		}
		return parameters;
	}
}
