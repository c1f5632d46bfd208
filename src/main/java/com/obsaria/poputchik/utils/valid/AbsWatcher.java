package com.obsaria.poputchik.utils.valid;

import android.view.View;

import com.obsaria.poputchik.utils.Utils;

/**
 * Инициализирует заданное Представление слушателем изменений data-set, обеспечивает вызов
 * {@link Validator#isValid(String)} - с текущим значением, предоставляет метод для проверки
 * того, что выбор клиента вериден в рамках {@link #rv}
 *
 * @param <A> View для проверки
 */
public abstract class AbsWatcher<A extends View> {
    protected final Validator rv;
    protected final A view;

    public AbsWatcher(final A tv, String regex) {
        Utils.notNull(tv, regex);
        this.rv = new RegexValidator(regex);
        this.view = tv;
        // Runs inside the constructor, before subclass field initializers, so implementations may
        // only use the view passed in.
        setViewOnChanged(tv);
    }

    protected void onValidation(boolean isValid) {
        //do nothing
    }

    public abstract void setViewOnChanged(A tv);

    /**
     * @return Значение тукущего значения вью в строке
     */
    public abstract String viewContentToString(A tv);

    public boolean isValid() {
        return this.rv.isValid(viewContentToString(view));
    }

    /**
     * Re-checks the current view content and passes the result to onValidation, which does nothing
     * unless overridden.
     */
    public void notifyDatasetChanged() {
        onValidation(isValid());
    }
}
