/*
 * List adapter for memes. A factory builds a fixed set of twelve items, each pairing a thumbnail
 * drawable with a full-size drawable. The row callbacks register a single image view and then fill
 * it with the thumbnail.
 */
package be.cyvarix.squeezie.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import be.cyvarix.itkit.adapters.ITUniversalAdapter;
import be.cyvarix.itkit.tools.ViewHolder;
import be.cyvarix.squeezie.R;
import be.cyvarix.squeezie.models.MemeItem;

import java.util.ArrayList;

public class MemeAdapter extends ITUniversalAdapter {

	public MemeAdapter(Context context, int layout, ArrayList<?> _items) {
		super(context, layout, _items);
	}

	/**
	 * Items come only from bundled drawables, so building the adapter needs no loading or network
	 * access; adding a meme means adding a line here with both resources.
	 */
	public static MemeAdapter createMemeAdapter(Context context) {
		final ArrayList<MemeItem> memes = new ArrayList<MemeItem>();
		memes.add(new MemeItem(R.drawable.meme_01_thumb, R.drawable.meme_01));
		memes.add(new MemeItem(R.drawable.meme_02_thumb, R.drawable.meme_02));
		memes.add(new MemeItem(R.drawable.meme_03_thumb, R.drawable.meme_03));
		memes.add(new MemeItem(R.drawable.meme_04_thumb, R.drawable.meme_04));
		memes.add(new MemeItem(R.drawable.meme_05_thumb, R.drawable.meme_05));
		memes.add(new MemeItem(R.drawable.meme_06_thumb, R.drawable.meme_06));
		memes.add(new MemeItem(R.drawable.meme_07_thumb, R.drawable.meme_07));
		memes.add(new MemeItem(R.drawable.meme_08_thumb, R.drawable.meme_08));
		memes.add(new MemeItem(R.drawable.meme_09_thumb, R.drawable.meme_09));
		memes.add(new MemeItem(R.drawable.meme_10_thumb, R.drawable.meme_10));
		memes.add(new MemeItem(R.drawable.meme_11_thumb, R.drawable.meme_11));
		memes.add(new MemeItem(R.drawable.meme_12_thumb, R.drawable.meme_12));

		return new MemeAdapter(context, R.layout.listitem_meme, memes);
	}

	@Override
	public void onNewViewCreated(ViewHolder viewHolder, int position, View view) {
		super.onNewViewCreated(viewHolder, position, view);

		// Registered once per new row view, and as the only registered view it is read back at
		// index 0.
		viewHolder.recupView(view, R.id.memeImageView);
	}

	@Override
	public void onViewLoaded(Object parent, final int position, ViewHolder viewHolder, View view) {
		super.onViewLoaded(parent, position, viewHolder, view);

		final MemeItem memeItem = (MemeItem) getItem(position);

		final ImageView imageView = (ImageView) viewHolder.getView(0);
		// Rows show only the thumbnail resource; this adapter does not use the full-size one.
		imageView.setImageResource(memeItem.getThumbdrawableResource());
	}
}
