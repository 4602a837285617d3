package com.welrovik.ultralabtools.services;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The pack store: store list and pack details from the store server, pack downloads into app storage,
 * the installed filters, gift codes and the packs of a purchase.
 */
public class BaseImageService extends BaseAbstractService {

    /**
     * For each pack, onFilterDownloaded comes once per filter and then onPackDownloaded.
     * onDownloadFinish comes once after the last pack. onDownloadError ends the run instead of the
     * finish, and onCancel follows a cancelled dialog.
     */
    public interface FiltersDownloadListener {
        void onPackDownloaded(String productId);

        void onFilterDownloaded(StoreDetailModel storeDetailModel);

        void onDownloadError(String message);

        void onDownloadFinish();

        void onCancel();
    }

    /**
     * Calls run on the io scheduler set in onCreate. Each public method moves its result to the
     * main thread.
     */
    interface StoreApi {
        @GET("store")
        Flowable<String> getStore(@Query("package") String packageName);

        @GET("store/{productId}")
        Flowable<String> getStoreDetail(@Path("productId") String productId);

        @GET("gift/{code}")
        Flowable<JSONArray> checkGift(@Path("code") String code);

        @GET("sku/{sku}")
        Flowable<String> getIds(@Path("sku") String sku);
    }

    // packs whose download has started and not finished yet
    private static final String PREF_DOWNLOADED_PACKS = "pref.downloaded.packs";
    /**
     * JSON array of the installed filters, kept in the app files directory.
     */
    private static final String FILTERS_FILE = "filters.json";
    private static final Gson GSON = new Gson();
    /**
     * One client serves both the API and the file downloads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Installed filters, loaded lazily from FILTERS_FILE. The list is copy-on-write, so readers on
     * other threads see a consistent snapshot and it can be changed while being iterated.
     */
    private final List<StoreDetailModel> filters = new CopyOnWriteArrayList<>();
    private StoreApi storeApi;
    /**
     * Holds only the latest download. Cancelling the dialog disposes whatever this holds.
     */
    private Disposable downloadDisposable;

