package com.galdadex.akitubike.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdadex.akitubike.InfoApp;

import java.util.List;

/**
 * Pager of images: each DatosPager page is a URL loaded through the shared image downloader (so
 * its bitmap stays in the cache), a Bitmap, or a drawable resource. A tap on a page calls the
 * listener.
 */
public class CustomPageAdapter extends PagerAdapter {

	private Context contexto;
	private List<DatosPager> paginas;
	private View.OnClickListener listener;

	public CustomPageAdapter(Context contexto, List<DatosPager> paginas, View.OnClickListener listener) {
		this.contexto = contexto;
		this.paginas = paginas;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return paginas.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imagen = new ImageView(contexto);
		imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
		DatosPager pagina = paginas.get(position);
		switch (pagina.getTipo()) {
			case 0:
				InfoApp.imageDownloader.download(pagina.getUrl(), imagen, null);
				break;
			case 1:
				imagen.setImageBitmap(pagina.getImage());
				break;
			case 2:
				imagen.setImageResource(pagina.getRecurso());
				break;
		}
		imagen.setOnClickListener(listener);
		container.addView(imagen);
		return imagen;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
