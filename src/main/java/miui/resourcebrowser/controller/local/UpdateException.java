/*
 * Checked exception for a failed bundle patch; getUpdatedBundle catches it from
 * UpdateManager.process and rethrows it as a PATCH import error.
 */
package miui.resourcebrowser.controller.local;

public class UpdateException extends Exception {
    private static final long serialVersionUID = 1L;

    public UpdateException() {
        super();
    }

    public UpdateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UpdateException(String detailMessage) {
        super(detailMessage);
    }

    public UpdateException(Throwable throwable) {
        super(throwable);
    }
}
