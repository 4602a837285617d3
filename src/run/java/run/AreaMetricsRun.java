package run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeren.client.android.persistent.PlacedAgent;
import com.welrovik.dmp.DMPBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AreaMetricsServer;
import stubs.server.StubServer.Request;

/**
 * The AreaMetrics SDK as the app starts it (DMPBuilder with the AreaMetrics key) on a device with
 * a GPS fix, against the stand-in AreaMetrics server: the opt-in dialog, OK, the next wake-up's
 * sync, and a survey check and delete. Prints what the screen shows and what the server gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AreaMetricsRun {

    @Test
    public void run() throws Exception {
        AreaMetricsServer server = new AreaMetricsServer();
        server.activeSurvey = true;
        // Two properties: the API lives under /api/v2/ and the survey calls live at the root,
        // where /delete_survey is matched below.
        System.setProperty("areametrics.server", server.url("/api/v2/"));
        System.setProperty("areametrics.survey.server", server.url("/"));
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives every run the same value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The permission is granted and the fix simulated before build(), so both are in place
        // when the SDK starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        // Stamped with the current time. A new Location's time is otherwise 0.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        new DMPBuilder.Builder(app).initializeAreaMetrics("AREA_METRICS_KEY_PLACEHOLDER", "AREA_METRICS_FREE_SECRET_PLACEHOLDER").build();
        // The opt-in dialog is read only after an activity has been set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== dialog: " + shadowOf(dialog).getTitle());
        print(dialog.getWindow().getDecorView());
        ArrayList<View> ok = new ArrayList<>();
        // findViewsWithText matches text views by case-insensitive substring. ok.get(0) is the
        // first match in tree order.
        dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        System.out.println("== tap OK");
        ok.get(0).performClick();
        // Runs the click's posted work, including the dismissal, before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog showing: " + dialog.isShowing());
        System.out.println("server got: " + server.await(r -> r.path.endsWith("/user"), 10, TimeUnit.SECONDS));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The wake-up is scheduled after OK from work off this thread, so this polls until an
        // alarm exists.
        while (alarms.peekNextScheduledAlarm() == null) {
            Thread.sleep(20);
        }
        // The difference counts only for an elapsed-realtime alarm. Integer division truncates, so
        // 899999 ms prints 14.
        System.out.println("== wake-up scheduled in " + (alarms.peekNextScheduledAlarm().getTriggerAtMs() - android.os.SystemClock.elapsedRealtime()) / 60000 + " min; it fires");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // fireAlarm sends the alarm's PendingIntent. Idling runs what it posted on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("server got: " + server.await(r -> r.path.endsWith("/sync"), 10, TimeUnit.SECONDS));

        System.out.println("== survey check");
        // A one-element array lets the lambda set a flag it could not assign as a local. The
        // callback comes through the main looper, hence the idle loop.
        boolean[] done = new boolean[1];
        PlacedAgent.checkSurvey(activity, active -> {
            System.out.println("hasActiveSurvey: " + active);
            done[0] = true;
        });
        while (!done[0]) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== survey delete");
        PlacedAgent.deleteSurvey(activity);
        Request delete = server.await(r -> r.path.equals("/delete_survey"), 10, TimeUnit.SECONDS);
        System.out.println("server got: " + delete);
        server.close();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
