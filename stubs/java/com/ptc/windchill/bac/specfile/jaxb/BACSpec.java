// Stand-in for the business administrative change framework's spec file root element (JAXB bound): the sections of a spec file,
// one per category of administrative objects.
package com.ptc.windchill.bac.specfile.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "BACSpec")
@XmlAccessorType(XmlAccessType.FIELD)
public class BACSpec {
	@XmlElement(name = "LifeCycleTemplate")
	protected LifeCycleTemplate lifeCycleTemplate;

	public LifeCycleTemplate getLifeCycleTemplate() {
		return lifeCycleTemplate;
	}

	public void setLifeCycleTemplate(LifeCycleTemplate value) {
		this.lifeCycleTemplate = value;
	}
}
