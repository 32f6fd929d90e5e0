// The README's start command: boots the app as Android would, with the driver-server stand-in on
// loopback, starts the manifest's launcher activity under Robolectric, and leaves a PNG of its
// screen in target/screen.png.
package host;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import driverserver.DriverServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DriverServer server = Device.boot();
        try {
            Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            Device.runServices();
            Device.idle();
            File file = new File("target/screen.png");
            Device.screenshot(activity.getWindow().getDecorView(), file);
            System.out.println("Screen of " + launcher.getSimpleName() + ": " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
