package miui.resourcebrowser.controller;

/**
 * Told by a DataManager when its resources changed.
 */
public interface DataSetObserver {
    void onDataSetUpdated();
}
