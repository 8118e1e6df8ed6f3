/*
 * Declares the calendar, birth-date bounds, string validation and label hooks a date source
 * supplies.
 */
package app.navigation;

import java.util.Calendar;
import java.util.Date;

public interface DateSource {
    Calendar getCalendar();

    Date getMinBirthDate();

    boolean isValid(String str);

    void setLabel(String str);

    Date getMaxBirthDate();
}
