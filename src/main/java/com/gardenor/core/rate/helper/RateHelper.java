package com.gardenor.core.rate.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardenor.core.application.lifecycle.ActivityTracker;
import com.gardenor.core.rate.activity.EasyRateActivity;
import com.gardenor.core.rate.condition.RateCondition;
import com.gardenor.core.splash.activities.EasySplashActivity;
import com.gardenor.util.email.EmailUtils;
import com.gardenor.util.iterators.Iterables;
import com.gardenor.util.reflect.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-app hooks for the rate prompt. Subclasses supply the feedback text and may override the
 * recurrence, exclusions, enablement and condition class.
 */
public abstract class RateHelper {

    /**
     * Returns the launcher activity of the current app if available
     * @param context the application context
     * @return the launcher activity class
     */
    public Class<? extends Activity> getLauncherActivity(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null && launchIntent.getComponent() != null) {
            String name = launchIntent.getComponent().getClassName();
            if (!TextUtils.isEmpty(name)) {
                return ReflectionUtils.findClass(name);
            }
        }
        // Null when the package has no launch intent or its component has no class name.
        return null;
    }

    public boolean isExcludedActivity(Activity activity) {
        // A null activity counts as excluded, so there is never a prompt without a current
        // activity.
        if (activity == null) {
            return true;
        }
        List<Class<? extends Activity>> excluded = getExcludedActivities(activity);
        if (!Iterables.isEmpty(excluded)) {
            for (Class<? extends Activity> clazz : excluded) {
                // isInstance also matches subclasses, so excluding a base class excludes every
                // activity derived from it.
                if (clazz.isInstance(activity)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected List<Class<? extends Activity>> getExcludedActivities(Context context) {
        // Add all activities that should not receive the rate popup here
        List<Class<? extends Activity>> excludedActivities = new ArrayList<>();

        // add the splash activity
        Class<? extends Activity> cls = getSplashActivity(context);
        excludedActivities.add(cls);

        // exclude the RateActivity itself
        excludedActivities.add(EasyRateActivity.class);

        return excludedActivities;
    }

    /**
     * Returns the class corresponding to the splash screen activity so it is excluded
     * from receiving the rate popup. Override if your splash activity is different than
     * the default ({@link EasySplashActivity}).
     */
    protected Class<? extends Activity> getSplashActivity(Context context) {
        return EasySplashActivity.class;
    }

    /**
     * Override this method if you want to control if the rate modal window can be displayed or not
     * @return true if the rate popup can be displayed
     */
    public boolean isRateEnabled(Context context) {
        // By default the prompt is enabled only while the tracker reports an active activity.
        return ActivityTracker.getInstance(context).hasActiveActivity();
    }

    /**
     * Defines how to send feedback.
     */
    public void sendFeedback(Context context) {
        EmailUtils.sendEmail(context, getFeedbackEmail(), getFeedbackSubject());
    }

    /**
     * Returns the feedback subject (e.g. "My feedback to XXX app")
     */
    protected abstract String getFeedbackSubject();

    /**
     * Returns the address the feedback is sent to; the mail body holds the device details.
     */
    protected abstract String getFeedbackEmail();

    /**
     * Returns the recurrence (number of launches) after which the rate modal will be displayed.
     * The default number of launches is 5.
     */
    public int getRecurrence() {
        // RateManager stores this value; when it changes, the remaining count restarts at the new
        // value on the next check.
        return 5;
    }

    /**
     * This method is called when the rate modal is displayed. Note that this can be called
     * multiple times.
     */
    public void onRatePrompted(Context context) {
    }

    /**
     * This method is called with the <b>action</b> parameter to know what is the result of the rate
     * modal. Possible values for the <b>action</b> parameter are:
     * <ul>
     *     <li>0 = FirstButton: the user wants to rate the app</li>
     *     <li>1 = SecondButton: the user wants to send a feedback</li>
     *     <li>2 = DoNotAsk: the user does not want to rate the app</li>
     *     <li>3 = CloseButton: the action was triggered by either a click on the close button
     *     or a hardware back button.</li>
     * </ul>
     */
    public void onRateFinished(Context context, int action) {
    }

    /**
     * The condition that has to be satisfied for the rate activity to be shown.
     * Return null if no condition is required
     */
    public Class <? extends RateCondition> getConditionClass() {
        // With null, canShowRateActivity allows the prompt over any last activity.
        return null;
    }
}
