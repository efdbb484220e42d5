/*
 * An AsyncTask that runs optional delegates before, during and after a subclass's parse of one
 * feed URL. onPreExecute and onPostExecute run on the UI thread and the rest on a worker thread.
 * getSourceString fetches the feed text with retries through NetworkCoordinator and keeps a
 * per-URL cache in the activity's preferences: "cache: " plus the URL holds the last-modified
 * header and "cached: " plus the URL holds the body. When the header is unchanged, the stored body
 * is served instead of the network stream. JSONParser wraps a Jackson token loop that passes each
 * token to a ParseDelegate until the matching closing token.
 */
package com.norvario.core.base;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ParseDelegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

public abstract class BaseParser<T> extends AsyncTask<Void, Void, Vector<T> > {
	/**
	 * URL passed to parse from doInBackground.
	 */
	private final String feed;
	private final Delegate onPreExecute;
	private final Delegate doInBackground;
	private final ReturnDelegate<Vector<T> > onPostExecute;

	protected BaseParser(final Delegate onPreExecute, final Delegate doInBackground, final ReturnDelegate<Vector<T> > onPostExecute, final String feed) {
		this.feed = feed;
		this.onPreExecute = onPreExecute;
		this.doInBackground = doInBackground;
		this.onPostExecute = onPostExecute;
	}

