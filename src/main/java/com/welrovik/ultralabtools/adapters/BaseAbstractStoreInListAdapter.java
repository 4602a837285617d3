package com.welrovik.ultralabtools.adapters;

import android.content.Context;

import com.welrovik.ultralabtools.models.StoreDetailModel;

import java.util.ArrayList;

/**
 * Starts from an empty list that the adapter owns, with no header or footer.
 */
public abstract class BaseAbstractStoreInListAdapter extends BaseAbstractAdapter<StoreDetailModel> {

    public BaseAbstractStoreInListAdapter(int layoutId, Context context) {
        super(new ArrayList<>(), layoutId, context);
    }
}
