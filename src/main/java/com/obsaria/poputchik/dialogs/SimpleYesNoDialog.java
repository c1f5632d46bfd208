/*
 * A yes/no dialog whose title and message are read from the arguments set in newInstance.
 */
package com.obsaria.poputchik.dialogs;

public class SimpleYesNoDialog extends Base2ButtonDialogFragment {

    static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";

    public static SimpleYesNoDialog newInstance(CharSequence title, CharSequence message, ButtonsDialogListener listener) {
        SimpleYesNoDialog rv = new SimpleYesNoDialog();
        // At run time both texts must be String or null, because putArgs rejects other
        // CharSequence types.
        rv.putArgs(KEY_TITLE, title, KEY_MESSAGE, message);
        rv.setListener(listener);
        return rv;
    }

    protected CharSequence getTitle() {
        return (CharSequence) getArg(KEY_TITLE);
    }

    protected CharSequence getMessage() {
        return (CharSequence) getArg(KEY_MESSAGE);
    }

}
