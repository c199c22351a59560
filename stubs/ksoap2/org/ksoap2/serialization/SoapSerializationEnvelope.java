// Stand-in for the ksoap2-android client library, which no registry here serves: only the members
// that the app calls, written from those callers.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Writes a SOAP 1.1 request for its call and reads the reply to it. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean implicitTypes;
    public boolean dotNet;

    private SoapObject request;
    private Document reply;

    /**
     * This stub ignores the version, while ksoap2 sets the namespaces from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
        this.reply = null;
    }

    /** The request as a SOAP 1.1 envelope whose Body holds the method and its parameters. */
    public String requestXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(escape(env)).append("\"><soap:Body>");
        xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append('>').append(escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Takes the reply body; a body that does not parse fails here. */
    public void parseReply(byte[] body) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            reply = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply", e);
        }
    }

    /** The text of the first child of the reply's MethodResponse element. */
    public Object getResponse() throws IOException {
        if (reply == null) {
            throw new IOException("No reply");
        }
        NodeList faults = reply.getElementsByTagNameNS(env, "Fault");
        if (faults.getLength() > 0) {
            // A fault is a plain IOException here, while ksoap2 throws SoapFault.
            throw new IOException("SOAP Fault: " + faults.item(0).getTextContent());
        }
        NodeList responses = reply.getElementsByTagNameNS("*", request.name + "Response");
        if (responses.getLength() == 0) {
            throw new IOException("No " + request.name + "Response in the reply");
        }
        for (Node child = responses.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                // This stub always gives text, while ksoap2 gives a SoapObject for a structured
                // result.
                return new SoapPrimitive(child.getTextContent());
            }
        }
        throw new IOException("Empty " + request.name + "Response");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
