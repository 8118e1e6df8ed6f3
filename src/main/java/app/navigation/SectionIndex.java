/*
 * Value type addressing either a whole section or an item within it. The single-argument
 * constructor sets item to -1 to mean the section itself, and toString omits the item in that
 * case. equals compares both fields.
 */
package app.navigation;

/**
 * Representa um índice de seção.
 */
public final class SectionIndex {

    public int section;
    public int item;

    public SectionIndex(int section) {
        this.section = section;
        item = -1;
    }

    public SectionIndex(int section, int item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof SectionIndex) {
            SectionIndex that = (SectionIndex) o;
            // Two indexes are equal only when both fields match, so a section index never equals
            // one for an item in that section.
            if (this.section != that.section || this.item != that.item)
                return false;
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        if (item == -1) {
            return "SectionIndex[" + section + "]";
        }
        return "SectionIndex[" + section + "," + item + "]";
    }

}
