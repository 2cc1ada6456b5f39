/*
 * Holds one item for a pager as a URL, a Bitmap or a resource id, with tipo recording which one it
 * holds: 0 for URL, 1 for Bitmap and 2 for resource. Each constructor goes through its setter, so
 * tipo is always set. A later setter call switches tipo, while the earlier value stays in its
 * field.
 */
package com.galdadex.akitubike.components;

import android.graphics.Bitmap;

public class DatosPager {

	private int tipo;
	private String url;
	private Bitmap image;
	private int recurso;
	
	public DatosPager(String url) {
		super();
		this.setUrl(url);
	}

	public DatosPager(Bitmap image) {
		super();
		this.setImage(image);
	}

	public DatosPager(int recurso) {
		super();
		this.setRecurso(recurso);
	}

	
	/**
	 * Obtiene el tipo de información que incluye el objeto
	 */
	public int getTipo() {
		return tipo;
	}

	/**
	 * Indica el tipo de información que incluye el objeto
	 */
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	/**
	 * Obtiene la URL de la foto
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Indica la URL de la foto
	 */
	public void setUrl(String url) {
		this.url = url;
		this.tipo = 0;
	}

	/**
	 * Obtiene la foto informada
	 */
	public Bitmap getImage() {
		return image;
	}

	/**
	 * Informamos la foto
	 */
	public void setImage(Bitmap image) {
		this.image = image;
		this.tipo = 1;
	}

	/**
	 * Obtenemos el recurso tipo foto
	 */
	public int getRecurso() {
		return recurso;
	}

	/**
	 * Informamos el recurso tipo foto
	 */
	public void setRecurso(int recurso) {
		this.recurso = recurso;
		this.tipo = 2;
	}
	
}
