/*
 * Base dialog fragment that draws a shared frame: an optional title taken from the arguments, a
 * row of buttons, and a body that each subclass supplies through getContent. Lifecycle callbacks
 * are forwarded to a PFragmentApiHelper, which owns network requests and cache keys. Busy changes
 * travel from the helper to onBusy and then to showProgress. Setters such as setButtons,
 * setListener, putArg and putJsonArg return this, so a dialog can be configured in one chain and
 * then shown with show(FragmentManager); setButtons has to run before the view is created, because
 * onCreateView reads the button fields. Each onStart also reports the screen to tracking under the
 * name from getTrackedScreenName.
 */
package com.obsaria.poputchik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.PJackson;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.utils.TrackUtils;

public abstract class PBaseDialogFragment extends DialogFragment implements ITrackedScreen {
    /**
     * Dialog title, String
     */
    public static final String ARG_TITLE = "title";

    // predefined buttons
    public static final int BTN_OK = 1;
    public static final int BTN_CANCEL = 2;
    public static final int BTN_YES = 3;
    public static final int BTN_NO = 4;
    public static final int BTN_CLEAR = 5;
    public static final int BTN_CONTINUE = 6;
    public static final int BTN_SHARE = 7;

    /**
     * Each factory pairs a predefined id with its localized label, ready to pass to setButtons;
     * the id becomes the button's view id and comes back to the click listener as its which
     * argument.
     */
    public static Pair<Integer, CharSequence> getOkBtn(Context ctx) {
        return Pair.create(BTN_OK, ctx.getString(R.string.common_ok));
    }

    public static Pair<Integer, CharSequence> getYesBtn(Context ctx) {
        return Pair.create(BTN_YES, ctx.getString(R.string.common_yes));
    }

    public static Pair<Integer, CharSequence> getNoBtn(Context ctx) {
        return Pair.create(BTN_NO, ctx.getString(R.string.common_no));
    }

    public static Pair<Integer, CharSequence> getCancelBtn(Context ctx) {
        return Pair.create(BTN_CANCEL, ctx.getString(R.string.common_cancel));
    }

    public static Pair<Integer, CharSequence> getClearBtn(Context ctx) {
        return Pair.create(BTN_CLEAR, ctx.getString(R.string.common_clear));
    }

    public static Pair<Integer, CharSequence> getContinueBtn(Context ctx) {
        return Pair.create(BTN_CONTINUE, ctx.getString(R.string.common_continue));
    }

    public static Pair<Integer, CharSequence> getShareBtn(Context ctx) {
        return Pair.create(BTN_SHARE, ctx.getString(R.string.common_share));
    }

