package launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.britetra.GaitPro.Activity.SplashScreenActivity;
import com.britetra.GaitPro.Connection.network.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host would: the backend stand-in runs, the manifest's launcher activity is
 * launched in Robolectric, the main looper runs through the splash, and the activity it lands on
 * is printed and drawn to target/screen.png. Run: mvn -q test -Dtest=StartApp
 * (-Daccount=mail:password makes a login account on the stand-in first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        String account = System.getProperty("account");
        // The value is split at the first colon, so the password may hold colons. A value with no
        // colon makes substring throw.
        if (account != null)
            server.addAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1), "", "");
        // Port 0 takes a free port. The property is set before any activity is built, so the app's
        // first request already goes there.
        System.setProperty(Provider.SERVER_PROPERTY, "http://localhost:" + server.start(0) + "/");

        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Two seconds of looper time run the splash's delayed tasks. Each activity started is then
        // built in turn, with its Intent, until none starts another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        System.out.println("Landed on " + activity.getClass().getName());

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height. FileOutputStream needs the target folder
        // to exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
