/*
 * Builds PLM object trees through ObjectFactory, marshals them to a string and unmarshals them
 * with the same context. The first tree checks ID/IDREF resolution: a self-reference, a
 * relationship to a sibling instance, and an additional-context reference to that sibling. The
 * second tree checks that an exception chain keeps its factory element name and the subtype of its
 * linked exception.
 */
package wt.ixb.schema.plm.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/** An object tree built through the PLM ObjectFactory marshals and unmarshals through the JAXB runtime. */
class PlmJaxbTest {

	@Test
	void roundTripThroughObjectFactory() throws Exception {
		ObjectFactory of = new ObjectFactory();
		JAXBContext ctx = JAXBContext.newInstance(ObjectFactory.class);

		// a definition with two instances, one related to the other by IDREF
		DesignDisciplineItemDefinition def = of.createDesignDisciplineItemDefinition();
		def.setUid("d1");
		def.setId("D-1");
		// The definition refers to itself, so after reading the IDREF must resolve to the same
		// unmarshalled object.
		def.setInitialContext(def);
		SingleInstance a = of.createSingleInstance();
		a.setUid("i1");
		a.setId("I-1");
		SingleInstance b = of.createSingleInstance();
		// The padded uid "  i2 " is written as is and read back as "i2". References to b still
		// resolve because both the id and the IDREFs are collapsed the same way.
		b.setUid("  i2 ");
		b.setId("I-2");
		GeneralItemInstanceRelationship rel = of.createGeneralItemInstanceRelationship();
		rel.setUid("r1");
		rel.setRelated(b);
		a.getItemInstanceRelationship().add(rel);
		def.getItemInstance().add(a);
		def.getItemInstance().add(b);
		def.getAdditionalContext().add(b);

		// The definition is marshalled through a JAXBElement with a root name that has no
		// namespace.
		QName root = new QName("", "definition");
		StringWriter w = new StringWriter();
		ctx.createMarshaller().marshal(new JAXBElement<>(root, DesignDisciplineItemDefinition.class, def), w);
		// Unmarshalling with a declared type accepts the arbitrary root name and returns its
		// value.
		DesignDisciplineItemDefinition back = ctx.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(w.toString())), DesignDisciplineItemDefinition.class).getValue();
		assertEquals("D-1", back.getId());
		assertSame(back, back.getInitialContext());
		ItemInstance a2 = back.getItemInstance().get(0);
		ItemInstance b2 = back.getItemInstance().get(1);
		assertInstanceOf(SingleInstance.class, a2);
		// the uid is collapsed on reading, so the reference resolves to the second instance
		assertEquals("i2", b2.getUid());
		assertSame(b2, a2.getItemInstanceRelationship().get(0).getRelated());
		assertSame(b2, back.getAdditionalContext().get(0));

		// an exception chain under its factory element, the linked one of a subtype
		PLMException ex = of.createPLMException();
		ex.setMessage("outer");
		AuthenticationException inner = of.createAuthenticationException();
		inner.setMessage("inner");
		ex.setLinkedException(inner);
		w = new StringWriter();
		// The factory's element method wraps the exception in the PLM_exception element.
		ctx.createMarshaller().marshal(of.createPLMException(ex), w);
		// With no declared type, the unmarshaller returns the JAXBElement for the factory's
		// element.
		JAXBElement<?> e = (JAXBElement<?>) ctx.createUnmarshaller().unmarshal(new StringReader(w.toString()));
		assertEquals("PLM_exception", e.getName().getLocalPart());
		PLMException ex2 = (PLMException) e.getValue();
		assertEquals("outer", ex2.getMessage());
		assertInstanceOf(AuthenticationException.class, ex2.getLinkedException());
		assertEquals("inner", ex2.getLinkedException().getMessage());
	}
}
