// Stand-in for the ksoap2 SOAP client: a call's method and its named arguments, in order.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // A repeated name replaces the earlier value here, unlike ksoap2, which keeps both
        // properties.
        properties.put(name, value);
        return this;
    }

    String toXml() {
        StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            xml.append('<').append(property.getKey()).append('>');
            if (property.getValue() != null) xml.append(escape(property.getValue().toString()));
            xml.append("</").append(property.getKey()).append('>');
        }
        return xml.append("</").append(name).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
