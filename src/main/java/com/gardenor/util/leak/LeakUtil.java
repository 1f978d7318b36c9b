/*
 * Applies reflection-based workarounds that stop framework objects from keeping activities alive,
 * each gated on SDK ranges and sometimes on the device manufacturer. The fixes look up hidden
 * classes, fields or methods through ReflectionUtils and skip a step when a lookup returns null.
 * Most catch any Exception and log it as a warning wrapped in LeakFixException instead of
 * throwing. Some fixes create framework singletons early with the application context;
 * ActivityLeakFixer's install calls three of those once. Others clear static caches or listeners,
 * and ReferenceCleaner follows focus changes so the InputMethodManager drops a served view whose
 * window is gone.
 */
package com.gardenor.util.leak;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.UserManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static com.gardenor.util.reflect.ReflectionUtils.findClass;
import static com.gardenor.util.reflect.ReflectionUtils.findField;
import static com.gardenor.util.reflect.ReflectionUtils.findMethod;
import static com.gardenor.util.reflect.ReflectionUtils.findSubclass;

/**
 * Leaks have been reported in many Android API components.
 * <p/>
 * This class has hacks needed to fix such leaks. Each fix only runs on the API levels and
 * manufacturers it checks for; {@link ActivityLeakFixer} applies them along the activity
 * lifecycle.
 */
@SuppressWarnings("unused")
public final class LeakUtil {

    private static final String TAG = "LeakUtil";

    // On API 19 and below, replaces the saved text with a plain copy of it
    public static Parcelable fixTextViewSavedState(Parcelable superOnSaveInstanceState) {
        // Only a TextView.SavedState on API 19 and below is touched; any other Parcelable, or a
        // newer release, passes straight through.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && superOnSaveInstanceState instanceof TextView.SavedState) {
            TextView.SavedState savedState = (TextView.SavedState) superOnSaveInstanceState;
            try {
                Field field = findField(TextView.SavedState.class, "text");
                if (field != null) {
                    field.setAccessible(true);
                    CharSequence text = (CharSequence) field.get(savedState);
                    // SpannableStringBuilder copies the text into a new object, so the saved state
                    // no longer refers to the original CharSequence instance.
                    field.set(savedState, new SpannableStringBuilder(text));
                }
            }
            catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
        // The same object is returned in every case, with at most its text field replaced.
        return superOnSaveInstanceState;
    }

