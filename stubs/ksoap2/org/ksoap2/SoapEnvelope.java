// Stand-in for the ksoap2-android client library, which no registry here serves: only the members
// that the app calls, written from those callers.
package org.ksoap2;

/** The SOAP version and the namespaces of an envelope. */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public String env = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * enc and xsd stay null in this stub, while ksoap2 sets them from the version in its
     * constructor.
     */
    public String enc;
    public String xsd;
}