	private InputStream getInputStream(final String urlAddress) {
		// One-element arrays let the retried lambda publish the stream and an attempt counter,
		// because captured locals must be effectively final.
		final InputStream[ ] inStream = {null};
		final int[ ] count = {0};

		// The value retry returns is logged as the failure count when no stream results.
		final int failures = NetworkCoordinator.retry(() -> {
			final URL url = new URL(urlAddress);
			URLConnection urlConnection = url.openConnection();
			final String newURL = urlConnection.getHeaderField("Location");
			final String cache = urlConnection.getHeaderField("last-modified");
			SharedPreferences sp = null;
			try {
				if (NetworkCoordinator.getInstance().mAct != null) {
					sp = NetworkCoordinator.getInstance().mAct.getPreferences();
				}
			}
			catch (final Exception e) {
				Log.e("SharedPreferences", e.toString());
			}

			// Serve the cached copy when the server's last-modified matches the stored one
			final String cache2 = sp != null ? sp.getString("cache: " + urlAddress, null) : null;
			// The cache applies only to URLs starting with those two prefixes and only when both
			// the new and the stored last-modified values exist and parse to the same instant. An
			// unparseable date throws ParseException out of the attempt.
			if ((urlAddress.startsWith("https://cdn") || urlAddress.startsWith("https://apps")) && cache != null && cache2 != null
					&& new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss zzz", Locale.ENGLISH).parse(cache2)
					.equals(new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss zzz", Locale.ENGLISH).parse(cache))) {
				// The stored body is served as a byte stream and the connection is closed without
				// reading it; getStringFromStream then stores that body again.
				final String result = sp.getString("cached: " + urlAddress, null);
				if (result != null) {
					inStream[0] = new ByteArrayInputStream(result.getBytes());
					OCVLog.i("OCV - Feed", "Loading the cache for feed: " + urlAddress);
					disconnect(urlConnection);
					return;
				}
			}

			// The header is recorded before the body is read. getStringFromStream later stores the
			// body or removes this entry if the read fails, so a header is never kept without a
			// complete body.
			if (sp != null) {
				sp.edit().putString("cache: " + urlAddress, cache).apply();
			}
			// A Location header is followed one hop by opening a fresh connection to it.
			if (newURL != null) {
				disconnect(urlConnection);
				urlConnection = new URL(newURL).openConnection();
			}
			inStream[0] = urlConnection.getInputStream();

			// Throwing makes retry try again; count numbers the attempts shown in the toast.
			if (inStream[0] == null) {
				NetworkCoordinator.getInstance().mAct.displayToast("Couldn't download the url at " + urlAddress + ", retry # " + count[0]++);
				OCVLog.d("OCV - Error", String.valueOf(urlConnection.getContent()));
				throw new Exception();
			}
		});
		if (inStream[0] == null) {
			OCVLog.e("OCV - Network Error", "Connection failed after " + failures + " retries");
		}
		return inStream[0];
	}

	private static void disconnect(final URLConnection connection) {
		if (connection instanceof HttpURLConnection) {
			((HttpURLConnection) connection).disconnect();
		}
	}

	/**
	 * A null stream leaves complete false, so it returns "" and drops the stored header for the
	 * URL.
	 */
	private String getStringFromStream(final String urlAddress, final InputStream inStream) {
		// Read it from the stream
		String r = "";
		boolean complete = false;
		if (inStream != null) {
			try {
				final Writer writer = new StringWriter();

				// Text is decoded as UTF-8 and copied in 1024-character chunks until read returns
				// -1.
				final char[ ] buffer = new char[1024];
				try {
					final Reader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8), 1024);
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
					complete = true;
				}
				catch (final Exception e) {
					OCVLog.e("PARSING ERROR", e.toString());
				}
				// A read that fails partway yields "" rather than the partial text.
				r = complete ? writer.toString() : "";
				// Making sure you close the stream
				inStream.close();
			}
			catch (final Exception e) { e.printStackTrace(); }
		}
		// The body is stored only after a complete read; otherwise the stored header is removed.
		if (NetworkCoordinator.getInstance().mAct != null) {
			if (complete) {
				NetworkCoordinator.getInstance().mAct.getPreferences().edit().putString("cached: " + urlAddress, r).apply();
			}
			else {
				NetworkCoordinator.getInstance().mAct.getPreferences().edit().remove("cache: " + urlAddress).apply();
			}
		}
		// Return result
		return r;
	}

	protected String getSourceString(final String urlAddress) {
		return getStringFromStream(urlAddress, getInputStream(urlAddress));
	}

	/**
	 * Runs on the worker thread with the feed URL; the returned vector goes to the onPostExecute
	 * delegate.
	 */
	protected abstract Vector<T> parse(String urlAddress);

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (onPreExecute != null) {
			onPreExecute.execute();
		}
	}

	@Override
	protected void onPostExecute(final Vector<T> result) {
		super.onPostExecute(result);
		if (onPostExecute != null) {
			onPostExecute.receive(result);
		}
	}

	/**
	 * The doInBackground delegate runs on the worker thread right before parse.
	 */
	@Override
	protected Vector<T> doInBackground(final Void... params) {
		if (doInBackground != null) {
			doInBackground.execute();
		}
		return parse(feed);
	}

	/**
	 * nextToken and every loop overwrite the shared token field.
	 */
	protected class JSONParser {
		private JsonParser parser = null;
		private JsonToken token = null;

		/**
		 * The current token starts as null because no token has been read yet.
		 */
		public JSONParser(final String toParse) {
			try {
				parser = new JsonFactory().createJsonParser(toParse);
				token = parser.getCurrentToken();
			}
			catch (final IOException e) {
				e.printStackTrace();
			}
		}

		public JsonToken nextToken() throws IOException {
			token = parser.nextToken();
			return token;
		}

		/**
		 * The loop ends at the first END_OBJECT it reads itself, so parseDelegate must consume any
		 * nested object or array in full. Otherwise the inner closing token ends this loop early.
		 * blog is returned both on END_OBJECT and at end of input.
		 */
		public Vector<T> parseRootObject(final Vector<T> blog, final ParseDelegate parseDelegate) throws IOException {
			while ((token = parser.nextToken()) != null) {
				if (token.equals(JsonToken.END_OBJECT)) {
					return blog;
				}
				parseDelegate.parse(parser, token);
			}
			return blog;
		}

		/**
		 * Unlike parseRootObject, end of input before END_ARRAY returns null instead of blog.
		 */
		public Vector<T> parseRootArray(final Vector<T> blog, final ParseDelegate parseDelegate) throws IOException {
			while ((token = parser.nextToken()) != null) {
				if (token.equals(JsonToken.END_ARRAY)) {
					return blog;
				}
				parseDelegate.parse(parser, token);
			}
			return null;
		}

		/**
		 * finalize runs once after the loop, whether it stopped at END_OBJECT or at end of input.
		 */
		public void parseObject(final Delegate finalize, final ParseDelegate parseDelegate) throws IOException {
			while ((token = parser.nextToken()) != null) {
				if (token.equals(JsonToken.END_OBJECT)) {
					break;
				}
				parseDelegate.parse(parser, token);
			}
			finalize.execute();
		}

		public void parseArray(final Delegate finalize, final ParseDelegate parse) throws IOException {
			while ((token = parser.nextToken()) != null) {
				if (token.equals(JsonToken.END_ARRAY)) {
					break;
				}
				parse.parse(parser, token);
			}
			finalize.execute();
		}
	}
}
