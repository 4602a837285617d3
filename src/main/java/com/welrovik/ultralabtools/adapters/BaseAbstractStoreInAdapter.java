package com.welrovik.ultralabtools.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import java.util.ArrayList;

/**
 * The filters of a pack, under an optional header view and over an optional footer view.
 */
public abstract class BaseAbstractStoreInAdapter extends BaseAbstractAdapter<StoreDetailModel> {
    private static final int TYPE_ITEM = 0, TYPE_HEADER = 1, TYPE_FOOTER = 2;
    private View header, footer;

    public BaseAbstractStoreInAdapter(int layoutId, Context context) {
        super(new ArrayList<>(), layoutId, context);
    }

    public void setHeader(View header, boolean notify) {
        this.header = header;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setFooter(View footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    /**
     * Order is header, items, then footer. With a header, three items and a footer, the count is
     * 5: position 0 is the header, 1 to 3 are items 0 to 2, and 4 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        return position - headerCount() < super.getItemCount() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return headerCount() + super.getItemCount() + (footer == null ? 0 : 1);
    }

    @Override
    public BaseRecycleViewHolder<StoreDetailModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // A view can have only one parent, so the header or footer is taken off its old parent
        // before it is reused.
        View v = viewType == TYPE_HEADER ? header : footer;
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        return new FixedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder<StoreDetailModel> holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Item indexes start after the header.
            super.onBindViewHolder(holder, position - headerCount());
        }
    }

    /** Holds the header or the footer, which the fragment fills itself. */
    class FixedViewHolder extends BaseRecycleViewHolder<StoreDetailModel> {
        FixedViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void hold(StoreDetailModel item, int position) {
        }
    }
}
