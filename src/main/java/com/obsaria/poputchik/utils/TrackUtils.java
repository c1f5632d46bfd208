/*
 * Sends Google Analytics screen views and UX events through the tracker PoputchikApp returns for a
 * fragment. trackScreen lets a string resource replace the screen name, while the other public
 * methods all funnel into trackScreenEvent with category UX and the fragment's tracked screen
 * name; the short helpers set a fixed action and trackAction passes the caller's.
 */
package com.obsaria.poputchik.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.ui.ITrackedScreen;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackUtils {
    public static void trackScreen(Fragment b, String screenName, Context ctx) {
        Tracker tracker = PoputchikApp.getTracker(b);
        if (tracker != null) {
            // Looks for a string resource named after the fragment's fully qualified class name,
            // with Class.toString's "class " prefix removed; id 0 means none and the passed
            // screenName is kept.
            int id = ctx.getResources().getIdentifier(b.getClass().toString().replace("class ", ""), "string", ctx.getPackageName());

            if (id != 0) {
                screenName = ctx.getString(id);
            }

            // The name "NoShow", from either the caller or the resource, suppresses the hit.
            if (!screenName.equals("NoShow")) {
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    public static void trackScreenEvent(Fragment b, String screen, String category, String action, String label, Long value) {
        // Any exception while building or sending is printed and swallowed, so it does not reach
        // the caller; a null tracker sends nothing.
        try {
            Tracker tracker = PoputchikApp.getTracker(b);
            if (tracker != null) {
                tracker.setScreenName(screen);
                HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label);
                // A null value leaves the event without one.
                if (value != null) {
                    eb.setValue(value.longValue());
                }

                tracker.send(eb.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static <X extends Fragment & ITrackedScreen> void trackButton(X fragment, View view) {
        // The view must be a Button: the cast runs before trackScreenEvent's try, so another view
        // type throws to the caller. The button text becomes the label.
        trackScreenEvent(fragment, fragment.getTrackedScreenName(), "UX", "кнопка", ((Button)view).getText().toString(), null);
    }

    public static <X extends Fragment & ITrackedScreen> void trackClick(X fragment, String elementName) {
        trackScreenEvent(fragment, fragment.getTrackedScreenName(), "UX", "клик", elementName, null);
    }

    public static <X extends Fragment & ITrackedScreen> void trackMenu(X fragment, MenuItem mi) {
        trackScreenEvent(fragment, fragment.getTrackedScreenName(), "UX", "меню", mi.getTitle().toString(), null);
    }

    public static <X extends Fragment & ITrackedScreen> void trackOption(X fragment, String option) {
        trackScreenEvent(fragment, fragment.getTrackedScreenName(), "UX", "выбор", option, null);
    }

    public static <X extends Fragment & ITrackedScreen> void trackAction(X fragment, String action, String label, Long value) {
        trackScreenEvent(fragment, fragment.getTrackedScreenName(), "UX", action, label, value);
    }
}
