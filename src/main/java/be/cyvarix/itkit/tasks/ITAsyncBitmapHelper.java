/*
 * Loads drawable resources as downsampled bitmaps on a background thread and keeps track of which
 * load belongs to which ImageView. A BitmapProcessor decodes a resource id and, if its ImageView
 * is still alive, sets the result on it. When an AsyncDrawable sits in the ImageView, it points
 * back to its task, so cancelPotentialWork can find the task bound to a view and cancel it if a
 * different resource id is requested. Both links are weak, so the view and the task can each be
 * collected on their own.
 */
package be.cyvarix.itkit.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ITAsyncBitmapHelper {


	/**
	 * Returns true when the caller should start a load: either no task is bound to the view, or
	 * the bound task had another id and is now cancelled. Returns false when the bound task
	 * already loads the same id, so the duplicate is skipped. For example, with a task for id 5
	 * bound, a request for 7 cancels it and returns true, while a request for 5 returns false.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {

		BitmapProcessor bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask.data;

			if (bitmapData != data) {

				// Passing true allows the thread running doInBackground to be interrupted.
				bitmapWorkerTask.cancel(true);
			} else {

				return false;
			}
		}

		return true;
	}

	/**
	 * The task is found only through an AsyncDrawable. Any other drawable, a null view or a task
	 * already collected from the weak reference all give null.
	 */
	private static BitmapProcessor getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * The ImageView is held weakly so a pending decode does not keep it alive. The data field
	 * stays 0 until doInBackground stores the resource id.
	 */
	public static class BitmapProcessor extends AsyncTask<Integer, Void, Bitmap> {
		private WeakReference<ImageView> imageViewReference = null;
		private int data = 0;
		private Context mContext;

		public BitmapProcessor(ImageView imageView, Context context) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.mContext = context;
		}

		/**
		 * Decodes in two passes. The first pass only reads the image size into options without
		 * allocating pixels, and the second decodes at the computed sample size.
		 */
		private static Bitmap decodeSampledBitmapFromResource(Resources res,
				int resId, int reqWidth, int reqHeight) {

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(res, resId, options);
		}

		/**
		 * Doubles the factor while both halved dimensions still exceed the request. For 1000x800
		 * with 100x100 requested, the halves are 500 and 400. The factor goes 1 to 2 to 4, and at
		 * 4 the check 100 > 100 fails, so 4 is returned and the image decodes at 250x200. An image
		 * that already fits gets 1.
		 */
		private static int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}

			return inSampleSize;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The first parameter is the resource id. It is kept in data for cancelPotentialWork
			// to compare, and the target size is fixed at 100x100.
			data = params[0];
			return decodeSampledBitmapFromResource(mContext.getResources(),
					data, 100, 100);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap from a failed decode, or a view that has been collected, leaves the
			// display unchanged.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapProcessor> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapProcessor bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapProcessor>(
					bitmapWorkerTask);
		}

		public BitmapProcessor getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

}
