/*
 * Offers one import-scan request whose body is empty, so a request changes nothing and its context
 * goes unread.
 */
package miui.resourcebrowser;

/**
 * Asks for new downloads to be imported. Downloads are imported by
 * controller.local.ResourceImportService, which is not in the build (see README); audio, the only
 * format this app downloads, is used where it is downloaded and needs no import.
 */
public class ResourceImportScanManager {
    public void requestAsyncNewDownloadImportScan(ResourceContext context) {
    }
}
