/*
 * Binds a native patch method from jni_resource_patcher, loaded at class initialization.
 */
package miui.resourcebrowser.jni;

public class Patcher {
    static {
        System.loadLibrary("jni_resource_patcher");
    }

    public native int applyPatch(String oldfile_or_songbook, String patchfile, String outfile);
}
