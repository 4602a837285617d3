/*
 * Loads the store catalogue from a BaseImageService reached through the transaction handler, marks
 * packs already installed as downloaded, and shows them in a RecyclerView. Item clicks and a
 * forced product id in the arguments are handed to the subclass through openStoreInFragment. A
 * gift dialog redeems a code and downloads the pack it returns. A failed or empty load retries
 * updateData after ten seconds, and subclasses supply the view ids, the adapter and a hook that
 * runs before each load.
 */
package com.welrovik.ultralabtools.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreAdapter;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultralabtools.services.BaseImageService;
import com.welrovik.ultralabtools.tasks.events.EventHandler;
import com.welrovik.ultralabtools.utils.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses provide the list, progress, back and gift view ids, the adapter, the way a detail
 * bundle is opened, and a hook that runs when the service arrives.
 */
public abstract class BaseAbstractStoreFragment<T extends BaseTransactionHandler>
        extends BaseAbstractFragment<T> implements BaseAbstractAdapter.OnItemClickListener<StoreModel> {
    protected RecyclerView list;
    protected View progress;
    protected BaseAbstractStoreAdapter adapter;
    /**
     * Kept across view recreation so that onViewCreated can refill the adapter without issuing a
     * new request.
     */
    protected List<StoreModel> result;
    /**
     * Set in updateData before store data is requested, then read in onDataReceived to match pack
     * titles.
     */
    protected List<String> installedPacks;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // The forced id is copied into a fresh bundle and removed from the arguments, so a
            // later view creation shows the list instead of reopening the product; no list setup
            // happens in this branch.
            if (getArguments() != null && getArguments().containsKey("bundle.force.product.id")) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle.force.product.id",
                        getArguments().getString("bundle.force.product.id"));
                getArguments().remove("bundle.force.product.id");
                openStoreInFragment(bundle);
            } else {
                adapter = getAdapter();
                list = view.findViewById(getListId());
                progress = view.findViewById(getProgressId());
                view.findViewById(getBackButtonId()).setOnClickListener(v -> onBackPressed());
                view.findViewById(getGiftId()).setOnClickListener(v -> showGiftDialog());
                adapter.setOnItemClickListener(this);
                list.setAdapter(adapter);
                // Only a null or empty cached list triggers a network load; otherwise the cached
                // models are added straight to the adapter.
                if (result == null || result.isEmpty()) {
                    updateData();
                } else {
                    setData(result);
                }
            }
        }
    }

    public void showGiftDialog() {
        // 24 dp becomes the horizontal padding around the input, and half of it, 12 dp, becomes
        // the top and bottom padding.
        int padding = (int) Utils.dpToPx(24, getActivity());
        final AppCompatEditText editText = new AppCompatEditText(getActivity());
        getAlertBuilder().setTitle("REDEEM YOUR CODE")
                .setMessage("PLEASE ENTER THE CODE BELLOW")
                .setPositiveButton("REDEEM", (dialog, which) -> {
                    showProgress(true);
                    transactionHandler.requestService(new BaseAbstractService.Requester<BaseImageService>() {
                        @Override public void requestService(BaseImageService service) {
                            // An empty code just hides the progress again without calling the
                            // service.
                            if (editText.getText().toString().isEmpty()) {
                                showProgress(false);
                            } else {
                                service.checkGift(editText.getText().toString())
                                        .subscribe(s -> {
                                            showProgress(false);
                                            // The service answer is treated as a product id; a
                                            // null or empty answer only hides the progress.
                                            if (s != null && !s.isEmpty()) {
                                                downloadPack(s);
                                            }
                                        }, throwable -> {
                                            throwable.printStackTrace();
                                            showProgress(false);
                                            transactionHandler.showMessage("Error when redeeming the code");
                                        });
                            }
                        }
                    });
                })
                .setView(editText, padding, (int) (padding * 0.5f), padding, (int) (padding * 0.5f))
                .setNegativeButton("CANCEL", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @NonNull protected AlertDialog.Builder getAlertBuilder() {
        return new AlertDialog.Builder(getActivity());
    }

    protected abstract int getGiftId();

    protected abstract int getBackButtonId();

    protected abstract void openStoreInFragment(Bundle bundle);

    /**
     * Wraps the single redeemed id in a list so gifts share the normal download path.
     */
    final void downloadPack(String productId) {
        List<String> ids = new ArrayList<>();
        ids.add(productId);
        download(ids);
    }

    public void download(List<String> ids) {
        transactionHandler.requestService(new BaseAbstractService.Requester<BaseImageService>() {
            @Override public void requestService(BaseImageService service) {
                // Only the finish and cancel callbacks act: finish redraws the adapter so new
                // download state appears, while the per-pack, per-filter and error callbacks do
                // nothing here.
                service.download(getActivity(), ids, true, getDialogTheme(), -1, new BaseImageService.FiltersDownloadListener() {
                    @Override public void onPackDownloaded(String packId) {
                    }

                    @Override public void onFilterDownloaded(StoreDetailModel storeDetailModel) {
                    }

                    @Override public void onDownloadError(String packId) {
                    }

                    @Override public void onDownloadFinish() {
                        adapter.notifyDataSetChanged();
                    }

                    @Override public void onCancel() {
                        transactionHandler.showMessage("Canceled");
                    }
                });
            }
        });
    }

    protected abstract int getProgressId();

    protected abstract int getListId();

    protected abstract BaseAbstractStoreAdapter getAdapter();

    /**
     * Protected so subclasses can swap how loaded models are handled; by default they go through
     * onDataReceived.
     */
    protected Consumer<List<StoreModel>> listConsumer = storeModels -> onDataReceived(storeModels);

    // Retry loading the store after a delay when the request fails
    private Consumer<Throwable> throwableConsumer = throwable -> {
        // The retry is scheduled only while the fragment still has a view; otherwise the error is
        // dropped.
        if (view != null) view.postDelayed(() -> updateData(), 10000);
    };

    /**
     * addAll appends to whatever the adapter already holds, and the progress view is hidden once
     * data is shown.
     */
    protected void setData(List<StoreModel> result) {
        adapter.addAll(result);
        progress.setVisibility(View.GONE);
    }

    @Override public void onItemClicked(StoreModel obj, int position, View v) {
        // Without a connection the detail screen is not opened and only a message is shown.
        if (!transactionHandler.hasInternetConnection()) {
            transactionHandler.showMessage(getResources()
                    .getString(com.welrovik.ultralabtools.R.string.no_internet_connection));
        } else {
            Bundle b = new Bundle();
            // The whole loaded list travels with the clicked item so the detail screen can work
            // with every pack.
            b.putParcelableArrayList("bundle.pack.list", (ArrayList) result);
            b.putParcelable("bundle.filter", obj);
            openStoreInFragment(b);
        }
    }

    @Override public void onItemLongClicked(StoreModel obj, int position, View v) {

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Reports the store as closed each time the fragment is destroyed.
        EventHandler.event(EventHandler.Events.EVENT_STORE_CLOSE, context, null);
    }

    protected void updateData() {
        transactionHandler.requestService(new BaseAbstractService.Requester<BaseImageService>() {
            @Override public void requestService(BaseImageService service) {
                // The subclass hook runs before installed packs are read and before the store
                // request is subscribed.
                onServiceRequested(service);
                installedPacks = service.getInstalledPacks();
                service.getStoreData()
                        .subscribe(listConsumer, throwableConsumer);
            }
        });
    }

    protected abstract void onServiceRequested(BaseAbstractService service);

    protected void onDataReceived(List<StoreModel> storeModels) {
        if (storeModels == null || storeModels.isEmpty()) {
            // An empty answer is handled like a failure and retried after ten seconds.
            if (view != null) view.postDelayed(() -> updateData(), 10000);
        } else {
            result = storeModels;
            for (StoreModel s : result) {
                // Titles match ignoring case, so an installed pack "retro" marks a model titled
                // "Retro" as DOWNLOADED; null models are skipped.
                for (String installedPack : installedPacks)
                    if (s != null && installedPack.equalsIgnoreCase(s.getPackTitle())) {
                        s.setType(StoreModel.Type.DOWNLOADED);
                    }
            }
            setData(result);
        }
    }
}
