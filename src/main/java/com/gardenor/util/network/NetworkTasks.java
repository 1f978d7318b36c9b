package com.gardenor.util.network;

import android.graphics.Bitmap;

import java.io.IOException;
import java.net.URL;

/**
 * Runs network calls in separate threads and returns results through callbacks.
 *
 */
public class NetworkTasks
{
	/**
	 * Both methods are called on the worker thread, not on the caller's thread.
	 */
	public interface Callback<T>
	{
		void onSuccess(T result);

		void onError(Exception e);
	}

	public static interface BitmapCallback extends Callback<Bitmap>
	{
	}

	/**
	 * Loads the bitmap located at the given url, and sends the result to the given
	 * {@link NetworkTasks.BitmapCallback}.
	 * The bitmap is loaded async (in a separate thread)
	 *
	 * @param url              the url to load the bitmap from.
	 * @param bitmapCallback the callback.
	 */
	public static void loadBitmapAsync(final String url, final BitmapCallback bitmapCallback)
	{
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A null bitmap, for example from a status other than 200 or 204 or from
					// undecodable data, is reported through onError as a NetworkException.
					Bitmap bitmap = HttpUtils.fetchBitmap(url);
					if (bitmap != null)
					{
						bitmapCallback.onSuccess(bitmap);
					}
					else
					{
						throw new NetworkException("The returned bitmap was null.");
					}
				}
				catch (IOException | NetworkException e)
				{
					bitmapCallback.onError(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The response and any errors are never handed back to the caller.
	 */
	public static void postAsync(final URL url, final String contentType, final String postString, final boolean isDebug)
	{
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				HttpUtils.postString(url, contentType, postString, isDebug);
			}
		});
	}

	public static void prefetchAsync(final String url)
	{
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				HttpUtils.ping(url);
			}
		});
	}

	/**
	 * Each call starts a new thread; there is no pooling.
	 */
	protected static void execute(Runnable task) {
		new Thread(task).start();
	}
}
