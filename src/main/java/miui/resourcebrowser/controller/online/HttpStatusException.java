/*
 * Carries the status code and reason of an unsuccessful answer. NetworkHelper throws it for any
 * non-2xx status and uses the code to decide whether to try another host.
 */
package miui.resourcebrowser.controller.online;

/**
 * The server answered, but with a status other than success.
 */
public class HttpStatusException extends Exception {
    private static final long serialVersionUID = 1;

    private int responseCode;
    private String responseReason;

    public HttpStatusException(int responseCode, String responseReason) {
        // The message reads, for example, "HTTP 404 Not Found".
        super("HTTP " + responseCode + " " + responseReason);
        this.responseCode = responseCode;
        this.responseReason = responseReason;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseReason() {
        return responseReason;
    }

    /**
     * Whether the server sent a message meant for the user (status 403 with a reason), rather than
     * a plain failure.
     */
    public boolean isServerAlertErrorCode() {
        // A 403 with a null or empty reason counts as a plain failure.
        return responseCode == 403 && responseReason != null && responseReason.length() > 0;
    }
}
