/*
 * An activity that hosts a left (master) pane and a right (details) pane of fragments. onCreate
 * picks the layout from the "layoutid" intent extra, asks the subclass for a first left fragment
 * through setLeftFragment, and installs it. The right-pane methods resolve their container from
 * mRight_id, or the default right container id when it is zero. They expect an ITDetailsFragment
 * there and push a new object to it through refreshContentWithObject, reusing a fragment of a
 * matching class instead of replacing it.
 */
package be.cyvarix.itkit.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import be.cyvarix.itkit.R;
import be.cyvarix.itkit.fragments.ITDetailsFragment;

public class ITMasterDetailsActionBarActivity extends AppCompatActivity {

	private int mLayout_id;
	private int mLeft_id;
	private int mRight_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra or a value of 0 selects the bundled master/details layout; any other
		// value must be a layout resource id.
		mLayout_id = getIntent().getIntExtra("layoutid", 0);
		if (mLayout_id == 0) {
			setContentView(R.layout.it_fragment_detailsmaster);
		} else {
			setContentView(mLayout_id);
		}
		// setLeftFragment returns null here, so nothing is installed unless a subclass overrides
		// it. Passing false skips the replace when a fragment of the same class is already in the
		// pane, such as one the fragment manager restored after the activity was recreated.
		Fragment leftFragment = setLeftFragment();
		if (leftFragment != null) {
			replaceLeftFragment(leftFragment, false);
		}
	}

	public void setLeftBackgroundColor(int color) {
		LinearLayout container_left = (LinearLayout) findViewById(R.id.it_replaceable_left_fragment);
		if (container_left != null) {
			container_left.setBackgroundColor(color);
		}
	}

	public void setRightBackgroundColor(int color) {
		LinearLayout container_right = (LinearLayout) findViewById(R.id.it_replaceable_right_fragment);
		if (container_right != null) {
			container_right.setBackgroundColor(color);
		}
	}

	/**
	 * Only acts when the layout has both the default separator and the left frame; the separator
	 * is removed from that frame and the given view is appended to it.
	 */
	public void setSeparatorView(View view) {
		View separatorView = findViewById(R.id.it_fragment_separator);
		if (separatorView != null) {
			FrameLayout left_container = (FrameLayout) findViewById(R.id.it_left_fragment_frame);
			if (left_container != null) {
				left_container.removeView(separatorView);
				left_container.addView(view);
			}
		}
	}

	public Fragment setLeftFragment() {
		return null;
	}

	public Fragment getLeftFragment() {
		Fragment leftFragment = getSupportFragmentManager().findFragmentById(R.id.it_replaceable_left_fragment);
		if (leftFragment != null) {
			return leftFragment;
		} else {
			Log.e("ITMasterDetailsContainerFragment", "ITMasterDetailsContainerFragment pas de LeftFragment");
			return null;
		}
	}

	public Fragment getRightFragment() {
		Fragment rightFragment = getSupportFragmentManager().findFragmentById(R.id.it_replaceable_right_fragment);
		if (rightFragment != null) {
			return rightFragment;
		} else {
			Log.e("ITMasterDetailsContainerFragment", "ITMasterDetailsContainerFragment pas de RightFragment");
			return null;
		}
	}

	public void replaceLeftFragment(Fragment newFragment,
			boolean reloadCurrentFragmentIfSame) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// The check is on exact runtime class, so with false a new instance of the same class is
		// ignored even if its arguments differ.
		if (!reloadCurrentFragmentIfSame) {
			// On verifie si le fragment actuel est de la même classe que le
			// nouveau. Si c'est le cas, on ne fait rien.
			Fragment current = fragmentManager
					.findFragmentById(R.id.it_replaceable_left_fragment);
			if (current != null) {
				if ((current.getClass() == newFragment.getClass())) {
					// Nothing to do there;
					return;
				}
			}
		}

		fragmentTransaction.replace(R.id.it_replaceable_left_fragment,
				newFragment);
		fragmentTransaction.commit();
	}

	public void replaceLeftFragmentAndAddToBackStack(Fragment newFragment,
			String newFragmentTag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// This lookup only feeds the console messages; the replace below runs whether or not the
		// tag was found.
		Fragment fragment = fragmentManager.findFragmentByTag(newFragmentTag);
		if (fragment != null) {
			// Fragment TAG trouvé
			System.out.println("Fragment TAG " + newFragmentTag + " a \u00e9t\u00e9 trouv\u00e9");
		
		} else {
			System.out.println("Fragment TAG " + newFragmentTag + " pas trouv\u00e9");
		}
		

		fragmentTransaction.replace(R.id.it_replaceable_left_fragment,
				newFragment, newFragmentTag);
		fragmentTransaction.addToBackStack(newFragmentTag);
		fragmentTransaction.commit();
		
		// Runs the commit at once so the new left fragment is attached, and on the back stack,
		// before this method returns.
		fragmentManager.executePendingTransactions();
	}

	public void replaceRightFragment(ITDetailsFragment newDetailsFragment,
			Object object) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		int containerId = 0;
		if (mRight_id != 0) {
			containerId = mRight_id;
		} else {
			containerId = R.id.it_replaceable_right_fragment;
		}

		// The cast requires that any fragment in the right container is an ITDetailsFragment.
		ITDetailsFragment current = (ITDetailsFragment) fragmentManager.findFragmentById(containerId);
		if (current != null) {
			// isInstance also matches subclasses of the new fragment's class, so such a fragment
			// already in the pane is refreshed in place and newDetailsFragment is dropped unused.
			if (newDetailsFragment.getClass().isInstance(current)) {
				// Same kind of fragment: only refresh its content
				current.refreshContentWithObject(object);
				return;
			}
		}

		fragmentTransaction.replace(containerId, newDetailsFragment);
		fragmentTransaction.commit();
		// The new pane is handed the object it was created for once the transaction has run.
		fragmentManager.executePendingTransactions();
		newDetailsFragment.refreshContentWithObject(object);
	}

	/**
	 * Requires a fragment already in the right container; hasRightFragment reports whether one is
	 * there. Only that fragment's content changes, nothing is replaced.
	 */
	public void refreshRightFragment(Object object) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction();

		int containerId = 0;
		if (mRight_id != 0) {
			containerId = mRight_id;
		} else {
			containerId = R.id.it_replaceable_right_fragment;
		}

		((ITDetailsFragment) fragmentManager.findFragmentById(containerId))
				.refreshContentWithObject(object);
	}

	/**
	 * True when any fragment sits in the right container, whatever its class.
	 */
	public boolean hasRightFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		int containerId = 0;
		if (mRight_id != 0) {
			containerId = mRight_id;
		} else {
			containerId = R.id.it_replaceable_right_fragment;
		}

		if ((ITDetailsFragment) fragmentManager.findFragmentById(containerId) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @brief Hook for subclasses to display the details of the given object.
	 */
	public void displayDetails(Object object) {

	}
	
	public ITDetailsFragment setRightFragment() {
		return null;
	}
}