    @Override
    public void onCreate() {
        super.onCreate();
        // The base URL can come from the store.server system property. Retrofit needs it to end
        // with a slash for the relative paths below.
        storeApi = new Retrofit.Builder()
                .client(CLIENT)
                .baseUrl(System.getProperty("store.server", "https://store.ultralab.example/api/"))
                .addConverterFactory(new StoreConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(StoreApi.class);
        // Loads the installed filters when the service starts, on the calling thread.
        retrieveFilters().subscribe(BaseImageServiceLambda1.lambdaFactory$(), BaseImageServiceLambda11.lambdaFactory$());
    }

    static void _lambda$onCreate$0(List list) throws Exception {
        Log.d("BaseImageService", "Installed filters: " + list.size());
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * *******************************************************************************************
     * STORE
     * *******************************************************************************************
     */
    public Flowable<List<StoreModel>> getStoreData() {
        // Errors are logged and still passed on to the subscriber.
        return storeApi.getStore(getPackageName())
                .flatMap(BaseImageServiceLambda2.lambdaFactory$())
                .doOnNext(BaseImageServiceLambda3.lambdaFactory$(this))
                .doOnError(BaseImageServiceLambda4.lambdaFactory$(this))
                .observeOn(AndroidSchedulers.mainThread());
    }

    static List _lambda$null$1(List list) throws Exception {
        return list;
    }

    static Publisher _lambda$getStoreData$2(String json) throws Exception {
        // Gson gives an array. The copy makes a list that later steps may change.
        List<StoreModel> list = new ArrayList<>(Arrays.asList(GSON.fromJson(json, StoreModel[].class)));
        return Flowable.fromCallable(BaseImageServiceLambda41.lambdaFactory$(list));
    }

    // packs still downloading show so in the store
    final void _lambda$getStoreData$3(List list) throws Exception {
        // Only read here. The stored set is never changed in place.
        Set<String> downloading = getPreferences().getStringSet(PREF_DOWNLOADED_PACKS, new HashSet<String>());
        for (Object o : list) {
            StoreModel storeModel = (StoreModel) o;
            if (downloading.contains(storeModel.getProductId())) {
                storeModel.setType(StoreModel.Type.DOWNLOADING);
            }
        }
    }

    final void _lambda$getStoreData$4(Throwable throwable) {
        Log.d(TAG, "Error retrieve store data: " + throwable);
    }

    public Flowable<List<StoreDetailModel>> getStoreDetailData(String productId) {
        // Every filter gets the requested pack id, which names its cache and storage folders and
        // forms part of its identity key.
        return storeApi.getStoreDetail(productId)
                .flatMap(BaseImageServiceLambda5.lambdaFactory$(productId))
                .observeOn(AndroidSchedulers.mainThread());
    }

    static List _lambda$null$5(List list) throws Exception {
        return list;
    }

    static Publisher _lambda$getStoreDetailData$6(String productId, String json) throws Exception {
        List<StoreDetailModel> list = new ArrayList<>(Arrays.asList(GSON.fromJson(json, StoreDetailModel[].class)));
        for (StoreDetailModel model : list) {
            model.setProductId(productId);
        }
        return Flowable.fromCallable(BaseImageServiceLambda40.lambdaFactory$(list));
    }

    /**
     * *******************************************************************************************
     * DOWNLOAD
     * *******************************************************************************************
     */
    public void download(Activity activity, List<String> ids, boolean showProgress, Theme theme, int count, FiltersDownloadListener listener) {
        // count is the expected number of filters. Zero or less gives an indeterminate bar.
        // Touching outside never dismisses the dialog.
        MaterialDialog dialog = null;
        if (showProgress) {
            dialog = new MaterialDialog.Builder(activity)
                    .theme(theme)
                    .contentColorRes(theme == Theme.LIGHT ? R.color.mpd_text_light : R.color.mpd_text_dark)
                    .content(R.string.downloading)
                    .progress(count <= 0, count, true)
                    .canceledOnTouchOutside(false)
                    .build();
        }
        // The set returned by getStringSet must not be modified, so it is copied before adding.
        // Packs are marked before anything downloads, and they leave the set only through
        // setDownloadedPack.
        Set<String> downloading = new HashSet<>(getPreferences().getStringSet(PREF_DOWNLOADED_PACKS, new HashSet<String>()));
        downloading.addAll(ids);
        getPreferences().edit().putStringSet(PREF_DOWNLOADED_PACKS, downloading).apply();

        // The wrapper posts callbacks to the main thread and moves the dialog on.
        FiltersDownloadListener downloadListener = new BaseImageService$1(this, listener, dialog, count);
        if (dialog != null) {
            // Cancelling the dialog stops the download and reports onCancel.
            dialog.setOnCancelListener(BaseImageServiceLambda6.lambdaFactory$(this, downloadListener));
            dialog.show();
        }
        // Each saved pack emits the installed pack titles, which are only logged.
        downloadDisposable = download(ids, downloadListener)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BaseImageServiceLambda7.lambdaFactory$(),
                        BaseImageServiceLambda8.lambdaFactory$(downloadListener, dialog),
                        BaseImageServiceLambda9.lambdaFactory$(ids, downloadListener, dialog));
    }

    final void _lambda$download$7(FiltersDownloadListener listener, DialogInterface dialogInterface) {
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
        }
        listener.onCancel();
    }

    static void _lambda$download$8(List installedPacks) {
        Log.d("BaseImageService", "Installed packs: " + installedPacks);
    }