    // Empties the static TextLine cache
    @SuppressWarnings("ConstantConditions")
    public static void clearTextLineCache() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Class<?> textLine = findClass("android.text.TextLine");
                if (textLine != null) {
                    Field cachedArrayList = findField(textLine, "sCached");
                    if (cachedArrayList != null) {
                        cachedArrayList.setAccessible(true);
                        // sCached is static, so get receives null as the instance.
                        Object[] cached = (Object[]) cachedArrayList.get(null);
                        if (cached != null) {
                            for (int i = 0; i < cached.length; i++) {
                                // Slots are nulled in place; the array itself stays, with its
                                // length unchanged.
                                cached[i] = null;
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    // Removes the listener of the shared chooser model kept for the given history file
    private static void clearChooserHistory(
        Context context,
        String activityChooserModelClassName,
        String historyFileName) {
        try {
            Class<?> activityChooserModelClass = findClass(activityChooserModelClassName);
            if (activityChooserModelClass != null) {
                // get(Context, String) is static, hence the null receiver when it is invoked.
                Method modelGetter = findMethod(activityChooserModelClass, "get", 
					Context.class, String.class);
                if (modelGetter != null) {
                    // The application context is passed rather than the given one, so the caller's
                    // activity is not handed to the model lookup.
                    Object model = 
						modelGetter.invoke(null, context.getApplicationContext(), historyFileName);
                    if (model != null) {
                        // The nested listener interface is resolved so the setter can be matched
                        // by its exact parameter type.
                        Class<?> onChooseActivityListener =
                            findSubclass(activityChooserModelClass, "OnChooseActivityListener");
                        if (onChooseActivityListener != null) {
                            Method setOnChooseListener = findMethod(activityChooserModelClass,
									   "setOnChooseActivityListener", onChooseActivityListener);
                            if (setOnChooseListener != null) {
                                // Wrapping null in an Object array passes one null argument;
                                // invoke(model, null) would pass no arguments and fail to match
                                // the one-parameter setter.
                                setOnChooseListener.invoke(model, new Object[] {null});
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(TAG, new LeakFixException(e));
        }
    }

    /**
     * Clears the listener on the shared "share_history.xml" model: the support library class is
     * always tried, the platform class only on API 14 to 22. An absent class only skips or logs
     * that step.
     */
    public static void clearActivityChooserModels(Context context) {
        clearChooserHistory(
            context,
            "android.support.v7.widget.ActivityChooserModel",
            "share_history.xml");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            clearChooserHistory(context, "android.widget.ActivityChooserModel", "share_history.xml");
        }
    }

    public static void clearUserManagerCache(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Creates the UserManager from the application context first
            try {
                // On API 17 and up, the static UserManager.get is invoked with the application
                // context, and the returned instance is discarded.
                Method userManagerGetter = findMethod(UserManager.class, "get", Context.class);
                if (userManagerGetter != null) {
                    //noinspection ConstantConditions
                    userManagerGetter.invoke(null, context.getApplicationContext());
                }
            }
            catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    public static void clearClipboardManager(Context context) {
        // Exact, case-sensitive match on the manufacturer string, then API 19 to 21 only.
        if ("samsung".equals(Build.MANUFACTURER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                // Creates the clipboard UI manager from the application context first
                try {
                    Class<?> clipboardUiManager = findClass(
                        "android.sec.clipboard.ClipboardUIManager");
                    if (clipboardUiManager != null) {
                        Method getInstance = findMethod(clipboardUiManager, "getInstance", 
							Context.class);
                        if (getInstance != null) {
                            // The static getInstance is invoked with the application context, and
                            // its result is discarded.
                            getInstance.invoke(null, context.getApplicationContext());
                        }
                    }
                }
                catch (Exception e) {
                    Log.w(TAG, new LeakFixException(e));
                }
            }
        }
    }

    /**
     * Each call returns a new wrapper around the given context.
     */
    public static AudioContextWrapper wrapAudioContext(Context context) {
        return new AudioContextWrapper(context);
    }

    public static void fixInputMethodLeak(Activity activity) {
        // Runs only on API 19 to 22.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                //noinspection ConstantConditions
                InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                ReferenceCleaner referenceCleaner = new ReferenceCleaner(inputMethodManager);
                // The listener goes on the root view's tree observer, so later focus changes in
                // the window reach the ReferenceCleaner; a failure such as a missing window is
                // logged, not thrown.
                activity.getWindow().getDecorView().getRootView().getViewTreeObserver()
                    .addOnGlobalFocusChangeListener(referenceCleaner);
            }
            catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    public static void releaseMediaScanner(Context context) {
        // On API 22 and below, a connection bound to the application context is opened and closed
        // at once, with no client callback.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                MediaScannerConnection scannerConnection =
                    new MediaScannerConnection(context.getApplicationContext(), null);
                scannerConnection.connect();
                scannerConnection.disconnect();
            }
            catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    public static void clearBubblePopupHelper() {
        if ("samsung".equals(Build.MANUFACTURER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                // Drops the static BubblePopupHelper instance
                try {
                    Class<?> bubbleHelperClass =
                        findClass("android.widget.BubblePopupHelper");
                    if (bubbleHelperClass != null) {
                        Field bubbleHelperField = findField(bubbleHelperClass, "sHelper");
                        if (bubbleHelperField != null) {
                            bubbleHelperField.setAccessible(true);
                            // sHelper is static, so both the instance and the new value are null,
                            // dropping the cached helper.
                            bubbleHelperField.set(null, null);
                        }
                    }
                }
                catch (Exception e) {
                    Log.w(TAG, new LeakFixException(e));
                }
            }
        }
    }

    /**
     * A {@link ContextWrapper} that serves the audio service from the application context on API
     * 22 and below, so use it instead of the activity context when calling {@link
     * Context#getSystemService(String)} with {@link Context#AUDIO_SERVICE}.
     */
    public static class AudioContextWrapper extends ContextWrapper {

        public AudioContextWrapper(Context context) {
            super(context);
        }

        @Override
        public Object getSystemService(String name) {
            // Only AUDIO_SERVICE on API 22 and below is redirected to the application context;
            // every other name, and any newer release, goes to the wrapped context.
            if (Context.AUDIO_SERVICE.equals(name)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    return getApplicationContext().getSystemService(name);
                }
            }
            return super.getSystemService(name);
        }
    }

    /**
     * Follows focused view changes and makes the {@link InputMethodManager} let go of its served
     * view once that view is gone from its window.
     */
    private static class ReferenceCleaner
        implements MessageQueue.IdleHandler, View.OnAttachStateChangeListener,
        ViewTreeObserver.OnGlobalFocusChangeListener {

        private static final String TAG = "ReferenceCleaner";

        private final InputMethodManager inputMethodManager;
        /**
         * These three handles stay null when a lookup fails; cleanServedView then returns at once,
         * so the cleaner does nothing.
         */
        private Method mFinishInputLockedMethod;
        private Field mServedViewField;
        private Field mHField;

        /**
         * Resolves the hidden members once per cleaner and makes each one found accessible before
         * any later use.
         */
        public ReferenceCleaner(InputMethodManager inputMethodManager) {
            this.inputMethodManager = inputMethodManager;
            mHField = findField(InputMethodManager.class, "mH");
            if (mHField != null) {
                mHField.setAccessible(true);
            }
            mServedViewField = findField(InputMethodManager.class, "mServedView");
            if (mServedViewField != null) {
                mServedViewField.setAccessible(true);
            }
            mFinishInputLockedMethod = findMethod(InputMethodManager.class, "finishInputLocked");
            if (mFinishInputLockedMethod != null) {
                mFinishInputLockedMethod.setAccessible(true);
            }
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // A null new focus is ignored, which leaves any listener on the old view in place.
            if (newFocus == null) {
                return;
            }
            if (oldFocus != null) {
                oldFocus.removeOnAttachStateChangeListener(this);
            }
            // A focus change cancels a pending idle check and moves the detach watch from the old
            // view to the new one.
            Looper.myQueue().removeIdleHandler(this);
            newFocus.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // does nothing
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Removing the idle handler before adding it keeps at most one pending registration of
            // this handler.
            v.removeOnAttachStateChangeListener(this);
            // check the served view again once the queue is idle
            Looper.myQueue().removeIdleHandler(this);
            Looper.myQueue().addIdleHandler(this);
        }

        @Override
        public boolean queueIdle() {
            cleanServedView();
            // Returning false unregisters the handler after this single run.
            return false;
        }

        private void cleanServedView() {
            if (mHField == null || mServedViewField == null || mFinishInputLockedMethod == null) {
                return;
            }
            try {
                // mH is read as the lock object, and the served view is inspected only while
                // holding it.
                final Object lock = mHField.get(inputMethodManager);
                //noinspection SynchronizeOnNonFinalField
                synchronized (lock) {
                    final View servedView = (View) mServedViewField.get(inputMethodManager);
                    if (servedView == null) {
                        return;
                    }
                    // A served view whose window is GONE is the case to handle; a visible one is
                    // watched again for detachment instead.
                    boolean servedViewGone = servedView.getWindowVisibility() == View.GONE;
                    if (servedViewGone) {
                        Activity associatedActivity = findActivity(servedView.getContext());
                        // With no activity or window behind the view, input is finished on the
                        // manager directly.
                        if (associatedActivity == null || associatedActivity.getWindow() == null) {
                            mFinishInputLockedMethod.invoke(inputMethodManager);
                        } else {
                            View decorView = associatedActivity.getWindow().peekDecorView();
                            // If the activity's decor window is also gone, input is finished;
                            // otherwise focus moves to the decor view via requestFocusFromTouch.
                            if (decorView.getWindowVisibility() == View.GONE) {
                                mFinishInputLockedMethod.invoke(inputMethodManager);
                            } else {
                                decorView.requestFocusFromTouch();
                            }
                        }
                    } else {
                        // if the servedView is still in the activity world, keep waiting for it to go away
                        servedView.removeOnAttachStateChangeListener(this);
                        // Removing first keeps the view from holding this listener twice.
                        servedView.addOnAttachStateChangeListener(this);
                    }
                }
            }
            catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }

        /**
         * Walks ContextWrapper base contexts until it meets an Activity. It stops with null at an
         * Application, at a non-wrapper (null included), or at a wrapper whose base is itself.
         */
        private Activity findActivity(Context context) {
            Context currentContext = context;
            while (!(currentContext instanceof Application)) {
                if (currentContext instanceof Activity) {
                    return (Activity) currentContext;
                } else if (currentContext instanceof ContextWrapper) {
                    Context baseContext = ((ContextWrapper) currentContext).getBaseContext();
                    if (baseContext == currentContext) {
                        break;
                    }
                    currentContext = baseContext;
                } else {
                    break;
                }
            }
            return null;
        }
    }
}
