package com.elterio;

import android.app.Activity;

import com.elterio.activities.DisclaimerActivity;
import com.elterio.activities.LoginActivity;
import com.elterio.activities.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import soapstub.SoapService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start, also run by README's start command: with the stand-in SOAP service up, the
 * LAUNCHER screen on a first run leads to the disclaimer; accepting it shows the login screen.
 * The screens are saved as target/screens/start.png and login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private SoapService service;

	@Before
	public void startService() throws Exception {
		service = Screens.startService();
	}

	@After
	public void stopService() {
		service.stop();
	}

	@Test
	public void firstRunShowsDisclaimerThenLogin() throws Exception {
		Activity login = Screens.next(Screens.launchApp());
		Activity disclaimer = Screens.next(login);
		assertTrue(disclaimer instanceof DisclaimerActivity);
		Screens.png(disclaimer, "start");

		disclaimer.findViewById(R.id.btnAccept).performClick();
		login = Screens.next(disclaimer);
		assertTrue(login instanceof LoginActivity);
		assertFalse(login.isFinishing());
		Screens.png(login, "login");
	}
}
