/*
 * Base for activities that bind to ServerService in onCreate and unbind in onDestroy, and keep
 * their tag subscribed to the service between onResume and onPause. Command submission goes
 * through addTask, which defers work through loadServiceTask's 20 ms polling until the binding
 * completes. handleError inspects finished REST commands. A 401 on a token command drops the
 * stored token, then either logs in again with the saved credentials, requeuing the failed command
 * behind an out-of-order LoginCommand, or opens LoginActivity. Other failures are shown as toasts.
 * The remaining methods are helpers for the action bar, the soft keyboard and dialog fragments.
 */
package com.obsaria.poputchik;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.TokenCommand2;
import com.obsaria.poputchik.api.auth.LoginCommand;
import com.obsaria.poputchik.api.auth.LoginResponse2;
import com.obsaria.poputchik.db.LoginInfo;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.login.LoginActivity;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ActionBarHandler;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.DialogModel;
import com.obsaria.poputchik.utils.ErrorCode;
import com.obsaria.poputchik.utils.LocationHelper;
import com.obsaria.poputchik.utils.Utils;

import java.util.HashMap;

public abstract class BaseActivity extends ActionBarActivity {
    public static final int SETTINGS = 1;
    /**
     * Created in onCreate and null before it, so dismissDialog and the error toasts depend on
     * onCreate having run.
     */
    protected DialogModel dialogModel;
    protected Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };
    /**
     * Set in onServiceConnected and cleared on disconnect. getService, subscribe and unsubscribe
     * all test it, so before binding they return null or do nothing.
     */
    private boolean isServiceConnected;
    private ServerService.SSBinder mBinder;
    private ServiceConnection mServiceConnection;
    /**
     * Returns true when the error has been consumed (toast, relogin or navigation) and false when
     * the response parsed without error and the caller should process it. The branches are checked
     * in order: 401 on a token command first, then the -1234 status, then parsed responses, then
     * everything else.
     */
    private HandleErrorAlgorithm v16ErrorHandler = new HandleErrorAlgorithm() {

        @Override
        public boolean handleError(SuperCommand sc, boolean requestParsingSuccess, DialogModel dm) {
            BaseRestSuperCommand2 brsc = (BaseRestSuperCommand2) sc;
            // The HTTP status is read from the command's storage under "request_error" and
            // compared by auto-unboxing in each branch below.
            Integer httpStatus = (Integer) brsc.getStorage().get(
                    "request_error"); // response status
            boolean handled;
            // A 401 from a command that carries a token means the token was rejected. It is
            // dropped so it is not reused, and stored credentials decide between a relogin and the
            // login screen.
            if (httpStatus == 401 && brsc instanceof TokenCommand2) {
                LoginInfoDAO.dropToken();
                LoginInfo info = LoginInfoDAO.getInfo();
                if (info != null) {
                    if (brsc instanceof BaseRestSuperCommand2) {
                        // retry this command
                        v16Relogin.relogin(BaseActivity.this, brsc, info.getLogin(),
                                info.getPassword());
                    } else {
                        throw new IllegalStateException(
                                "restStyleHandleError cannot handle type != BaseRestSuperCommand");
                    }
                } else {
                    dispatchToLoginScreen();
                }
                handled = true;
            } else if (httpStatus.intValue() == -1234) {
                handled = true;
            } else if (requestParsingSuccess) {
                BaseResponse2 r = brsc.getBaseResponse2();
                if (r.isError()) {
                    dismissDialog();
                    String errMessage = r.getErrorMessage();
                    dm.getErrorToast(errMessage).show();
                    handled = true;
                } else {
                    handled = false;
                }
            } else {
                // Parsing failed. Status 408 maps to code 2 and any other status to code 4; for
                // example, a 500 gives code 4. ErrorCode then turns the code into a string
                // resource for the toast.
                dismissDialog();
                int code;
                // 408 is the HTTP request timeout status
                if (httpStatus.intValue() == 408) {
                    code = 2;
                } else {
                    code = 4;
                }
                String error = BaseActivity.this.getString(ErrorCode.getErrorDiscriptionRes(code));
                dm.getErrorToast(error).show();
                handled = true;
            }
            return handled;
        }
    };
    /**
     * Relogin postpones the failed command and runs a login first. On success it stores the new
     * token and user and hands the token to all queued commands. On failure or an error response
     * it sends the user to the login screen.
     */
    private ReloginAlgorithm v16Relogin = new ReloginAlgorithm() {

        @Override
        public void relogin(final BaseActivity activity, final ServerSuperCommand ssc,
                final String login, final String password) {
            // The original client and tag are captured before reset so the postponed command is
            // requeued under the same client and reports back to it.
            final SuperCommand.Client lastCmdClient = ssc.getClient();
            final String lastCmdClientTag = ssc.getClientTag();
            // The login result is delivered under this activity's simple class name. That tag is
            // subscribed just before the login command is queued and unsubscribed in both outcomes
            // of onResult.
            final String BASE_ACTIVITY_TAG = BaseActivity.class.getSimpleName();
            final SuperCommand.Client mClient = new SuperCommand.Client() {

                @Override
                public void onResult(SuperCommand sc, boolean success) {
                    BaseResponse2 response = ((ServerSuperCommand) sc).getBaseResponse2();
                    if (!success || response.isError()) {
                        BaseActivity.this.unsubscribe(BASE_ACTIVITY_TAG);
                        dispatchToLoginScreen();
                    } else {
                        // success
                        BaseActivity.this.unsubscribe(BASE_ACTIVITY_TAG);
                        LoginResponse2 rl = (LoginResponse2) response;
                        String token = rl.getToken();
                        User_16 user = rl.getUser();
                        debug.log("[TR]new token after relogin = " + token);
                        UserDAO_16.createOrUpdateUser(user, User_16.UserModel.PROFILE_MODEL);
                        // The credentials are saved again together with the new token and user id,
                        // so a later 401 can trigger another relogin.
                        LoginInfoDAO.storeInfo(login, password, token, user.getId());
                        ServerService ss = BaseActivity.this.getService();
                        if (ss != null) {
                            // provide this new token to other commands
                            ss.setNewTokenForAllCommandsInTheQueue(token);
                        }
                    }

                }
            };
            try {
                // postpone current request
                ssc.reset();
                ssc.setOutOfOrder();
                BaseActivity.this.addTask(lastCmdClient, lastCmdClientTag, (BaseRestSuperCommand2) ssc,
                        false);

                // relogin
                BaseActivity.this.subscribe(BASE_ACTIVITY_TAG);
                LoginCommand loginCommand = new LoginCommand(activity, login, password);
                loginCommand.setOutOfOrder();
                activity.addTask(mClient, BASE_ACTIVITY_TAG, loginCommand);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public DialogModel dialogModel() {
        return dialogModel;
    }

    public void dismissDialog() {
        dialogModel.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this comes first in
        // onCreate. BaseFragment.showProgress toggles this indeterminate progress indicator.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        dialogModel = new DialogModel(this);
        // Binding is asynchronous. Until onServiceConnected fires, subscribe and unsubscribe do
        // nothing and addTask defers through loadServiceTask.
        connectToService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so the tag is subscribed only while the activity is
        // in the foreground. If the service is not bound yet, the connection callback subscribes
        // instead.
        subscribe(getTag());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribe(getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectFromService();
    }

    public void subscribe(String tag) {
        if (isServiceConnected()) {
            mBinder.getService().subscribe(tag);
        }
    }

    public void unsubscribe(String tag) {
        if (isServiceConnected()) {
            mBinder.getService().unsubscribe(tag);
        }
    }

    /**
     * Defaults to the simple class name, so two instances of the same activity class share one
     * tag. Subclasses may override it to change what is subscribed.
     */
    protected String getTag() {
        return getActivityTag();
    }

    private void connectToService() {
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                debug.log("onServiceConnected()");
                isServiceConnected = true;
                mBinder = (ServerService.SSBinder) binder;
                // The tag is subscribed directly here, and the overridable hook below runs only
                // afterwards.
                mBinder.getService().subscribe(getTag());
                BaseActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binding state is cleared; mServiceConnection stays set, so pending
                // loadServiceTask polls keep retrying until the service comes back.
                isServiceConnected = false;
                mBinder = null;
            }
        };
        Intent intent = new Intent(this, ServerService.class);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clearing mServiceConnection ends any pending loadServiceTask polling, and the null check
     * makes a second call do nothing.
     */
    private void disconnectFromService() {
        debug.log("disconnectFromService()");
        if (mServiceConnection != null) {
            mBinder = null;
            isServiceConnected = false;
            unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }

    /**
     * Hook run once the binding is established; subclasses can override it to start work that
     * needs the service.
     */
    protected void onServiceConnected() {
        subscribe(getTag());
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    /**
     * Returns null whenever the service is not bound, so callers outside loadServiceTask must
     * check for null.
     */
    public ServerService getService() {
        ServerService ss = null;
        if (isServiceConnected()) {
            ss = mBinder.getService();
        }
        return ss;
    }

    public void addTask(final SuperCommand.Client client, final String clientTag,
            final ServerSuperCommand command, final boolean execute) {
        // When the service is already bound the command is queued at once; otherwise it is queued
        // from the first successful poll.
        if (isServiceConnected()) {
            getService().addTask(client, clientTag, command, execute);
        } else {
            loadServiceTask(new Runnable() {
                @Override
                public void run() {
                    if (isServiceConnected()) {
                        getService().addTask(client, clientTag, command, execute);
                    }
                }
            });
        }
    }

    public void addTask(SuperCommand.Client client, String clientTag, ServerSuperCommand command) {
        // The short form always executes the command; the relogin path uses the four-argument form
        // to queue without executing.
        addTask(client, clientTag, command, true);
    }

    /**
     * Old commands: queues a new instance of cls whose storage holds the alternating keys and
     * values, once the service is bound.
     */
    public void addTask(final SuperCommand.Client client, final String clientTag,
            final Class<? extends ServerSuperCommand> cls, final Object... keyValues) {
        // The class-based overloads always go through loadServiceTask, which runs the runnable
        // synchronously when already bound and defers it otherwise.
        loadServiceTask(new Runnable() {
            @Override
            public void run() {
                getService().addTask(client, clientTag, cls, keyValues);
            }
        });
    }

    public void addTask(final SuperCommand.Client client, final String clientTag,
            final Class<? extends ServerSuperCommand> cls, final HashMap<String, String> values) {
        loadServiceTask(new Runnable() {
            @Override
            public void run() {
                getService().addTask(client, clientTag, cls, values);
            }
        });
    }

    /**
     * Old REST commands: queues a new instance of cls with the options and, when not null, the
     * response type, once the service is bound.
     */
    public void addTask(final SuperCommand.Client client, final String clientTag,
            final Class<? extends BaseRestSuperCommand> cls, final RestOptions options,
            final Class<? extends BaseResponse> responseType) {
        loadServiceTask(new Runnable() {
            @Override
            public void run() {
                getService().addTask(client, clientTag, cls, options, responseType);
            }
        });
    }

    public void addTask(SuperCommand.Client client, String clientTag,
            Class<? extends BaseRestSuperCommand> cls, RestOptions options) {
        // A null response type is passed when the caller gives none.
        addTask(client, clientTag, cls, options, null);
    }

    /**
     * Executes runnable <code>r</code> only when <code>ServerService</code>
     * component is bound to the current <code>Activity</code>
     * <p>
     * Use this method if you want to call some service commands in the first
     * place, then it is possible (depending on how fast service was bound to
     * the current <code>Activity</code>) that service is still not connected
     * and you got a null pointer exception in the result (because getService()
     * returns null in the case service is not bound to the activity)
     * <p>
     * Note that the runnable may be executed some time later, not immediately,
     * so code following this call must not rely on it having run.
     * 
     * @param r
     */
    public final void loadServiceTask(final Runnable r) {
        // Polls every 20 ms until bound or the activity is destroyed. The Handler needs a Looper on the calling thread,
        // and the runnable runs on that thread.
        if (!isServiceConnected()) {
            // When disconnectFromService has run, mServiceConnection is null and the chain stops,
            // so r is dropped without running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mServiceConnection != null) {
                        loadServiceTask(r);
                    }
                }
            }, 20L);
        } else {
            r.run();
        }
    }

    /**
     * Every call goes through the v16 strategy; the return value means the same as
     * HandleErrorAlgorithm.handleError.
     */
    public boolean handleError(SuperCommand sc, boolean requestParsingSuccess, DialogModel dm) {
        HandleErrorAlgorithm handleErrorAlgorithm =

        v16ErrorHandler;

        return handleErrorAlgorithm.handleError(sc, requestParsingSuccess, dm);

    }

    private void dispatchToLoginScreen() {
        Utils.newActivity(this, LoginActivity.class, true);
    }

    /**
     * The tag is the simple class name, which getTag returns by default for service subscriptions.
     */
    public String getActivityTag() {
        return getClass().getSimpleName();
    }

    public void subscribeToLocationUpdates(LocationHelper.Client locationClient, String tag) {
        debug.log("subscribeToLocationUpdates");
        // When the service is not bound the subscription is silently skipped, and any exception
        // from the service is swallowed, so callers get no signal of failure.
        boolean serviceConnected = isServiceConnected();
        try {

            if (serviceConnected) {
                ServerService ss = getService();
                if (ss != null) {
                    ss.subscribeLocation(locationClient, tag);
                }
            }
        } catch (Exception ex) {
        }
    }

    public void unsubscribeToLocationUpdates(String tag) {
        debug.log("unsubscribeToLocationUpdates");
        boolean serviceConnected = isServiceConnected();
        try {

            if (serviceConnected) {
                ServerService ss = getService();
                if (ss != null) {
                    ss.unsubscribeLocation(tag);
                }
            }
        } catch (Exception ex) {
        }
    }

    public void prepareActionBar(ISliding iSliding, boolean show, int title, int icon,
            boolean isUp, boolean showIcon) {
        // Resolves the title string resource and delegates to the String overload.
        prepareActionBar(iSliding, show, getString(title), icon, isUp, showIcon);
    }

    public void prepareActionBar(ISliding iSliding, final boolean show, final String title,
            final int icon, final boolean isUp, final boolean showIcon) {
        // Nothing changes on the action bar until iSliding calls handleActionBar. The flags are
        // captured as finals for that later call.
        ActionBarHandler abHander = new ActionBarHandler() {
            @Override
            public void handleActionBar(ActionBar abar) {
                abar.setDisplayUseLogoEnabled(false);

                if (show) {
                    abar.setDisplayHomeAsUpEnabled(true);
                    abar.setHomeButtonEnabled(true);
                    abar.setDisplayShowTitleEnabled(true);
                    abar.setTitle(title);

                    if (showIcon) {
                        abar.setIcon(icon);
                    } else {
                        // transparent icon instead of none
                        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                        abar.setIcon(colorDrawable);
                    }
                    abar.show();
                } else {
                    abar.hide();
                }
            }
        };
        iSliding.setActionBarHandler(abHander);
    }

    /**
     * Strategy for handling errors of finished server commands
     */
    interface HandleErrorAlgorithm {
        public boolean handleError(SuperCommand sc, boolean requestParsingSuccess, DialogModel dm);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus. The resulting exception is
            // swallowed, so the call then does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void requestFocusAndShowKeyBoard(EditText view) {
        Editable viewText = view.getText();
        view.requestFocus();
        if (viewText != null) {
            // Puts the cursor after the existing text.
            view.setSelection(viewText.length());
        }
        // ALWAYS_VISIBLE asks for the soft keyboard whenever the window gains focus, not just
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    protected void hideSupportedActionBar() {
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    public void showDialog(DialogFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Reusing the "dialog1" tag keeps one such dialog at a time: a previous one is removed in
        // the same transaction that shows the new one. addToBackStack lets Back dismiss it, and
        // show commits the transaction.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog1");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        fragment.show(ft, "dialog1");
    }

    /**
     * Relogin algorithms
     */
    interface ReloginAlgorithm {
        public void relogin(BaseActivity activity, ServerSuperCommand ssc, String login,
                String password);
    }
}
