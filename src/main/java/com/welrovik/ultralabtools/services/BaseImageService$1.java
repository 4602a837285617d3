package com.welrovik.ultralabtools.services;

import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.models.StoreDetailModel;

/**
 * The listener BaseImageService.download(...) hands to its download: brings each call to the main
 * thread, moves the progress dialog on, keeps the pack bookkeeping and passes the call on to the
 * caller's listener (which may be null).
 */
final class BaseImageService$1 implements BaseImageService.FiltersDownloadListener {
    private final BaseImageService service;
    private final BaseImageService.FiltersDownloadListener listener;
    private final MaterialDialog dialog;
    private final int count;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int filters, packs;

    /**
     * count is the expected number of filters. Zero or less means the dialog shows no numeric
     * progress.
     */
    BaseImageService$1(BaseImageService service, BaseImageService.FiltersDownloadListener listener, MaterialDialog dialog, int count) {
        this.service = service;
        this.listener = listener;
        this.dialog = dialog;
        this.count = count;
    }

    @Override
    public void onPackDownloaded(String productId) {
        // Counters change on the download thread and are posted by value, so each main-thread call
        // shows the count as it was at its own event.
        packs++;
        handler.post(BaseImageServiceLambda1x1.lambdaFactory$(this, listener, productId, packs, dialog, service.getString(R.string.downloaded), count));
    }

    void _lambda$onPackDownloaded$0(BaseImageService.FiltersDownloadListener listener, String productId, int packs, MaterialDialog dialog, String downloaded, int count) {
        // Clears the downloading mark and reloads the installed filters before the caller hears of
        // the pack.
        service.setDownloadedPack(productId);
        if (dialog != null) {
            dialog.setContent(downloaded + ": " + packs);
            if (count > 0) {
                // Reads the live filter count and caps it at count, so the bar never passes its
                // maximum.
                dialog.setProgress(Math.min(filters, count));
            }
        }
        if (listener != null) {
            listener.onPackDownloaded(productId);
        }
    }

    @Override
    public void onFilterDownloaded(StoreDetailModel model) {
        filters++;
        // pack is the number of the pack in progress. After one finished pack, filters of the next
        // show 2.
        handler.post(BaseImageServiceLambda1x2.lambdaFactory$(listener, model, filters, count, dialog, service.getString(R.string.downloading), packs + 1));
    }

    static void _lambda$onFilterDownloaded$1(BaseImageService.FiltersDownloadListener listener, StoreDetailModel model, int filters, int count, MaterialDialog dialog, String downloading, int pack) {
        if (dialog != null) {
            dialog.setContent(downloading + " " + pack + ": " + model.getTitle());
            if (count > 0) {
                dialog.setProgress(Math.min(filters, count));
            }
        }
        if (listener != null) {
            listener.onFilterDownloaded(model);
        }
    }

    @Override
    public void onDownloadError(String message) {
        handler.post(BaseImageServiceLambda1x3.lambdaFactory$(listener, message));
    }

    static void _lambda$onDownloadError$2(BaseImageService.FiltersDownloadListener listener, String message) {
        if (listener != null) {
            listener.onDownloadError(message);
        }
    }

    @Override
    public void onDownloadFinish() {
        // Not posted, so it runs on the thread that reports the finish.
        if (listener != null) {
            listener.onDownloadFinish();
        }
    }

    @Override
    public void onCancel() {
        handler.post(BaseImageServiceLambda1x4.lambdaFactory$(listener));
    }

    static void _lambda$onCancel$3(BaseImageService.FiltersDownloadListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
