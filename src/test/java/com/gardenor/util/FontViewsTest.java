/*
 * Checks that the font widgets take their typeface from the asset path in the customTypeface
 * attribute, and that FontTextView underlines its text on request. attrs builds an attribute set
 * with that font, an underline flag and the text "Hello". fontOf reads the family name that
 * Robolectric's shadow typeface records, and underlines counts the UnderlineSpans over the whole
 * text.
 */
package com.gardenor.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gardenor.util.view.font.FontButton;
import com.gardenor.util.view.font.FontCheckBox;
import com.gardenor.util.view.font.FontCheckedTextView;
import com.gardenor.util.view.font.FontEditText;
import com.gardenor.util.view.font.FontTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontViewsTest {

    /**
     * An asset path that the shadow typeface keeps as the family name, so it can be compared
     * directly.
     */
    private static final String FONT = "fonts/DejaVuSans.ttf";

    private final Context context = RuntimeEnvironment.getApplication();

    private AttributeSet attrs(boolean underlined) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customTypeface, FONT)
                .addAttribute(R.attr.underlined, String.valueOf(underlined))
                .addAttribute(android.R.attr.text, "Hello")
                .build();
    }

    private static String fontOf(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    private static int underlines(TextView view) {
        CharSequence text = view.getText();
        // Plain text with no spans counts as 0; only Spanned text can carry underlines.
        return text instanceof Spanned
                ? ((Spanned) text).getSpans(0, text.length(), UnderlineSpan.class).length : 0;
    }

    @Test
    public void textViewTakesTheAssetFontAndUnderlinesItsText() {
        FontTextView view = new FontTextView(context, attrs(true));
        assertEquals(FONT, fontOf(view));
        // With underlined true, "Hello" carries exactly one span.
        assertEquals(1, underlines(view));

        view.setText("Other");
        // The underline survives setText: the new text is underlined too.
        assertEquals(1, underlines(view));
        view.setUnderlined(false);
        // Turning the underline off removes the span and leaves the text itself unchanged.
        assertEquals(0, underlines(view));
        assertEquals("Other", view.getText().toString());
    }

    @Test
    public void everyFontWidgetTakesTheAssetFont() {
        TextView[] views = {
                new FontButton(context, attrs(false)),
                new FontCheckBox(context, attrs(false)),
                new FontCheckedTextView(context, attrs(false)),
                new FontEditText(context, attrs(false)),
        };
        for (TextView view : views) {
            // The class name is the failure message, so it tells which widget failed.
            assertEquals(view.getClass().getSimpleName(), FONT, fontOf(view));
        }
    }
}
