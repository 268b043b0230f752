/*
 * Turns a list of DataGroup lists into list rows: each non-empty group gives an optional title row
 * and then ceil(size / getDataPerLine()) content rows, and locate maps a flat list position back
 * to a group and a row. Subclasses supply the load and load-more tasks. These run in the
 * background and stay in mRunningTasks until they finish or are cancelled. On their UI callback
 * they write into mDataSet through getGroup and then notify the list. mNextPage and mReachedLast
 * carry paging between load-more rounds, and getView can start the next round itself when it draws
 * the final row.
 */
package miui.resourcebrowser.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miui.os.UniqueAsyncTask;
import miui.resourcebrowser.model.PagingList;

/**
 * A list adapter over groups of data. Each group may start with a title row and shows its items
 * several to a row. Data comes from load tasks (replacing a group) and load-more tasks (adding
 * the next page); a load-more request while one runs, or after the last page, is ignored.
 */
public abstract class AsyncAdapter<T> extends BaseAdapter {
    /**
     * Never null: setDataSet swaps a null argument for an empty list, and getGroup grows it on
     * demand.
     */
    private List<DataGroup<T>> mDataSet = new ArrayList<DataGroup<T>>();
    /**
     * Holds tasks from execute until they complete or are cancelled; loadMoreData scans it so only
     * one load-more round runs at a time.
     */
    private List<UniqueAsyncTask<Void, T, List<T>>> mRunningTasks = new ArrayList<UniqueAsyncTask<Void, T, List<T>>>();
    /**
     * Page cursor handed to the next load-more task; only a completed downward load-more advances
     * it, and clearDataSet sets it back to 0.
     */
    private int mNextPage;
    /**
     * Set once a downward page is empty or marked last; it blocks downward load-more but not
     * upward.
     */
    private boolean mReachedLast;
    private int mAutoLoadMoreStyle = 1;

    /**
     * Filled by loadMoreData just before each load-more task runs: the direction, and the page
     * cursor taken from mNextPage.
     */
    public static class AsyncLoadMoreParams {
        public boolean upwards;
        public int cursor;
    }

    /**
     * 0 loads more only when asked; any other style also loads the next page when the last row is
     * shown.
     */
    public void setAutoLoadMoreStyle(int style) {
        mAutoLoadMoreStyle = style;
    }

    public List<DataGroup<T>> getDataSet() {
        return mDataSet;
    }

    public void setDataSet(List<DataGroup<T>> dataSet) {
        // Paging state is left as it was; only clearDataSet resets it.
        mDataSet = dataSet != null ? dataSet : new ArrayList<DataGroup<T>>();
        notifyDataSetChanged();
    }

    public T getDataItem(int position, int group) {
        // group indexes mDataSet and position is the item within that group, not a list row; both
        // must be in range.
        return mDataSet.get(group).get(position);
    }

    /**
     * Running tasks keep going, and their results later land in groups recreated by getGroup.
     */
    public void clearDataSet() {
        mDataSet.clear();
        mNextPage = 0;
        mReachedLast = false;
        notifyDataSetChanged();
    }

    /**
     * Cancels the tasks still running.
     */
    public void clean() {
        // Walks a copy, so a task's onCancelled can change the list without disturbing the loop;
        // the clear afterwards drops any entry still left.
        for (UniqueAsyncTask<Void, T, List<T>> task : new ArrayList<UniqueAsyncTask<Void, T, List<T>>>(mRunningTasks)) {
            task.cancel(true);
        }
        mRunningTasks.clear();
    }

    public void loadData() {
        // Each task is registered before it starts so clean() can cancel it; unlike loadMoreData,
        // there is no check for tasks already running.
        List<AsyncLoadDataTask> tasks = getLoadDataTask();
        if (tasks != null) {
            for (AsyncLoadDataTask task : tasks) {
                mRunningTasks.add(task);
                task.execute();
            }
        }
    }

    public void loadMoreData(boolean upwards) {
        // Downward loads stop after the last page, while upward loads are always allowed.
        if (!upwards && mReachedLast) {
            return;
        }
        // Any load-more task still registered, in either direction, makes this call a no-op.
        for (UniqueAsyncTask<Void, T, List<T>> task : mRunningTasks) {
            if (task instanceof AsyncLoadMoreDataTask) {
                return;
            }
        }
        List<AsyncLoadMoreDataTask> tasks = getLoadMoreDataTask();
        if (tasks != null) {
            for (AsyncLoadMoreDataTask task : tasks) {
                // All tasks in one round get the same direction and cursor; for example, after two
                // completed downward pages each task is given cursor 2.
                task.mParams.upwards = upwards;
                task.mParams.cursor = mNextPage;
                mRunningTasks.add(task);
                task.execute();
            }
        }
    }

    /**
     * The default null makes loadData do nothing.
     */
    protected List<AsyncLoadDataTask> getLoadDataTask() {
        return null;
    }

    protected List<AsyncLoadMoreDataTask> getLoadMoreDataTask() {
        return null;
    }

    /**
     * Called after each load-more result is merged, even for a null result, and before the list is
     * notified.
     */
    protected void postLoadMoreData(List<T> result) {
    }

    /**
     * Items per content row; this must be positive, as getRowCount divides by it.
     */
    protected int getDataPerLine() {
        return 1;
    }

    /**
     * The title row of a group; null or empty shows none, and an empty group has none.
     */
    protected String getGroupTitle(int group) {
        return null;
    }

    protected abstract View bindContentView(View view, List<T> data, int position, int groupPos, int group);

    protected abstract void loadPartialData(View view, T data, int group, int offset);

    protected abstract List<Object> getCacheKeys(T data, int group);

    protected abstract void bindPartialContentView(View view, T data, int offset, List<Object> partialData);

