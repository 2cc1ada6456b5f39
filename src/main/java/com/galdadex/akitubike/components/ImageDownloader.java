package com.galdadex.akitubike.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads images off the UI thread and sets them on their ImageView, keeping every image in a
 * cache by URL. In Mode.CORRECT a view that was given another URL in the meantime (a recycled list
 * row) is not overwritten by the older download.
 */
public class ImageDownloader {

	public enum Mode { CORRECT }

	private Mode mode = Mode.CORRECT;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * vistaCarga is null at every caller: no loading view is shown.
	 */
	public void download(String url, ImageView imageView, View vistaCarga) {
		imageView.setTag(url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new BitmapDownloaderTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public Bitmap getBitmapFromCache(String url) {
		synchronized (cache) {
			return cache.get(url);
		}
	}

	private class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapDownloaderTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection conexion = null;
			try {
				conexion = (HttpURLConnection) new URL(url).openConnection();
				if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream is = conexion.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(url, bitmap);
					}
				}
				return bitmap;
			} catch (Exception e) {
				Log.w("ImageDownloader", "Error descargando " + url, e);
				return null;
			} finally {
				if (conexion != null)
					conexion.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			if (mode == Mode.CORRECT && !url.equals(imageView.getTag()))
				return;
			imageView.setImageBitmap(bitmap);
		}
	}
}
