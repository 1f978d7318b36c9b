/*
 * Robolectric tests for the library's background work. They cover a bitmap task that decodes a
 * drawable resource into an ImageView and is cancelled when the view is wanted for another
 * resource, and a task that hides a list behind a progress bar while it loads. They also cover a
 * retained fragment that starts its task only once. Each test blocks on the task's result and then
 * idles the main looper, so the post-execute step has run before anything is checked.
 */
package be.cyvarix.itkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import be.cyvarix.itkit.TestHosts.Host;
import be.cyvarix.itkit.fragments.ITAsyncTaskFragmentRetained;
import be.cyvarix.itkit.tasks.ITAsyncBitmapHelper;
import be.cyvarix.itkit.tasks.ITAsyncBitmapHelper.AsyncDrawable;
import be.cyvarix.itkit.tasks.ITAsyncBitmapHelper.BitmapProcessor;
import be.cyvarix.itkit.tasks.ITPopulatingListViewTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapAndTasksTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void drawableIsDecodedIntoTheImageViewAndOtherWorkOnItIsCancelled() throws Exception {
		int icon = android.R.drawable.ic_menu_camera;
		ImageView imageView = new ImageView(app);
		BitmapProcessor task = new BitmapProcessor(imageView, app);
		// get waits for the background decode, and the idle that follows runs the main-thread step
		// that sets the drawable.
		task.execute(icon).get();
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		Bitmap expected = BitmapFactory.decodeResource(app.getResources(), icon);
		assertEquals(expected.getWidth(), shown.getWidth());

		// The AsyncDrawable ties the view to the task. Asking again for the same resource leaves
		// the task running and returns false, while a different resource cancels it and returns
		// true.
		imageView.setImageDrawable(new AsyncDrawable(app.getResources(), shown, task));
		assertFalse(ITAsyncBitmapHelper.cancelPotentialWork(icon, imageView));
		assertFalse(task.isCancelled());
		assertTrue(ITAsyncBitmapHelper.cancelPotentialWork(android.R.drawable.ic_menu_add, imageView));
		assertTrue(task.isCancelled());
	}

	@Test
	public void populatingTaskHidesTheListWhileLoadingThenHandsOverTheItems() throws Exception {
		final ProgressBar progress = new ProgressBar(app);
		final ListView list = new ListView(app);
		final ArrayList<Object> loaded = new ArrayList<Object>();
		ITPopulatingListViewTask task = new ITPopulatingListViewTask(progress, list) {
			@Override
			public ArrayList<?> loadObjects() {
				return TestHosts.list("a", "b");
			}

			@Override
			public void loadingComplete(ArrayList<?> result) {
				loaded.addAll(result);
			}
		};

		task.execute();
		// Right after execute, the pre-execute step has already run on this thread: the spinner is
		// shown and the list hidden.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());

		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[a, b]", loaded.toString());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	public static class Worker extends ITAsyncTaskFragmentRetained {
		/**
		 * Static so the count survives the activity being rebuilt; it is reset at the start of the
		 * test that reads it.
		 */
		static int started;

		@Override
		public AsyncTask<?, ?, ?> setTaskAndStartImmediately() {
			started++;
			return new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
			}.execute();
		}
	}

	@Test
	public void retainedTaskFragmentStartsItsTaskOnceAcrossARotation() {
		Worker.started = 0;
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Worker worker = controller.get().show(new Worker());

		// recreate tears the activity down and builds it again, as a rotation would. The retained
		// fragment instance is expected back unchanged and its task not restarted, so the count
		// stays at 1.
		controller.recreate();

		assertSame(worker, controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
		assertEquals(1, Worker.started);
	}
}
