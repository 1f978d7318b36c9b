/*
 * Lets the user pick a meme picture from a horizontal list, type captions into two edit texts,
 * then render the picture frame to a PNG that is saved to storage or shared through a chooser. The
 * selection (-1 for none), the next state and caption validity are written in onSaveInstanceState
 * and read in onCreate; they decide which menu is inflated and whether the share sheet is shown
 * again after layout. The action bar next item calls proceedToShare, which locks the texts and
 * slides the share sheet up, and hideShareLayout reverses that. Saving and sharing each keep one
 * AsyncTask that is not restarted while it runs, and the shared image is cached in mImageURI until
 * the selection or text changes.
 */
package be.cyvarix.squeezie.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import be.cyvarix.itkit.ITKit;
import be.cyvarix.itkit.components.ITFixedRatioImageView;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.Squeezie;
import be.cyvarix.squeezie.activities.MainActivity;
import be.cyvarix.squeezie.tools.Analytics;
import be.cyvarix.squeezie.models.MemeItem;
import be.cyvarix.squeezie.ui.MemesEditTextBis;
import be.cyvarix.squeezie.AppHelper;
import be.cyvarix.squeezie.adapters.MemeAdapter;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nispok.snackbar.Snackbar;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;

public class MemeFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener
{
    private MemeAdapter mMemesAdapter;

    /**
     * -1 means no meme is chosen; this decides the image scale type, whether the texts are
     * editable after restore and whether next can proceed.
     */
    private int mSelectedResource = -1;
    /**
     * List position sent to Analytics when the meme is saved or shared.
     */
    private int mSelectedMemePosition;
    private HListView mMemesListView;
    private MemesEditTextBis mEditText1;
    private MemesEditTextBis mEditText2;
    private TextView mShareTextView, mSaveTextView;
    private ProgressBar mShareProgress;
    private ITFixedRatioImageView mImageView;
    private RelativeLayout mShareLayout;
    private FrameLayout mPicturesFrameLayout;
    /**
     * True while the share sheet is shown and the captions are locked; back presses and the next
     * item read it to decide whether to hide the sheet.
     */
    private boolean didClickOnNext;
    /**
     * True when at least one caption has valid text; selects the valid or invalid menu.
     */
    private boolean mTextsValid;
    /**
     * Last rendered share image; set to null on each text change, selection and reset so the next
     * share renders again.
     */
    private Uri mImageURI;
    /**
     * Kept so a second click while a task is running starts nothing new.
     */
    private AsyncTask<Void, Void, Uri> mSharingTask;
    private AsyncTask<Void, Void, Uri> mSavingTask;

    public static MemeFragment newInstance()
    {
        return new MemeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On first creation the state comes from the arguments, after recreation from the saved
        // bundle.
        Bundle bundle;
        if(savedInstanceState == null)
            bundle = getArguments();
        else
            bundle = savedInstanceState;

        if (bundle != null) {
            mSelectedResource = bundle.getInt("res");
            didClickOnNext = bundle.getBoolean("didClickNext");
            mTextsValid = bundle.getBoolean("textsvalids");
        }

        // A fresh start always begins with no selection, even if the arguments held "res"; the two
        // booleans from the arguments are kept.
        if(savedInstanceState == null)
            mSelectedResource = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_memes, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mPicturesFrameLayout = (FrameLayout) view.findViewById(R.id.pictureFrameLayout);
        mMemesListView = (HListView) view.findViewById(R.id.memesList);
        mImageView = (ITFixedRatioImageView) view.findViewById(R.id.memeImageView);
        mEditText1 = (MemesEditTextBis) view.findViewById(R.id.memeEditText1);
        mEditText2 = (MemesEditTextBis) view.findViewById(R.id.memeEditText2);
        mShareLayout = (RelativeLayout) view.findViewById(R.id.shareLayout);
        mShareTextView = (TextView) view.findViewById(R.id.shareMemeTextview);
        mSaveTextView = (TextView) view.findViewById(R.id.saveMemeTextview);
        mShareProgress = (ProgressBar) view.findViewById(R.id.shareProgressbar);

        mEditText1.setTextWatcher(this);
        mEditText2.setTextWatcher(this);

        mShareLayout.setVisibility(View.INVISIBLE);

        mImageView.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        view.setOnClickListener(this);
        mShareTextView.setOnClickListener(this);
        mSaveTextView.setOnClickListener(this);

        mMemesAdapter = MemeAdapter.createMemeAdapter(getActivity());
        mMemesListView.setAdapter(mMemesAdapter);
        // A fully transparent selector hides the list's default press highlight.
        mMemesListView.setSelector(new ColorDrawable(0));
        mMemesListView.setOnItemClickListener(this);
        // Single choice mode makes setItemChecked in onItemClick mark only one meme at a time.
        mMemesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mShareProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_IN);

