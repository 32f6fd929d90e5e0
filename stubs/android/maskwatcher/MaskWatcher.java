// Stand-in for decoro's MaskFormatWatcher: no registry serves the library here.
package maskwatcher;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import maskimpl.Mask;

/**
 * Stand-in for decoro's MaskFormatWatcher: reformats a field's text through a Mask on every change
 * and keeps the cursor at the end (the library is served by no registry here).
 */
public class MaskWatcher implements TextWatcher {

    private final Mask mask;
    private boolean formatting;

    public MaskWatcher(Mask mask) {
        this.mask = mask;
    }

    /** Starts watching the field and formats the text already in it. */
    public void attachTo(TextView field) {
        field.addTextChangedListener(this);
        CharSequence text = field.getText();
        if (text instanceof Editable) {
            afterTextChanged((Editable) text);
        } else if (text != null && text.length() > 0) {
            field.setText(mask.apply(text));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = mask.apply(s);
        if (!formatted.contentEquals(s)) {
            formatting = true;
            try {
                s.replace(0, s.length(), formatted);
            } finally {
                formatting = false;
            }
        }
        Selection.setSelection(s, s.length());
    }
}
