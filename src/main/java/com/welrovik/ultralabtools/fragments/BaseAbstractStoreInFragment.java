/*
 * Shows the detail screen for one store pack and drives buying and downloading it. onViewCreated
 * reads the fragment arguments. It either downloads a forced product id at once, or it loads the
 * pack's detail items through BaseImageService and fills the main list, a slide-up full list and a
 * bottom action area shaped by the pack's type. Taps reach onClick, which routes them to buying,
 * the action dialog, the offer panel or download. Purchases go through the subclass's boughtItem
 * Flowable and, once they succeed, lead to download. initialize must run first, because every
 * other method reads the views it looks up; subclasses supply all view ids, both adapters and the
 * purchase call.
 */
package com.welrovik.ultralabtools.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInListAdapter;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultralabtools.services.BaseImageService;
import com.welrovik.ultralabtools.tasks.events.EventHandler;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter is the transaction handler used for service requests, messages and
 * navigation. Subclasses supply the layout ids, the adapters and boughtItem.
 */
public abstract class BaseAbstractStoreInFragment<T extends BaseTransactionHandler> extends BaseAbstractFragment<T> implements View.OnClickListener {

    /**
     * Length in milliseconds of the offer panel and full list slide animations.
     */
    public static final int DURATION = 300;

    /**
     * Pack being shown, taken from the "bundle.filter" argument. It stays null when the fragment
     * is opened with a forced product id, so code that reads it belongs to the normal path.
     */
    protected StoreModel storeModel;

    /**
     * Packs from the "bundle.pack.list" argument. downloadAllPacks walks it after an offer
     * purchase.
     */
    protected List<StoreModel> packLists;

    protected RecyclerView list;
    protected BaseAbstractStoreInAdapter adapter;
    protected View progress;
    protected ProgressDialog progressDialog;
    protected TextView title;

    protected View header, footer;

    /**
     * Passed to subscribe in updateData. Keeping the method references in fields means every retry
     * hands the same handlers to the stream.
     */
    private Consumer<List<StoreDetailModel>> listConsumer = this::onStoreDetailsLoaded;

    private Consumer<Throwable> throwableConsumer = this::onStoreDetailsError;

    /**
     * Refreshed from the image service each time updateData or the forced-download path is served.
     * isDownloaded reads it, so it is null until one of those requests has run.
     */
    protected List<String> installedPacks;

    protected View offerView;

    /**
     * Set only from a non-empty detail result. Its size becomes the progress dialog maximum and
     * the item count passed to the service's download.
     */
    protected List<StoreDetailModel> storeDetailList;

    private TextView downloadButtonTitle;

    protected View downloadButton, closeOffer;

    protected View actionView,storeInListView,storeInListClose;

    private TextView actionButton;

    private TextView offerAction, offerDescription;

    protected BaseAbstractStoreInListAdapter storeInListAdapter;

    /**
     * Looks up every view by the ids the subclass returns and wires the back, list-close and
     * footer clicks. Other methods assume these fields are set.
     */
    private void initialize() {
        list = view.findViewById(getListId());
        adapter = getAdapter();
        list.setAdapter(adapter);

        progress = view.findViewById(getProgressId());
        title = view.findViewById(getTitleId());

        view.findViewById(getBackButtonId()).setOnClickListener(this::onBackClicked);

        closeOffer = view.findViewById(getCloseOfferButtonId());
        downloadButtonTitle = view.findViewById(getDownloadButtonTitleId());
        downloadButton = view.findViewById(getDownloadButtonId());
        offerDescription = view.findViewById(getOfferDescriptionId());
        actionButton = view.findViewById(getActionButtonId());
        offerAction = view.findViewById(getOfferActionId());
        offerView = view.findViewById(getOfferViewId());
        actionView = view.findViewById(getActionViewId());
        // Measuring with unspecified specs gives getMeasuredHeight a value before the first layout
        // pass, which getFromYDelta and getToYDelta need.
        actionView.measure(0,0);

        storeInListView = view.findViewById(getStoreInListViewId());
        // closeList slides by this measured height, so it must exist even if the list has never
        // been laid out.
        storeInListView.measure(0,0);

        storeInListAdapter = getListAdapter();

        ((RecyclerView) storeInListView.findViewById(getStoreInListId())).setAdapter(storeInListAdapter);

        storeInListClose = storeInListView.findViewById(getCloseStoreInListButton());
        storeInListClose.setOnClickListener(this::onCloseListClicked);

        int headerId = getHeaderViewId();
        // A header id of -1 means the subclass has no header, and onStoreDetailsLoaded then skips
        // filling one.
        header = headerId == -1 ? null : LayoutInflater.from(getActivity()).inflate(headerId, null);

        // The footer is always inflated, but onStoreDetailsLoaded only attaches it when some items
        // are flagged; tapping it slides the full list open.
        footer = LayoutInflater.from(context).inflate(getFooterViewId(), null);
        footer.setOnClickListener(this::onOpenListClicked);
    }

