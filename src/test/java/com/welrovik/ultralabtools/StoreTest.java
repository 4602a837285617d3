package com.welrovik.ultralabtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static run.StoreExample.service;
import static run.StoreExample.texts;
import static run.StoreExample.waitFor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.services.BaseImageService;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import run.StoreExample;
import run.StoreExample.StoreActivity;
import stubs.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreTest {

    private static StoreServer server;
    private StoreActivity activity;
    private View screen;
    /**
     * Synchronized because listener callbacks can run on other threads while the test thread reads
     * the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StoreServer(Paths.get("src/test/resources/store"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void reset() {
        // The paid set and the server are static, so they would otherwise carry state into the
        // next test.
        StoreExample.Billing.paid.clear();
        server.received.clear();
    }

    private void open() {
        StoreExample.startDevice(server);
        activity = Robolectric.setupActivity(StoreActivity.class);
        screen = activity.findViewById(android.R.id.content);
    }

    private void openPack(int position) throws Exception {
        // "|" only appears once store rows ("title | price") are shown.
        assertTrue(waitFor(() -> texts(screen).contains("|")));
        ((RecyclerView) activity.findViewById(R.id.store_list)).getChildAt(position).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.store_in_download).getVisibility() == View.VISIBLE));
    }

    private boolean installed(String... packs) throws Exception {
        return waitFor(() -> service.getInstalledPacks().containsAll(Arrays.asList(packs)));
    }

    private final BaseImageService.FiltersDownloadListener listener = new BaseImageService.FiltersDownloadListener() {
        public void onPackDownloaded(String productId) {
            calls.add("pack " + productId);
        }

        public void onFilterDownloaded(StoreDetailModel model) {
            calls.add("filter " + model.getTitle());
        }

        public void onDownloadError(String message) {
            calls.add("error " + message);
        }

        public void onDownloadFinish() {
            calls.add("finish");
        }

        public void onCancel() {
            calls.add("cancel");
        }
    };

    @Test
    public void storeListMarksInstalledPacksAndRetriesFailedAndEmptyAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileWriter installed = new FileWriter(new File(app.getFilesDir(), "filters.json"))) {
            installed.write("[{\"productId\":\"pack.paid\",\"title\":\"noir1\",\"packTitle\":\"Noir\"}]");
        }
        // One failed and one empty answer before a good one; the count of three store requests
        // below depends on both being retried.
        server.failStore = 1;
        server.emptyStore = 1;
        open();
        assertTrue(waitFor(() -> {
            // Advancing the main looper lets retries that are posted with a delay actually run.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return texts(screen).contains("|");
        }));
        // Noir shows INSTALLED only because the filters.json written above lists pack.paid.
        assertEquals("[BACK] [REDEEM] [Amber | FREE] [Noir | INSTALLED] [Gold | $1.99] ", texts(screen));
        assertEquals(3, server.received.stream().filter(r -> r.path.equals("/api/store")).count());
    }

    @Test
    public void packPageShowsDetailsAndFreePackDownloadsWithProgressIntoAppStorage() throws Exception {
        open();
        openPack(0);
        assertEquals("[BACK] [AMBER] [AMBER] [WARM TONES] [amber1] [ALL FILTERS] [DOWNLOAD] ", texts(screen));
        RecyclerView all = (RecyclerView) activity.findViewById(R.id.store_in_list_all);
        assertEquals(2, all.getAdapter().getItemCount());

        activity.findViewById(R.id.store_in_download_title).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(installed("Amber"));
        assertTrue(waitFor(() -> texts(screen).contains("[Downloaded]")));
        // The final progress of 2 matches the two filters in the pack's list.
        assertEquals(2, progress.getCurrentProgress());
        assertFalse(progress.isShowing());
        File pack = new File(activity.getFilesDir(), "filters/pack.free");
        assertEquals(Arrays.asList("amber1", "amber2", "preview_amber1"), sorted(pack.list()));
        assertTrue(new File(activity.getFilesDir(), "filters.json").exists());
        // The pending-download set is emptied once a pack finishes; after a cancel it keeps the
        // pack.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("pref.downloaded.packs", null).isEmpty());
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    @Test
    public void paidPackIsBoughtOnlyWhenBillingSaysPaid() throws Exception {
        open();
        openPack(1);
        activity.findViewById(R.id.store_in_download_title).performClick();
        // Without a paid answer from billing, no filter file may be fetched.
        assertTrue(waitFor(() -> texts(screen).contains("[Error when buying a item]")));
        assertFalse(server.received.stream().anyMatch(r -> r.path.endsWith(".acv")));

        StoreExample.Billing.paid.add("pack.paid");
        activity.findViewById(R.id.store_in_download_title).performClick();
        assertTrue(installed("Noir"));
    }

    @Test
    public void giftCodeDownloadsItsPackAndEveryAnswerHidesTheProgress() throws Exception {
        open();
        assertTrue(waitFor(() -> texts(screen).contains("|")));
        // Only the first redeem fails on the server: the first GIFT-2017 errors, NO-SUCH-CODE
        // errors, and the second GIFT-2017 installs Gold.
        server.failGift = 1;
        for (String code : Arrays.asList("GIFT-2017", "NO-SUCH-CODE", "GIFT-2017")) {
            activity.findViewById(R.id.store_gift).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The progress must be hidden after every answer, error or not, or the next loop pass
            // would hang here.
            assertTrue(waitFor(() -> activity.findViewById(R.id.store_progress).getVisibility() == View.GONE));
        }
        assertTrue(texts(screen).contains("[Error when redeeming the code]"));
        assertTrue(installed("Gold"));
    }

    @Test
    public void forcedPackIsDownloadedWhenTheStoreOpens() throws Exception {
        StoreExample.startDevice(server);
        activity = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("bundle.force.product.id", "pack.free")).setup().get();
        assertTrue(installed("Amber"));
        assertTrue(waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("pref.downloaded.packs", null).isEmpty()));
    }

    private long detailRequests() {
        return server.received.stream().filter(r -> r.path.equals("/api/store/pack.empty")).count();
    }

    @Test
    public void emptyPackDetailsAreAskedAgainAfterADelay() throws Exception {
        open();
        Bundle pack = new Bundle();
        pack.putParcelable("bundle.filter", new Gson().fromJson("{'productId':'pack.empty','packTitle':'Empty'}", StoreModel.class));
        activity.changeFragment(pack, new StoreExample.StoreInFragment());
        assertTrue(waitFor(() -> detailRequests() > 0));
        // About 500 ms of real time, but the looper clock is never advanced, so a retry posted
        // with a delay cannot fire yet.
        for (int i = 0; i < 25; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detailRequests());
        // Moving the looper clock 10 s forward must release exactly one more request.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> detailRequests() == 2));
    }

    @Test
    public void malformedFiltersFileLeavesNoErrorUnhandled() throws Exception {
        try (FileWriter installed = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "filters.json"))) {
            installed.write("{broken");
        }
        List<Throwable> unhandled = new ArrayList<>();
        // The handler is installed only around startup, so it catches just the errors from loading
        // the broken file.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        StoreExample.startDevice(server);
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(Collections.emptyList(), unhandled);
        assertTrue(service.getInstalledPacks().isEmpty());
    }

    @Test
    public void restoreDownloadsThePacksOfEachSku() throws Exception {
        open();
        List<String> restored = new ArrayList<>();
        // One SKU yields two packs, emitted in the order pack.paid, pack.gift.
        activity.restore(Collections.singletonList("com.welrovik.offer.all")).subscribe(restored::add);
        assertTrue(installed("Noir", "Gold"));
        assertTrue(waitFor(() -> restored.size() == 2));
        assertEquals(Arrays.asList("pack.paid", "pack.gift"), restored);
    }

    @Test
    public void unfinishedDownloadIsOfferedAgainAtStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("pref.downloaded.packs", Collections.singleton("pack.free")).apply();
        open();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Continue download filters?", offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(installed("Amber"));
        assertTrue(waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("pref.downloaded.packs", null).isEmpty()));
    }

    @Test
    public void downloadErrorAndCancelReachTheListener() throws Exception {
        open();
        service.download(activity, Collections.singletonList("pack.broken"), true, Theme.LIGHT, -1, listener);
        assertTrue(waitFor(() -> calls.contains("error Download failed: 404 " + server.url("/files/lost1.acv"))));
        assertFalse(service.getInstalledPacks().contains("Lost"));

        calls.clear();
        service.download(activity, Collections.singletonList("pack.free"), true, Theme.LIGHT, -1, listener);
        ShadowDialog.getLatestDialog().cancel();
        // The result is ignored; the 1 s idle after it gives any stray callback, such as a finish
        // or an error, time to show up.
        waitFor(() -> false == calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Cancel must be the only callback.
        assertEquals(Collections.singletonList("cancel"), calls);
        assertFalse(service.getInstalledPacks().contains("Amber"));
        // A cancelled pack stays pending, which is what makes the start-up offer in
        // unfinishedDownloadIsOfferedAgainAtStart appear.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("pref.downloaded.packs", null).contains("pack.free"));
    }

    @Test
    public void copyNotFromAStoreIsStoppedByTheInstallCheck() throws Exception {
        StoreExample.startDevice(server);
        // A null installer package is what triggers the install check.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.welrovik.uwfree", null);
        activity = Robolectric.setupActivity(StoreActivity.class);
        MaterialDialog check = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(check.getContentView().getText().toString().startsWith("Sorry! Seems like this copy of the app haven't been downloaded"));
        check.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
