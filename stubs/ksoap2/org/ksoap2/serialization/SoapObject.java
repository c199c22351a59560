// Stand-in for the ksoap2-android client library, which no registry here serves: only the members
// that the app calls, written from those callers.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A web method call: its namespace, its name and its named parameters in order. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Values become text here, with null as empty text, while ksoap2 keeps the value object
        // itself.
        properties.add(new String[] { name, value == null ? "" : value.toString() });
        return this;
    }
}
