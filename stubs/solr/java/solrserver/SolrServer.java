// Starts the Solr server the index service talks to: Solr 9's JettySolrRunner on the Solr home args[0], on the
// port wt.index.solrPort and the context wt.solr.webapp.name of the settings (a -D system property wins); the
// runner listens on 127.0.0.1.
package solrserver;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

public class SolrServer {
   public static void main(String[] args) throws Exception {
      Properties settings = new Properties();
      try (Reader in = Files.newBufferedReader(Path.of(System.getProperty("wt.codebase.location"), "wt.properties"))) {
         settings.load(in);
      }
      settings.putAll(System.getProperties());
      JettySolrRunner solr = new JettySolrRunner(args[0], JettyConfig.builder()
            .setPort(Integer.parseInt(settings.getProperty("wt.index.solrPort")))
            .setContext("/" + settings.getProperty("wt.solr.webapp.name")).build());
      solr.start();
      System.out.println("Solr ready on " + solr.getBaseUrl());
   }
}
