// Stand-in for the business administrative change framework's spec file application container types (JAXB bound).
package com.ptc.windchill.bac.specfile.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ContainerType")
@XmlEnum
public enum ContainerType {
	@XmlEnumValue("Product")
	PRODUCT("Product"),
	@XmlEnumValue("Project")
	PROJECT("Project"),
	@XmlEnumValue("Program")
	PROGRAM("Program"),
	@XmlEnumValue("Library")
	LIBRARY("Library");

	private final String value;

	ContainerType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
