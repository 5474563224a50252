/*
 * Presents a flat list of items as rows of a fixed number of columns inside a list view. getCount
 * turns the item count into a row count, and getView builds or recycles one horizontal
 * LinearLayout per row, asking the subclass for each cell through getItemView. A cell's width is
 * the parent's width minus twice the row margin, divided by the column count, and its height
 * follows from the aspect ratio when one is set. Each visible cell gets click and long-click
 * listeners bound to its flat item position, which forward to the registered grid listeners along
 * with getItemId of that position.
 */
package com.ixdetro.video.model.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

/**
 * Adapter that lays out items as rows of a grid inside a list.
 */
public abstract class BaseGridListViewAdapter extends BaseAdapter {

    protected Context mContext;

    private GridItemClickListener mGridItemClickListener;

    private GridItemLongClickListener mGridItemLongClickListener;

    /**
     * Cells per row, and also the stride from a row index to the flat position of its first item.
     */
    private int mNumColumns = 1;

    /**
     * Cell padding in pixels, applied to all four sides of each cell only when above zero.
     */
    private int mPadding = 0;

    /**
     * Row side margin in pixels, applied as left and right padding on each row and subtracted
     * twice from the row width.
     */
    private int mMargin = 0;

    /**
     * Width divided by height of a cell; zero or below means the cells share the row by weight
     * instead of taking a fixed size.
     */
    private float mAspectRatio = 0;

