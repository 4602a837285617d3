package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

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
 * shows a banner of the waterfall in src/test/resources/appodeal/failover.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppodealExample {

    @Test
    public void showBanner() throws Exception {
        try (AppodealServer server = new AppodealServer(Paths.get("src/test/resources/appodeal"))) {
            System.setProperty("appodeal.server", server.url("/"));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);

            Appodeal.initialize(activity, "failover", true);
            Appodeal.showBanner(activity, container);
            for (long end = System.currentTimeMillis() + 10000; container.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(500);
            ShadowLog.getLogsForTag("Appodeal").forEach(log -> System.out.println("log: " + log.msg));
            System.out.println("banner container shows: " + describe(container));
            server.received.forEach(request -> System.out.println("ad server received: " + request));
        }
    }

    static String describe(View view) {
        if (view instanceof WebView) {
            return "web view [" + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data + "]";
        }
        if (view instanceof TextView) {
            return "text [" + ((TextView) view).getText() + "]";
        }
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + " {");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(' ').append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.append(" }").toString();
    }
}
