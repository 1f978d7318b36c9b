package be.cyvarix.itkit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import be.cyvarix.itkit.ITApplication;
import be.cyvarix.itkit.ITKit;
import be.cyvarix.itkit.R;

/**
 * Conteneur principal d'une application à la "iPad" (master / details)
 * <p/>
 * (Virtual) met en place le fragment LEFT,
 * (Virtual) met en place le fragment RIGHT
 *
 * @usage Déclarer `layout_id'
 * `setRightFragment()' doit retourner un ITDetailsFragment
 * <p/>
 * //Left
 * public Fragment setLeftFragment(){
 * return new ListFragment();
 * }
 * <p/>
 * //Right
 * public Fragment setRightFragment() {
 * return new ItemDetailsFragment();
 * }
 */
public class ITMasterDetailsContainerFragment extends Fragment {

    /** Layout **/
    public int layout_id = 0;

    /** Children LEFT/RIGHT**/
    public int left_fragment_id = 0;
    /**
     * Zero means every right-side lookup uses R.id.it_replaceable_right_fragment.
     */
    public int right_fragment_id = 0;

    //**Helper
    public static ITMasterDetailsContainerFragment newInstanceWithLayoutAndID(int true_layout_id, int left_child_id, int right_child_id) {

        // The keys "leftid", "rightid" and "layout" must match those read in onCreate and written
        // in setBundleData.
        ITMasterDetailsContainerFragment f = new ITMasterDetailsContainerFragment();

        Bundle args = new Bundle();
        args.putInt("leftid", left_child_id);
        args.putInt("rightid", right_child_id);
        args.putInt("layout", true_layout_id);
        f.setArguments(args);

        return f;
    }

