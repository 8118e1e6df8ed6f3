/*
 * Orders values in one of three ways picked by kind: camera sizes by pixel area, config options by
 * id, and report data through its own compareWith.
 */
package app.tasks2;

import android.util.Size;

import java.util.Comparator;

public final class OrderingComparator implements Comparator {

    public final int kind;

    public OrderingComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (kind) {
            case 0:
                Size s1 = (Size) left;
                Size s2 = (Size) right;
                // Areas are multiplied as long because e.g. 50000 x 50000 = 2.5 billion overflows
                // int. signum then maps the difference to -1, 0 or 1, so 640x480 against 1280x720
                // gives -1.
                return Long.signum(((long) s1.getWidth()) * ((long) s1.getHeight()) - (((long) s2.getWidth()) * ((long) s2.getHeight())));
            case 1:
                config.Config.Option o1 = (config.Config.Option) left;
                config.Config.Option o2 = (config.Config.Option) right;
                return o1.getId().compareTo(o2.getId());
            default:
                reports.ReportData first = (reports.ReportData) left;
                reports.ReportData second = (reports.ReportData) right;
                return first.compareWith(second);
        }
    }
}
