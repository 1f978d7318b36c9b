/*
 * Provides the ad SDK's static networking helpers: tracking whether a Wi-Fi, Ethernet or mobile
 * network is connected, plain HTTP GET and form POST through the Apache client, and bitmap
 * download through URLConnection. onStart computes the initial availability into the shared static
 * m_bNetworkAvailable and registers a ConnectivityChangeReceiver that recomputes it on each
 * connectivity broadcast. The listener is notified only when the value flips. onStop unregisters
 * that receiver from the Context saved by onStart, so the two calls are meant to be paired. The
 * AsyncTask subclasses run getRequest or getRemoteImage on a worker thread and deliver the outcome
 * to event listeners on the UI thread.
 */
package com.norvinex.adUnitJAR.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKDownloadEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateDownloadEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateImageDownloadEvents;
import com.norvinex.appbooster.jar.af_Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class AFNetwork {
	private static IntentFilter m_networkStateChangedFilter;
	private static BroadcastReceiver m_networkStateIntentReceiver;
	/**
	 * Context used to register the receiver; onStop unregisters through it and does not clear it.
	 */
	private static Context m_context;
	/**
	 * Last computed availability, shared by onStart and ConnectivityChangeReceiver; it starts
	 * false, so the first onStart with a connected network reports true.
	 */
	static boolean m_bNetworkAvailable = false;

	private AFNetwork() {
		// this class is not publicly instanciable
		throw new UnsupportedOperationException();
	}

	/**
	 * Applied as the socket read timeout only through setHttpParams, which only postRequest uses.
	 */
	private static final int HTTP_TIMEOUT_MILLISECS = 10 * 1000; // 10 seconds
	private static final String HTTP_DEFAULT_ENCODING = "UTF-8";
	private static final String CLASS_TAG = "AFAdSDK.AFNetwork";

	/**
	 * Each call replaces m_networkStateIntentReceiver, so onStop unregisters only the receiver
	 * from the most recent call.
	 */
	@SuppressLint("TrulyRandom")
	public static void onStart(Context context,
			AFAdSDKPrivateDownloadEvents listener) {
		// Snapshot the previous value so the listener fires only on a change; e.g. previously
		// false with a Wi-Fi link now connected gives true and one callback.
		boolean bNetworkAvailable = m_bNetworkAvailable;
		// Install a default SSL socket factory using the platform trust managers
		try {
			af_Log.d(CLASS_TAG, "start");
			// Passing null key and trust managers makes init use the provider defaults, and the
			// resulting factory becomes the default for every later HttpsURLConnection in the
			// process, including https URLs opened by getRemoteImage.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			af_Log.d(CLASS_TAG, "success");
		} catch (Exception e) {
			af_Log.d(CLASS_TAG, "exception in onStart(): " + e.toString());
		}

		m_context = context;
		// get network connectivity information
		m_networkStateChangedFilter = new IntentFilter();
		m_networkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] activeNetworkInfo = connectivityManager.getAllNetworkInfo();
		// Reset, then OR over all interfaces: any single connected Wi-Fi, Ethernet or mobile
		// network makes it true, other types are ignored, and an empty array leaves it false.
		m_bNetworkAvailable = false;
		for (int i = 0; i < activeNetworkInfo.length; i++) {
			boolean bConnectedTmp = activeNetworkInfo[i].isConnected(); // returns
																		// true
																		// if
																		// network
																		// type
																		// is
																		// in
																		// connected
																		// state
			// to be True, network interface type must be WIFI or
			// Ethernet or Mobile
			if (activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_WIFI
					|| activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_ETHERNET
					|| activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
				if (bConnectedTmp)
					m_bNetworkAvailable = true;
			}
		}
		if (m_bNetworkAvailable != bNetworkAvailable) {
			// The callback runs synchronously on the thread that called onStart.
			listener.onNetworkConnectivityChange(m_bNetworkAvailable);
		}
		// listen for network state changes
		m_networkStateIntentReceiver = new ConnectivityChangeReceiver(listener);
		// The receiver compares against the value just computed here, so a broadcast reporting the
		// same state causes no callback.
		m_context.registerReceiver(m_networkStateIntentReceiver,
				m_networkStateChangedFilter);
	}

	/**
	 * Does nothing if onStart never ran. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException, which is logged instead of propagated. m_bNetworkAvailable is
	 * kept, so a later onStart compares against the last known state.
	 */
	public static void onStop() {
		if (m_context != null) {
			af_Log.d(CLASS_TAG, "stop");
			if (m_networkStateIntentReceiver != null) {
				try {
					m_context.unregisterReceiver(m_networkStateIntentReceiver);
				} catch (IllegalArgumentException e) {
					Log.d(CLASS_TAG, "onStop: receiver not registered");
				} catch (Exception e) {
					Log.d(CLASS_TAG,
							"onStop: exception: " + e.toString());
				}
			}
			m_networkStateChangedFilter = null;
			m_networkStateIntentReceiver = null;
		}
	}

	/**
	 * Parameters for postRequest: HTTP/1.1, UTF-8 content charset, no Expect: 100-continue
	 * handshake so the body is sent at once, and a 10000 ms socket read timeout.
	 */
	private static HttpParams setHttpParams() {
		HttpParams _params = new BasicHttpParams();
		HttpProtocolParams.setVersion(_params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(_params, HTTP_DEFAULT_ENCODING);
		HttpProtocolParams.setUseExpectContinue(_params, false);
		HttpConnectionParams.setSoTimeout(_params, HTTP_TIMEOUT_MILLISECS);
		return _params;
	}

	public static boolean checkInternetConnection(Context ctxt) {
		return checkInternetConnection(ctxt, false);
	}

	/**
	 * Stateless check that neither reads nor updates m_bNetworkAvailable and fires no callback; it
	 * stops at the first connected Wi-Fi, Ethernet or mobile network and returns false for an
	 * empty array.
	 */
	public static boolean checkInternetConnection(Context ctxt, boolean checkVpn) {
		boolean bNetworkAvailable = false;
		// get network connectivity information
		ConnectivityManager connectivityManager = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] activeNetworkInfo = connectivityManager.getAllNetworkInfo();

		for (int i = 0; i < activeNetworkInfo.length; i++) {
			boolean bConnectedTmp = activeNetworkInfo[i].isConnected(); // returns
																		// true
																		// if
																		// network
																		// type
																		// is
																		// in
																		// connected
																		// state

			// to be True, network interface type must be WIFI or
			// Ethernet or Mobile
			if (activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_WIFI
					|| activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_ETHERNET
					|| activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
				if (bConnectedTmp) {
					bNetworkAvailable = true;
					break;
				}
			}
		}
		return bNetworkAvailable;
	}

	/**
	 * For methods which listen to changes in ConnectivityManager
	 */
	static class ConnectivityChangeReceiver extends BroadcastReceiver {
		private final AFAdSDKPrivateDownloadEvents listener;
		ConnectivityChangeReceiver(AFAdSDKPrivateDownloadEvents listenerIn) {
			listener = listenerIn;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) == false)
				return;
			// event is to be fired if connectivity state changed ie:
			// if existing state is Available, available must now be UNavailable
			// and vice-versa
			// get network connectivity information
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] activeNetworkInfo = connectivityManager.getAllNetworkInfo();
			// Availability is recomputed from scratch on every broadcast, so losing Wi-Fi while
			// mobile stays connected keeps the value true and triggers no callback.
			boolean m_bNetworkAvailable_old = m_bNetworkAvailable;
			m_bNetworkAvailable = false;
			for (int i = 0; i < activeNetworkInfo.length; i++) {
				boolean bConnectedTmp = activeNetworkInfo[i].isConnected(); // returns
																			// true
																			// if
																			// network
																			// type
																			// is
																			// in
																			// connected
																			// state
				// to be True, network interface type must be WIFI or
				// Ethernet or Mobile
				if (activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_WIFI
						|| activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_ETHERNET
						|| activeNetworkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
					if (bConnectedTmp)
						m_bNetworkAvailable = true;
				}
			}
			// call back if new state is different from old state
			if (m_bNetworkAvailable != m_bNetworkAvailable_old) {
				listener.onNetworkConnectivityChange(m_bNetworkAvailable);
			}
		}
	};

	/**
	 * Throws on transport failure rather than returning null. Any status code, including errors
	 * such as 404, comes back in HttpReturnInfo together with the body if there is one. The client
	 * uses its default parameters, not setHttpParams.
	 */
	public static HttpReturnInfo getRequest(String url)
			throws ClientProtocolException, IOException {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = null;
			String s = null;
			af_Log.d(CLASS_TAG, "Trying http get with URL: " + url);
			HttpGet httpget = new HttpGet(url);
			response = httpClient.execute(httpget);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				// s stays null when the response has no entity.
				s = EntityUtils.toString(resEntity, "UTF-8");
			}
			HttpReturnInfo retInfo = new HttpReturnInfo(s, response.getStatusLine().getStatusCode());
			return retInfo;
		} finally {
			// Runs even when execute throws, so the connections of this one-off client are
			// released.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the body only for 2xx responses, because BasicResponseHandler throws
	 * HttpResponseException, a ClientProtocolException, for other statuses. That case and other
	 * errors return null, but a connect timeout returns an empty string, so callers can tell a
	 * timeout from other failures.
	 */
	public static String postRequest(String url, List<NameValuePair> params) {
		String s = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setParams(setHttpParams());
		HttpPost post = new HttpPost(url);
		try {
			// UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded body
			// in UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP_DEFAULT_ENCODING));
			if (post != null) {
				s = httpClient.execute(post, new BasicResponseHandler());
			}
		} catch (final ClientProtocolException e) {
			af_Log.e(CLASS_TAG, "Client protocol: " + e);
		} catch (final UnsupportedEncodingException e) {
			af_Log.e(CLASS_TAG, "Error to send data: " + e);
		} catch (final UnknownHostException e) {
			af_Log.e(CLASS_TAG, "UnknwownHostException: " + e);
		} catch (final ConnectTimeoutException e) {
			af_Log.e(CLASS_TAG,
					"Http connection timed out after  HTTP_TIMEOUT_MILLISECS/1000 seconds",
					e);
			s = "";
		} catch (final IOException e) {
			af_Log.e(CLASS_TAG, "IO error: " + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return s;
	}

	/**
	 * Returns null on any failure rather than throwing: connection and stream errors are caught
	 * and logged, and decode failures, including an undecodable stream, also leave null.
	 */
	public static Bitmap getRemoteImage(final String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedInputStream buf = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			URL urlInst = new URL(url);
			URLConnection con = urlInst.openConnection();
			con.connect();
			in = con.getInputStream();
			buf = new BufferedInputStream(in, 8192);
			// ARGB_8888 uses four bytes per pixel, so e.g. a 300x250 image takes 300000 bytes.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				bitmap = BitmapFactory.decodeStream(buf, null, options);
			} catch (Error e) {
				af_Log.e(CLASS_TAG, "error decoding bitmap: " + e);
				bitmap = null;
			} catch (Exception e) {
				af_Log.e(CLASS_TAG,"exception decoding bitmap: " + e);
				bitmap = null;
			}
			buf.close();
			in.close();
		} catch (IOException e) {
			af_Log.e(CLASS_TAG, "Error getting bitmap, IOException: ", e);
		} catch (Exception e) {
			af_Log.e(CLASS_TAG, "Error getting bitmap, Exception: ", e);
		}
		return bitmap;
	}

	/**
	 * Pairs a response body, possibly null, with the HTTP status code, which holds successes too,
	 * e.g. 200. The setters return this so they can chain, as the constructor does.
	 */
	public static class HttpReturnInfo {
		String response;
		int httpErrorCode;

		public HttpReturnInfo(String response, int httpErrorCode) {
			setResponse(response).setHttpErrorCode(httpErrorCode);
		}
		public String getResponse() {
			return response;
		}
		public HttpReturnInfo setResponse(String response) {
			this.response = response;
			return this;
		}
		public int getHttpErrorCode() {
			return httpErrorCode;
		}
		public HttpReturnInfo setHttpErrorCode(int httpErrorCode) {
			this.httpErrorCode = httpErrorCode;
			return this;
		}
	}

	/**
	 * Only urls[0] is used. The listener must also implement AFAdSDKDownloadEvents, because
	 * onPostExecute casts it to call onDownloadTaskEnd.
	 */
	final public static class DownloadAdsAsyncTask extends AsyncTask<String, Void, HttpReturnInfo> {
		private Exception             exception;
		private AFAdSDKPrivateDownloadEvents resultListener;
		public DownloadAdsAsyncTask(AFAdSDKPrivateDownloadEvents listener) {
			resultListener = listener;
		}

		@Override
		protected void onPreExecute() {// this is the UI Thread
		}

		@Override
		protected HttpReturnInfo doInBackground(String... urls) {// this is the worker thread. NO UI calls here!
			HttpReturnInfo retInfo = null;
			String url = urls[0];
			try {
				// default network encoding for post and get is UTF-8
				retInfo = AFNetwork.getRequest(url);
			} catch (Exception e) {
				exception = e;
			}
			return retInfo;
		}

		@Override
		protected void onProgressUpdate(Void... values) { // this is the UI Thread
		}

		@Override
		protected void onPostExecute(HttpReturnInfo hri) { // this is the UI thread
			// The exception path calls only onDownloadException. Otherwise onDownloadTaskEnd fires
			// first with the status, then onDownloadSuccess with the body for 200 or
			// onDownloadFailure with the code, e.g. 404 gives onDownloadFailure(404).
			if (exception != null) resultListener.onDownloadException(exception);
			else {
				String photo = hri.getResponse();
				int httpErrorCode = hri.getHttpErrorCode();
				((AFAdSDKDownloadEvents)resultListener).onDownloadTaskEnd(httpErrorCode);
				if (httpErrorCode == HttpURLConnection.HTTP_OK) resultListener.onDownloadSuccess(photo);
				else resultListener.onDownloadFailure(httpErrorCode);
			}
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after a cancel, so only the cancelled
		 * callback reaches the listener.
		 */
		@Override
		protected void onCancelled() { // this is the UI thread
			super.onCancelled();
			resultListener.onDownloadCancelled();
		}
	}

	/**
	 * Passes the caller's downloadId in every callback so one listener can tell concurrent image
	 * downloads apart; only urls[0] is used.
	 */
	final public static class DownloadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private Exception             exception;
		private AFAdSDKPrivateImageDownloadEvents resultListener;
		private String                downloadId;

		public DownloadImageAsyncTask(AFAdSDKPrivateImageDownloadEvents listener,
				String downloadId) {
			resultListener = listener;
			this.downloadId = downloadId;
		}

		@Override
		protected void onPreExecute() {// this is the UI Thread
		}

		@Override
		protected Bitmap doInBackground(String... urls) { // this is the worker thread. NO UI calls here!
			Bitmap bitmap = null;
			String imageUrl = urls[0];
			try {
				bitmap = AFNetwork.getRemoteImage(imageUrl);
			} catch (Exception e) {
				exception = e;
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Void... values) { // this is the UI Thread
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) { // this is the UI thread
			// A null bitmap without an exception becomes onDownloadFailure; this is the usual
			// failure outcome because getRemoteImage catches its own errors.
			if (exception != null) resultListener.onDownloadException(downloadId, exception);
			else {
				if (bitmap != null) resultListener.onDownloadSuccess(downloadId, bitmap);
				else resultListener.onDownloadFailure(downloadId);
			}
		}

		@Override
		protected void onCancelled() { // this is the UI thread
			super.onCancelled();
			resultListener.onDownloadCancelled(downloadId);
		}
	}

	/**
	 * Does no background work: onPostExecute reports success unless the task was cancelled, in
	 * which case onLibInitTaskFailure receives null.
	 */
	final public static class LibInitAsyncTask extends AsyncTask<String, Void, HttpReturnInfo> {
		private Exception             exception;
		private AFAdSDKPrivateDownloadEvents resultListener;
		private Context               context;

		public LibInitAsyncTask(AFAdSDKPrivateDownloadEvents listener, Context ctxt) {
			resultListener = listener;
			context = ctxt;
		}

		@Override
		protected void onPreExecute() {// this is the UI Thread
		}

		@Override
		protected HttpReturnInfo doInBackground(String... urls) { // this is the worker thread. NO UI calls here!
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) { // this is the UI Thread
		}

		@Override
		protected void onPostExecute(HttpReturnInfo hri) { // this is the UI thread
			resultListener.onLibInitTaskSuccess();
		}

		@Override
		protected void onCancelled() { // this is the UI thread
			super.onCancelled();
			resultListener.onLibInitTaskFailure(null);
		}
	}
}
// end AFNetwork
