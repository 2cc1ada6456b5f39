package com.galdadex.akitubike;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the job tests: each test is a fresh install of the app run by the host against its own
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	protected Anfitrion h;

	@Before
	public void antes() throws Exception {
		h = new Anfitrion();
	}

	@After
	public void despues() {
		h.cierra();
	}

	protected static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
