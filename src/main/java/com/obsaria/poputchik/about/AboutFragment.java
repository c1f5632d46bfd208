/*
 * Provides the same about screen as a fragment hosted by a BaseActivity with an ISliding
 * controller, and implements IAbout's sendEmail. onStart turns off refresh and sets the action-bar
 * title. While the cities list is empty it shows progress and hands loadServiceTask a runnable
 * that subscribes under the fragment tag and queues GetCitiesListCommand. onResult stores the list
 * when handleError reports no error and always hides the progress. The options menu adds an exit
 * item that asks for confirmation before calling the controller's onClickLogout.
 */
package com.obsaria.poputchik.about;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.about.CitiesListResponse;
import com.obsaria.poputchik.api.about.GetCitiesListCommand;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.sharing.SharingHelper;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Экран «О программе»: версия приложения, список городов и ссылки на группы
 */
public class AboutFragment extends BaseFragment<ISliding> implements IAbout, SuperCommand.Client {

    /**
     * Support address that sendEmail passes to Utils.sendEmailOnlyMailClients.
     */
    private static final String  SUPPORT_OBSARIA_COM = "support@company.example";
    /**
     * Holds the cities from the last successful response and starts out empty. An empty list makes
     * onStart and the cities button request it again. onResult replaces it as a whole.
     */
    private List<String>         mCitiesList          = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setRefreshEnabled(false);
        // Sets up the action bar on every start, so returning to this fragment shows the about
        // title again.
        getBaseActivity().prepareActionBar(getController(), true, R.string.main_menu_about, Integer.MIN_VALUE, true, false);
        if (mCitiesList.size() == 0) {
            // Progress is shown before the request is queued; onResult hides it whether the
            // request succeeded or failed.
            showProgress(true);
            // Subscribing and queueing happen together inside the runnable, so both run whenever
            // BaseFragment runs it. The subscribe always comes before addTask for the same tag.
            loadServiceTask(new Runnable() {
                @Override
                public void run() {
                    subscribe(getFragmentTag());
                    addTask(AboutFragment.this, getFragmentTag(), new GetCitiesListCommand(getActivity()));
                }
            });
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribes every time the fragment stops, even if no request was made in onStart.
        unsubscribe(getFragmentTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.screen_about_layout, container, false);

        view.findViewById(R.id.about_send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        view.findViewById(R.id.about_vk_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the hosting activity to be a SharingEnabledActivity; any other
                // host throws ClassCastException on click.
                SharingHelper helper = ((SharingEnabledActivity) getActivity()).getSharingHelper(1);
                startActivity(helper.getGroupViewIntent(getString(R.string.VK_GROUP_ID)));
            }
        });

        view.findViewById(R.id.about_fb_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharingHelper helper = ((SharingEnabledActivity) getActivity()).getSharingHelper(2);
                startActivity(helper.getGroupViewIntent(getString(R.string.FB_GROUP_ID)));
            }
        });

        view.findViewById(R.id.about_cities_list_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCitiesList.size() == 0) {
                    Toast.makeText(getActivity(), R.string.empty_cities_list, Toast.LENGTH_LONG).show();
                    // Shows progress again for the retried request; onResult turns it off.
                    showProgress(true);
                    addTask(AboutFragment.this, getFragmentTag(), new GetCitiesListCommand(getActivity()));
                } else {
                    dialogModel().getListDialog(getString(R.string.cities_list),
                            mCitiesList.toArray(new String[mCitiesList.size()]), new DialogInterface.OnClickListener() {
//                                Empty!
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        });

        TextView tv = (TextView) view.findViewById(R.id.about_version_name);
        // Declared outside the try so the finally block can close the archive. It stays null if
        // the failure happened before the archive was opened.
        ZipFile zf = null;
        try {
            // build date is taken from the timestamp of classes.dex inside the APK
            ApplicationInfo ai = getBaseActivity().getPackageManager().getApplicationInfo(getBaseActivity().getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            // A missing classes.dex entry makes ze null, and the exception from getTime is caught
            // below, leaving the label with its layout text.
            long time = ze.getTime();
            SimpleDateFormat formater = new SimpleDateFormat("\n от dd.MM.yyyy");
            CharSequence version = TextUtils.concat(getBoldVersionString(), formater.format(time));
            tv.setText(version);
        } catch (Exception e) {
        } finally {
            if (zf != null) {
                try {
                    // An error while closing is swallowed, so the view is still returned.
                    zf.close();
                } catch (Exception e) {
                }
            }
        }

        return view;
    }

    private SpannableString getBoldVersionString() {
        SpannableString result = new SpannableString(String.format("Версия %s", getString(R.string.app_version_name)));
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    @Override
    public void sendEmail() {
        Utils.sendEmailOnlyMailClients(getActivity(), SUPPORT_OBSARIA_COM);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the exit_menu items; ab_exit is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.exit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.ab_exit: {
            // When Utils.isMonkeyTest() is true, the exit item does nothing but is still reported
            // as handled.
            if (!Utils.isMonkeyTest()) {
                showConfirmExitDialog();
            }
            break;
        }
        default: {
            result = super.onOptionsItemSelected(item);
            break;
        }
        }
        return result;
    }

    private void showConfirmExitDialog() {
        dialogModel().getButtonDialog(R.string.ab_item_exit, R.string.confirm_exit_title,
                new int[] { R.string.common_yes, R.string.common_no }, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button logs out through the controller; the other
                        // button just closes the dialog.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            getController().onClickLogout();
                        }
                    }
                }).show();
    }

    @Override
    public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
        // The cast relies on this client being handed only server commands; GetCitiesListCommand
        // is the only one queued here.
        ServerSuperCommand ssc = (ServerSuperCommand) sc;
        BaseResponse2 response = ssc.getBaseResponse2();

        // When handleError returns true, mCitiesList keeps its old value, so an empty list lets
        // the cities button retry.
        if (!handleError(sc, requestParsingSuccess, dialogModel())) {
            CitiesListResponse clr = (CitiesListResponse) response;
            mCitiesList = clr.getCitiesList();
        }
        showProgress(false);
    }

}
