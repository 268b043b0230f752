package miui.resourcebrowser;

/**
 * Marks the classes that start or answer the browser's activities; the extra names they use are
 * written where they are used.
 */
public interface IntentConstants {
}