    /**
     * Shared layout params applied to every cell.
     */
    private LayoutParams mInsideLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);

    public BaseGridListViewAdapter(Context context) {
        mContext = context;
    }

    public final void setOnGridClickListener(GridItemClickListener clickListener) {
        mGridItemClickListener = clickListener;
    }

    public final void setOnGridLongClickListener(GridItemLongClickListener longClickListener) {
        mGridItemLongClickListener = longClickListener;
    }

    /**
     * Turns a cell click into a grid callback; gridSubPos here is the flat item position, not a
     * column index.
     */
    private void onGridItemClicked(View v, int gridSubPos) {
        if (mGridItemClickListener != null) {
            mGridItemClickListener.onGridItemClicked(v, gridSubPos, getItemId(gridSubPos));
        }
    }

    private void onGridItemLongClicked(View v, int gridSubPos) {
        if (mGridItemLongClickListener != null) {
            mGridItemLongClickListener.onGridItemLongClicked(v, gridSubPos, getItemId(gridSubPos));
        }
    }

    public final int getNumColumns() {
        return mNumColumns;
    }

    public final void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        notifyDataSetChanged();
    }

    public void setAspectRatio(float ratio) {
        mAspectRatio = ratio;
        notifyDataSetChanged();
    }

    /**
     * @param padding cell padding in dip
     */
    public void setPadding(int padding) {
        // Converted to pixels once here, so every later layout uses the pixel value directly.
        mPadding = DeviceUtil.dip2px(mContext, padding);
        notifyDataSetChanged();
    }

    /**
     * @param margin row margin in dip
     */
    public void setMargin(int margin) {
        mMargin = DeviceUtil.dip2px(mContext, margin);
        notifyDataSetChanged();
    }

    /**
     * Sets the column count without a refresh of its own; the notifyDataSetChanged inside
     * setPadding covers both changes.
     */
    public final void setParams(int columns, int padding) {
        mNumColumns = columns;
        setPadding(padding);
    }

    /**
     * Columns and ratio are assigned directly, and the refresh from setPadding runs last, once all
     * four values are in place.
     */
    public final void setParams(int columns, float ratio, int margin, int padding) {
        mNumColumns = columns;
        mAspectRatio = ratio;
        setMargin(margin);
        setPadding(padding);
    }

    /**
     * @return number of items, not rows
     */
    public abstract int getItemCount();

    @Override
    public final int getCount() {
        // Rows needed to hold all items, rounding a partial last row up: 7 items in 3 columns
        // gives ceil(2.33) = 3 rows.
        return (int)Math.ceil(getItemCount() * 1.f / getNumColumns());
    }

    protected abstract View getItemView(int gridSubPos, View convertView, ViewGroup parent);

    /**
     * Builds or recycles one row; gridPos is a row index, not an item position.
     */
    @Override
    public View getView(int gridPos, View convertView, ViewGroup parent) {
        LinearLayout gridItemView = null;
        int width = 0;
        int columnWidth = 0;
        // Width comes from the parent, falling back to the recycled row; if neither is given it
        // stays 0.
        if (parent != null) {
            width = parent.getWidth();
        } else if (convertView != null) {
            width = convertView.getWidth();
        }
        // Example: a 1080 px parent with a 16 px margin and 3 columns leaves 1048 px, giving 349
        // px columns after integer division.
        width -= mMargin * 2;
        if (mNumColumns != 0) {
            columnWidth = width / mNumColumns;
            // A margin wider than the parent makes the width negative, so the column width is
            // clamped to 0.
            if (columnWidth <= 0)
                columnWidth = 0;
        }
        LogUtil.i("BaseGridListViewAdapter", "parentWidth = " + width + " columnWidth = " + columnWidth);
        // With no view to recycle a new row is built; otherwise convertView is cast to a row
        // LinearLayout from this adapter and refilled in place.
        if (convertView == null) {
            gridItemView = createItemRow(gridPos, parent, columnWidth);
        } else {
            gridItemView = (LinearLayout)convertView;
            updateItemRow(gridPos, parent, gridItemView, columnWidth);
        }
        return gridItemView;
    }

    private LinearLayout createItemRow(int gridPos, ViewGroup parent, int columnWidth) {
        LinearLayout gridItemView = new LinearLayout(mContext);
        try {
            // Stops the row from splitting a multi-touch gesture across its cells; any exception
            // from the call is only logged.
            gridItemView.setMotionEventSplittingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gridItemView.setPadding(mMargin, 0, mMargin, 0);
        gridItemView.setOrientation(LinearLayout.HORIZONTAL);
        gridItemView.setGravity(Gravity.CENTER);
        gridItemView.setClickable(true);
        for (int subPos = 0; subPos < mNumColumns; subPos++) {
            // Flat item position of this cell: row 2 with 3 columns covers positions 6, 7 and 8.
            final int currentPos = mNumColumns * gridPos + subPos;
            View insideView = null;
            if (currentPos < getItemCount()) {
                // The cell is first built with no view to reuse, then handed back to getItemView
                // as its own convertView so the subclass binds it through its reuse path.
                insideView = getItemView(currentPos, null, parent);
                insideView.setVisibility(View.VISIBLE);
                View theView = getItemView(currentPos, insideView, parent);
                theView.setOnLongClickListener(new ListItemLongClickListener(currentPos));
                theView.setOnClickListener(new ListItemClickListener(currentPos));
            } else {
                // placeholder cell keeps the row layout for a partially filled last row
            	insideView = getItemView(getItemCount() - 1, null, parent);
                // Invisible rather than gone, so the placeholder still takes its column's share
                // and the visible cells keep their size.
                insideView.setVisibility(View.INVISIBLE);
            }
            gridItemView.addView(insideView);
            // Sized after adding, since setting layout params on the child replaces whatever
            // addView assigned.
            updateInsideView(insideView, columnWidth, currentPos);
        }
        return gridItemView;
    }

    private void updateItemRow(int gridPos, ViewGroup parent, LinearLayout gridItemView,
            int columnWidth) {
        for (int subPos = 0; subPos < mNumColumns; subPos++) {
            int currentPos = mNumColumns * gridPos + subPos;
            // Cells are matched to columns by child index, so the row's children must stay in
            // column order.
            View insideView = gridItemView.getChildAt(subPos);
            // A recycled row built with fewer columns lacks this child, so a new cell fills the
            // slot, built as createItemRow builds one.
            if (insideView == null) {
                insideView = getItemView(Math.min(currentPos, getItemCount() - 1), null, parent);
                gridItemView.addView(insideView);
            }
            // Existing cells are reused even if they showed another item; getItemView rebinds
            // them, and new listeners replace the ones bound to the old position.
            if (currentPos < getItemCount()) {
                insideView.setVisibility(View.VISIBLE);
                View theView = getItemView(currentPos, insideView, parent);
                theView.setOnLongClickListener(new ListItemLongClickListener(currentPos));
                theView.setOnClickListener(new ListItemClickListener(currentPos));
            } else {
                insideView.setVisibility(View.INVISIBLE);
            }
            updateInsideView(insideView, columnWidth, currentPos);
        }
        // A recycled row built with more columns drops the cells past the current count.
        if (gridItemView.getChildCount() > mNumColumns) {
            gridItemView.removeViews(mNumColumns, gridItemView.getChildCount() - mNumColumns);
        }
    }

    /**
     * Applies padding and size to one cell; a padding of 0 leaves the cell's own padding alone.
     */
    private void updateInsideView(View insideView, int columnWidth, int subGridPos) {
        if (insideView != null) {
            if (mPadding > 0) {
                insideView.setPadding(mPadding, mPadding, mPadding, mPadding);
            }
            insideView.setLayoutParams(getLayoutParams(columnWidth));
        }
    }

    /**
     * With a positive ratio a 349 px column at ratio 1.5 becomes a 349 by 232 px cell; otherwise
     * weight 1 spreads the row width evenly over the cells.
     */
    private LayoutParams getLayoutParams(int columnWidth) {
    	if (mAspectRatio > 0) {
            mInsideLayoutParams.width = columnWidth;
            mInsideLayoutParams.height = (int)(columnWidth / mAspectRatio);
        }else{
        	mInsideLayoutParams.weight = 1;
        }
        return mInsideLayoutParams;
    }

    /**
     * Returns the shared cell params, holding whatever values the most recent layout left in them.
     */
    public LayoutParams getLayoutParams() {
        return mInsideLayoutParams;
    }

    /**
     * gridSubPos is the flat item position across all rows.
     */
    public interface GridItemClickListener {

        void onGridItemClicked(View v, int gridSubPos, long id);
    }

    public interface GridItemLongClickListener {

        void onGridItemLongClicked(View v, int gridSubPos, long id);
    }

    /**
     * Each listener keeps the item position of the cell it was set on, so a rebound cell needs a
     * new listener.
     */
    protected class ListItemClickListener implements View.OnClickListener {

        private int mPosition;

        public ListItemClickListener(int currentPos) {
            mPosition = currentPos;
        }

        @Override
        public void onClick(View v) {
            onGridItemClicked(v, mPosition);
        }
    }

    protected class ListItemLongClickListener implements View.OnLongClickListener {

        private int mPosition;

        public ListItemLongClickListener(int currentPos) {
            mPosition = currentPos;
        }

        @Override
        public boolean onLongClick(View v) {
            onGridItemLongClicked(v, mPosition);
            // Returning false reports the long press as not handled, so the view may still deliver
            // a click when the touch is released.
            return false;
        }
    }
}
