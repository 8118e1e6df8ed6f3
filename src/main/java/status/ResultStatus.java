package status;

/**
 * Status value kept by {@link app.util.ObjectPool}'s no-argument constructor.
 */
public enum ResultStatus {
    SUCCESS
}
