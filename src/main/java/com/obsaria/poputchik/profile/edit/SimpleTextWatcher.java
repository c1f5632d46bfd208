package com.obsaria.poputchik.profile.edit;

/**
 * The old name of ui.common.SimpleTextWatcher: a TextWatcher that does nothing.
 */
public class SimpleTextWatcher extends com.obsaria.poputchik.ui.common.SimpleTextWatcher {
}