    /**
     * Builds the same argument bundle as newInstanceWithLayoutAndID, for callers that create the
     * fragment themselves.
     */
    public static Bundle setBundleData(int true_layout_id, int left_child_id, int right_child_id) {
        Bundle args = new Bundle();
        args.putInt("leftid", left_child_id);
        args.putInt("rightid", right_child_id);
        args.putInt("layout", true_layout_id);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments, all three ids stay 0: the default layout and the default right frame.
        if (args != null) {
            left_fragment_id = args.getInt("leftid");
            right_fragment_id = args.getInt("rightid");
            layout_id = args.getInt("layout");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A custom layout must still contain the frame ids used by the left and right lookups
        // below.
        if (layout_id == 0) {
            //Vue par défaut MASTER / DETAIL
            return inflater.inflate(R.layout.it_fragment_detailsmaster, container, false);
        } else
            return inflater.inflate(layout_id, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment leftFragment = setLeftFragment();
        if (leftFragment != null)
            replaceLeftFragment(leftFragment, false);
    }

    /**
     * Enlever le fragment DROIT
     */
    public void removeRightFragment() {
        Fragment f = getRightFragment();

        // Does nothing when the right frame is empty. The state-loss variant below differs only in
        // the last call on the transaction.
        if (f != null)
            getChildFragmentManager().beginTransaction().remove(f).commit();
    }

    /**
     * Enlever le fragment DROIT en autorisant la perte d'état
     */
    public void removeRightFragmentAllowStateLoss() {
        Fragment f = getRightFragment();

        if (f != null)
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
    }


    /**
     * Afficher les details contenus dans nouvel objet NEWOBJECT.
     * En fonction du fragment actuellement présent, il sera rafraichi ou remplacé {@code replaceRightFragment(ITDetailsFragment, Object)}
     *
     * @param new_object
     */
    public void displayDetails(Object new_object) {

        // A present right fragment is refreshed in place, whatever its class. Only an empty frame
        // gets a new fragment from setRightFragment.
        if (hasRightFragment())
            refreshRightFragment(new_object);
        else {

            try {
                ITDetailsFragment detailFrag = (ITDetailsFragment) setRightFragment();
                replaceRightFragment(detailFrag, new_object);
                // A replaced pane is not handed the object: the new details fragment gets it here.
                getChildFragmentManager().executePendingTransactions();
                detailFrag.refreshContentWithObject(new_object);

            } catch (ClassCastException cce) {

                // Reached when the override returns a Fragment that is not an ITDetailsFragment;
                // nothing is shown.
                Log.e("ITMasterDetailsContainerFragment", "setRightFragment MUST return a ITDetailsFragment");
            }
        }
    }

    /**
     * Fragment DROIT à créer (à surcharger)
     */
    public Fragment setRightFragment() {

        return null;
    }

    /**
     * Fragment GAUCHE à créer (à surcharger)
     */
    public Fragment setLeftFragment() {

        return null;
    }

    /**
     * Get the LEFT fragment
     */
    public Fragment getLeftFragment() {

        // This never returns null. When the left frame is empty, an error is logged and a new,
        // unattached Fragment is returned, so a null check cannot detect absence.
        Fragment left_fragment = getChildFragmentManager().findFragmentById(R.id.it_replaceable_left_fragment);
        if (left_fragment == null) {

            Log.e("ITMasterDetailsContainerFragment", "ITMasterDetailsContainerFragment pas de LeftFragment");
            left_fragment = new Fragment();
        }

        return left_fragment;
    }

    /**
     * Remplacer le fragment LEFT
     *
     * @param fragSourceWithView
     * @param forced             doit-on forcer le remplacement du fragment left, même s'il est déjà présent ?
     */
    public void replaceLeftFragment(Fragment fragSourceWithView, boolean forced) {

        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        // Unless forced, an existing left fragment is kept and fragSourceWithView is discarded.
        if (forced || fragManager.findFragmentById(R.id.it_replaceable_left_fragment) == null) {
            fragTransaction.replace(R.id.it_replaceable_left_fragment, fragSourceWithView);
            fragTransaction.commit();
        }
    }

    /**
     * Remplacer le fragment RIGHT
     * ACTION FRAGMENT TRANSACTION
     *
     * @param fragSourceWithView
     * @param newItem
     */
    public void replaceRightFragment(ITDetailsFragment fragSourceWithView, Object newItem) {

        replaceRightFragment(fragSourceWithView, newItem, false);
    }

    /**
     * Remplacer le fragment RIGHT
     * ACTION FRAGMENT TRANSACTION
     *
     * @param fragSourceWithView
     * @param newItem
     * @param forced             doit-on forcer le remplacement du fragment right, même s'il est du même type ?
     */
    public void replaceRightFragment(ITDetailsFragment fragSourceWithView, Object newItem, boolean forced) {

        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        // right_fragment_id overrides the default frame. The same expression is repeated in every
        // right-side method and must stay identical in each.
        int detailsFrame = (this.right_fragment_id != 0 ? right_fragment_id : R.id.it_replaceable_right_fragment);
        // Whatever sits in the right frame must be an ITDetailsFragment; any other type makes this
        // cast throw.
        ITDetailsFragment currentDetailsFrag = (ITDetailsFragment) fragManager.findFragmentById(detailsFrame);

        if (forced == false) {

            // The current fragment is reused when it is an instance of the new fragment's class,
            // including subclasses. The new instance is then discarded and only the item is
            // pushed. For example, with DetailsA shown and a new DetailsA passed, DetailsA is
            // refreshed rather than replaced.
            if (currentDetailsFrag != null && (fragSourceWithView.getClass()).isInstance(currentDetailsFrag))
                currentDetailsFrag.refreshContentWithObject(newItem);

            else {
                //Pas de fragment du même type : remplacement
                fragTransaction.replace(detailsFrame, fragSourceWithView);
                fragTransaction.commit();
            }

        } else {
            // Forced replacement swaps the fragment even when it has the same type.
            fragTransaction.replace(detailsFrame, fragSourceWithView);
            fragTransaction.commit();
        }
    }

    /**
     * Remplacer le fragment sans prendre en compte les exceptions de perte d'état
     *
     * @param fragSourceWithView
     */
    public void replaceRightFragmentAllowingStateLoss(ITDetailsFragment fragSourceWithView, Object newItem) {

        replaceRightFragmentAllowingStateLoss(fragSourceWithView, newItem, false);
    }

    /**
     * Remplacer le fragment sans prendre en compte les exceptions de perte d'état
     *
     * @param fragSourceWithView
     * @param newItem
     * @param forced             doit-on forcer le remplacement du fragment right, même s'il est du même type ?
     */
    public void replaceRightFragmentAllowingStateLoss(ITDetailsFragment fragSourceWithView, Object newItem, boolean forced) {

        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        int detailsFrame = (this.right_fragment_id != 0 ? this.right_fragment_id : R.id.it_replaceable_right_fragment);
        ITDetailsFragment currentDetailsFrag = (ITDetailsFragment) fragManager.findFragmentById(detailsFrame);

        if (forced == false) {
            if (currentDetailsFrag != null && (fragSourceWithView.getClass()).isInstance(currentDetailsFrag))
                currentDetailsFrag.refreshContentWithObject(newItem);
            else {
                //Pas de fragment du même type : remplacement
                fragTransaction.replace(detailsFrame, fragSourceWithView);
                // Same flow as replaceRightFragment; only the call that ends the transaction
                // differs.
                fragTransaction.commitAllowingStateLoss();
            }

        } else {
            fragTransaction.replace(detailsFrame, fragSourceWithView);
            fragTransaction.commitAllowingStateLoss();
        }
    }

    public void refreshRightFragment(Object newItemContent) {

        // A null item is ignored. A non-null item with an empty right frame throws
        // NullPointerException.
        if (newItemContent != null) {
            int detailsFrame = (this.right_fragment_id != 0 ? this.right_fragment_id : R.id.it_replaceable_right_fragment);
            ITDetailsFragment currentDetailsFragment = (ITDetailsFragment) getChildFragmentManager().findFragmentById(detailsFrame);
            currentDetailsFragment.refreshContentWithObject(newItemContent);
        }
    }

    public Fragment getRightFragment() {

        int detailsFrame = (this.right_fragment_id != 0 ? this.right_fragment_id : R.id.it_replaceable_right_fragment);
        return getChildFragmentManager().findFragmentById(detailsFrame);
    }

    public boolean hasRightFragment() {

        int detailsFrame = (this.right_fragment_id != 0 ? this.right_fragment_id : R.id.it_replaceable_right_fragment);
        return (getChildFragmentManager().findFragmentById(detailsFrame) != null);
    }

    public void setSeparatorColor(int color) {
        // Only tablets are touched. getView() must be non-null, so call this after the view
        // exists. The separator's parent must use FrameLayout parameters.
        if (ITApplication.IS_TABLET) {
            View separator = getView().findViewById(R.id.it_fragment_separator);
            if(separator != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) separator
                        .getLayoutParams();
                // The width comes from ITKit.dpToPx applied to 1.
                layoutParams.width = ITKit.dpToPx(getActivity(), 1);
                separator.setBackgroundColor(color);
            }
        }
    }
}
