/*
 * Immutable pairing of a name with an array of entries.
 */
package app.links;

public final class NamedEntries {

    public final String name;
    public final Entry[] entries;

    public NamedEntries(String name, Entry[] entries) {
        this.name = name;
        this.entries = entries;
    }
}
