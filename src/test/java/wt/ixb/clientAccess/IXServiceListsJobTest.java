/*
 * Starts the IX services with no extra settings and compares fixed strings with four results of
 * the service. These are the generator list, the filter list, the object-set handler ids for
 * WTPart and the export handler of SupersedeLink, with the lists rendered in Locale.ENGLISH.
 */
package wt.ixb.clientAccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import wt.ixb.IxServices;

/** The lists of the IX service: generators, filters, the handler ids of a class and a class's exporter, from the registries. */
class IXServiceListsJobTest {

	@Test
	void listsFromTheRegistries() throws Exception {
		try (IxServices services = new IxServices("")) {
			assertEquals("[generator:partStructureNavigator (partStructureNavigator), generator:documentNavigator (documentNavigator)]",
					Arrays.toString(IXBHelper.service.getGeneratorList(true, Locale.ENGLISH)));
			assertEquals("[filter:filterByNumber (filterByNumber), filter:filterByTime (filterByTime)]",
					Arrays.toString(IXBHelper.service.getFilterList(true, Locale.ENGLISH)));
			// Of the two generators, only the part structure navigator is listed for WTPart.
			assertEquals("[generator:partStructureNavigator (partStructureNavigator)]",
					IXBHelper.service.getListOfObjectSetHandlerIds("wt.part.WTPart", Locale.ENGLISH).toString());
			assertEquals("wt.ixb.handlers.forclasses.ExpImpForSupersedeLink", IXBHelper.service.getExportHandler("wt.supersede.SupersedeLink"));
		}
	}
}
