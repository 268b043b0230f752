/*
 * Keeps a list of DataSetObserver instances for its subclasses and lets them call
 * notifyDataSetUpdated to tell each observer that data changed. Add, remove and notify all lock
 * the same list; null observers are ignored, and adding one twice makes it notified twice.
 */
package miui.resourcebrowser.controller;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.ResourceContext;

public abstract class DataManager {
    protected List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected ResourceContext context;

    public DataManager(ResourceContext context) {
        this.context = context;
    }

    public void setResourceContext(ResourceContext context) {
        this.context = context;
    }

    public void addObserver(DataSetObserver observer) {
        if (observer != null) {
            synchronized (observers) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(DataSetObserver observer) {
        if (observer != null) {
            synchronized (observers) {
                observers.remove(observer);
            }
        }
    }

    protected void notifyDataSetUpdated() {
        synchronized (observers) {
            for (DataSetObserver observer : observers) {
                observer.onDataSetUpdated();
            }
        }
    }
}
