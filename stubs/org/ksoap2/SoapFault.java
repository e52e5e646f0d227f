// Stand-in for the ksoap2 SOAP client: a fault the server answered with.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String reason) {
        super(reason);
    }
}
