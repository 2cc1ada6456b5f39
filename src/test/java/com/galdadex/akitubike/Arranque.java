package com.galdadex.akitubike;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=Arranque): starts the app from its launcher entry
 * against the replacement server, prints the title and the visible texts of the screen it reaches
 * and writes its screenshot to target/arranque.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Anfitrion h = new Anfitrion();
		try {
			Activity a = h.arranca();
			Thread.sleep(3000);
			h.espera(() -> true);
			View raiz = a.getWindow().getDecorView();
			System.out.println("Pantalla: " + a.getClass().getSimpleName() + " - " + a.getActionBar().getTitle());
			textos(raiz);
			Bitmap captura = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
			raiz.draw(new Canvas(captura));
			FileOutputStream png = new FileOutputStream(new File("target/arranque.png"));
			captura.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			System.out.println("Captura: target/arranque.png");
		} finally {
			h.cierra();
		}
	}

	private static void textos(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				textos(((ViewGroup) v).getChildAt(i));
	}
}
