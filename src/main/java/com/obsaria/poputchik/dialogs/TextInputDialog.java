/*
 * A yes/no dialog that shows a hint label above an editable text field. The newInstance factories
 * store the title, message, hint, default text and line counts in the dialog's arguments and
 * attach the listener. getContent later reads those arguments back to build the view. getInputText
 * and getEditTextView read the field created there, so they return usable values only after
 * getContent has run.
 */
package com.obsaria.poputchik.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.LinesLimitingTextWatcher;

public class TextInputDialog extends SimpleYesNoDialog {
    private static final String KEY_HINT = "hint";
    private static final String KEY_DEFAULT_TEXT = "deftext";
    private static final String KEY_MAXLINES = "maxlines";
    private static final String KEY_SHOWLNES = "showlines";
    private EditText etText;

    /**
     * Shorter form that fixes the visible height of the field at two lines.
     */
    public static TextInputDialog newInstance(String title, String message, String hint, String defaultText, int maxLines, Base2ButtonDialogFragment.ButtonsDialogListener listener) {
        return newInstance(title, message, hint, defaultText, maxLines, 2, listener);
    }

    public static TextInputDialog newInstance(String title, String message, String hint, String defaultText, int maxLines, int showLines, Base2ButtonDialogFragment.ButtonsDialogListener listener) {
        TextInputDialog dialog = new TextInputDialog();
        injectParams(dialog, title, message, hint, defaultText, maxLines, showLines, listener);
        return dialog;
    }

    public static void injectParams(TextInputDialog dialog, String title, String message, String hint, String defaultText, int maxLines, int showLines, Base2ButtonDialogFragment.ButtonsDialogListener listener) {
        // Title and message use literal keys next to the class's own keys; the line counts are
        // stored as ints and read back as Integer in getContent.
        dialog.putArgs("title", title, "message", message, KEY_HINT, hint, KEY_DEFAULT_TEXT, defaultText, KEY_MAXLINES, maxLines, KEY_SHOWLNES, showLines);
        dialog.setListener(listener);

    }

    @Override
    protected View getContent() {
        View content = View.inflate(getActivity(), R.layout.dialog_text_input, null);
        ((TextView) content.findViewById(R.id.tvHint)).setText(this.<String>getArg(KEY_HINT));
        etText = ((EditText) content.findViewById(R.id.etText));
        // setLines fixes the visible height, while the LinesLimitingTextWatcher below receives the
        // separate maxLines argument.
        etText.setLines(this.<Integer>getArg(KEY_SHOWLNES));
        etText.setText(this.<String>getArg(KEY_DEFAULT_TEXT));
        etText.addTextChangedListener(new LinesLimitingTextWatcher(etText, this.<Integer>getArg(KEY_MAXLINES)));
        return content;
    }

    public String getInputText() {
        // Copies the field's current text into a String; etText is null until getContent has built
        // the view.
        return String.valueOf(etText.getText());
    }

    public EditText getEditTextView() {
        return etText;
    }
}
