/*
 * Abstract activity base that declares what every concrete activity must supply: a way to show or
 * hide progress, and push and pop navigation over fragments. The generic bound on pushFragment
 * means only Fragment subclasses that also implement NavigationFragmentInterface can be pushed,
 * together with a flag telling whether navigation should be saved.
 */
package com.obsaria.poputchik.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.obsaria.poputchik.ui.navigation.NavigationFragmentInterface;

public abstract class PBaseActivity extends AppCompatActivity {
    public abstract void showProgress(boolean showProgress);
    public abstract <T extends Fragment & NavigationFragmentInterface> void pushFragment(T fragment, boolean saveNavigation);
    public abstract void popFragment();
}
