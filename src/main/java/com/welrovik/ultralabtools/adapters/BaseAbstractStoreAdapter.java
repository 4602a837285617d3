package com.welrovik.ultralabtools.adapters;

import android.content.Context;

import com.welrovik.ultralabtools.models.StoreModel;

import java.util.ArrayList;

/**
 * Starts from an empty list that the adapter owns.
 */
public abstract class BaseAbstractStoreAdapter extends BaseAbstractAdapter<StoreModel> {

    public BaseAbstractStoreAdapter(int layoutId, Context context) {
        super(new ArrayList<>(), layoutId, context);
    }
}
