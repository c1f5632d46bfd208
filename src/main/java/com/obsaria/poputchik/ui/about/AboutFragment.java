/*
 * Shows the about screen: the app version with its build date, links to a support email and two
 * community groups, and an exit action in the options menu. Exit runs as a chain. A confirmation
 * dialog starts a logout request, and its success starts a login with a fixed anonymous account.
 * That success saves the new session to preferences and replaces this screen with the default
 * navigation fragment. Both requests go through the NavigationFragment request helpers, each with
 * its own cache key id.
 */
package com.obsaria.poputchik.ui.about;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsaria.poputchik.PPreferences;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.auth.LoginRequest;
import com.obsaria.poputchik.api.auth.LoginResponse;
import com.obsaria.poputchik.api.auth.LogoutRequest;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.NavigationFragment;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.obsaria.poputchik.ui.views.font.FontLazyLoader;

import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutFragment extends NavigationFragment {

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    /**
     * Android recreates fragments through the public no-argument constructor, so it must stay;
     * newInstance adds nothing beyond it.
     */
    public AboutFragment() {

    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.main_menu_about);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lt_about, container, false);
        view.findViewById(R.id.about_send_msg)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail();
                }
            });
        view.findViewById(R.id.about_vk_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Assumes the host is a SharingEnabledActivity; any other host throws
                        // ClassCastException on click. The helper builds the intent that opens the
                        // group whose id comes from resources.
                        SharingHelper sh = ((SharingEnabledActivity) getActivity()).getSharingHelper(1);
                        startActivity(sh.getGroupViewIntent(getString(R.string.VK_GROUP_ID)));
                    }
                });

        view.findViewById(R.id.about_fb_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharingHelper sh = ((SharingEnabledActivity) getActivity()).getSharingHelper(2);
                        startActivity(sh.getGroupViewIntent(getString(R.string.FB_GROUP_ID)));
                    }
                });

        // The build date shown is the modification time of the classes.dex entry inside the
        // installed APK at ApplicationInfo.sourceDir.
        TextView tv = (TextView) view.findViewById(R.id.about_version_name);
        ZipFile zf = null;

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            // Any exception in this block, including a missing entry, leaves the TextView with its
            // layout text.
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            final SimpleDateFormat formater = new SimpleDateFormat("\n от dd.MM.yyyy");
            String version = String.format("Версия %s", pInfo.versionName);
            // Only the version part gets the bold font; the date lands on a new line because the
            // date pattern starts with a line break.
            CharSequence fullVersion = TextUtils.concat(
                    FontLazyLoader.makeText(getActivity(), version, FontLazyLoader.Fonts.OpenSans_Bold),
                    formater.format(time));

            tv.setText(fullVersion);
        } catch (Exception e) {
        } finally {
            // Closed in finally, so the APK file is released on both success and failure.
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception ignored) {
                }
            }
        }
        return view;
    }


    //send the email
    public void sendEmail() {
        // ACTION_SENDTO with a mailto URI offers only email apps in the chooser; the address comes
        // from a string resource.
        final Intent emailIntent
                = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_jem), null));
        getActivity().startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.exit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rValue;
        // Only the exit item is consumed here; every other id goes to the superclass, so its items
        // keep working.
        switch (item.getItemId()) {
            case R.id.ab_exit:
                showConfirmExitDialog();
                rValue = true;
                break;
            default:
                rValue = super.onOptionsItemSelected(item);
        }
        return rValue;
    }

    private void showConfirmExitDialog() {
        MessageDialog.newInstance(getString(R.string.ab_item_exit), getString(R.string.confirm_exit_title))
                .setButtons(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A which of 1 starts the logout chain and 2 only dismisses; other values
                        // do nothing.
                        switch (which) {
                            case 1:
                                execLogoutCommand();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                }, MessageDialog.getCancelBtn(getActivity()), MessageDialog.getOkBtn(getActivity())
                ).show(getChildFragmentManager());
    }

    /**
     * Ids passed to getOrCreateCacheKey; logout and login use different ids, so each request has
     * its own key.
     */
    public static final int KEY_LOGOUT = 6060;
    public static final int KEY_LOGIN = 6070;

    private void execLogoutCommand() {
        // Login starts only from a successful logout, so a failed logout only shows the toast and
        // no login follows.
        executeOrContinueRequestNoCache(new LogoutRequest(), getOrCreateCacheKey(KEY_LOGOUT), new PToastedRequestListener<PObjectResponse>(this) {
            @Override
            public void onSuccess(PObjectResponse response) {
                execLoginCommand();
            }
        });
    }

    private void execLoginCommand() {
        executeOrContinueRequestNoCache(new LoginRequest("anonymous@anonymous.com", "12345"), getOrCreateCacheKey(KEY_LOGIN), new PToastedRequestListener<LoginResponse>(this) {
            @Override
            public void onSuccess(LoginResponse data) {
                // Credentials are read back from the request attached to the response, so the
                // stored login matches what was sent.
                final String login = ((LoginRequest) data.getRequest()).getEmail();
                final String password = ((LoginRequest) data.getRequest()).getPassword();
                PSessionInfo sessionInfo = PSessionInfo.getInstance();
                sessionInfo.setCurrentUser(data.getUser());
                sessionInfo.setLogin(login);
                sessionInfo.setPassword(password);
                sessionInfo.setToken(data.getToken());
                sessionInfo.setLoginType(PSessionInfo.LOGIN_TYPE_NORMAL);
                // Saved before the swap; this screen is then popped and the default navigation
                // fragment pushed in its place.
                sessionInfo.save(PPreferences.getInstance());
                popFragment();
                pushFragment(NavigationActivity.getDefaultFragment(getActivity()), true);
            }
        });
    }
}
