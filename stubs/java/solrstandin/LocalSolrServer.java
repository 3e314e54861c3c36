// Stands in for a Solr search server (the search engine the index service talks to over HTTP):
// a loopback HTTP server that keeps cores in memory, takes javabin or XML updates, commits, pings
// and answers standard queries (field:value, wildcards, phrases, AND/OR/NOT, fq, start, rows, fl).
package solrstandin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.solr.client.solrj.request.JavaBinUpdateRequestCodec;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.JavaBinCodec;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LocalSolrServer {

   /** One core: committed documents are searchable, pending ones wait for a commit. */
   static class Core {
      final Map<String, Map<String, List<Object>>> committed = new LinkedHashMap<>();
      final Map<String, Map<String, List<Object>>> pending = new LinkedHashMap<>();
      final List<String> pendingDeleteIds = new ArrayList<>();
      final List<String> pendingDeleteQueries = new ArrayList<>();

      synchronized void commit() {
         for (String id : pendingDeleteIds) {
            committed.remove(id);
         }
         for (String q : pendingDeleteQueries) {
            Query query = new QueryParser(q, "text").parse();
            committed.values().removeIf(query::matches);
         }
         committed.putAll(pending);
         pending.clear();
         pendingDeleteIds.clear();
         pendingDeleteQueries.clear();
      }
   }

   private final Map<String, Core> cores = new ConcurrentHashMap<>();
   private HttpServer server;
   private boolean daemon = true;

   public synchronized void start(String host, int port) throws IOException {
      server = HttpServer.create(new InetSocketAddress(host, port), 0);
      server.createContext("/", this::handle);
      server.setExecutor(Executors.newFixedThreadPool(4, r -> {
         Thread t = new Thread(r, "solr-standin");
         t.setDaemon(daemon);
         return t;
      }));
      server.start();
   }

   public int getPort() {
      return server.getAddress().getPort();
   }

   public synchronized void stop() {
      if (server != null) {
         server.stop(0);
         server = null;
      }
   }

   /** Number of searchable documents of a core. */
   public int count(String core) {
      Core c = cores.get(core);
      return c == null ? 0 : c.committed.size();
   }

   private void handle(HttpExchange ex) throws IOException {
      NamedList<Object> rsp = new NamedList<>();
      int status = 200;
      try {
         String path = ex.getRequestURI().getPath();
         String[] segs = path.replaceAll("/+$", "").split("/");
         ModifiableSolrParams params = new ModifiableSolrParams();
         addParams(params, ex.getRequestURI().getRawQuery());
         byte[] body = readAll(ex.getRequestBody());
         String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
         if (ctype.startsWith("application/x-www-form-urlencoded")) {
            addParams(params, new String(body, StandardCharsets.UTF_8));
         }
         int n = segs.length;
         String handler;
         String coreName;
         if (n >= 3 && "admin".equals(segs[n - 2])) {
            handler = "admin/" + segs[n - 1];
            coreName = segs[n - 3];
         } else {
            handler = segs[n - 1];
            coreName = n >= 2 ? segs[n - 2] : "";
         }
         Core core = cores.computeIfAbsent(coreName, k -> new Core());
         SimpleOrderedMap<Object> header = new SimpleOrderedMap<>();
         header.add("status", 0);
         header.add("QTime", 0);
         rsp.add("responseHeader", header);
         switch (handler) {
            case "update":
               update(core, params, body, ctype);
               break;
            case "select":
            case "query":
               rsp.add("response", select(core, params));
               break;
            case "admin/ping":
               rsp.add("status", "OK");
               break;
            default:
               status = 404;
               rsp.add("error", error("Unknown handler " + path, 404));
         }
      } catch (IllegalArgumentException e) {
         status = 400;
         rsp.add("error", error(e.getMessage(), 400));
      } catch (Exception e) {
         status = 500;
         rsp.add("error", error(String.valueOf(e), 500));
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new JavaBinCodec().marshal(rsp, out);
      ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
      ex.sendResponseHeaders(status, out.size());
      try (OutputStream os = ex.getResponseBody()) {
         out.writeTo(os);
      }
   }

   private static NamedList<Object> error(String msg, int code) {
      SimpleOrderedMap<Object> err = new SimpleOrderedMap<>();
      err.add("msg", msg);
      err.add("code", code);
      return err;
   }

   private static void addParams(ModifiableSolrParams params, String raw) {
      if (raw == null || raw.isEmpty()) {
         return;
      }
      for (String pair : raw.split("&")) {
         int eq = pair.indexOf('=');
         String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
         String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
         params.add(k, v);
      }
   }

   private static byte[] readAll(InputStream in) throws IOException {
      return in.readAllBytes();
   }

   private void update(Core core, ModifiableSolrParams params, byte[] body, String ctype) throws Exception {
      synchronized (core) {
         if (body.length > 0 && ctype.contains("javabin")) {
            List<SolrInputDocument> docs = new ArrayList<>();
            UpdateRequest req = new JavaBinUpdateRequestCodec().unmarshal(new ByteArrayInputStream(body),
                  (doc, r, commitWithin, overwrite) -> docs.add(doc));
            for (SolrInputDocument doc : docs) {
               add(core, doc);
            }
            if (req.getDeleteById() != null) {
               core.pendingDeleteIds.addAll(req.getDeleteById());
            }
            if (req.getDeleteQuery() != null) {
               core.pendingDeleteQueries.addAll(req.getDeleteQuery());
            }
            if (req.getParams() != null && req.getParams().getBool("commit", false)) {
               core.commit();
            }
         } else if (body.length > 0 && (ctype.contains("xml") || body[0] == '<')) {
            xmlUpdate(core, body);
         }
         if (params.getBool("commit", false) || params.getBool("softCommit", false)) {
            core.commit();
         }
      }
   }

   private static void add(Core core, SolrInputDocument doc) {
      Map<String, List<Object>> stored = new LinkedHashMap<>();
      for (SolrInputField f : doc) {
         stored.put(f.getName(), new ArrayList<>(f.getValues()));
      }
      if (!stored.containsKey("id")) {
         throw new IllegalArgumentException("Document is missing mandatory uniqueKey field: id");
      }
      String id = String.valueOf(stored.get("id").get(0));
      core.pendingDeleteIds.remove(id);
      core.pending.put(id, stored);
   }

   private static void xmlUpdate(Core core, byte[] body) throws Exception {
      org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(body));
      Element root = xml.getDocumentElement();
      List<Element> cmds = new ArrayList<>();
      if ("update".equals(root.getTagName())) {
         NodeList nl = root.getChildNodes();
         for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof Element) {
               cmds.add((Element) nl.item(i));
            }
         }
      } else {
         cmds.add(root);
      }
      for (Element cmd : cmds) {
         switch (cmd.getTagName()) {
            case "add":
               NodeList docs = cmd.getElementsByTagName("doc");
               for (int i = 0; i < docs.getLength(); i++) {
                  SolrInputDocument doc = new SolrInputDocument();
                  NodeList fields = ((Element) docs.item(i)).getElementsByTagName("field");
                  for (int j = 0; j < fields.getLength(); j++) {
                     Element f = (Element) fields.item(j);
                     doc.addField(f.getAttribute("name"), f.getTextContent());
                  }
                  add(core, doc);
               }
               break;
            case "delete":
               NodeList ids = cmd.getElementsByTagName("id");
               for (int i = 0; i < ids.getLength(); i++) {
                  core.pendingDeleteIds.add(ids.item(i).getTextContent());
               }
               NodeList qs = cmd.getElementsByTagName("query");
               for (int i = 0; i < qs.getLength(); i++) {
                  core.pendingDeleteQueries.add(qs.item(i).getTextContent());
               }
               break;
            case "commit":
               core.commit();
               break;
            default:
         }
      }
   }

   private SolrDocumentList select(Core core, ModifiableSolrParams params) {
      String df = params.get("df", "text");
      Query q = new QueryParser(params.get("q", "*:*"), df).parse();
      List<Query> fqs = new ArrayList<>();
      String[] fq = params.getParams("fq");
      if (fq != null) {
         for (String f : fq) {
            fqs.add(new QueryParser(f, df).parse());
         }
      }
      int start = params.getInt("start", 0);
      int rows = params.getInt("rows", 10);
      String fl = params.get("fl", "*");
      List<Map<String, List<Object>>> hits = new ArrayList<>();
      synchronized (core) {
         for (Map<String, List<Object>> doc : core.committed.values()) {
            if (q.matches(doc) && fqs.stream().allMatch(f -> f.matches(doc))) {
               hits.add(doc);
            }
         }
      }
      SolrDocumentList list = new SolrDocumentList();
      list.setNumFound(hits.size());
      list.setStart(start);
      list.setMaxScore(hits.isEmpty() ? 0f : 1f);
      List<String> wanted = new ArrayList<>();
      for (String f : fl.split("[,\\s]+")) {
         if (!f.isEmpty()) {
            wanted.add(f);
         }
      }
      for (int i = start; i < hits.size() && i < start + rows; i++) {
         SolrDocument d = new SolrDocument();
         for (Map.Entry<String, List<Object>> e : hits.get(i).entrySet()) {
            if (wanted.contains("*") || wanted.contains(e.getKey())) {
               List<Object> v = e.getValue();
               d.setField(e.getKey(), v.size() == 1 ? v.get(0) : new ArrayList<>(v));
            }
         }
         if (wanted.contains("score")) {
            d.setField("score", 1.0f);
         }
         list.add(d);
      }
      return list;
   }

   /** A parsed query node. */
   interface Query {
      boolean matches(Map<String, List<Object>> doc);
   }

   /** Recursive-descent parser of the standard query syntax the index search sends. */
   static class QueryParser {
      private final String s;
      private final String df;
      private int p;

      QueryParser(String s, String df) {
         this.s = s == null ? "" : s.trim();
         this.df = df;
      }

      Query parse() {
         if (s.isEmpty()) {
            return d -> false;
         }
         Query q = or();
         skipWs();
         if (p < s.length()) {
            throw new IllegalArgumentException("org.apache.solr.search.SyntaxError: Cannot parse '" + s + "'");
         }
         return q;
      }

      private void skipWs() {
         while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
            p++;
         }
      }

      private boolean keyword(String k) {
         skipWs();
         if (s.startsWith(k, p) && (p + k.length() == s.length() || Character.isWhitespace(s.charAt(p + k.length()))
               || s.charAt(p + k.length()) == '(')) {
            p += k.length();
            return true;
         }
         return false;
      }

      private Query or() {
         List<Query> parts = new ArrayList<>();
         parts.add(and());
         while (true) {
            if (keyword("OR") || skipOp("||")) {
               parts.add(and());
            } else {
               break;
            }
         }
         return parts.size() == 1 ? parts.get(0) : d -> parts.stream().anyMatch(x -> x.matches(d));
      }

      private boolean skipOp(String op) {
         skipWs();
         if (s.startsWith(op, p)) {
            p += op.length();
            return true;
         }
         return false;
      }

      private Query and() {
         List<Query> must = new ArrayList<>();
         List<Query> should = new ArrayList<>();
         Query first = unary();
         boolean explicitAnd = false;
         List<Query> items = new ArrayList<>();
         items.add(first);
         while (true) {
            skipWs();
            if (p >= s.length() || s.charAt(p) == ')' || lookingAt("OR") || s.startsWith("||", p)) {
               break;
            }
            if (keyword("AND") || skipOp("&&")) {
               explicitAnd = true;
            }
            items.add(unary());
         }
         if (items.size() == 1) {
            return first;
         }
         // Default operator OR, except where AND joins or +/- mark clauses.
         for (Query q : items) {
            if (explicitAnd || q instanceof Must || q instanceof Not) {
               must.add(q);
            } else {
               should.add(q);
            }
         }
         return d -> must.stream().allMatch(x -> x.matches(d))
               && (!must.isEmpty() || should.stream().anyMatch(x -> x.matches(d)));
      }

      private boolean lookingAt(String k) {
         int save = p;
         boolean r = keyword(k);
         p = save;
         return r;
      }

      interface Must extends Query {
      }

      interface Not extends Query {
      }

      private Query unary() {
         skipWs();
         if (keyword("NOT") || skipOp("-") || skipOp("!")) {
            Query q = unary();
            return (Not) d -> !q.matches(d);
         }
         if (skipOp("+")) {
            Query q = unary();
            return (Must) q::matches;
         }
         return primary();
      }

      private Query primary() {
         skipWs();
         if (p < s.length() && s.charAt(p) == '(') {
            p++;
            Query q = or();
            if (!skipOp(")")) {
               throw new IllegalArgumentException("org.apache.solr.search.SyntaxError: Cannot parse '" + s + "'");
            }
            return q;
         }
         String field = null;
         int save = p;
         String tok = token();
         if (p < s.length() && s.charAt(p) == ':' && !tok.isEmpty()) {
            p++;
            field = unescape(tok);
            skipWs();
            if (p < s.length() && s.charAt(p) == '(') {
               String f = field;
               p++;
               Query inner = new QueryParser(groupBody(), f).parse();
               return inner;
            }
            save = p;
            tok = p < s.length() && s.charAt(p) == '"' ? phrase() : token();
         } else if (tok.isEmpty() && p < s.length() && s.charAt(p) == '"') {
            tok = phrase();
         }
         if (tok.isEmpty()) {
            p = save;
            throw new IllegalArgumentException("org.apache.solr.search.SyntaxError: Cannot parse '" + s + "'");
         }
         String f = field == null ? df : field;
         return term(f, tok);
      }

      private String groupBody() {
         int depth = 1;
         int startPos = p;
         while (p < s.length() && depth > 0) {
            char c = s.charAt(p);
            if (c == '\\') {
               p++;
            } else if (c == '(') {
               depth++;
            } else if (c == ')') {
               depth--;
            }
            p++;
         }
         if (depth > 0) {
            throw new IllegalArgumentException("org.apache.solr.search.SyntaxError: Cannot parse '" + s + "'");
         }
         return s.substring(startPos, p - 1);
      }

      private String phrase() {
         int startPos = ++p;
         while (p < s.length() && s.charAt(p) != '"') {
            if (s.charAt(p) == '\\') {
               p++;
            }
            p++;
         }
         String r = s.substring(startPos, Math.min(p, s.length()));
         p++;
         return "\"" + r + "\"";
      }

      private String token() {
         skipWs();
         StringBuilder b = new StringBuilder();
         while (p < s.length()) {
            char c = s.charAt(p);
            if (c == '\\' && p + 1 < s.length()) {
               b.append(c).append(s.charAt(p + 1));
               p += 2;
               continue;
            }
            if (Character.isWhitespace(c) || c == '(' || c == ')' || c == ':' || c == '"') {
               break;
            }
            b.append(c);
            p++;
         }
         return b.toString();
      }

      private static String unescape(String t) {
         return t.replaceAll("\\\\(.)", "$1");
      }

      private static Query term(String field, String tok) {
         if ("*".equals(field) && "*".equals(tok)) {
            return d -> true;
         }
         if ("*".equals(tok)) {
            return d -> d.containsKey(field);
         }
         final Pattern pattern;
         if (tok.startsWith("\"")) {
            String phrase = tok.substring(1, tok.length() - 1).toLowerCase(Locale.ROOT);
            pattern = Pattern.compile(Pattern.quote(unescape(phrase)));
         } else {
            StringBuilder rx = new StringBuilder();
            String t = tok.toLowerCase(Locale.ROOT);
            for (int i = 0; i < t.length(); i++) {
               char c = t.charAt(i);
               if (c == '\\' && i + 1 < t.length()) {
                  rx.append(Pattern.quote(String.valueOf(t.charAt(++i))));
               } else if (c == '*') {
                  rx.append("\\S*");
               } else if (c == '?') {
                  rx.append("\\S");
               } else {
                  rx.append(Pattern.quote(String.valueOf(c)));
               }
            }
            // A term matches a whole word of a value (or the whole value of a string field).
            pattern = Pattern.compile("(^|[^\\p{L}\\p{N}])" + rx + "($|[^\\p{L}\\p{N}])");
         }
         return d -> {
            Collection<List<Object>> values;
            if ("text".equals(field) && !d.containsKey("text")) {
               values = d.values();
            } else {
               List<Object> v = d.get(field);
               values = v == null ? List.of() : List.of(v);
            }
            for (List<Object> vs : values) {
               for (Object v : vs) {
                  String sv = String.valueOf(v).toLowerCase(Locale.ROOT);
                  if (pattern.matcher(sv).find() || sv.equals(unescape(tok.toLowerCase(Locale.ROOT)))) {
                     return true;
                  }
               }
            }
            return false;
         };
      }
   }

   /** Runs the server: LocalSolrServer [host] [port]; by default on wt.index.solrHost and wt.index.solrPort. */
   public static void main(String[] args) throws Exception {
      wt.util.WTProperties props = wt.util.WTProperties.getLocalProperties();
      LocalSolrServer s = new LocalSolrServer();
      s.daemon = false;
      s.start(args.length > 0 ? args[0] : props.getProperty("wt.index.solrHost", "127.0.0.1"),
            Integer.parseInt(args.length > 1 ? args[1] : props.getProperty("wt.index.solrPort", "18983")));
      System.out.println("Solr stand-in ready on port " + s.getPort());
      System.out.flush();
   }
}