    final void onBackClicked(View view) {
        onBackPressed();
    }

    final void onCloseListClicked(View view) {
        closeList();
    }

    final void onOpenListClicked(View view) {
        openList();
    }

    /**
     * Picks one of two start paths from the arguments: a forced download of one product, or
     * loading and showing the pack in "bundle.filter".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            initialize();
            // Forced path: no detail list is loaded and storeModel stays null; the product is
            // queued for download as soon as the service is delivered.
            if (getArguments().containsKey("bundle.force.product.id")) {
                transactionHandler.requestService(new BaseAbstractService.Requester<BaseImageService>() {
                    @Override
                    public void requestService(BaseImageService imageService) {
                        onServiceRequested(imageService);
                        String productID = getArguments().getString("bundle.force.product.id");
                        installedPacks = imageService.getInstalledPacks();
                        List<String> deque = new ArrayList<>();
                        deque.add(productID);
                        download(deque);
                        // Removing the key after the download starts keeps a later onViewCreated
                        // with the same argument bundle from starting the download again.
                        getArguments().remove("bundle.force.product.id");
                    }
                });
            } else {
                // Without a pack model in the arguments nothing is loaded and the screen stays
                // empty.
                storeModel = getArguments().getParcelable("bundle.filter");
                if (storeModel != null) {
                    packLists = getArguments().getParcelableArrayList("bundle.pack.list");
                    updateData(storeModel.getProductId());
                    title.setText(storeModel.getPackTitle() != null ? storeModel.getPackTitle().toUpperCase() : "");
                    ((TextView) storeInListView.findViewById(getStoreInListTitle())).setText(storeModel.getPackTitle());
                    // Paired with EVENT_PACK_CLOSE in onDestroy, which is sent under the same
                    // storeModel null check.
                    EventHandler.event(EventHandler.Events.EVENT_PACK_OPEN, view.getContext(), storeModel.getProductId());
                }
            }
        }
    }

    /**
     * Hook for subclasses, called with the service before this class uses it in each request
     * callback that invokes it.
     */
    public void onServiceRequested(BaseAbstractService imageService) {

    }

    /**
     * An open full list is closed first; only when it is hidden does back navigate away.
     */
    @Override
    public void onBackPressed() {
        if (storeInListView.getVisibility() == View.VISIBLE){
            closeList();
        }else if (transactionHandler != null) {
            transactionHandler.goBack();
        }
    }

    /**
     * A null or empty result counts as not ready: a retry is posted in 10 seconds and the UI and
     * storeDetailList stay untouched. When the fragment is not attached the list is kept, but no
     * view is filled.
     */
    final void onStoreDetailsLoaded(List<StoreDetailModel> storeDetailModels) throws Exception {
        if (storeDetailModels == null || storeDetailModels.isEmpty()) {
            view.postDelayed(this::retryUpdateData, 10000);
            return;
        }
        storeDetailList = storeDetailModels;
        if (isAttached) {
            if (header != null) {
                if (-1 != getHeaderTitleId()) {
                    ((TextView) header.findViewById(getHeaderTitleId())).setText(storeModel.getPackTitle() != null ? storeModel.getPackTitle().toUpperCase() : "");
                }
                if (-1 != getHeaderDescription()) {
                    ((TextView) header.findViewById(getHeaderDescription())).setText(storeModel.getPackDescription() != null ? storeModel.getPackDescription().toUpperCase() : "");
                }
                // The header image is loaded from the pack preview value via Glide; title and
                // description fields are skipped when their id is -1.
                Glide.with(context).load(storeModel.getPackPreview()).into((ImageView) header.findViewById(getHeaderImageId()));
                adapter.setHeader(header, true);
            }
            progress.setVisibility(View.GONE);
            // If any item is flagged vsco, the main list shows only those and gets the footer,
            // while the full list gets every item. For example, with 10 items of which 3 are
            // flagged, the main list shows 3 plus the footer and the slide-up list shows 10.
            List<StoreDetailModel> vscoList = new ArrayList<>();
            for (StoreDetailModel m : storeDetailModels)
                if (m.isVsco()) {
                    vscoList.add(m);
                }
            if (!vscoList.isEmpty()) {
                adapter.setFooter(footer);
            }
            adapter.addAll(!vscoList.isEmpty() ? vscoList : storeDetailModels);
            list.setAdapter(adapter);
            storeInListAdapter.addAll(storeDetailList);
            configureActionView();
        }
    }

