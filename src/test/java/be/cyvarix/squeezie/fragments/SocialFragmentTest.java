/*
 * Checks that the social tab sends its links out: builds MainActivity, moves to tab 3, clicks one
 * button with no matching app installed and expects a plain ACTION_VIEW of its URL, then installs
 * a package and expects the second button's intent to target that package with its URL.
 */
package be.cyvarix.squeezie.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import be.cyvarix.squeezie.Feed;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.Squeezie;
import be.cyvarix.squeezie.activities.MainActivity;
import be.cyvarix.squeezie.adapters.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

    @Test
    public void socialTabOpensThePagesInTheBrowserOrInTheirApps() {
        // This static flag is cleared before the activity is built.
        Squeezie.enabled = false;
        Feed.network(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        Fragment social = ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(3);

        social.getView().findViewById(R.id.social_facebook).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.social_facebook_url), web.getDataString());

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installing a package that has only its name set in the shadow package manager is what
        // makes the next click target the app instead of the browser.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        social.getView().findViewById(R.id.social_twitter).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", app.getPackage());
        assertEquals(activity.getString(R.string.social_twitter_url), app.getDataString());
    }
}
