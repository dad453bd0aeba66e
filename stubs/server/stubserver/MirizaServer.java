/*
 * Stand-in for the company's SOAP server, which cannot be had here. It is not part of the app: a
 * small working replacement that answers the eight methods the app calls (SOAP 1.1), serves the
 * advert pictures and the users' documents, from the plain data files in stubs/server/data. It
 * checks credentials and keeps in memory what clients change (tickets, account edits).
 *
 * Start it by itself: java stubs/server/stubserver/MirizaServer.java [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class MirizaServer {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer http;
    private final Path data;
    private final List<Map<String, String>> actualites;
    private final List<Map<String, String>> publicites;
    private final List<Map<String, String>> utilisateurs;
    private final List<Map<String, String>> incidents;
    private final List<Map<String, String>> documents;

    private MirizaServer(int port, Path data) throws IOException {
        this.data = data;
        actualites = load("actualites");
        publicites = load("publicites");
        utilisateurs = load("utilisateurs");
        incidents = load("incidents");
        documents = load("documents");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/ws", this::soap);
        http.createContext("/images/", this::image);
        http.createContext("/documents/", this::document);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port with a fresh copy of the data folder's contents. */
    public static MirizaServer start(int port, Path data) throws IOException {
        return new MirizaServer(port, data);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, data);
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/ws (data: " + data + ")");
    }

    /** A data file: a header line of field names, then one row a line, fields split by '|'. */
    private List<Map<String, String>> load(String name) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(name + ".txt"), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\\|");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], fields[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    private synchronized void soap(HttpExchange exchange) throws IOException {
        Element method;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            method = firstChild(firstChild(envelope, "Body"), null);
            for (Element e = firstChild(method, null); e != null; e = next(e)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
        } catch (Exception e) {
            fault(exchange, "Requête illisible");
            return;
        }
        String name = method.getLocalName();
        StringBuilder out = new StringBuilder();
        Map<String, String> user = user(p);
        switch (name) {
            case "verificationVersion":
                out.append(text("version", Integer.toUnsignedString((actualites.toString() + publicites).hashCode())));
                break;
            case "listActualites":
                for (Map<String, String> row : actualites) {
                    out.append(item("actualite", row, "idActualite", "titre", "details", "date", "auteur"));
                }
                break;
            case "publicite":
                for (Map<String, String> row : publicites) {
                    out.append(item("publicite", row, "idPublicite", "nomPublicite", "picturePublicite", "positionPublicite", "statut"));
                }
                break;
            case "verificationAuthente":
                out.append(text("return", user == null ? "0" : user.get("idUtilisateur")));
                break;
            case "listIncidents":
                for (Map<String, String> row : owned(incidents, user)) {
                    out.append(item("incident", row, "idBug", "gravite", "date", "objet", "description", "idRefBug"));
                }
                break;
            case "ticket":
                out.append(validation(ticket(user, p)));
                break;
            case "utilisateur":
                if (user != null && "0".equals(p.get("validation"))) {
                    out.append(item("utilisateur", user, "idUtilisateur", "prenom", "nom", "email", "ville", "codePostal", "pays"));
                } else if (user != null && "1".equals(p.get("validation"))) {
                    for (String field : new String[] {"prenom", "nom", "ville", "pays", "codePostal"}) {
                        user.put(field, p.getOrDefault(field, ""));
                    }
                    out.append(validation("2"));
                } else if (user == null && "1".equals(p.get("validation"))) {
                    out.append(validation("0"));
                }
                break;
            case "listDocuments":
                for (Map<String, String> row : owned(documents, user)) {
                    out.append(item("document", row, "idDocument", "description", "nomDocument", "typeDocument", "date"));
                }
                break;
            default:
                fault(exchange, "Méthode inconnue : " + name);
                return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + escape(method.getNamespaceURI()) + "\">" + out
                + "</" + name + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Creates (validation 0, answer 5), modifies (8, answer 9) or deletes (1, answer 6) a ticket; 0 on refusal. */
    private String ticket(Map<String, String> user, Map<String, String> p) {
        if (user == null) {
            return "0";
        }
        String validation = p.getOrDefault("validation", "");
        if (validation.equals("0")) {
            int idBug = 0;
            for (Map<String, String> row : incidents) {
                idBug = Math.max(idBug, Integer.parseInt(row.get("idBug")));
            }
            idBug++;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("idBug", String.valueOf(idBug));
            row.put("idRefBug", "INC-" + idBug);
            row.put("email", user.get("email"));
            copyTicket(p, row);
            incidents.add(row);
            return "5";
        }
        for (Map<String, String> row : owned(incidents, user)) {
            if (row.get("idRefBug").equals(p.get("idRefBug"))) {
                if (validation.equals("8")) {
                    copyTicket(p, row);
                    return "9";
                }
                if (validation.equals("1")) {
                    incidents.remove(row);
                    return "6";
                }
            }
        }
        return "0";
    }

    private static void copyTicket(Map<String, String> p, Map<String, String> row) {
        for (String field : new String[] {"gravite", "date", "objet", "description"}) {
            row.put(field, p.getOrDefault(field, ""));
        }
    }

    /** The user whose email and password the request carries, or null. */
    private Map<String, String> user(Map<String, String> p) {
        for (Map<String, String> row : utilisateurs) {
            if (row.get("email").equals(p.get("email")) && row.get("password").equals(p.get("password"))) {
                return row;
            }
        }
        return null;
    }

    private static List<Map<String, String>> owned(List<Map<String, String>> rows, Map<String, String> user) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (user != null && row.get("email").equals(user.get("email"))) {
                result.add(row);
            }
        }
        return result;
    }

    private void image(HttpExchange exchange) throws IOException {
        serve(exchange, "images", exchange.getRequestURI().getPath().substring("/images/".length()));
    }

    /** GET /documents/{email}/{name}: the file, when that user owns a document of that name. */
    private void document(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring("/documents/".length()).split("/", 2);
        if (parts.length == 2) {
            String email = URLDecoder.decode(parts[0], "UTF-8");
            String name = URLDecoder.decode(parts[1], "UTF-8");
            synchronized (this) {
                for (Map<String, String> row : documents) {
                    if (row.get("email").equals(email) && row.get("nomDocument").equals(name)) {
                        serve(exchange, "documents", name);
                        return;
                    }
                }
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private void serve(HttpExchange exchange, String folder, String name) throws IOException {
        Path base = data.resolve(folder).toAbsolutePath().normalize();
        Path file = base.resolve(name).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        send(exchange, 500, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String item(String name, Map<String, String> row, String... fields) {
        StringBuilder xml = new StringBuilder("<").append(name).append('>');
        for (String field : fields) {
            xml.append(text(field, row.get(field)));
        }
        return xml.append("</").append(name).append('>').toString();
    }

    /** The one child that the ticket and account changes answer with. */
    private static String validation(String code) {
        return "<resultat>" + text("validation", code) + "</resultat>";
    }

    private static String text(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The first child element (of that local name, when given), or null. */
    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element next(Element element) {
        for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}
