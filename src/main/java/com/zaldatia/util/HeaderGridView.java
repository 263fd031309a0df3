/*
 * Shows one full-width header in the first row of a grid by wrapping the caller's adapter.
 * HeaderAdapter puts the header cell and column-minus-one invisible fillers before the wrapped
 * items and shifts every other position by the column count. The grid resolves its real column
 * count only while measuring, so onMeasure copies that count into the wrapper and measures again.
 * addHeaderView notifies the wrapper because adding a header changes the item count.
 */
package com.zaldatia.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with one header that spans the whole first row. The header takes position 0 and the
 * rest of its row is filled with empty cells, so with N columns adapter item k sits at position
 * k + N. Item clicks report these raw positions.
 */
public class HeaderGridView extends GridView {

    private FrameLayout mHeader;
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the header shown above the adapter's items; a later call replaces it.
     */
    public void addHeaderView(View v) {
        // The frame ignores the cell width it is offered and measures to the grid's inner width,
        // so the header spans every column; before the grid has a measured width it uses the
        // offered size instead.
        mHeader = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // wider than its cell: the whole row
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
                if (width <= 0) {
                    width = MeasureSpec.getSize(widthMeasureSpec);
                }
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        mHeader.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wrapper's count changes here: with 3 columns it grows by 3 once a header exists.
        // Before setAdapter there is no wrapper to notify, and the one made later already sees the
        // header.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only after measuring (auto_fit).
        if (mHeaderAdapter != null && getNumColumns() > 0 && getNumColumns() != mHeaderAdapter.mColumns) {
            mHeaderAdapter.mColumns = getNumColumns();
            mHeaderAdapter.notifyDataSetChanged();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private int mColumns;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // A column count below one is taken as one until onMeasure supplies the resolved
            // count.
            mColumns = Math.max(1, getNumColumns());
            // Changes in the wrapped adapter are passed on, so the grid refreshes with the shifted
            // positions.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return mHeader == null ? 0 : mColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Positions inside the header row have no item; with 3 columns, position 5 maps to
            // wrapped item 2.
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the header itself at position 0 is enabled; the fillers beside it can't be
            // clicked.
            return position < headerCells() ? position == 0 : mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header and fillers are marked ignored, so the grid never recycles them and no extra
            // view type is counted.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0 && mHeader != null) {
                return mHeader;
            }
            if (position < headerCells()) {
                // empty cell as high as the header, so the next row starts below it
                View filler = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // mHeader is never null here, because headerCells is zero without a
                        // header; copying its height keeps the filler level with the header row.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
                    }
                };
                // INVISIBLE keeps the filler's space in the row but draws nothing.
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            return mAdapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
