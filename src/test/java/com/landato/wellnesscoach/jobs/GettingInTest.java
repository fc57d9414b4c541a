package com.landato.wellnesscoach.jobs;

import com.landato.wellnesscoach.AppTest;
import com.landato.wellnesscoach.fragments.MTIntroFragment;

import org.junit.Test;

/** J1 to J10: getting in and managing accounts. */
public class GettingInTest extends AppTest {

	@Test
	public void firstLaunchShowsTheTutorial() throws Exception {
		launch();
		waitForScreen(MTIntroFragment.class);
	}

	@Test
	public void storedCredentialsSignInByThemselves() throws Exception {
		signedIn();
		screenshot("dashboard");
	}
}
