/*
 * An image view that, when tapped, opens a fixed web address through an ACTION_VIEW intent and
 * then tells an optional listener. Each of the three constructors calls init, so the click handler
 * is installed however the view is built, from code or from a layout.
 */
package be.cyvarix.itkit.UI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ITPubITW extends ImageView {
	
	private ITPubListener mListener;
	
	public interface ITPubListener {
		public void onPubClicked();
	}
	
	public void setITPubListener(ITPubListener listener) {
		this.mListener = listener;
	}

	public ITPubITW(Context context) {
		super(context);
		init();
	}

	public ITPubITW(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ITPubITW(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		OnClickListener action = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "http://www.studio.example" ) );

		        getContext().startActivity( browse );

		        // The listener is optional and is told only after startActivity has returned.
		        if (mListener != null) {
		        	mListener.onPubClicked();
		        }
			}
		};
		this.setOnClickListener(action);
	}
}
