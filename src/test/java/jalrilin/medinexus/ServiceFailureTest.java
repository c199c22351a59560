/*
 * Checks two failure paths: a login whose service address has nothing listening, and XMLParser
 * given replies that are not well-formed SOAP results.
 */
package jalrilin.medinexus;

import static jalrilin.medinexus.Screens.open;
import static jalrilin.medinexus.Screens.tap;
import static jalrilin.medinexus.Screens.toast;
import static jalrilin.medinexus.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jalrilin.medinexus.businesslayer.Common;
import jalrilin.medinexus.businesslayer.XMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** What the app does when the service can't be reached or answers with something unexpected. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFailureTest {
    @Test
    public void anUnreachableServiceIsReportedAndTheLoginStays() {
        String service = Common.REGION_URL_Default;
        // Port 9 on the loopback address is expected to refuse the connection; the static URL is
        // restored in finally so later tests reach the usual service.
        Common.REGION_URL_Default = "http://127.0.0.1:9/portalwebservice.asmx";
        Common.CONST_IsAgreementAccepted = true;
        try {
            LoginActivity login = open(LoginActivity.class);
            type(login, R.id.txtUserName, "hward");
            type(login, R.id.txtPassword, "Ward#2024");
            tap(login, R.id.btnLogin);
            // showedToast looks at every toast of the test, while toast gives only the latest, so
            // both messages must appear with the request-failure one last.
            assertTrue(ShadowToast.showedToast("Error while connecting to server."));
            assertEquals("Request fail. Please try again later.", toast());
            assertFalse(login.isFinishing());
        } finally {
            Common.REGION_URL_Default = service;
        }
    }

    @Test
    public void repliesThatAreNotXmlOrLackATagGiveEmptyValues() {
        XMLParser parser = new XMLParser();
        // Text that is not XML yields a document with no Login element rather than an exception.
        assertEquals(0, parser.getDomElement("Server busy").getElementsByTagName("Login").getLength());
        Element reply = parser.getDomElement("<R>No match<Result>false</Result> found.</R>").getDocumentElement();
        assertEquals("false", parser.getValue(reply, "Result"));
        assertEquals("", parser.getValue(reply, "Message"));
        // getElementValue joins only the element's own text nodes and skips the Result child: "No
        // match" and " found." give "No match found."
        assertEquals("No match found.", parser.getElementValue(reply));
    }
}
