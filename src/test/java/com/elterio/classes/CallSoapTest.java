/*
 * Checks that an authentication call that cannot reach the SOAP endpoint hands back the error text
 * instead of null.
 */
package com.elterio.classes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallSoapTest {

	@Test
	public void failedRequestReturnsTheErrorTextNotNull() {
		// Nothing listens on the soap_url port while this test runs
		CallSoap cs = new CallSoap();
		// Null second argument; the reply still comes back as text.
		String reply = cs.AuthenticateCall("9876543210", null);
		assertNotNull(reply);
		assertTrue(reply, reply.contains("Exception"));
	}
}
