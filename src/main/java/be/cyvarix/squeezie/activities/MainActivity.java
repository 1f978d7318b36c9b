/*
 * Hosts the main tabbed screen: a ViewPager fed by MainPagerAdapter behind a tab strip, with a
 * screen-view hit sent to the analytics tracker when the screen is created and on each page
 * change. It also drives the interstitial: opened from onCreate when Squeezie.enabled is set, its
 * result under request code 2024 stored in mIsPubLoading, and opened again by
 * showInterstitialIfReady only when that flag is false and Squeezie.sharing is not set. Back
 * presses go first to the meme page at index 2, so an open share sheet closes instead of leaving
 * the activity.
 */
package be.cyvarix.squeezie.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import be.cyvarix.itkit.ITKit;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.Squeezie;
import be.cyvarix.squeezie.adapters.MainPagerAdapter;
import be.cyvarix.squeezie.fragments.MemeFragment;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends SQBaseActivity implements ViewPager.OnPageChangeListener
{
    private MainPagerAdapter mAdapter;
    PagerSlidingTabStrip tabStrip;

    /**
     * True while an interstitial is open or was reported as loaded; false lets
     * showInterstitialIfReady open another one.
     */
    private boolean mIsPubLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set portrait by default for small and medium screens
        if (!ITKit.isScreenLARGE(this) && !ITKit.isScreenX_LARGE(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        mIsPubLoading = true;
        Log.v("smartID", getResources().getInteger(R.integer.smart_site_id)+"");

        // When enabled is false, for example after InterstitialActivity cleared it, no ad is
        // opened and the flag is cleared so a later showInterstitialIfReady may open one.
        if(Squeezie.enabled)
            openInterstitial();
        else
            mIsPubLoading = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get the ActionBar here to configure the way it behaves.
        final ActionBar ab = getSupportActionBar();
        // The action bar is used without a null check, so it relies on setSupportActionBar having
        // just installed the toolbar.
        ab.setDisplayShowTitleEnabled(false); // disable the default title element

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new MainPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(mAdapter);

        tabStrip.setViewPager(pager);
        // Page changes reach this activity through the tab strip, which is attached to the pager
        // on the line above.
        tabStrip.setOnPageChangeListener(this);

        Tracker t = ((Squeezie) getApplication()).getTracker();
        if (t != null) {
            t.setScreenName("Main");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void openInterstitial()
    {
        // Request code 2024 is the one onActivityResult matches to read the interstitial result.
        startActivityForResult(new Intent(this, InterstitialActivity.class), 2024);
    }

    @Override
    public void onBackPressed()
    {
        // Index 2 is the meme page, the same index onPageSelected reports as "Screen Memes"; the
        // lookup can return null, which falls through to the normal back behaviour.
        MemeFragment fragment = (MemeFragment) mAdapter.getFragmentAtIndex(2);

        if(fragment != null && fragment.hasClickedNext())
            fragment.dismissShare();
        else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is read. Any other result clears mIsPubLoading. A missing extra
        // counts as false.
        if (requestCode == 2024) {
            mIsPubLoading = resultCode == RESULT_OK && data.getBooleanExtra("interstitial_state", false);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2)
    {}

    @Override
    public void onPageSelected(int i)
    {
        // The Up button belongs to the meme page, which turns it on in its onCreateOptionsMenu, so
        // every other page turns it off.
        if(i != 2)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Analytics
        Tracker t = ((Squeezie) getApplication()).getTracker();
        if (t != null) {
            String title = null;
            // Indexes outside 0 to 3 leave the title null, and no hit is sent.
            switch (i) {
                case 0:
                    title = "Screen Channel Squeezie";
                    break;
                case 1:
                    title = "Screen Channel Cyprien Gaming";
                    break;
                case 2:
                    title = "Screen Memes";
                    break;
                case 3:
                    title = "Screen Social Networks";
                    break;
            }

            if (title != null) {
                t.setScreenName(title);
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {}

    @Override
    public void showInterstitialIfReady() {
        super.showInterstitialIfReady();
        // Another interstitial opens only when none is pending and no share is in progress;
        // enabled is raised first, and InterstitialActivity clears it again in its onCreate.
        if(!mIsPubLoading && !Squeezie.sharing) {
            Squeezie.enabled = true;
            openInterstitial();
        }
    }
}
