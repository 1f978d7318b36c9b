/*
 * Starts dismissing a modal ad. It tells the main events delegate, when one is set, and each
 * delegate in the SDK's list that dismissal is about to happen, and informs native code. It then
 * fades the view out and calls the view's finish when the fade ends. The casts require the
 * factory's SDK to be a DefaultAFAdSDK.
 */
package com.norvinex.adUnitJAR.display;

import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.norvinex.adUnitJAR.sdk.AFAdSDKEventsDelegate;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.sdkimpl.DefaultAFAdSDK;

class DismissRunnable implements Runnable {
    final AFSushiView	sushiView;

    DismissRunnable(AFSushiView _sushiView) {
        sushiView = _sushiView;
    }

    public void run() {			
		AFAdSDKEventsDelegate	adEventsDelegate;
		
		adEventsDelegate = AFSDKFactory.getAFAdSDK().getEventsDelegate();
		if (adEventsDelegate != null) {
			adEventsDelegate.onModalAdPreDismiss();
		}

		for (AFAdSDKEventsDelegate eventDelegate : ((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).getEventsDelegateList())
			eventDelegate.onModalAdPreDismiss();

		// reports the "modal ad pre-dismiss" event to native code
		((DefaultAFAdSDK) AFSDKFactory.getAFAdSDK()).reportSDKEventToJNI(12);

		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);  
        anim.setDuration(250L);
        anim.setInterpolator(new DecelerateInterpolator());
        // Keeps the transparent state after the 250 ms fade ends, so the view does not snap back
        // to opaque before finish runs.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
               
            	sushiView.finish();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
        sushiView.startAnimation(anim);

    }
}
