package com.galdadex.akitubike;

import android.graphics.Bitmap;

/**
 * A generated QR code: the text it encodes and its image.
 */
public class QR {

	private String contenido;
	private Bitmap codigo;

	public QR(String contenido, Bitmap codigo) {
		this.contenido = contenido;
		this.codigo = codigo;
	}

	public String getContenido() {
		return contenido;
	}

	public Bitmap getCodigo() {
		return codigo;
	}
}
