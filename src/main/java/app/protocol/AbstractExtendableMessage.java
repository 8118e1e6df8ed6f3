/*
 * Hands out a writable extension set by copy-on-write, starting from the shared FieldSet.EMPTY.
 */
package app.protocol;

public abstract class AbstractExtendableMessage extends AbstractMessage implements MessageOrBuilder {
    public FieldSet extensions = FieldSet.EMPTY;

    public final FieldSet getMutableExtensions() {
        FieldSet fieldSet = this.extensions;
        // Cloning first keeps the immutable set untouched.
        if (fieldSet.immutable) {
            this.extensions = fieldSet.clone();
        }
        return this.extensions;
    }
}
