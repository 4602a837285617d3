package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.activity.BaseAbstractActivity;
import com.welrovik.ultralabtools.adapters.BaseAbstractAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInListAdapter;
import com.welrovik.ultralabtools.app.UltralabApp;
import com.welrovik.ultralabtools.fragments.BaseAbstractStoreFragment;
import com.welrovik.ultralabtools.fragments.BaseAbstractStoreInFragment;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultralabtools.services.BaseImageService;

import io.reactivex.Flowable;

import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppdkServer;
import stubs.server.StoreServer;

/**
 * The ultralabtools store as an app uses it: an Application on UltralabApp, an activity on
 * BaseAbstractActivity and the two store fragments, run against the stand-in store server.
 * Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreExample.App.class)
public class StoreExample {

    public static class App extends UltralabApp {
        @Override
        protected void attachBaseContext(Context base) {
            // Written before super.attachBaseContext, so it is in place before UltralabApp's own
            // start-up can read it through getUniqueDeviceId.
            Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            super.attachBaseContext(base);
        }

        @Override
        protected String getProjectId() {
            return "store-example";
        }

        @Override
        protected String getUniqueDeviceId() {
            return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        @Override
        protected String getProjectName() {
            return "Store example";
        }

        @Override
        protected String getAppdkProjectId() {
            // Read from the app's string resources, not fixed here.
            return getString(R.string.appdk_project_id);
        }

        @Override
        protected int getDatabaseVersion() {
            return 1;
        }

        @Override
        protected boolean isDebug() {
            return false;
        }

        @Override
        protected void start() {
            Log.d("StoreExample", getProjectName() + " started on " + getUniqueDeviceId());
        }
    }

    /** The example's billing: a stand-in that answers unpaid; only a test's own call makes a product paid. */
    public static class Billing {
        /**
         * Static and shared by every test in the JVM. A product added stays paid until removed.
         * buy emits the id once when paid and otherwise errors with IllegalStateException, the
         * failure run() waits to see.
         */
        public static final Set<String> paid = new HashSet<>();

        static Flowable<String> buy(String productId) {
            return paid.contains(productId) ? Flowable.just(productId) : Flowable.error(new IllegalStateException("Not paid: " + productId));
        }
    }

    public static class StoreActivity extends BaseAbstractActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate, so views inflated there use it.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            checkAppInstallation();
            // On recreation the fragment manager restores the shown fragment. Adding one again
            // would stack a second StoreFragment.
            if (savedInstanceState == null) {
                changeFragment(getIntent().getExtras(), new StoreFragment());
            }
        }

        @Override
        protected void handleException(Throwable throwable) {
            Log.e(TAG, "Error", throwable);
        }

        @Override
        protected int getActivityId() {
            return R.layout.store_activity;
        }

        @Override
        protected Intent getBackgroundServiceIntent(Activity activity) {
            return new Intent(activity, BaseImageService.class);
        }

        @Override
        protected View getRootView() {
            return findViewById(R.id.store_container);
        }

        @Override
        protected int getFragmentContainer() {
            return R.id.store_container;
        }

        @Override
        protected void trackPurchase(String sku, float amount) {
            Log.d(TAG, "Purchase " + sku + " " + amount);
        }
    }

    /**
     * Binds the item's text into itemView, which must be a TextView, or hold throws
     * ClassCastException. The holder is an inner class, hence adapter.new.
     */
    static <T> BaseAbstractAdapter<T>.BaseRecycleViewHolder<T> textHolder(BaseAbstractAdapter<T> adapter, View v, Function<T, String> text) {
        return adapter.new BaseRecycleViewHolder<T>(v) {
            @Override
            public void hold(T item, int position) {
                ((TextView) itemView).setText(text.apply(item));
            }
        };
    }

    public static class StoreFragment extends BaseAbstractStoreFragment<StoreActivity> {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.store_fragment, container, false);
        }

        @Override
        protected int getGiftId() {
            return R.id.store_gift;
        }

        @Override
        protected int getBackButtonId() {
            return R.id.store_back;
        }

        @Override
        protected void openStoreInFragment(Bundle bundle) {
            transactionHandler.changeFragment(bundle, new StoreInFragment());
        }

        @Override
        protected int getProgressId() {
            return R.id.store_progress;
        }

        @Override
        protected int getListId() {
            return R.id.store_list;
        }

        @Override
        protected BaseAbstractStoreAdapter getAdapter() {
            return new BaseAbstractStoreAdapter(R.layout.store_item, getActivity()) {
                @Override
                protected BaseRecycleViewHolder<StoreModel> createViewHolder(View v) {
                    // Installed packs show INSTALLED in place of the price. Every row contains
                    // "|", which run() waits for.
                    return textHolder(this, v, m -> m.getPackTitle() + " | " + (m.getType() == StoreModel.Type.DOWNLOADED ? "INSTALLED" : m.getDisplayPackPrice()));
                }
            };
        }

        @Override
        protected void onServiceRequested(BaseAbstractService service) {
            Log.d(TAG, "Store service " + service);
        }

        @Override
        public void showProgress(boolean show) {
            // GONE rather than INVISIBLE, so the hidden progress takes no space and texts() skips
            // it.
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static class StoreInFragment extends BaseAbstractStoreInFragment<StoreActivity> {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.store_in_fragment, container, false);
        }

        @Override
        protected int getListId() {
            return R.id.store_in_list;
        }

        @Override
        protected BaseAbstractStoreInAdapter getAdapter() {
            return new BaseAbstractStoreInAdapter(R.layout.store_item, getActivity()) {
                @Override
                protected BaseRecycleViewHolder<StoreDetailModel> createViewHolder(View v) {
                    return textHolder(this, v, StoreDetailModel::getTitle);
                }
            };
        }

        @Override
        protected BaseAbstractStoreInListAdapter getListAdapter() {
            return new BaseAbstractStoreInListAdapter(R.layout.store_item, getActivity()) {
                @Override
                protected BaseRecycleViewHolder<StoreDetailModel> createViewHolder(View v) {
                    return textHolder(this, v, StoreDetailModel::getTitle);
                }
            };
        }

        @Override
        protected Flowable<String> boughtItem(String productId, float packPrice) {
            // The price is not used. Only Billing.paid decides the outcome.
            return Billing.buy(productId);
        }

        // @formatter:off
        @Override protected int getDownloadButtonId() { return R.id.store_in_download; }
        @Override protected int getBackButtonId() { return R.id.store_in_back; }
        @Override protected int getProgressId() { return R.id.store_in_progress; }
        @Override protected int getTitleId() { return R.id.store_in_title; }
        @Override protected int getFooterViewId() { return R.layout.store_in_footer; }
        @Override protected int getHeaderViewId() { return R.layout.store_in_header; }
        @Override protected int getHeaderTitleId() { return R.id.store_in_header_title; }
        @Override protected int getHeaderDescription() { return R.id.store_in_header_description; }
        @Override protected int getHeaderImageId() { return R.id.store_in_header_image; }
        @Override protected int getDownloadButtonTitleId() { return R.id.store_in_download_title; }
        @Override protected int getCloseOfferButtonId() { return R.id.store_in_offer_close; }
        @Override protected int getOfferDescriptionId() { return R.id.store_in_offer_description; }
        @Override protected int getActionButtonId() { return R.id.store_in_action_button; }
        @Override protected int getOfferActionId() { return R.id.store_in_offer_action; }
        @Override protected int getOfferViewId() { return R.id.store_in_offer; }
        @Override protected int getActionViewId() { return R.id.store_in_action; }
        @Override protected int getStoreInListViewId() { return R.id.store_in_list_view; }
        @Override protected int getStoreInListId() { return R.id.store_in_list_all; }
        @Override protected int getCloseStoreInListButton() { return R.id.store_in_list_close; }
        @Override protected int getStoreInListTitle() { return R.id.store_in_list_title; }
        // @formatter:on
    }

    /**
     * Static so startDevice can bind the same instance that run() and other tests see.
     */
    public static BaseImageService service;
    private static AppdkServer appdk;

    /** Points the app's Appdk session at the stand-in before the application starts it. */
    @BeforeClass
    public static void appdkServer() throws Exception {
        // Runs before Robolectric creates the application for the test, so the app finds the
        // property when it starts. run() closes this server.
        appdk = new AppdkServer(Paths.get("src/test/resources/appdk/creatives.json"));
        System.setProperty("appdk.server", appdk.url("/v2/"));
    }

    /**
     * The device as after an install from the Play Store (its installer recorded as com.android.vending),
     * with OpenGL ES 2 and the store service running against the given store server.
     */
    public static void startDevice(StoreServer server) {
        System.setProperty("store.server", server.url("/api/"));
        Application app = RuntimeEnvironment.getApplication();
        // The installer name the install check can read.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor version in the
        // low 16 bits, so 0x20000 is 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // setupService creates the service and calls onCreate.
        service = Robolectric.setupService(BaseImageService.class);
        Intent intent = new Intent(app, BaseImageService.class);
        // Makes bindService for this intent deliver this service's binder, so the activity binds
        // to the same instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, BaseImageService.class), service.onBind(intent));
    }

    /** Lets the main thread run until the condition holds (or 10 s pass). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked only after an idle. On timeout this returns false rather than
        // throwing, so callers go on and print whatever is shown.
        for (long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10); System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the view's own visibility is checked. INVISIBLE and GONE both yield "". Each non-empty
     * text becomes "[text] ", in child order.
     */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void run() throws Exception {
        // The static server opened in @BeforeClass is taken into this try so it closes when the
        // run ends.
        try (AppdkServer appdk = StoreExample.appdk;
             StoreServer server = new StoreServer(Paths.get("src/test/resources/store"))) {
            // The application started before this method, so its start request may already be
            // waiting.
            System.out.println("Appdk:      " + appdk.await(request -> request.path.endsWith("/application/start"), 10, TimeUnit.SECONDS));
            startDevice(server);
            StoreActivity activity = Robolectric.setupActivity(StoreActivity.class);
            View screen = activity.findViewById(android.R.id.content);
            // No dialog means checkAppInstallation raised none. Otherwise its texts are shown.
            System.out.println("Install:    " + (ShadowDialog.getLatestDialog() == null ? "from the Play Store" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
            waitFor(() -> texts(screen).contains("|"));
            System.out.println("Store:      " + texts(screen));

            ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.store_list)).getChildAt(0).performClick();
            // After the first row's click, waits for the pack page's DOWNLOAD text.
            waitFor(() -> texts(screen).contains("DOWNLOAD"));
            System.out.println("Pack page:  " + texts(screen));

            activity.findViewById(R.id.store_in_download_title).performClick();
            // Taken right after the click, before waiting, so this is the dialog the download
            // opened. Its progress is read when it is done.
            MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> texts(screen).contains("Downloaded"));
            System.out.println("Download:   " + texts(screen) + "(progress " + progress.getCurrentProgress() + "/" + progress.getMaxProgress() + ")");
            // File.list gives null for a missing directory, which prints as "null".
            System.out.println("In storage: " + java.util.Arrays.toString(new java.io.File(activity.getFilesDir(), "filters/pack.free").list()));

            // A null bundle with a fresh StoreFragment reloads the list, so the downloaded pack
            // shows INSTALLED.
            activity.changeFragment(null, new StoreFragment());
            waitFor(() -> texts(screen).contains("INSTALLED"));
            System.out.println("Store:      " + texts(screen));
            ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.store_list)).getChildAt(1).performClick();
            // The second row's pack is not in Billing.paid, so buying fails and the screen is
            // expected to show Error.
            waitFor(() -> texts(screen).contains("BUY"));
            System.out.println("Paid pack:  " + texts(screen));
            activity.findViewById(R.id.store_in_download_title).performClick();
            waitFor(() -> texts(screen).contains("Error"));
            System.out.println("Buy:        " + texts(screen));
        }
    }
}
