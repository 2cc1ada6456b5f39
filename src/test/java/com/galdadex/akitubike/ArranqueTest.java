package com.galdadex.akitubike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	private Anfitrion h;

	@Before
	public void antes() throws Exception {
		h = new Anfitrion();
	}

	@After
	public void despues() {
		h.cierra();
	}

	@Test
	public void arrancaHastaProductos() {
		Activity a = h.arranca();
		assertTrue(a instanceof Productos);
		final ExpandableListView lista = (ExpandableListView) a.findViewById(R.id.elvProducts);
		h.espera(() -> lista.getExpandableListAdapter().getGroupCount() == 3);
		assertTrue(Utilidades.getUsuarioConf() != 0);
	}
}
