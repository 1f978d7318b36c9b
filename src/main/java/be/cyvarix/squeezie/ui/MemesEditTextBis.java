package be.cyvarix.squeezie.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import be.cyvarix.squeezie.R;

/**
 * Caption field laid over the meme picture. A text counts only when it is not blank and not the
 * default caption R.string.editText.
 */
public class MemesEditTextBis extends EditText
{
    public MemesEditTextBis(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setTextWatcher(TextWatcher watcher)
    {
        addTextChangedListener(watcher);
    }

    public boolean hasValidText()
    {
        String text = getText().toString().trim();
        return text.length() > 0 && !text.equals(getContext().getString(R.string.editText));
    }

    /**
     * Locks the caption while the share sheet is open; setFocusableInTouchMode(true) unlocks it.
     */
    public void disableEditing()
    {
        clearFocus();
        setFocusableInTouchMode(false);
    }
}
