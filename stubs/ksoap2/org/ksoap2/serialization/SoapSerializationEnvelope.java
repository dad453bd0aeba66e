/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that the app
 * calls, plus the writing and reading of SOAP 1.1 XML that its transport needs.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the answer's body element, or null when it has none.
     */
    public Object getResponse() {
        KvmSerializable body = (KvmSerializable) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /**
     * The request as XML: the method element in its namespace, one child element per property,
     * in order. A null value is sent as an empty element.
     */
    public byte[] createRequestData() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.names.size(); i++) {
            Object value = request.values.get(i);
            xml.append('<').append(request.names.get(i)).append('>');
            xml.append(escape(value == null ? "" : value.toString()));
            xml.append("</").append(request.names.get(i)).append('>');
        }
        xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads an answer: bodyIn becomes the body's first element. A SOAP fault is thrown as an
     * IOException with its faultstring.
     */
    public void parseResponse(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Réponse SOAP illisible", e);
        }
        Element body = firstChild(root);
        while (body != null && !"Body".equals(body.getLocalName())) {
            body = nextSibling(body);
        }
        Element answer = body == null ? null : firstChild(body);
        if (answer == null) {
            throw new IOException("Réponse SOAP sans corps");
        }
        if ("Fault".equals(answer.getLocalName()) && ENV.equals(answer.getNamespaceURI())) {
            throw new IOException(answer.getTextContent().trim());
        }
        bodyIn = read(answer);
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstChild(element); child != null; child = nextSibling(child)) {
            if (firstChild(child) != null) {
                object.addProperty(child.getLocalName(), read(child));
            } else {
                object.addProperty(child.getLocalName(), new SoapPrimitive(child.getTextContent()));
            }
        }
        return object;
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && !(child instanceof Element)) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextSibling(Node node) {
        Node sibling = node.getNextSibling();
        while (sibling != null && !(sibling instanceof Element)) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