    /**
     * Errors are only logged, then the same request is retried in 10 seconds, and this repeats for
     * as long as it keeps failing.
     */
    final void onStoreDetailsError(Throwable throwable) throws Exception {
        Log.d(TAG, "Error retrieve data from store with error: " + throwable);
        view.postDelayed(this::retryUpdateData, 10000);
    }

    /**
     * Reached only through posts from the normal path, where storeModel is non-null.
     */
    final void retryUpdateData() {
        updateData(storeModel.getProductId());
    }

    /**
     * Sets the action area from the pack type. ACTION, PURCHASED and FREE hide the offer panel and
     * make the button title clickable. PAID also fills and wires the offer panel. DOWNLOADED and
     * DOWNLOADING only change the label, with no listener attached here.
     */
    private void configureActionView() {
        downloadButton.setVisibility(View.VISIBLE);
        switch (storeModel.getType()) {
            case ACTION:
                offerView.setVisibility(View.GONE);
                downloadButtonTitle.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                downloadButtonTitle.setOnClickListener(this);
                break;
            case PURCHASED:
            case FREE:
                offerView.setVisibility(View.GONE);
                downloadButtonTitle.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                downloadButtonTitle.setOnClickListener(this);
                break;
            case PAID:
                actionButton.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                String offerDescription = storeModel.getOfferDescription();
                this.offerDescription.setText(offerDescription == null ? "" : offerDescription.toUpperCase());
                String offerTitle = storeModel.getOfferTitle();
                // An offer with no title still gets a visible button label.
                offerAction.setText(offerTitle == null ? "BUY OFFER" : offerTitle.toUpperCase());
                actionButton.setOnClickListener(this);
                offerAction.setOnClickListener(this);
                closeOffer.setOnClickListener(this);
                downloadButtonTitle.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                downloadButtonTitle.setOnClickListener(this);
                break;
            case DOWNLOADED:
                downloadButtonTitle.setText(getResources().getString(R.string.downloaded));
                break;
            case DOWNLOADING:
                downloadButtonTitle.setText(getResources().getString(R.string.downloading));
                break;
        }
    }

    /**
     * Matches the pack by title, not product id, against the installed list the service returned.
     */
    protected boolean isDownloaded() {
        return installedPacks.contains(storeModel.getPackTitle());
    }

    /**
     * Slides the action panel up from getFromYDelta to its resting place and makes it visible when
     * the slide starts. clearAnimation stops any slide still running first.
     */
    protected void showOffer() {
        actionView.clearAnimation();
        TranslateAnimation animate = new TranslateAnimation(0, 0, getFromYDelta(), 0);
        animate.setDuration(DURATION);
        animate.setInterpolator(new LinearOutSlowInInterpolator());
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                actionView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        actionView.startAnimation(animate);
    }

    /**
     * The measured panel height minus the download button height. With a 400 px panel and a 120 px
     * button the panel starts 280 px lower.
     */
    protected int getFromYDelta() {
        return actionView.getMeasuredHeight() - downloadButton.getMeasuredHeight();
    }

