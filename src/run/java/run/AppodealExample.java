package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;

import stubs.server.AppodealServer;

/**
 * The Appodeal SDK's example: an activity initializes Appodeal against the stand-in ad server and
 * shows a banner and then an interstitial of the waterfalls in src/test/resources/appodeal/failover.json;
 * the interstitial is tapped once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppodealExample {

    @Test
    public void showBannerAndInterstitial() throws Exception {
        // The property is set before anything below starts the SDK. Try-with-resources closes the
        // server even when a step throws.
        try (AppodealServer server = new AppodealServer(Paths.get("src/test/resources/appodeal"))) {
            System.setProperty("appodeal.server", server.url("/"));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);

            Appodeal.initialize(activity, "failover", true);
            Appodeal.showBanner(activity, container);
            // Polls every 20 ms for up to 10 s, idling the main looper each round so posted
            // callbacks run, until the banner adds a child to the container.
            for (long end = System.currentTimeMillis() + 10000; container.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("banner container shows: " + describe(container));

            Appodeal.showInterstitial(activity);
            // Robolectric records startActivity intents instead of launching them, so this waits
            // for the recorded intent. peek leaves it in place.
            for (long end = System.currentTimeMillis() + 10000; shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Unlike the peek above, this takes the intent off the queue. The activity is then
            // built from it by hand.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("started: " + intent.getComponent().getClassName() + " " + intent.getExtras());
            Activity interstitial = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
            View content = interstitial.findViewById(android.R.id.content);
            System.out.println("interstitial screen shows: " + describe(content));
            ((ViewGroup) content).getChildAt(0).performClick();
            // The click's work is not awaited. The fixed 1 s pause gives it time before the logs
            // and received requests are printed.
            Thread.sleep(1000);
            ShadowLog.getLogsForTag("Appodeal").forEach(log -> System.out.println("log: " + log.msg));
            server.received.forEach(request -> System.out.println("ad server received: " + request));
        }
    }

    /**
     * Renders a view tree as one line. Web views show the HTML last passed to loadDataWithBaseURL,
     * text views show their text, and other views show class, size and their children in order.
     */
    static String describe(View view) {
        if (view instanceof WebView) {
            return "web view [" + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data + "]";
        }
        if (view instanceof TextView) {
            return "text [" + ((TextView) view).getText() + "]";
        }
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + " {");
        // A view that is not a ViewGroup ends up as "Name WxH { }".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(' ').append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.append(" }").toString();
    }
}