        // init imageview
        setupImageView(view);

        // A share sheet that was open before recreation is reopened only after layout, because
        // animateShareIn measures view heights that are zero until then.
        if (didClickOnNext) {
            proceedOnLayout(view);
            setEditTextsEditable(false);
        }
        else if (mSelectedResource != -1) {
            setEditTextsEditable(true);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int elevation = ITKit.dpToPx(getActivity(), 8);
            ViewCompat.setElevation(mShareLayout, elevation);
            ViewCompat.setTranslationZ(mShareLayout, elevation);
        }

        final ScrollView scrollView = (ScrollView)view.findViewById(R.id.memeScrollView);

        if (scrollView != null) {
            // Posting runs the scroll after the pending layout pass, when the content height is
            // known.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private void setupImageView(View view)
    {
        // crop the selected meme, otherwise center the placeholder
        if (mSelectedResource != -1) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setImageResource(mSelectedResource);
        }
        else {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // resize imageview according to free screen space
        resizeImageOnLayout(view);
    }

    private void resizeImageOnLayout(final View view)
    {
        // The listener runs on the first global layout with an attached activity and then removes
        // itself. Example: list height 300, view 1000 and image 800 tall leave 200 beside the
        // image, 100 short, so a 720 wide image and its frame narrow to 620. When there is room,
        // the frame just takes the image's width.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                try {

                    // While detached the listener stays registered, so it retries on a later
                    // layout.
                    if (getActivity() != null) {
                        int memesListHeight = getResources().getDimensionPixelSize(R.dimen.memesListHeight);
                        int viewHeightWithoutImageView = view.getHeight() - mImageView.getHeight();
                        if (viewHeightWithoutImageView < memesListHeight) {
                            int newWidth = mImageView.getWidth() - (memesListHeight - viewHeightWithoutImageView);
                            mImageView.getLayoutParams().width = newWidth;
                            mImageView.requestLayout();
                            mPicturesFrameLayout.getLayoutParams().width = newWidth;
                            mPicturesFrameLayout.requestLayout();
                        } else {
                            int imageViewWidth = mImageView.getWidth();
                            mPicturesFrameLayout.getLayoutParams().width = (imageViewWidth);
                            mPicturesFrameLayout.requestLayout();
                        }

                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                } catch (IllegalStateException e) {
                    // The exception is logged to Crashlytics instead of escaping the layout
                    // callback.
                    Crashlytics.logException(e);
                }
            }
        });
    }

    private void proceedOnLayout(final View view)
    {
        // Runs proceedToShare once, on the first layout after the view is restored, then
        // unregisters.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout()
            {
                proceedToShare();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // dismiss the share sheet
        if (view.getId() == mShareLayout.getId() || view.getId() == mImageView.getId() || (getView() != null && view.getId() == getView().getId())) {
            hideShareLayout();
        }
        // share and save
        else {
            if (view.getId() == mShareTextView.getId()) {
                shareMeme();
            }
            else {
                saveMeme();
            }
        }
    }

    private void saveMeme()
    {
        ((Squeezie) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("meme_action")
                .setAction("meme_saved")
                .build());
        // Both analytics events are sent before the running check, so a click ignored by that
        // check is still counted.
        Analytics.recordMemeSaved(mSelectedMemePosition);

        // A task that has finished or was never started lets a new one run; clicks during a
        // running save are dropped.
        if (mSavingTask == null || mSavingTask.getStatus() != AsyncTask.Status.RUNNING) {

            mSavingTask = new AsyncTask<Void, Void, Uri>()
            {
                @Override
                protected void onPreExecute()
                {
                    super.onPreExecute();
                    mShareProgress.setVisibility(View.VISIBLE);
                }

                @Override
                protected Uri doInBackground(Void... params)
                {
                    return saveMemeImage(params);
                }

                protected Uri saveMemeImage(Void... params)
                {
                    // The file name comes from the current time in milliseconds, so successive
                    // saves do not overwrite each other.
                    Uri uri = ITKit.getUriBitmapFromView(getActivity(),
                            mPicturesFrameLayout,
                            ITKit.getExternalOrInternalStorage(getActivity()) + "/" + getString(R.string.app_name),
                            System.currentTimeMillis() + ".png",
                            80,
                            Bitmap.CompressFormat.PNG,
                            false,
                            0,
                            0);

                    return uri;
                }

                @Override
                protected void onPostExecute(Uri uri)
                {
                    onSavedImage(uri);
                }

                // A null Uri means rendering or writing failed and gives the failure snackbar; the
                // spinner is hidden in both cases.
                protected void onSavedImage(Uri result)
                {
                    super.onPostExecute(result);

                    mShareProgress.setVisibility(View.GONE);

                    if (result != null) {
                        // The media scanner broadcast lets gallery apps find the new file.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(result);

                        // check if the fragment is attached & active before showing the snackbar
                        if (isAdded() && getActivity() != null) {
                            getActivity().sendBroadcast(intent);
                            Snackbar.with(getActivity().getApplicationContext())
                                    .text("Image enregistrée dans votre gallerie")
                                    .textColor(-1)
                                    .color(Color.parseColor("#3bba41"))
                                    .actionColor(Color.WHITE)
                                    .actionLabel("OK")
                                    .dismissOnActionClicked(true)
                                    .show(getActivity());
                        }
                    }
                    else {
                        if (isAdded() && getActivity() != null) {
                            Snackbar.with(getActivity().getApplicationContext())
                                    .text("L'image n'a pas pu être enregistrée")
                                    .textColor(-1)
                                    .color(Color.parseColor("#b80c0c"))
                                    .actionColor(Color.WHITE)
                                    .actionLabel("OK")
                                    .dismissOnActionClicked(true)
                                    .show(getActivity());
                        }
                    }
                }
            };

            mSavingTask.execute();
        }
    }

    private void shareMeme()
    {
        // Nothing is shared, and no analytics are sent, unless the connection check passes.
        if (AppHelper.checkInternetConnection(getActivity(), true)) {

            // Analytics
            Analytics.recordMemeShared(mSelectedMemePosition);
            ((Squeezie) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("meme_action")
                    .setAction("meme_shared")
                    .build());

            if (mSharingTask == null || mSharingTask.getStatus() != AsyncTask.Status.RUNNING) {
                mSharingTask = new AsyncTask<Void, Void, Uri>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        super.onPreExecute();
                        mShareProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected Uri doInBackground(Void... params)
                    {
                        return prepareShareImage(params);
                    }

                    protected Uri prepareShareImage(Void... params)
                    {
                        // get image only if it hasn't yet been processed
                        if (mImageURI == null) {
                            // Each render overwrites the same temp.png in the app folder, and
                            // onDestroy deletes it.
                            mImageURI = ITKit.getUriBitmapFromView(getActivity(),
                                    mPicturesFrameLayout,
                                    ITKit.getExternalOrInternalStorage(getActivity()) + "/" + getString(R.string.app_name),
                                    "temp.png",
                                    60,
                                    Bitmap.CompressFormat.PNG,
                                    true,
                                    800,
                                    800);
                        }

                        // The result can be null if rendering failed, and launchShare then sends
                        // the chooser with no image.
                        return mImageURI;
                    }

                    @Override
                    protected void onPostExecute(Uri uri)
                    {
                        launchShare(uri);
                    }

                    protected void launchShare(Uri result)
                    {
                        super.onPostExecute(result);

                        // launch intent
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setData(result);
                        intent.setType("image/png");
                        // The image Uri reaches the receiving app through EXTRA_STREAM.
                        intent.putExtra(Intent.EXTRA_STREAM, result);
                        // check the fragment still has its activity before starting the chooser
                        if (getActivity() != null) {
                            startActivityForResult(Intent.createChooser(intent, "Partager via"), 100);
                        }

                        // The spinner is hidden even when the activity is gone and no chooser was
                        // started.
                        mShareProgress.setVisibility(View.GONE);
                    }
                };

                mSharingTask.execute();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Deleting the temporary share image keeps it from outliving the fragment.
        File file = new File(ITKit.getExternalOrInternalStorage(getActivity()) + "/" + getString(R.string.app_name), "temp.png");
        if (file.exists()) {
            file.delete();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // get meme resource from list
        MemeItem item = (MemeItem) mMemesAdapter.getItem(i);
        // Clearing the cached Uri makes the next share render the new picture.
        mSelectedMemePosition = i;
        mImageURI = null;

        mMemesListView.setItemChecked(i, true);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mSelectedResource = item.getDrawableResource();

        // An item whose drawable is -1 leaves the previous picture on screen.
        if (mSelectedResource != -1) {
            mImageView.setImageResource(mSelectedResource);
        }

        // The captions are hidden by resetMemes and become visible again here once a meme is
        // picked.
        if (mEditText1.getVisibility() != View.VISIBLE)
            mEditText1.setVisibility(View.VISIBLE);

        if (mEditText2.getVisibility() != View.VISIBLE)
            mEditText2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Options are requested once the activity exists, so onCreateOptionsMenu can use its
        // action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            ActionBar ab = activity.getSupportActionBar();
            // The Up button shows a cancel icon, and selecting it reaches the reset branch of
            // onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_action_cancel);
        }

        // Re-run whenever the menu is invalidated, which happens when caption validity flips or
        // proceedToShare runs.
        menuInflater.inflate(mTextsValid ? R.menu.menu_memes_valid : R.menu.menu_memes_invalid, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Next toggles the sheet: the first press opens it, but only with a meme selected; a press
        // while it is shown hides it.
        if (item.getItemId() == R.id.action_next) {
            if (!didClickOnNext) {
                if (mSelectedResource != -1) {
                    proceedToShare();
                }
            }
            else {
                hideShareLayout();
            }
        }
        else {
            // Any other item, including the Up/cancel button, clears the whole meme.
            resetMemes();
        }

        return super.onOptionsItemSelected(item);
    }

    private void resetMemes()
    {
        // The sheet is hidden first, while didClickOnNext is still true, so it slides out before
        // the state is cleared.
        hideShareLayout();

        setEditTextsEditable(true);

        mEditText1.setText(getString(R.string.editText));
        mEditText2.setText(getString(R.string.editText));
        mSelectedResource = -1;
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageView.setImageResource(R.drawable.img_select_picture);
        mImageURI = null;
        didClickOnNext = false;

        // Clearing choices and notifying the adapter removes the checked highlight from the list.
        mMemesListView.clearChoices();
        mMemesListView.requestLayout();
        mMemesAdapter.notifyDataSetChanged();

        // The captions stay hidden until onItemClick reveals them for a new selection.
        mEditText1.setVisibility(View.INVISIBLE);
        mEditText2.setVisibility(View.INVISIBLE);
    }

    private void proceedToShare()
    {
        // At least one caption must hold valid text; otherwise the call does nothing.
        if (mEditText1.hasValidText() || mEditText2.hasValidText()) {
            ITKit.hideKeyboard(getActivity());

            didClickOnNext = true;
            setEditTextsEditable(false);

            // Invalidating the options menu makes onCreateOptionsMenu run again with the current
            // state.
            getActivity().supportInvalidateOptionsMenu();

            mShareLayout.setVisibility(View.VISIBLE);

            // Below Honeycomb the sheet just becomes visible without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                animateShareIn();
            }
        }
    }

    public void hideShareLayout()
    {
        // Does nothing when the sheet is not shown.
        if (didClickOnNext) {
            didClickOnNext = false;
            setEditTextsEditable(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (getView() != null) {
                    // The sheet slides from its top down to the fragment's bottom and stays
                    // VISIBLE off screen; only below Honeycomb is it hidden instead.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(mShareLayout, "y", new float[]{mShareLayout.getTop(),
                            getView().getBottom()}
                    );
                    oa.setDuration(150);
                    oa.setInterpolator(new AccelerateInterpolator(1.f));
                    oa.start();
                }
            }
            else {
                mShareLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void dismissShare()
    {
        hideShareLayout();
    }

    private void setEditTextsEditable(boolean editable)
    {
        // Only the editable path restores visibility and touch focus; the locked path leaves
        // visibility as it is.
        if (editable) {
            mEditText1.setVisibility(View.VISIBLE);
            mEditText2.setVisibility(View.VISIBLE);

            mEditText1.setFocusableInTouchMode(true);
            mEditText2.setFocusableInTouchMode(true);

            mEditText1.setFocusable(true);
            mEditText2.setFocusable(true);
        }
        else {
            mEditText1.disableEditing();
            mEditText2.disableEditing();

            mEditText1.setFocusable(false);
            mEditText2.setFocusable(false);
        }
    }

    private void animateShareIn()
    {
        if (getView() != null) {
            // Example: view height 1200 and frame bottom 900 leave 300 free. A 250 tall sheet is
            // stretched to 300 and slides from 1200 up to 900; a 400 tall sheet keeps its height
            // and slides up to 800, covering the frame's last 100.
            int freeSpace = getView().getHeight() - mPicturesFrameLayout.getBottom();
            int animSpace;

            if (freeSpace >= mShareLayout.getHeight()) {
                mShareLayout.getLayoutParams().height = freeSpace;
                mShareLayout.requestLayout();
                mShareLayout.invalidate();
                animSpace = freeSpace;
            }
            else {
                animSpace = mShareLayout.getHeight();
            }


            ObjectAnimator oa = ObjectAnimator.ofFloat(mShareLayout, "y", new float[]{
                    getView().getBottom(),
                    getView().getBottom() - animSpace}
            );
            oa.setDuration(200);
            oa.setInterpolator(new DecelerateInterpolator(1.f));
            oa.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys are read back in onCreate after recreation.
        outState.putInt("res", mSelectedResource);
        outState.putBoolean("didClickNext", didClickOnNext);
        outState.putBoolean("textsvalids", mTextsValid);
    }

    public boolean hasClickedNext()
    {
        return didClickOnNext;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
    {
        // Any edit makes the cached share image stale. The menu is rebuilt only when validity
        // flips, for example when the first valid character is typed into an empty pair.
        mImageURI = null;
        boolean textsCurrentlyValid = mEditText1.hasValidText() || mEditText2.hasValidText();

        if (textsCurrentlyValid != mTextsValid) {
            mTextsValid = textsCurrentlyValid;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}
}
