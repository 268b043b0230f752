/*
 * An ArrayList with no added behavior that holds the items of one adapter group.
 */
package miui.resourcebrowser.widget;

import java.util.ArrayList;

/**
 * One group of an adapter's data set, e.g. the resources under one group title.
 */
public class DataGroup<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1;
}
