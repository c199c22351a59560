// Stand-in for the portal web service (a SOAP .asmx service) that the app calls and that can't be
// had here. Run from the project root: java stubs/portal/PortalService.java [port]
// It listens on 127.0.0.1 (port 8087 by default), keeps its state in memory, seeded from
// stubs/portal/portal-data.xml, and serves stubs/portal/images/ under /images/. Every reply is
// computed from that state and the request.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortalService {
    static final Path HOME = Path.of("stubs", "portal");
    static final Pattern SESSION_COOKIE = Pattern.compile("ASP\\.NET_SessionId=([^;\\s]+)");
    static final SecureRandom RANDOM = new SecureRandom();
    static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";

    final Document data;
    final Map<String, Element> sessions = new HashMap<>();
    int lastLogId = 0;

    PortalService(Document data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        PortalService portal = new PortalService(parse(Files.readAllBytes(HOME.resolve("portal-data.xml"))));
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("Portal stand-in listening on http://127.0.0.1:" + port + "/portalwebservice.asmx");
            while (true) {
                try (Socket socket = server.accept()) {
                    portal.handle(socket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** One HTTP/1.1 exchange: the request line, its headers (names lower-cased) and its body. */
    void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        OutputStream out = socket.getOutputStream();
        handle(URI.create(requestLine[1]).getPath(), headers, body, out);
        out.flush();
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
    }

    void handle(String path, Map<String, String> headers, byte[] body, OutputStream out) throws IOException {
        try {
            if (path.startsWith("/images/")) {
                Path file = HOME.resolve("images").resolve(path.substring("/images/".length())).normalize();
                if (file.startsWith(HOME.resolve("images")) && Files.isRegularFile(file)) {
                    send(out, "200 OK", "image/png", "", Files.readAllBytes(file));
                } else {
                    send(out, "404 Not Found", "text/plain", "", "Not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Element method = null;
            for (Node n = parse(body).getElementsByTagNameNS("*", "Body").item(0)
                    .getFirstChild(); n != null && method == null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    method = (Element) n;
                }
            }
            Map<String, String> params = new HashMap<>();
            for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent().trim());
                }
            }
            String name = method.getLocalName();
            Matcher m = SESSION_COOKIE.matcher(headers.getOrDefault("cookie", ""));
            String sessionId = m.find() ? m.group(1) : "";
            String base = "http://" + headers.get("host") + "/images/";
            StringBuilder setCookie = new StringBuilder();
            String result = call(name, params, sessionId, base, setCookie);
            String xml = ENVELOPE
                    + "<soap:Body><" + name + "Response xmlns=\"" + escape(method.getNamespaceURI()) + "\"><" + name + "Result>"
                    + escape(result) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
            send(out, "200 OK", "text/xml; charset=utf-8", setCookie.toString(), xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            String fault = ENVELOPE
                    + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(out, "500 Internal Server Error", "text/xml; charset=utf-8", "", fault.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Writes a whole reply; a session cookie, when given, goes out as a Set-Cookie header. */
    static void send(OutputStream out, String status, String contentType, String setCookie, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
                + (setCookie.isEmpty() ? "" : "\r\nSet-Cookie: " + setCookie) + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
    }

    /** Runs one web method and gives its reply text. */
    String call(String name, Map<String, String> p, String sessionId, String imagesUrl, StringBuilder setCookie) {
        Element user = sessions.get(sessionId);
        boolean needsSession = name.equals("GetInbox") || name.equals("GetReportImages") || name.equals("SendForwardedReport");
        if (needsSession && user == null) {
            return xml(name, "Message", "Session timed out");
        }
        switch (name) {
            case "Login":
            case "LoginPatient": {
                Element account = first(name.equals("Login") ? "doctor" : "patient",
                        e -> !e.getAttribute("username").isEmpty() && e.getAttribute("username").equalsIgnoreCase(p.get("userId"))
                                && e.getAttribute("password").equals(p.get("password")));
                return account == null ? xml("Login", "Result", "false", "Message", "Invalid user name or password.")
                        : login("Login", account, setCookie);
            }
            case "PatientLoginWithPIN": {
                Element device = device(p);
                if (device == null) {
                    return xml(name, "Result", "false", "Message", "This device is not registered.");
                }
                if (device.getAttribute("pin").isEmpty() || !device.getAttribute("pin").equals(p.get("PIN"))) {
                    return xml(name, "Result", "false", "Message", "Incorrect PIN.");
                }
                return login(name, patient(p.get("EntityID")), setCookie);
            }
            case "PatientAppRegistration": {
                Element patient = first("patient", e -> e.getAttribute("facility").equals(p.get("FacilityID"))
                        && e.getAttribute("activationKey").equalsIgnoreCase(p.get("ActivationKey")) && sameDate(e, p.get("DateOfBirth")));
                if (patient == null) {
                    return element(name, "Activation key or date of birth is incorrect.");
                }
                Element device = data.createElement("device");
                device.setAttribute("id", p.get("DeviceID"));
                device.setAttribute("entity", patient.getAttribute("entityId"));
                device.setAttribute("pin", "");
                data.getDocumentElement().appendChild(device);
                String userName = patient.getAttribute("username").isEmpty() ? fullName(patient) : patient.getAttribute("username");
                return xml(name, "Result", "true", "Entity_ID", patient.getAttribute("entityId"), "UserName", userName,
                        "Message", "Device registered. Please choose a PIN.");
            }
            case "SetPIN": {
                Element device = device(p);
                if (device == null || !p.get("PIN").matches("\\d{1,4}")) {
                    return xml(name, "Result", "false", "Message", "PIN not set: the device is not registered or the PIN is not 1 to 4 digits.");
                }
                device.setAttribute("pin", p.get("PIN"));
                return xml(name, "Result", "true", "Message", "Your PIN has been set.");
            }
            case "ForgotPIN": {
                Element device = device(p);
                Element patient = patient(p.get("EntityID"));
                boolean ok = device != null && patient != null && sameDate(patient, p.get("DateOfBirth"));
                if (ok) {
                    device.setAttribute("pin", "");
                }
                return xml(name, "Result", String.valueOf(ok));
            }
            case "GetFacilityDetails": {
                Element facility = first("facility", e -> e.getAttribute("code").equalsIgnoreCase(p.get("FacilityCode")));
                return facility == null ? "<GetFacilityDetails/>" : xml(name, "FacilityID", facility.getAttribute("id"),
                        "FacilityName", facility.getAttribute("name"), "FacilityLogo", imagesUrl + facility.getAttribute("logo"),
                        "Email", facility.getAttribute("email"), "Phone", facility.getAttribute("phone"));
            }
            case "PatientNewRegistration": {
                Element patient = first("patient", e -> e.getAttribute("facility").equals(p.get("FacilityID"))
                        && e.getAttribute("firstName").equalsIgnoreCase(p.get("FirstName"))
                        && e.getAttribute("surname").equalsIgnoreCase(p.get("Surname")) && sameDate(e, p.get("DateOfBirth"))
                        && e.getAttribute("patientId").equalsIgnoreCase(p.get("PatientID"))
                        && first("report", r -> r.getAttribute("patient").equals(e.getAttribute("entityId"))
                                && r.getAttribute("accession").equalsIgnoreCase(p.get("AccessionNumber"))) != null);
                if (patient == null) {
                    return result(name, false, "No patient matches the details given.");
                }
                if (patient.getAttribute("username").isEmpty()) {
                    patient.setAttribute("username", (patient.getAttribute("firstName") + "." + patient.getAttribute("surname")).toLowerCase());
                }
                patient.setAttribute("password", temporaryPassword());
                patient.setAttribute("changePassword", "true");
                return xml(name, "Result", "true", "EntityID", patient.getAttribute("entityId"), "ChangePasswordRequired", "true",
                        "FullName", fullName(patient), "LoginUsername", patient.getAttribute("username"), "Email", patient.getAttribute("email"));
            }
            case "UpdateContactDetails": {
                Element patient = patient(p.get("EntityID"));
                if (patient == null) {
                    return element(name, "No patient has that entity id.");
                }
                patient.setAttribute("email", p.get("email"));
                patient.setAttribute("mobile", p.get("mobile"));
                return element(name, "Contact details saved: e-mail " + p.get("email") + ".");
            }
            case "ChangePassword": {
                Element account = first("*", e -> !e.getAttribute("username").isEmpty() && e.getAttribute("entityId").equals(p.get("EntityID")));
                if (account == null || p.get("Password").isEmpty()) {
                    return result(name, false, "Password not changed: no such user, or an empty password.");
                }
                account.setAttribute("password", p.get("Password"));
                account.setAttribute("changePassword", "false");
                return result(name, true, "Your password has been changed.");
            }
            case "RecoverPassword": {
                Element account = first("*", e -> !e.getAttribute("username").isEmpty() && e.getAttribute("username").equalsIgnoreCase(p.get("userId")));
                if (account == null) {
                    return xml(name, "Result", "false", "Message", "User name not found.");
                }
                String password = temporaryPassword();
                account.setAttribute("password", password);
                account.setAttribute("changePassword", "true");
                System.out.println("To: " + account.getAttribute("email") + "\nSubject: Your temporary password\n\nUser name: "
                        + account.getAttribute("username") + "\nTemporary password: " + password + "\n");
                return xml(name, "Result", "true", "Message", "A temporary password has been sent to your e-mail address.");
            }
            case "SearchForDoctors": {
                StringBuilder tables = new StringBuilder("<NewDataSet>");
                for (Element doctor : all("doctor", e -> startsWith(e.getAttribute("surname"), p.get("DoctorSurname"))
                        && startsWith(e.getAttribute("firstName"), p.get("DoctorFirstname")))) {
                    tables.append(xml("Table", "Select", "0", "Doctor_ID", doctor.getAttribute("doctorId"),
                            "FacilityDoctor_ID", doctor.getAttribute("facilityDoctorId"), "FullName", "Dr " + fullName(doctor),
                            "ProviderNo", doctor.getAttribute("providerNo")));
                }
                return tables.append("</NewDataSet>").toString();
            }
            case "GetInbox": {
                StringBuilder tables = new StringBuilder("<GetInbox>");
                for (Element report : all("report", r -> maySee(user, r))) {
                    Element patient = patient(report.getAttribute("patient"));
                    tables.append(xml("Table", "ReportRefID", report.getAttribute("refId"), "PatientName", fullName(patient),
                            "ReportTitle", report.getAttribute("title")));
                }
                return tables.append("</GetInbox>").toString();
            }
            case "GetReportImages": {
                StringBuilder images = new StringBuilder("<GetReportImages><ImagesURL>" + escape(imagesUrl) + "</ImagesURL>");
                Element report = first("report", r -> r.getAttribute("refId").equals(p.get("ReportRefID")) && maySee(user, r));
                if (report != null) {
                    NodeList nl = report.getElementsByTagName("image");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element image = (Element) nl.item(i);
                        images.append("<IMAGE ImageName=\"").append(escape(image.getAttribute("name"))).append("\" MagnifyImage=\"")
                                .append(escape(image.getAttribute("magnify"))).append("\"/>");
                    }
                }
                return images.append("</GetReportImages>").toString();
            }
            case "SendForwardedReport": {
                Element report = first("report", r -> r.getAttribute("refId").equals(p.get("ReportRefID")) && maySee(user, r));
                Element doctor = first("doctor", e -> e.getAttribute("doctorId").equals(p.get("DoctorID")));
                if (report == null || doctor == null) {
                    return xml(name, "Result", "false", "Message", "The report or the doctor was not found.");
                }
                Element forward = data.createElement("forward");
                forward.setAttribute("doctor", doctor.getAttribute("doctorId"));
                forward.setAttribute("from", user.getAttribute("entityId"));
                forward.setAttribute("comments", p.getOrDefault("Comments", ""));
                report.appendChild(forward);
                return xml(name, "Result", "true", "Message", "Report forwarded to Dr " + fullName(doctor) + ".");
            }
            case "Logout":
                sessions.remove(sessionId);
                return element(name, "You have been logged out.");
            default:
                throw new IllegalArgumentException("Unknown web method " + name);
        }
    }

    /** Starts a session for the account and gives the login reply under the given tag. */
    String login(String tag, Element account, StringBuilder setCookie) {
        String sessionId = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(sessionId, account);
        setCookie.append("ASP.NET_SessionId=").append(sessionId).append("; path=/; HttpOnly");
        String lastLoggedOn = account.getAttribute("lastLoggedOn");
        account.setAttribute("lastLoggedOn", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        boolean doctor = account.getTagName().equals("doctor");
        return xml(tag, "Result", "true", "Message", "Login successful.", "LoginUsername", account.getAttribute("username"),
                "ChangePasswordRequired", account.getAttribute("changePassword"), "EntityID", account.getAttribute("entityId"),
                "FullName", (doctor ? "Dr " : "") + fullName(account), "LastLoggedOn", lastLoggedOn,
                "DbUserID", account.getAttribute("dbUserId"), "FacilityID", account.getAttribute("facility"),
                "DoctorID", doctor ? account.getAttribute("doctorId") : "0", "LogID", String.valueOf(++lastLogId),
                "ReportingEntity", doctor ? account.getAttribute("reportingEntity") : "0");
    }

    /** A patient sees the reports about them; a doctor those they referred or that were forwarded to them. */
    boolean maySee(Element user, Element report) {
        if (user.getTagName().equals("patient")) {
            return report.getAttribute("patient").equals(user.getAttribute("entityId"));
        }
        String doctorId = user.getAttribute("doctorId");
        NodeList forwards = report.getElementsByTagName("forward");
        for (int i = 0; i < forwards.getLength(); i++) {
            if (((Element) forwards.item(i)).getAttribute("doctor").equals(doctorId)) {
                return true;
            }
        }
        return report.getAttribute("doctor").equals(doctorId);
    }

    /** The device a call names, when it is registered to the entity the call names. */
    Element device(Map<String, String> p) {
        return first("device", e -> e.getAttribute("id").equals(p.get("DeviceID")) && e.getAttribute("entity").equals(p.get("EntityID")));
    }

    Element patient(String entityId) {
        return first("patient", e -> e.getAttribute("entityId").equals(entityId));
    }

    List<Element> all(String tag, Predicate<Element> test) {
        List<Element> found = new ArrayList<>();
        NodeList nl = data.getDocumentElement().getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) {
            if (test.test((Element) nl.item(i))) {
                found.add((Element) nl.item(i));
            }
        }
        return found;
    }

    Element first(String tag, Predicate<Element> test) {
        List<Element> found = all(tag, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether the record's birth date is the date of a yyyy-MM-ddT00:00:00 parameter. */
    static boolean sameDate(Element record, String dateTime) {
        return dateTime != null && dateTime.startsWith(record.getAttribute("dob") + "T");
    }

    static boolean startsWith(String name, String prefix) {
        return name.toLowerCase().startsWith(prefix == null ? "" : prefix.toLowerCase());
    }

    static String fullName(Element person) {
        return person.getAttribute("firstName") + " " + person.getAttribute("surname");
    }

    static String temporaryPassword() {
        return "T" + Integer.toString(100000 + RANDOM.nextInt(900000), 36);
    }

    /** An element holding one child element for each name and value pair. */
    static String xml(String tag, String... pairs) {
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        for (int i = 0; i < pairs.length; i += 2) {
            xml.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1])).append("</").append(pairs[i]).append('>');
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    /** An element whose own text is the given text. */
    static String element(String tag, String text) {
        return "<" + tag + ">" + escape(text) + "</" + tag + ">";
    }

    /** An element holding a Result child, followed by the given text as the element's own text. */
    static String result(String tag, boolean result, String text) {
        return "<" + tag + "><Result>" + result + "</Result>" + escape(text) + "</" + tag + ">";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
