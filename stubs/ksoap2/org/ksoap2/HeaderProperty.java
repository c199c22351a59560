// Stand-in for the ksoap2-android client library, which no registry here serves: only the members
// that the app calls, written from those callers.
package org.ksoap2;

/** One HTTP header, sent with a call or read from its reply. */
public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
