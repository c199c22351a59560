// Stand-in for the ksoap2-android client library, which no registry here serves: only the members
// that the app calls, written from those callers.
package org.ksoap2.serialization;

/** A plain text value of a reply. */
public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
