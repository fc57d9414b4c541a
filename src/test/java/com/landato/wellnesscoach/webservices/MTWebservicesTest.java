/*
 * Drives the app's MTWebservices calls after launch(), first against the configured backend and
 * then against a local port where nothing listens. The first test walks a whole account: sign-up,
 * a refused duplicate, login, the current user, and adding and reading back a weight. The second
 * test points kApiHost at a closed port. It checks each call's failure value: "" for the raw POST,
 * false for the boolean calls and null for the object calls.
 */
package com.landato.wellnesscoach.webservices;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.models.MTUser;
import com.landato.wellnesscoach.models.MTWeight;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's own MTWebservices against the running backend replacement. */
public class MTWebservicesTest extends AppTest {

	@Test
	public void accountSignInAndWeightGoThroughTheReplacement() throws Exception {
		launch();
		MTUser user = paul();
		assertTrue(MTWebservices.addUser(activity, user));
		// The same mail a second time must give false.
		assertFalse("the mail exists now", MTWebservices.addUser(activity, user));

		JSONObject login = MTWebservices.loginWithUser(activity, "paul@example.com", "secret2");
		// The session token is read from the "data" field of the login reply.
		String token = login.getString("data");
		MTUser current = MTWebservices.currentUser(activity, token);
		assertEquals("Paul", current.getFirstname());
		// The birthday sent as "01021985" comes back as "01-Feb-1985", so the stored form is
		// ddMMyyyy.
		assertEquals("01-Feb-1985", current.getBirthday());
		current.setToken(token);

		MTWeight weight = new MTWeight();
		weight.setWeight(175); // lbs: the app runs in English, the server keeps kg
		weight.setFatMass(21);
		Date date = new Date(1700000000000L);
		assertTrue(MTWebservices.addWeightForUser(activity, weight, current, date));
		ArrayList<MTWeight> weights = MTWebservices.getWeights(activity, current);
		assertEquals(1, weights.size());
		// 175 lb × 0.45359237 = 79.378 kg, which is within 0.01 of 79.38.
		assertEquals(79.38, weights.get(0).getWeight(), 0.01);
		// Fat mass is sent as 21 and returned unchanged.
		assertEquals(21, weights.get(0).getFatMass(), 0.001);
		assertEquals(current.getIdUser(), weights.get(0).getIdUser());
		// The date is expected in dd-MMM-yyyy HH:mm:ss with English month names, formatted in the
		// JVM's default time zone.
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(date), weights.get(0).getDate());

		assertNull("an unknown token has no member", MTWebservices.currentUser(activity, "nope"));
	}

	@Test
	public void anUnreachableHostGivesNothing() throws Exception {
		launch();
		// Port 0 lets the OS pick a free port. Closing the socket at once leaves nothing listening
		// there, so connections are refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		MTWebservices.kApiHost = "http://127.0.0.1:" + port + "/api/";
		MTUser user = paul();
		// A token is set so that the calls needing one get as far as the network.
		user.setToken("t");
		// The raw POST gives an empty string, not null, when the host cannot be reached.
		assertEquals("", MTWebservices.callHttpWithPostBody(MTWebservices.kApiHost + MTWebservices.kServiceLoginUser, "name=paul"));
		assertFalse(MTWebservices.addUser(activity, user));
		assertNull(MTWebservices.loginWithUser(activity, "paul@example.com", "secret2"));
		assertNull(MTWebservices.currentUser(activity, "t"));
		assertFalse(MTWebservices.addWeightForUser(activity, new MTWeight(), user, new Date()));
		assertNull(MTWebservices.getWeights(activity, user));
	}

	/**
	 * Birthday is in ddMMyyyy form, and the password matches the one used to log in above.
	 */
	private static MTUser paul() {
		MTUser user = new MTUser();
		user.setFirstname("Paul");
		user.setLastname("Durand");
		user.setMail("paul@example.com");
		user.setPassword("secret2");
		user.setGender("M");
		user.setBirthday("01021985");
		user.setSize(180);
		user.setWeight(80);
		user.setWaist(90);
		return user;
	}
}