    // class part
    private DialogInterface.OnClickListener mButtonsListener;
    /**
     * Button configs from setButtons, read only in onCreateView; null or empty hides the whole
     * button panel.
     */
    private Pair<Integer, CharSequence>[] mButtons;
    /**
     * Holds the request manager, the busy listener and the cache-key map; every request and
     * cache-key method below forwards to it, so its lifecycle methods must be called from the
     * matching fragment callbacks.
     */
    private PFragmentApiHelper mApiHelper = new PFragmentApiHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring cache keys before super means a subclass onCreate, whose own code runs after
        // calling super, can already look keys up to reattach to requests.
        mApiHelper.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the request manager bound to the host activity and routes busy changes to onBusy,
        // so a subclass sees progress state as soon as it starts.
        mApiHelper.onStart(getActivity(), new PFragmentApiHelper.OnBusyListener() {
            @Override
            public void onBusy(boolean isBusy) {
                PBaseDialogFragment.this.onBusy(isBusy);
            }
        });
        // report tracking
        TrackUtils.trackScreen(this, getTrackedScreenName(), getContext());
    }

    @Override
    public void onStop() {
        // Stopping the helper first detaches the busy listener, so no busy callbacks reach a
        // stopped dialog.
        mApiHelper.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving cache keys lets the recreated dialog find the same requests by the same ids.
        mApiHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window title is suppressed because onCreateView draws its own title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Used as the tag by show(); it is the fully qualified class name, so two instances of one
     * class get the same tag.
     */
    public String getFragmentTag() {
        return getClass().getName();
    }

    public void showProgress(boolean showProgress) {
        // override to show progress
    }

    /**
     * By default busy state goes straight into showProgress, which does nothing unless overridden.
     */
    protected void onBusy(boolean isBusy) {
        showProgress(isBusy);
    }

    public PBaseDialogFragment show(FragmentManager fragmentManager) {
        // Shows under getFragmentTag() and returns this, so the caller can keep the reference from
        // the same chained expression.
        super.show(fragmentManager, getFragmentTag());
        return this;
    }

    public boolean isBusy() {
        return mApiHelper.isBusy();
    }

    /**
     * These cache-key and request methods forward unchanged to the helper, which defines what each
     * one does.
     */
    public String getOrCreateCacheKey(int cacheKeyId) {
        return mApiHelper.getOrCreateCacheKey(cacheKeyId);
    }

    public void resetCacheKey(int cacheKeyId) {
        mApiHelper.resetCacheKey(cacheKeyId);
    }

    public boolean cacheKeyExists(int cacheKeyId) {
        return mApiHelper.cacheKeyExists(cacheKeyId);
    }

    public String clearCacheKey(int cacheKeyId) {
        return mApiHelper.clearCacheKey(cacheKeyId);
    }

    public <RESULT extends PResponse> void executeOrContinueRequest(PRequestBase<RESULT> requestToExec, String requestCacheKey, PRequestListener<RESULT> requestListener) {
        mApiHelper.executeOrContinueRequest(requestToExec, requestCacheKey, requestListener);
    }

    public <RESULT extends PResponse> void executeOrContinueRequestNoCache(PRequestBase<RESULT> requestToExec, String requestCacheKey, PRequestListener<RESULT> requestListener) {
        mApiHelper.executeOrContinueRequestNoCache(requestToExec, requestCacheKey, requestListener);
    }

    public <RESULT extends PResponse> void continueRequest(Class<RESULT> requestClazz, String requestCacheKey, PRequestListener<RESULT> requestListener) {
        mApiHelper.continueRequest(requestClazz, requestCacheKey, requestListener);
    }

    public <RESULT extends PResponse> void cancelRequest(Class<RESULT> requestClazz, String requestCacheKey) {
        mApiHelper.cancelRequest(requestClazz, requestCacheKey);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title row is shown when ARG_TITLE is present in the arguments at all, even if its
        // value is empty; otherwise the whole holder is hidden.
        View v = inflater.inflate(R.layout.dialog_base, container, false);
        if (hasArg(ARG_TITLE)) {
            // ---- title ----
            TextView title = (TextView) v.findViewById(R.id.dialog_title);
            title.setText(getTitle());
        } else {
            v.findViewById(R.id.dialog_title_holder).setVisibility(View.GONE);
        }

        // ---- buttons ----
        ViewGroup buttons = (ViewGroup) v.findViewById(R.id.dialog_buttons);
        // The divider size in pixels becomes the right margin between neighboring buttons.
        int dividerSize = getResources().getDimensionPixelSize(R.dimen.common_divider_size);

        if (mButtons == null || mButtons.length == 0) {
            // hide panel  
            v.findViewById(R.id.dialog_buttons_holder).setVisibility(View.GONE);
        } else {
            // configure buttons
            for (int counter = 0; counter < mButtons.length; counter++) {
                Pair<Integer, CharSequence> buttonConfig = mButtons[counter];
                // Inflating with a null parent gives no layout params from the XML, which is why
                // they are set explicitly below.
                Button b = (Button) inflater.inflate(R.layout.dialog_button, null);
                b.setId(buttonConfig.first);
                b.setText(buttonConfig.second);
                // A click passes the dialog and the button's id, the predefined constant, to the
                // listener given to setButtons.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // call listener
                        mButtonsListener.onClick(getDialog(), v.getId());
                    }
                });
                // Width 0 with weight 1 splits the row evenly, so three buttons each get a third.
                // The right margin is the divider size for every button except the last; with
                // three buttons the margins are d, d, 0, leaving a divider-wide gap only between
                // neighbors.
                LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                prms.setMargins(0, 0, (counter != mButtons.length - 1 ? dividerSize : 0), 0);
                b.setLayoutParams(prms);
                buttons.addView(b);
            }
        }

        // ---- body content ----
        final ViewGroup contentHolder = (ViewGroup) v.findViewById(R.id.dialog_content);
        // The subclass body is forced to full width and wrapped height before being placed into
        // the content area.
        View contentView = getContent(inflater, container, savedInstanceState);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentHolder.addView(contentView);

        // The root also gets full width and wrapped height, so the dialog grows with its content.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    /**
     * Takes id and label pairs as varargs and replaces any earlier set rather than adding to it;
     * it must be called before the view is created.
     */
    public PBaseDialogFragment setButtons(DialogInterface.OnClickListener onButtonClickListener, Pair<Integer, CharSequence>... buttons) {
        mButtons = buttons;
        mButtonsListener = onButtonClickListener;
        return this;
    }

    protected abstract View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    private DialogListener mDialogListener;

    /**
     * The listener may be null; cancel and dismiss then notify nobody.
     */
    public PBaseDialogFragment setListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base handling runs first, then the optional listener is told which dialog was
        // cancelled.
        super.onCancel(dialog);
        if (mDialogListener != null) {
            mDialogListener.onCancel(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDialogListener != null) {
            mDialogListener.onDismiss(this);
        }
    }

    // ---- arguments support
    protected CharSequence getTitle() {
        // Returns an empty string when there are no arguments or no title, so callers never get
        // null from the default.
        return getArg(ARG_TITLE, String.class, "");
    }

    public PBaseDialogFragment putArg(String key, Object arg) {
        // PFragmentUtils.putArg receives the current arguments, possibly null, and whatever it
        // returns becomes the arguments.
        setArguments(PFragmentUtils.putArg(getArguments(), key, arg));
        return this;
    }

    protected boolean hasArg(String key) {
        Bundle args = getArguments();
        // True even when the key maps to null, since only presence is checked.
        return args != null && args.containsKey(key);
    }

    public <T> T getArg(String key, Class<T> clazz) {
        return getArg(key, clazz, null);
    }

    public <T> T getArg(String key, Class<T> clazz, T def) {
        // With no arguments at all the default is returned without consulting PFragmentUtils.
        return getArguments() != null ? PFragmentUtils.getObjectFromArgs(getArguments(), key, clazz, def) : def;
    }

    public PBaseDialogFragment putJsonArg(String key, Object arg) {
        // When no Bundle exists a new one is created and attached first, so the write below lands
        // in the fragment's own arguments.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (getArguments() == null) {
            setArguments(args);
        }
        PFragmentUtils.putObjectToArgs(args, key, arg);
        return this;
    }

    public <T> T getJsonArg(String key, Class<T> clazz) {
        // Reads the value as a JSON string and converts it with the shared PJackson instance;
        // arguments must already be set, since getArguments() is used directly.
        String json = getArguments().getString(key);
        return PJackson.getInstance().jsonToObject(json, clazz);
    }

    // ---- tracking ----
    @Override
    public String getTrackedScreenName() {
        // Example: a title of "Pick date" gives the track_dialog text followed by " : Pick date";
        // with no title the class name from getFragmentTag is used instead.
        String title = (String) getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getFragmentTag();
        }
        return getString(R.string.track_dialog)+" : "+title;
    }

    // --- dialog listener ----
    public interface DialogListener {
        /**
         * Called with the dialog itself, so one listener can serve several dialogs.
         */
        void onCancel(DialogFragment dialogFragment);
        void onDismiss(DialogFragment dialogFragment);
    }

    /**
     * No-op implementation so a caller overrides only the callback it needs.
     */
    public static class SimpleDialogListener implements DialogListener {

        @Override
        public void onDismiss(DialogFragment dialogFragment) {

        }

        @Override
        public void onCancel(DialogFragment dialogFragment) {

        }
    }
}