    /**
     * Slides the panel down by getToYDelta and sets it GONE only at the end, so it stays visible
     * during the slide.
     */
    protected void hideOffer() {
        actionView.clearAnimation();
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, getToYDelta());
        animate.setDuration(DURATION);
        animate.setInterpolator(new FastOutSlowInInterpolator());
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        actionView.startAnimation(animate);
    }

    /**
     * Equals the showOffer start offset, so hiding ends where showing begins.
     */
    protected int getToYDelta() {
        return actionView.getMeasuredHeight() - downloadButton.getMeasuredHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (storeModel != null) {
            EventHandler.event(EventHandler.Events.EVENT_PACK_CLOSE, context, storeModel.getProductId());
        }
    }

    /**
     * Service delivery is asynchronous. When it arrives, installedPacks is refreshed and the
     * detail stream is subscribed, with results going to onStoreDetailsLoaded or
     * onStoreDetailsError.
     */
    protected void updateData(String productId) {
        transactionHandler.requestService(new BaseAbstractService.Requester<BaseImageService>() {
            @Override
            public void requestService(BaseImageService baseImageService) {
                onServiceRequested(baseImageService);
                BaseAbstractStoreInFragment.this.installedPacks = baseImageService.getInstalledPacks();
                baseImageService.getStoreDetailData(productId).subscribe(listConsumer, throwableConsumer);
            }
        });
    }

    /**
     * Every handled tap needs a connection; without one a message is shown and nothing else
     * happens. The tapped view is then matched against the subclass ids.
     */
    @Override
    public void onClick(View v) {
        if (!transactionHandler.hasInternetConnection()){
            transactionHandler.showMessage(getResources().getString(R.string.no_internet_connection));
            return;
        }
        int ID = v.getId();
        if (ID == getActionButtonId()) {
            buyPack();
        } else if (ID == getOfferActionId()) {
            buyOffer();
        } else if (ID == getDownloadButtonTitleId()) {
            List<String> deque = new ArrayList<>();
            deque.add(storeModel.getProductId());
            // DOWNLOADED and DOWNLOADING have no case here, so tapping the title in those states
            // does nothing.
            switch (storeModel.getType()) {
                case ACTION:
                    doAction();
                    break;
                case PURCHASED:
                    download(deque);
                    break;
                case FREE:
                    download(deque);
                    break;
                case PAID:
                    // A PAID pack with an offer opens the offer panel first; without an offer, the
                    // tap buys the pack directly.
                    if (storeModel.getOfferProductId() != null) {
                        showOffer();
                    } else {
                        buyPack();
                    }
                    break;
            }
        } else if (ID == getCloseOfferButtonId()) {
            hideOffer();
        }
    }

    /**
     * Buys the offer product, with the price parsed from the offer title. A null title becomes
     * "0.0", and a title with no parsable number leaves the price at 0.
     */
    private void buyOffer() {
        if (storeModel.getOfferProductId() != null) {
            String offerTitle = storeModel.getOfferTitle();
            if (offerTitle == null) {
                offerTitle = "0.0";
            }
            float offerPrice = 0;
            try {
                // keep only the numeric part of the offer title as the price
                offerPrice = Float.valueOf(offerTitle.replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
            }catch (Throwable ignore){
            }
            boughtItem(storeModel.getOfferProductId(), offerPrice).subscribe(this::onOfferBought, this::onOfferError);
        } else {
            transactionHandler.showMessage("Error when buying offers");
        }
    }

    /**
     * A null id means nothing was bought and is ignored. Otherwise the purchase is logged and a
     * dialog offers to download all packs, with text colours picked to match the dialog theme.
     */
    final void onOfferBought(String productId) throws Exception {
        if (productId != null) {
            transactionHandler.requestService(new BaseAbstractService.Requester<BaseImageService>() {
                @Override
                public void requestService(BaseImageService imageService) {
                }
            });
            EventHandler.event(EventHandler.Events.EVENT_OFFER_BUYED, context, storeModel.getOfferProductId());
            new MaterialDialog.Builder(context)
                    .theme(getDialogTheme())
                    .contentColorRes(getDialogTheme() == Theme.LIGHT ? R.color.mpd_text_light : R.color.mpd_text_dark)
                    .content("Download all purchased packs?")
                    .titleColorRes(getDialogTheme() == Theme.LIGHT ? R.color.mpd_text_light : R.color.mpd_text_dark)
                    .title("Purchase action")
                    .positiveText("Download")
                    .onPositive(this::onDownloadAllConfirmed)
                    .negativeText(storeModel.getActionCancelButtonTitle())
                    .onNegative(BaseAbstractStoreInFragment::onDownloadAllCancelled)
                    .show();
        }
    }

    /**
     * The dialog's positive button starts queuing the purchased packs for download.
     */
    final void onDownloadAllConfirmed(MaterialDialog dialog, DialogAction which) {
        downloadAllPacks();
    }

    static void onDownloadAllCancelled(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Failures of the offer purchase stream only show a message; nothing is retried.
     */
    final void onOfferError(Throwable throwable) throws Exception {
        transactionHandler.showMessage("Error when buying a item");
    }

    /**
     * Queues the product id of every pack in packLists whose type is PAID. packLists must be
     * non-null here.
     */
    private void downloadAllPacks() {
        List<String> packQueue = new ArrayList<>();
        for (StoreModel m : packLists) {
            if (m.getType() == StoreModel.Type.PAID && m.getType() != StoreModel.Type.DOWNLOADED)
                packQueue.add(m.getProductId());
        }
        download(packQueue);
    }

    /**
     * Hands the queue to the service with the detail item count, which is 0 when no details were
     * loaded. Only a finished download whose id matches the shown pack, compared ignoring case,
     * updates this screen; other packs in the queue change nothing here.
     */
    public void download(final List<String> packQueue) {
        transactionHandler.requestService(new BaseAbstractService.Requester<BaseImageService>() {
            @Override
            public void requestService(BaseImageService baseImageService) {
                baseImageService.download(getActivity(), packQueue, true, getDialogTheme(), storeDetailList == null ? 0 : storeDetailList.size(), new BaseImageService.FiltersDownloadListener() {
                    @Override
                    public void onPackDownloaded(String productID) {
                        if (storeModel != null && storeModel.getProductId().equalsIgnoreCase(productID)) {
                            hideOffer();
                            // getResources throws when the fragment is no longer attached, and the
                            // callback can arrive after that.
                            try {
                                downloadButtonTitle.setText(getResources().getString(R.string.downloaded));
                            } catch (Throwable ignore) {
                            }
                            // The label reads downloaded and the title is disabled, so it cannot
                            // start the same download again.
                            downloadButtonTitle.setOnClickListener(null);
                            downloadButtonTitle.setClickable(false);
                            downloadButtonTitle.setEnabled(false);
                            offerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFilterDownloaded(StoreDetailModel filter) {
                    }

                    @Override
                    public void onDownloadError(String error) {
                        transactionHandler.showMessage(error);
                    }

                    @Override
                    public void onDownloadFinish() {

                    }

                    @Override
                    public void onCancel() {
                        transactionHandler.showMessage("Canceled");
                    }
                });
            }
        });
    }

    /**
     * Shows a dialog built from the pack's action texts. Confirming runs onActionConfirmed;
     * cancelling closes the dialog.
     */
    public void doAction() {
        new AlertDialog.Builder(context).setMessage(storeModel.getActionMessage()).setTitle(storeModel.getActionTitle()).setPositiveButton(storeModel.getActionSubmitButtonTitle(), this::onActionConfirmed).setNegativeButton(storeModel.getActionCancelButtonTitle(), BaseAbstractStoreInFragment::onActionCancelled).show();
    }

    /**
     * The action is chosen by the pack's display price text, ignoring case. FOLLOW opens the
     * action URL with request code 4 and falls back to a fixed profile page if that fails.
     * FEEDBACK and REVIEW both open this app's store page, first with the market scheme and then
     * on the web, using request code 8. Any other text does nothing.
     */
    final void onActionConfirmed(DialogInterface dialogInterface, int i) {
        String s = storeModel.getDisplayPackPrice(). toUpperCase();
        if (s.equalsIgnoreCase("FOLLOW")) {
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
            try {
                instagramIntent.setData(Uri.parse(storeModel.getActionUrl()));
                startActivityForResult(instagramIntent, 4);
            } catch (Exception e) {
                instagramIntent.setData(Uri.parse("https://www.instagram.com/sampleaccount/"));
                try {
                    startActivityForResult(instagramIntent, 4);
                } catch (Throwable ignore) {
                }
            }
        } else if (s.equalsIgnoreCase("FEEDBACK")) {
            Intent feedback = new Intent(Intent.ACTION_VIEW);
            try {
                feedback.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                startActivityForResult(feedback, 8);
            } catch (Exception e) {
                feedback.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                try {
                    startActivityForResult(feedback, 8);
                } catch (Throwable ignore) {
                }
            }
        } else if (s.equalsIgnoreCase("REVIEW")) {
            Intent market = new Intent(Intent.ACTION_VIEW);
            try {
                market.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                startActivityForResult(market, 8);
            } catch (Exception e) {
                market.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                try {
                    startActivityForResult(market, 8);
                } catch (Throwable ignore) {
                }
            }
        }
    }

    static void onActionCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Buys the shown pack at its listed price; onPackBought downloads it once a non-null sku
     * arrives.
     */
    public void buyPack() {
        boughtItem(storeModel.getProductId(), storeModel.getPackPrice()).subscribe(this::onPackBought, this::onPackBuyError);
    }

    final void onPackBought(String sku) throws Exception {
        if (sku != null) {
            EventHandler.event(EventHandler.Events.EVENT_PACK_BUYED, context, storeModel.getProductId());
            List<String> deque = new ArrayList<>();
            deque.add(storeModel.getProductId());
            download(deque);
        }
    }

    final void onPackBuyError(Throwable throwable) throws Exception {
        transactionHandler.showMessage("Error when buying a item");
    }

    /**
     * The first call only creates the dialog: non-cancelable, horizontal, with a maximum equal to
     * the detail count, so storeDetailList must be set by then; it shows the dialog if asked.
     * Later calls with progress 0 switch to indeterminate; other values set the bar, for example 5
     * of 20 items. A hide request cancels it.
     */
    public void showProgress(boolean isShow, int progress) {
        if (progressDialog != null) {
            if (isShow) {
                if (progress == 0) {
                    progressDialog.setIndeterminate(true);
                } else {
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress(progress);
                }
                progressDialog.show();
            } else {
                progressDialog.cancel();
            }
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(storeDetailList.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (isShow) {
                progressDialog.show();
            }
        }
    }

    /**
     * Codes 4 and 8 come from onActionConfirmed. Whatever resultCode comes back, returning from
     * the opened page counts as the action done, and the pack is downloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> deque;
        switch (requestCode) {
            case 8:
            case 4:
                if (storeModel != null) {
                    deque = new ArrayList<>();
                    deque.add(storeModel.getProductId());
                    download(deque);
                }
                break;
            default:
                break;
        }
    }

    /**
     * No progress value means indeterminate, once the dialog exists.
     */
    @Override
    public void showProgress(boolean isShow) {
        showProgress(isShow, 0);
    }

    /**
     * The abstract id getters return layout ids in the inflated view. The header ids may be -1 to
     * leave that part out.
     */
    protected abstract                                        int   getListId();

    protected abstract BaseAbstractStoreInAdapter getAdapter();

    protected abstract int getDownloadButtonId();

    protected abstract int getBackButtonId();

    protected abstract int getProgressId();

    protected abstract int getTitleId();

    protected abstract int getFooterViewId();

    protected abstract int getHeaderViewId();

    protected abstract int getHeaderTitleId();

    protected abstract int getHeaderDescription();

    protected abstract int getHeaderImageId();

    protected abstract int getDownloadButtonTitleId();

    protected abstract int getCloseOfferButtonId();

    protected abstract int getOfferDescriptionId();

    protected abstract int getActionButtonId();

    protected abstract int getOfferActionId();

    protected abstract int getOfferViewId();

    protected abstract int getActionViewId();

    protected abstract int getStoreInListViewId();

    protected abstract int getStoreInListId();

    protected abstract BaseAbstractStoreInListAdapter getListAdapter();

    protected abstract int getCloseStoreInListButton();

    protected abstract int getStoreInListTitle();

    /**
     * Must emit the bought product id; a null emission is ignored by the callers, and errors go to
     * their error handlers.
     */
    protected abstract Flowable<String> boughtItem(String productId, float packPrice);

    /**
     * Slides the full list up from the screen height minus the action button height to 0. For
     * example, 1920 − 144 = 1776 px. The list becomes visible when the slide starts and its close
     * button fades in over 200 ms.
     */
    protected void openList() {
        int delta = getResources().getDisplayMetrics().heightPixels - actionButton.getHeight();
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                delta, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(storeInListView, pvhY);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                storeInListView.setVisibility(View.VISIBLE);
                storeInListClose.animate().alpha(1f).setDuration(200).start();
            }
        });
        animator.start();
    }

    /**
     * Slides the full list down by its own measured height and fades the close button out. Setting
     * it GONE at the end makes onBackPressed navigate back again instead of closing the list.
     */
    protected void closeList() {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0,
                storeInListView.getMeasuredHeight());
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(storeInListView, pvhY);
        animator.setDuration(DURATION);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                storeInListClose.animate().alpha(0f).setDuration(200).start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                storeInListView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }
}
