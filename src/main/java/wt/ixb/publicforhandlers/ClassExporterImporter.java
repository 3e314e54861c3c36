package wt.ixb.publicforhandlers;

/**
 * A class handler: exports the objects of its class and imports the elements of its tag.
 */
public interface ClassExporterImporter extends ClassExporter, ElementImporter {
}