    static void _lambda$download$9(FiltersDownloadListener listener, MaterialDialog dialog, Throwable throwable) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // getMessage may be null.
        listener.onDownloadError(throwable.getMessage());
    }

    static void _lambda$download$10(List ids, FiltersDownloadListener listener, MaterialDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Log.d("BaseImageService", "Downloaded packs: " + ids);
        listener.onDownloadFinish();
    }

    public void setDownloadedPack(String packId) {
        // Copied for the same reason as in download. The pack's mark is removed, then the
        // installed filters are reloaded.
        Set<String> downloading = new HashSet<>(getPreferences().getStringSet(PREF_DOWNLOADED_PACKS, new HashSet<String>()));
        downloading.remove(packId);
        getPreferences().edit().putStringSet(PREF_DOWNLOADED_PACKS, downloading).apply();
        retrieveFilters().subscribe(BaseImageServiceLambda10.lambdaFactory$(packId), BaseImageServiceLambda11.lambdaFactory$());
    }

    static void _lambda$setDownloadedPack$11(String packId, List installed) throws Exception {
        Log.d("BaseImageService", "Pack downloaded: " + packId + ", installed filters: " + installed.size());
    }

    private Flowable<List<String>> download(List<String> ids, FiltersDownloadListener listener) {
        // Packs are downloaded one after another in the order of ids. concatMap waits for each
        // pack to finish before starting the next.
        return Flowable.fromCallable(BaseImageServiceLambda12.lambdaFactory$(ids))
                .flatMapIterable(BaseImageServiceLambda13.lambdaFactory$())
                .concatMap(BaseImageServiceLambda14.lambdaFactory$(this))
                .concatMap(BaseImageServiceLambda15.lambdaFactory$(this, listener));
    }

    static List _lambda$download$12(List ids) throws Exception {
        return ids;
    }

    static Iterable _lambda$download$13(List ids) throws Exception {
        return ids;
    }

    final Publisher _lambda$download$14(FiltersDownloadListener listener, List pack) throws Exception {
        return downloadPack(pack, listener);
    }

    private Flowable<List<String>> downloadPack(List<StoreDetailModel> pack, FiltersDownloadListener listener) {
        // Filters of a pack are handled one at a time, and the pack is saved only after all of
        // them arrive. An empty pack fails with IndexOutOfBoundsException, since the pack id is
        // taken from its first filter.
        return Flowable.fromCallable(BaseImageServiceLambda16.lambdaFactory$(pack))
                .flatMapIterable(BaseImageServiceLambda17.lambdaFactory$())
                .concatMap(BaseImageServiceLambda18.lambdaFactory$(this))
                .concatMap(BaseImageServiceLambda19.lambdaFactory$(this))
                .doOnNext(BaseImageServiceLambda20.lambdaFactory$(listener))
                .toList().toFlowable()
                .doOnNext(BaseImageServiceLambda21.lambdaFactory$(listener))
                .map(BaseImageServiceLambda22.lambdaFactory$())
                .flatMap(BaseImageServiceLambda23.lambdaFactory$(this));
    }

    static List _lambda$downloadPack$15(List pack) throws Exception {
        return pack;
    }

    static Iterable _lambda$downloadPack$16(List pack) throws Exception {
        return pack;
    }

    static void _lambda$downloadPack$17(FiltersDownloadListener listener, StoreDetailModel model) throws Exception {
        listener.onFilterDownloaded(model);
    }

    static void _lambda$downloadPack$18(FiltersDownloadListener listener, List pack) throws Exception {
        // All filters of a pack share the pack id, so the first one stands for the pack.
        listener.onPackDownloaded(((StoreDetailModel) pack.get(0)).getProductId());
    }

    static List _lambda$downloadPack$19(List pack) throws Exception {
        Log.d("BaseImageService", "Pack files downloaded: " + pack);
        return pack;
    }

    final Publisher _lambda$downloadPack$20(List pack) throws Exception {
        return saveDownloadedFilters(pack);
    }

    // previews and filters are downloaded to the cache; a pack goes to app storage once all of it is there
    public Flowable<StoreDetailModel> downloadPreview(StoreDetailModel model) {
        // Cached under the pack id as "preview_" plus the title, beside the filter file named by
        // the title alone.
        return Flowable.just(new File(getCacheDir(), model.getProductId() + "/preview_" + model.getTitle()))
                .flatMap(BaseImageServiceLambda24.lambdaFactory$(model))
                .onErrorResumeNext(Flowable.fromCallable(BaseImageServiceLambda25.lambdaFactory$(model)))
                .subscribeOn(Schedulers.io());
    }

    static StoreDetailModel _lambda$null$21(StoreDetailModel model) throws Exception {
        return model;
    }

    static Publisher _lambda$downloadPreview$22(StoreDetailModel model, File file) throws Exception {
        downloadFile(model.getPreview(), file);
        model.setPreviewPath(file.getPath());
        return Flowable.fromCallable(BaseImageServiceLambda39.lambdaFactory$(model));
    }

    // a pack is usable without its previews
    static StoreDetailModel _lambda$downloadPreview$23(StoreDetailModel model) throws Exception {
        Log.d("BaseImageService", "No preview for " + model);
        return model;
    }

    public Flowable<StoreDetailModel> downloadFilter(StoreDetailModel model) {
        // There is no fallback here, so a failed filter download fails the whole download.
        return Flowable.just(new File(getCacheDir(), model.getProductId() + "/" + model.getTitle()))
                .flatMap(BaseImageServiceLambda26.lambdaFactory$(model))
                .subscribeOn(Schedulers.io());
    }

    static StoreDetailModel _lambda$null$24(StoreDetailModel model) throws Exception {
        return model;
    }

    static Publisher _lambda$downloadFilter$25(StoreDetailModel model, File file) throws Exception {
        downloadFile(model.getFilter(), file);
        model.setFilterPath(file.getPath());
        return Flowable.fromCallable(BaseImageServiceLambda38.lambdaFactory$(model));
    }

    private static void downloadFile(String url, File file) throws IOException {
        // This is a blocking call, and callers subscribe on the io scheduler. The response is
        // closed when done.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // Any status outside 2xx fails before a file is written.
            if (!response.isSuccessful()) {
                throw new IOException("Download failed: " + response.code() + " " + url);
            }
            // Creates the pack folder in the cache on first use.
            file.getParentFile().mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                // Streams the body into the file rather than holding it in memory.
                sink.writeAll(response.body().source());
            }
        }
    }

    /**
     * *******************************************************************************************
     * GIFT, RESTORE
     * *******************************************************************************************
     */
    public Flowable<String> checkGift(String code) {
        return storeApi.checkGift(code)
                .flatMap(BaseImageServiceLambda27.lambdaFactory$())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // the code's pack, or "" for an unknown code
    static String _lambda$null$26(JSONArray array) throws Exception {
        return array.optString(0);
    }

    static Publisher _lambda$checkGift$27(JSONArray array) throws Exception {
        return Flowable.fromCallable(BaseImageServiceLambda37.lambdaFactory$(array));
    }

    // the packs a purchase (sku) gives
    public Flowable<List<String>> getIds(String sku) {
        return storeApi.getIds(sku)
                .flatMap(BaseImageServiceLambda28.lambdaFactory$())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static List _lambda$null$28(List ids) throws Exception {
        return ids;
    }

    static Publisher _lambda$getIds$29(String json) throws Exception {
        // The copy makes a list that callers may change.
        List<String> ids = new ArrayList<>(Arrays.asList(GSON.fromJson(json, String[].class)));
        return Flowable.fromCallable(BaseImageServiceLambda36.lambdaFactory$(ids));
    }

    /**
     * *******************************************************************************************
     * INSTALLED FILTERS
     * *******************************************************************************************
     */
    public Flowable<List<StoreDetailModel>> retrieveFilters() {
        // Emits the live list itself, not a copy. The file is read only while the list is empty,
        // so after one load later calls skip the disk. With no subscribeOn, the read runs on the
        // subscriber's thread.
        return Flowable.just(filters).doOnNext(BaseImageServiceLambda29.lambdaFactory$(this));
    }

    final void _lambda$retrieveFilters$30(List list) throws Exception {
        File file = new File(getFilesDir(), FILTERS_FILE);
        // No file, or a file holding an empty array, leaves the list empty.
        if (list.isEmpty() && file.exists()) {
            try (Reader reader = new FileReader(file)) {
                list.addAll(Arrays.asList(GSON.fromJson(reader, StoreDetailModel[].class)));
            }
        }
    }

    /**
     * Distinct pack titles, in the order they were installed.
     */
    public List<String> getInstalledPacks() {
        List<String> packs = new ArrayList<>();
        for (StoreDetailModel model : filters) {
            if (!packs.contains(model.getPackTitle())) {
                packs.add(model.getPackTitle());
            }
        }
        return packs;
    }

    private Flowable<List<String>> saveInstalledFilters() {
        return Flowable.fromCallable(BaseImageServiceLambda30.lambdaFactory$())
                .flatMap(BaseImageServiceLambda31.lambdaFactory$(this));
    }

    static Integer _lambda$saveInstalledFilters$31() throws Exception {
        return Log.d("BaseImageService", "Saving installed filters");
    }

    final List _lambda$null$32(Boolean saved) throws Exception {
        // A failed save is only logged. The pack titles are still returned.
        if (!saved) {
            Log.d(TAG, "Installed filters not saved");
        }
        return getInstalledPacks();
    }

    final Publisher _lambda$saveInstalledFilters$33(Integer integer) throws Exception {
        return Flowable.fromCallable(BaseImageServiceLambda34.lambdaFactory$(this))
                .map(BaseImageServiceLambda35.lambdaFactory$(this));
    }

    private Flowable<List<String>> saveDownloadedFilters(List<StoreDetailModel> pack) {
        // A pack's files go to filters/<productId> under the app files directory.
        File dir = new File(getFilesDir(), "filters/" + pack.get(0).getProductId());
        return retrieveFilters()
                .map(BaseImageServiceLambda32.lambdaFactory$(this, pack, dir))
                .flatMap(BaseImageServiceLambda33.lambdaFactory$(this));
    }

    // moves the pack's files into app storage and takes its filters among the installed ones
    final List _lambda$saveDownloadedFilters$34(List pack, File dir, List installed) throws Exception {
        dir.mkdirs();
        for (Object o : pack) {
            StoreDetailModel model = (StoreDetailModel) o;
            model.setFilterPath(moveTo(dir, model.getFilterPath()));
            model.setPreviewPath(moveTo(dir, model.getPreviewPath()));
            for (Object i : installed) {
                StoreDetailModel old = (StoreDetailModel) i;
                // Same productId and title means the same filter, so a reinstall replaces it
                // rather than adding a copy. Removing while iterating works because installed is
                // the copy-on-write list.
                if (model.toString().equals(old.toString())) {
                    installed.remove(old);
                }
            }
            // New filters go to the end.
            installed.add(model);
        }
        return installed;
    }

    private String moveTo(File dir, String path) throws IOException {
        // A filter without a preview keeps a null path.
        if (path == null) {
            return null;
        }
        File file = new File(path);
        File moved = new File(dir, file.getName());
        // renameTo moves without copying and reports failure by returning false. A failure fails
        // the save of that pack, and files already moved stay in dir.
        if (!file.renameTo(moved)) {
            throw new IOException("Can't save " + moved);
        }
        return moved.getPath();
    }

    final Publisher _lambda$saveDownloadedFilters$35(List installed) throws Exception {
        return saveInstalledFilters();
    }

    /**
     * Synchronized so concurrent saves don't interleave in the file. FileWriter truncates the file
     * first. Returns false instead of throwing.
     */
    public synchronized Boolean saveFiltersPacks() {
        try (Writer writer = new FileWriter(new File(getFilesDir(), FILTERS_FILE))) {
            GSON.toJson(filters, writer);
            return true;
        } catch (IOException e) {
            Log.d(TAG, "Error saving filters: " + e);
            return false;
        }
    }
}
