package com.google.zxing.client.android.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galdadex.akitubike.QR;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes the text of an ENCODE intent's ENCODE_DATA extra as a QR code image of the given size.
 */
public class UtilZxing {

	public static QR generaQR(Activity actividad, Intent intent, int tamanyo) {
		String contenido = intent.getStringExtra("ENCODE_DATA");
		if (contenido == null || contenido.equals(""))
			return null;
		try {
			BitMatrix matriz = new QRCodeWriter().encode(contenido, BarcodeFormat.QR_CODE, tamanyo, tamanyo);
			int ancho = matriz.getWidth();
			int alto = matriz.getHeight();
			int[] pixels = new int[ancho * alto];
			for (int y = 0; y < alto; y++)
				for (int x = 0; x < ancho; x++)
					pixels[y * ancho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
			imagen.setPixels(pixels, 0, ancho, 0, 0, ancho, alto);
			return new QR(contenido, imagen);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
