// Stand-in for the ksoap2 SOAP client: writes the request envelope and reads the answer's result.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    SoapObject request;
    SoapPrimitive response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    /**
     * This stub never throws here, unlike ksoap2, which throws a fault held in the body from this
     * call.
     */
    public Object getResponse() throws SoapFault {
        return response;
    }

    /**
     * This stub always writes SOAP 1.2 and ignores the version and dotNet, unlike ksoap2, which
     * picks the envelope by version.
     */
    public String write() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"" + ENV12 + "\"><soap12:Body>"
                + request.toXml() + "</soap12:Body></soap12:Envelope>";
    }

    /** Reads the text of the first element inside the body's answer element; a fault throws. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = -1;
        String fault = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("Body")) depth = parser.getDepth();
            else if (parser.getName().equals("Fault")) fault = "";
            else if (fault != null && parser.getName().equals("Text")) throw new SoapFault(parser.nextText());
            else if (depth != -1 && parser.getDepth() == depth + 2) {
                response = new SoapPrimitive(parser.getNamespace(), parser.getName(), parser.nextText());
                return;
            }
        }
        if (fault != null) throw new SoapFault("SOAP fault");
        throw new XmlPullParserException("No result in the SOAP answer");
    }
}
