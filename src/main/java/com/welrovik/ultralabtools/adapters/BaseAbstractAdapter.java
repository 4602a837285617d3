package com.welrovik.ultralabtools.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.List;

/**
 * Binds a list through one item layout and sends clicks to one optional listener. The adapter uses
 * the caller's list as is, so changes made to it elsewhere need a notify call.
 */
public abstract class BaseAbstractAdapter<T> extends RecyclerView.Adapter<BaseAbstractAdapter<T>.BaseRecycleViewHolder<T>> {

    public interface OnItemClickListener<T> {
        void onItemClicked(T obj, int position, View v);

        void onItemLongClicked(T obj, int position, View v);
    }

    public abstract class BaseRecycleViewHolder<E> extends RecyclerView.ViewHolder {

        public BaseRecycleViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void hold(E item, int position);
    }

    private final List<T> items;
    private final int layoutId;
    private final Context context;
    private OnItemClickListener<T> onItemClickListener;
    private boolean notifyOnChange = true;

    public BaseAbstractAdapter(List<T> items, int layoutId, Context context) {
        this.items = items;
        this.layoutId = layoutId;
        this.context = context;
    }

    protected abstract BaseRecycleViewHolder<T> createViewHolder(View v);

    /**
     * Subclasses override this for grids or other layouts. It replaces any layout manager already
     * set on the RecyclerView when the adapter is attached.
     */
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(getLayoutManager(recyclerView.getContext()));
    }

    @Override
    public BaseRecycleViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecycleViewHolder<T> holder, int position) {
        T item = getItem(position);
        holder.hold(item, position);
        // The listener is read at click time, so one set after binding still gets clicks. The
        // position passed is the holder's current one, not the bound one.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(item, holder.getAdapterPosition(), v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClicked(item, holder.getAdapterPosition(), v);
            }
            // The long click counts as handled only when a listener took it.
            return onItemClickListener != null;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void add(T item) {
        items.add(item);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * While false, add, addAll and clear change the list silently. Switching back on notifies once
     * for all of them.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Context getContext() {
        return context;
    }
}
