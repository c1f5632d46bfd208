/*
 * Validates a spinner's current selection against a regex. The watcher registers itself as the
 * spinner's selection listener, and each selection, or clearing of the selection, re-runs the
 * check through the base class, which passes the selected item's string to the validator.
 */
package com.obsaria.poputchik.utils.valid;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obsaria.poputchik.utils.Debug;

public class RegexItemSelected extends AbsWatcher<Spinner> implements AdapterView.OnItemSelectedListener {

    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return false;
        }
    };

    public RegexItemSelected(Spinner spi, String regex) {
        super(spi, regex);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        notifyDatasetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        notifyDatasetChanged();
    }

    @Override
    public String viewContentToString(Spinner spinner) {
        // The cast assumes the adapter holds strings; a null selection reaches the regex
        // validator, which treats it as an empty string.
        final String s = (String) spinner.getSelectedItem();
        debug.log(String.format("rv.isValid(%s):%b", s, rv.isValid(s)));
        return s;
    }

    @Override
    public void setViewOnChanged(Spinner sp) {
        sp.setOnItemSelectedListener(this);
    }
}
