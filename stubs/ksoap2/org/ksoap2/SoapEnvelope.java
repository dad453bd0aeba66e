/*
 * Stand-in for the ksoap2 library, which no registry here serves: a small replacement with only
 * the members that the app calls. It does real SOAP 1.1 over HttpURLConnection.
 */
package org.ksoap2;

/**
 * A SOAP envelope: the request object goes out as bodyOut, the answer's body element comes back
 * as bodyIn.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    /**
     * Only SOAP 1.1 (VER11) is spoken.
     */
    public SoapEnvelope(int version) {
    }
}
