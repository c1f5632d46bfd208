/*
 * Builds the about screen as a standalone activity: a bold version line with a build date, a
 * support email button, two group-link buttons and a cities list fetched from the server. onStart
 * subscribes under the activity tag and queues GetCitiesListCommand while the list is still empty,
 * and onStop removes that subscription. onResult stores the list only when handleError reports no
 * error. The cities button then either shows the stored list in a dialog or, if it is still empty,
 * shows a toast and queues the fetch again.
 */
package com.obsaria.poputchik.about;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.about.CitiesListResponse;
import com.obsaria.poputchik.api.about.GetCitiesListCommand;
import com.obsaria.poputchik.preferences.PreferencesActivity;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.sharing.SharingHelper;
import com.obsaria.poputchik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Экран «О программе»: версия приложения, список городов и ссылки на группы
 */
public class AboutActivity extends SharingEnabledActivity implements SuperCommand.Client {

    /**
     * Support address that sendEmail passes to Utils.sendEmailOnlyMailClients.
     */
    private static final String  SUPPORT_OBSARIA_COM = "support@company.example";
    /**
     * Holds the cities from the last successful response and starts out empty. An empty list is
     * the signal for both onStart and the cities button to request the list. onResult replaces the
     * list rather than appending to it.
     */
    private List<String>         mCitiesList          = new ArrayList<String>();

    @Override
    protected void onStart() {
        super.onStart();

        // Uses the same tag that addTask is given below and that onStop unsubscribes.
        subscribe(getActivityTag());

        // Skips the request when a list is already held, so coming back to the screen after a
        // successful load does not fetch again.
        if (mCitiesList.size() == 0) {
            addTask(this, getActivityTag(), new GetCitiesListCommand(this));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        unsubscribe(getActivityTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_about_layout);

        String title = getResources().getString(R.string.main_menu_about);
        ActionBar aBar = getSupportActionBar();
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is turned into
        // onBackPressed.
        aBar.setDisplayHomeAsUpEnabled(true);
        aBar.setTitle(title);

        findViewById(R.id.about_send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        TextView tv = (TextView) findViewById(R.id.about_version_name);
        // Any failure here leaves the label with its layout text. That covers a failed package
        // lookup, an unreadable APK, or a missing classes.dex entry: getEntry then returns null
        // and getTime throws.
        try {
            // build date is taken from the timestamp of classes.dex inside the APK
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            long time;
            try {
                ZipEntry ze = zf.getEntry("classes.dex");
                time = ze.getTime();
            } finally {
                zf.close();
            }
            // The leading newline in the pattern puts the date on a second line under the version.
            SimpleDateFormat formater = new SimpleDateFormat("\n от dd.MM.yyyy");
            // concat keeps the bold span of the version part, so only that part is bold and the
            // date stays plain.
            CharSequence version = TextUtils.concat(getBoldVersionString(), formater.format(time));
            tv.setText(version);
        } catch (Exception e) {
        }

        findViewById(R.id.about_vk_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharingHelper helper = getSharingHelper(1);
                startActivity(helper.getGroupViewIntent(getString(R.string.VK_GROUP_ID)));
            }
        });

        findViewById(R.id.about_fb_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharingHelper helper = getSharingHelper(2);
                startActivity(helper.getGroupViewIntent(getString(R.string.FB_GROUP_ID)));
            }
        });

        findViewById(R.id.about_cities_list_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No list yet, because the first load failed or is still running, so the user is
                // told and the request is queued again.
                if (mCitiesList.size() == 0) {
                    Toast.makeText(AboutActivity.this, R.string.empty_cities_list, Toast.LENGTH_LONG).show();
                    addTask(AboutActivity.this, getActivityTag(), new GetCitiesListCommand(AboutActivity.this));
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

    }

    private SpannableString getBoldVersionString() {
        // Reads the version name from the app_version_name string resource, not from the package
        // manager.
        SpannableString result = new SpannableString(String.format("Версия %s", getString(R.string.app_version_name)));
        // The span covers the whole string, from 0 to its length.
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    public void sendEmail() {
        Utils.sendEmailOnlyMailClients(this, SUPPORT_OBSARIA_COM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts at true for the items handled here; every other item takes super's answer.
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home: {
            onBackPressed();
            break;
        }
        case R.id.ab_settings: {
            startActivity(new Intent(this, PreferencesActivity.class));
            break;
        }
        default: {
            result = super.onOptionsItemSelected(item);
            break;
        }
        }
        return result;
    }

    @Override
    public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
        // The cast relies on this client being handed only server commands; GetCitiesListCommand
        // is the only command this class queues.
        ServerSuperCommand ssc = (ServerSuperCommand) sc;
        BaseResponse2 response = ssc.getBaseResponse2();

        // When handleError returns true, mCitiesList is left as it was, so an empty list lets the
        // cities button retry.
        if (!handleError(sc, requestParsingSuccess, dialogModel())) {
            CitiesListResponse clr = (CitiesListResponse) response;
            mCitiesList = clr.getCitiesList();
        }

    }

}
