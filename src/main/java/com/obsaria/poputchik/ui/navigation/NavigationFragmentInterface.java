/*
 * Contract for navigable fragments: a title, pushing and popping fragments, a progress indicator
 * and a tag.
 */
package com.obsaria.poputchik.ui.navigation;

import android.content.Context;
import android.support.v4.app.Fragment;

public interface NavigationFragmentInterface {

    String getTitle(Context ctx);

    void popFragment();

    <T extends Fragment & NavigationFragmentInterface> void pushFragment(T fragment, boolean clearStack);

    void showProgress(boolean showProgress);

    String getFragmentTag();
}