    private boolean hasTitle(int group) {
        String title = getGroupTitle(group);
        return !mDataSet.get(group).isEmpty() && title != null && title.length() > 0;
    }

    /**
     * Finds the row: {group, row in group}, where row -1 is the group's title.
     */
    private int[] locate(int position) {
        // Each group uses up its title slot and then its rows from position. Example at 2 per
        // line, with titled groups of 5 and 2 items: positions 0 to 3 are group 0's title and rows
        // 0 to 2, position 4 is group 1's title, and 5 returns {1, 0}. Position 6 runs past every
        // group and gives null.
        for (int group = 0; group < mDataSet.size(); group++) {
            int rows = getRowCount(group);
            if (hasTitle(group)) {
                if (position == 0) {
                    return new int[] {group, -1};
                }
                position--;
            }
            if (position < rows) {
                return new int[] {group, position};
            }
            position -= rows;
        }
        return null;
    }

    private int getRowCount(int group) {
        int perLine = getDataPerLine();
        // Ceiling division: 5 items at 2 per line make (5 + 1) / 2 = 3 rows, and an empty group
        // makes 0.
        return (mDataSet.get(group).size() + perLine - 1) / perLine;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int group = 0; group < mDataSet.size(); group++) {
            // Must agree with locate, which walks the same titles and rows.
            count += getRowCount(group) + (hasTitle(group) ? 1 : 0);
        }
        return count;
    }

    @Override
    public List<T> getItem(int position) {
        // A title row, or a position past the end, has no data and gives null.
        int[] row = locate(position);
        if (row == null || row[1] < 0) {
            return null;
        }
        DataGroup<T> data = mDataSet.get(row[0]);
        int perLine = getDataPerLine();
        // The last row may be short: row 2 of a 5-item group at 2 per line is subList(4, 5), one
        // item. The sublist is a view backed by the group.
        return data.subList(row[1] * perLine, Math.min(data.size(), (row[1] + 1) * perLine));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is for title rows and 1 for content rows, matching getViewTypeCount. The list
        // therefore only hands a title row a recycled title view, which is what lets getView cast
        // convertView.
        return locate(position)[1] < 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the list treats none as clickable or selectable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = locate(position);
        if (row[1] < 0) {
            TextView title = convertView != null ? (TextView) convertView
                    : new TextView(parent.getContext(), null, android.R.attr.listSeparatorTextViewStyle);
            title.setText(getGroupTitle(row[0]));
            return title;
        }
        List<T> data = getItem(position);
        // groupPos is the row within the group, not an item index.
        View view = bindContentView(convertView, data, position, row[1], row[0]);
        // offset is the item's place within the row, from 0 up to the per-line count minus 1.
        for (int i = 0; i < data.size(); i++) {
            loadPartialData(view, data.get(i), row[0], i);
        }
        // Drawing the final row starts a downward load-more unless the style is 0; loadMoreData
        // itself drops the call if one is running or the last page was reached.
        if (mAutoLoadMoreStyle != 0 && position == getCount() - 1) {
            loadMoreData(false);
        }
        return view;
    }

    private DataGroup<T> getGroup(int group) {
        // Pads with empty groups up to the index; for example, a result for group 2 on an empty
        // data set creates groups 0, 1 and 2.
        while (mDataSet.size() <= group) {
            mDataSet.add(new DataGroup<T>());
        }
        return mDataSet.get(group);
    }

    /**
     * Loads the next page in the background; the result is added to the last group, or before
     * the first row when loading upwards.
     */
    public abstract class AsyncLoadMoreDataTask extends UniqueAsyncTask<Void, T, List<T>> {
        /**
         * The outer loadMoreData fills this before execute, and doInBackground reads it on the
         * worker thread.
         */
        private AsyncLoadMoreParams mParams = new AsyncLoadMoreParams();

        protected abstract List<T> loadMoreData(AsyncLoadMoreParams params);

        @Override
        protected List<T> doInBackground(Void... params) {
            return loadMoreData(mParams);
        }

        @Override
        protected void onPostExecute(List<T> result) {
            // Unregistered first, so this task no longer blocks the next load-more round.
            mRunningTasks.remove(this);
            if (result != null) {
                if (mParams.upwards) {
                    // Upward pages go in front of the first group and leave the cursor and the
                    // last-page flag alone.
                    getGroup(0).addAll(0, result);
                } else {
                    // Downward pages join the last group, or group 0 when there is none yet.
                    getGroup(Math.max(0, mDataSet.size() - 1)).addAll(result);
                    mNextPage++;
                    // a page that brings nothing is past the end, as is one that says it is the last
                    mReachedLast = result.isEmpty() || result instanceof PagingList && ((PagingList<T>) result).isLast();
                }
            }
            postLoadMoreData(result);
            notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mRunningTasks.remove(this);
            super.onCancelled();
        }
    }

    /**
     * Loads the whole data of one group in the background; the group is the task's mode.
     */
    public abstract class AsyncLoadDataTask extends UniqueAsyncTask<Void, T, List<T>> {
        protected abstract int getMode();

        protected abstract T[] loadData();

        @Override
        protected List<T> doInBackground(Void... params) {
            T[] data = loadData();
            // A null array gives a null result, which leaves the group untouched.
            return data != null ? Arrays.asList(data) : null;
        }

        @Override
        protected void onPostExecute(List<T> result) {
            mRunningTasks.remove(this);
            if (result != null) {
                DataGroup<T> group = getGroup(getMode());
                // The group's old content is replaced, not extended; Arrays.asList gives a
                // fixed-size view, so its items are copied into the group.
                group.clear();
                group.addAll(result);
            }
            // The list is notified even when the result is null.
            notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            mRunningTasks.remove(this);
            super.onCancelled();
        }
    }
}
