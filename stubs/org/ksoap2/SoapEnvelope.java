// Stand-in for the ksoap2 SOAP client (not on Maven Central): the envelope's version.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
