/*
 * Date dialog whose constructor reaches into the platform DatePicker by reflection. When the
 * picker's delegate is not already the spinner delegate, it rebuilds the picker around a new
 * spinner delegate and reinitialises it with the given date and this dialog as listener. findField
 * supplies the private fields, first by name and then by type.
 */
package app.ui3;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * A {@code DatePickerDialog} that forces the spinner picker by swapping the
 * underlying {@code DatePicker} delegate for {@code DatePickerSpinnerDelegate}
 * through reflection.
 *
 * <p>If the hidden API is not available this fails silently — the picker falls
 * back to its default view.
 */
public final class SpinnerDatePickerDialog extends DatePickerDialog {

    public SpinnerDatePickerDialog(
            ContextThemeWrapper ctxt,
            OnDateSetListener listener,
            int year, int month, int dayOfMonth) {
        super(ctxt, listener, year, month, dayOfMonth);
        try {
            // findField looks for mDatePicker first and then for any DatePicker field. A null
            // result makes the following get throw, and the catch at the end absorbs that.
            final Field fMDatePicker = findField(
                    DatePickerDialog.class, DatePicker.class, "mDatePicker");
            final DatePicker datePicker =
                    (DatePicker) fMDatePicker.get(SpinnerDatePickerDialog.this);

            final Class<?> datePickerDelegateClass =
                    Class.forName("android.widget.DatePicker$DatePickerDelegate");
            final Field mDelegateField = findField(
                    DatePicker.class, datePickerDelegateClass, "mDelegate");
            final Object delegate = mDelegateField.get(datePicker);

            final Class<?> spinnerDelegateClass =
                    Class.forName("android.widget.DatePickerSpinnerDelegate");

            // The classes are compared exactly rather than with instanceof, so only a delegate of
            // exactly the spinner class is left alone.
            if (delegate.getClass() != spinnerDelegateClass) {
                // removeAllViews clears the old delegate's views so that only the spinner
                // delegate's views remain in the picker.
                mDelegateField.set(datePicker, null);
                datePicker.removeAllViews();

                final Constructor<?> spinnerDelegateConstructor =
                        spinnerDelegateClass.getDeclaredConstructor(
                                DatePicker.class, Context.class, AttributeSet.class,
                                int.class, int.class);
                // The constructor takes the picker, the context, null attributes, the default
                // datePickerStyle attribute and 0 as the style resource. setAccessible is needed
                // because the constructor is not public.
                spinnerDelegateConstructor.setAccessible(true);

                final Object spinnerDelegate = spinnerDelegateConstructor.newInstance(
                        datePicker, ctxt, null, android.R.attr.datePickerStyle, 0);

                mDelegateField.set(datePicker, spinnerDelegate);

                // The new delegate starts without the date or listener the superclass gave the old
                // one, so init sets both again. The calendar view is then hidden and the spinners
                // shown.
                datePicker.init(year, month, dayOfMonth, this);
                datePicker.setCalendarViewShown(false);
                datePicker.setSpinnersShown(true);
            }
        } catch (final Exception ignored) {
            // Hidden-API reflection failed — fall back to default picker.
        }
    }

    /**
     * Returns the declared field named expectedName, or else the first declared field whose type
     * is exactly fieldClass, made accessible in either case; returns null when neither exists.
     * Only objectClass's own fields are searched, not those of its superclasses.
     */
    public static Field findField(Class<?> objectClass, Class<?> fieldClass, String expectedName) {
        try {
            final Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
            // resolve by type instead of name
        }
        // In the type fallback, the first match in getDeclaredFields order wins.
        for (Field field : objectClass.getDeclaredFields()) {
            if (field.getType() == fieldClass) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
