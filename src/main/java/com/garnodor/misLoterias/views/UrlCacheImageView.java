/*
 * Shows an image fetched from a URL and caches it as a file in an optional folder. setUrl first
 * looks in that folder for a file named after the URL's last path segment and decodes it directly.
 * Otherwise a background task downloads the image with getBitmapFromURL, stores it through
 * writeBitmapOnSDCard and sets it on the UI thread. getBitmap returns the last image shown.
 */
package com.garnodor.misLoterias.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlCacheImageView extends ImageView {
	private final static String TAG = "UrlCacheImageView";

	private Context context;
	/**
	 * Last bitmap shown; null until a cached or downloaded image arrives.
	 */
	private Bitmap bitmap;

	public UrlCacheImageView(Context context) {
		super(context);
		this.context = context;
		// Lets the view resize its bounds to keep the image's aspect ratio.
		setAdjustViewBounds(true);
	}

	public UrlCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setAdjustViewBounds(true);
	}

	public void setUrl(final String url, final String carpeta) {
		if (url == null || url.isEmpty()) {
			Log.e(TAG, "Url is nul or empty, no image will be shown");
		} else {
			final String nombreExtArchivo = url.substring(url
					.lastIndexOf('/') + 1,
					url.length());
			// A URL ending in "/null" is logged and skipped before any file lookup or download.
			if (nombreExtArchivo.equals("null")) {
				Log.e(TAG, "Name of image null");
			} else {
				// Comprobamos si el fichero existe
				if (carpeta != null) {
					// El nombre de la imagen es el ultimo String del Path
					File fichImagen = new File(carpeta, nombreExtArchivo);
					if (fichImagen.isFile()) {
						// A cache hit decodes on the calling thread and returns without network
						// access; a null carpeta always goes to the download.
						Bitmap bm = BitmapFactory.decodeFile(fichImagen.getPath());
						
						setImageBitmap(bm);
						setBackgroundColor(Color.TRANSPARENT);
						bitmap = bm;
						
						return;
					}
				}

				// doInBackground runs off the UI thread and onPostExecute back on it, where the
				// view is updated; a null result from a failed download or decode leaves the view
				// unchanged.
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {
						Bitmap bm = getBitmapFromURL(url);

						if (carpeta != null && bm != null) {
							writeBitmapOnSDCard(bm, carpeta, nombreExtArchivo);
						}
						return bm;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result != null) {
							setImageBitmap(result);
							setBackgroundColor(Color.TRANSPARENT);
							bitmap = result;
						}
					}
				}.execute();
			}
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returns null on IOException or OutOfMemoryError, and decodeStream also gives null when the
	 * bytes are not an image.
	 */
	public Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();

			return myBitmap;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isSdCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void writeBitmapOnSDCard(Bitmap bm, String carpeta, String nombre) {
		if (isSdCardAvailable()) { // check SDCard is available

			File dir = new File(carpeta);
			if (!dir.isDirectory()) {
				// mkdirs also creates any missing parent folders.
				dir.mkdirs();
			}
			String formato = "jpg";
			try {
				// The format is the second dot-separated piece, so "logo.png" gives "png"; a name
				// without a dot throws and keeps "jpg".
				formato = nombre.split("\\.")[1];
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Adds a leading and a trailing slash when missing, so carpeta "cache/img" and name
			// "logo.png" give "/cache/img/logo.png".
			File fichero = new File((carpeta.startsWith("/") ? "" : "/")
					+ carpeta + (carpeta.endsWith("/") ? "" : "/") + nombre);

			try {
				String lfile = fichero.getPath();

				OutputStream out = context.getContentResolver()
						.openOutputStream(Uri.fromFile(new File(lfile)));

				// jpg and jpeg (in any case) are encoded as JPEG, any other format as PNG, so the
				// cached file always holds the image. PNG output is lossless, so its quality value
				// has no effect.
				if (formato.equalsIgnoreCase("jpg")
						|| formato.equalsIgnoreCase("jpeg")) {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
