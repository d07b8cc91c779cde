package jn.app.mp3allinonepro.Utils;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared view helpers: fonts from the assets root and clearing a name error while typing.
 */
public class Constant {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Sets the asset font on a TextView (buttons and edit texts included); other views are left.
     */
    public static void setFont(View view, String fontName) {
        if (!(view instanceof TextView)) {
            return;
        }
        Typeface typeface = fonts.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontName);
            fonts.put(fontName, typeface);
        }
        ((TextView) view).setTypeface(typeface);
    }

    /**
     * Empties the error text as soon as the user changes the name.
     */
    public static void textchangeListnerOnEdittext(EditText editText, final TextView errorText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
