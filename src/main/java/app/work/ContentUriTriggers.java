/*
 * Holds a set of URI triggers, each a URI plus a flag for whether descendants count, with equality
 * by value at both levels. Two instances are equal when their sets hold equal triggers, whatever
 * order they were added in. A duplicate trigger is stored only once.
 */
package app.work;

import android.net.Uri;

import java.util.HashSet;

public final class ContentUriTriggers {

    /**
     * Raw HashSet, so the compiler doesn't check that only Trigger objects go in.
     */
    public final HashSet triggers = new HashSet<app.work.ContentUriTriggers.Trigger>();

    public ContentUriTriggers() {
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentUriTriggers that = (ContentUriTriggers) o;

        return triggers.equals(that.triggers);
    }

    @Override
    public final int hashCode() {
        return triggers.hashCode();
    }

    public static final class Trigger {

        public final Uri uri;
        public final boolean triggersDescendants;

        public Trigger(boolean triggersDescendants, Uri uri) {
            this.uri = uri;
            this.triggersDescendants = triggersDescendants;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Trigger trigger = (Trigger) o;

            if (triggersDescendants != trigger.triggersDescendants) return false;
            return uri.equals(trigger.uri);

        }

        @Override
        public final int hashCode() {
            // Built from the same two fields that equals compares, so equal triggers hash alike.
            int result = uri.hashCode();
            result = 31 * result + (triggersDescendants ? 1 : 0);
            return result;
        }
    }
}
