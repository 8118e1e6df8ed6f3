/*
 * Immutable record that ties an extension's descriptor to its containing type, default value and
 * extension type, with checks at construction.
 */
package app.protocol;

public final class ExtensionDescriptorPair {
    public final EnumLiteEntry descriptor;
    public final MessageLiteType containingType;
    public final Object defaultValue;
    public final MessageLiteType extensionType;

    public ExtensionDescriptorPair(TrailerSettings trailerSettings, AbstractMessage abstractMessage, AbstractMessage abstractMessage2, EnumLiteEntry enumLiteEntry) {
        // The containing type is checked first, so when both it and the descriptor are null, the
        // IllegalArgumentException is what gets thrown.
        if (trailerSettings == null) {
            throw new IllegalArgumentException("Null containingTypeDefaultInstance");
        }
        // Dereferences the descriptor, so a null one fails here.
        JavaType enumType = enumLiteEntry.enumType;
        JavaType messageType = JavaType.MESSAGE;
        this.containingType = trailerSettings;
        this.defaultValue = abstractMessage;
        this.extensionType = abstractMessage2;
        this.descriptor = enumLiteEntry;
    }
}
