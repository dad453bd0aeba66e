/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that the app
 * calls. It posts SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Posts the envelope's request with the given SOAPAction and reads the answer into bodyIn.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(soapEnvelope.createRequestData());
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream answer = in) {
                soapEnvelope.parseResponse(answer);
            }
        } finally {
            connection.disconnect();
        }
    }
}
