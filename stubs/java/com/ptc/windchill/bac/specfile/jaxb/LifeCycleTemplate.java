// Stand-in for the business administrative change framework's spec file section for lifecycle templates (JAXB bound): template
// names, whether the exchange container's templates are wanted, organization and application container names.
package com.ptc.windchill.bac.specfile.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LifeCycleTemplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class LifeCycleTemplate {
	@XmlElement(name = "Name")
	protected List<String> name;
	@XmlElement(name = "ExchangeContainer")
	protected Object exchangeContainer;
	@XmlElement(name = "Organization")
	protected List<String> organization;
	@XmlElement(name = "AppContainer")
	protected List<String> appContainer;

	public List<String> getName() {
		if (name == null) {
			name = new ArrayList<>();
		}
		return name;
	}

	public Object getExchangeContainer() {
		return exchangeContainer;
	}

	public void setExchangeContainer(Object value) {
		this.exchangeContainer = value;
	}

	public List<String> getOrganization() {
		if (organization == null) {
			organization = new ArrayList<>();
		}
		return organization;
	}

	public List<String> getAppContainer() {
		if (appContainer == null) {
			appContainer = new ArrayList<>();
		}
		return appContainer;
	}
}
