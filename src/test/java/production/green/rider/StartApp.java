/*
 * Renders the app's start screens to PNG files under Robolectric's native graphics, each test
 * against the stub server that ServerFixture starts. Every test builds its screen and hands it to
 * shot, which idles the main looper for a while and then draws the decor view into a 720 by 1280
 * bitmap. Tests that need outside data prepare it before the screen is built: contacts are granted
 * and served by ContactsFixture, and checkouts come from CheckoutFixture.
 */
package production.green.rider;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mimevo.fatafatchatpay.NewConversationActivity;
import com.mimevo.feed.ui.fragments.FeedNotificationsFragment;
import com.mimevo.home.CheckoutFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import product.clicklabs.jugnoo.home.HomeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the server stand-in on a loopback port, then each start screen under
 * Robolectric, drawn to target/screens/<screen>.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerFixture {

    @Test
    public void newConversation() throws Exception {
        // The grant and the contacts provider are set up before the activity is built, so its
        // setup already sees both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsFixture.install();
        shot(Robolectric.buildActivity(NewConversationActivity.class).setup().get(), "NewConversationActivity");
    }

    @Test
    public void feedNotifications() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is hosted in android.R.id.content of a plain activity, and commitNow
        // attaches it before the shot.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FeedNotificationsFragment()).commitNow();
        shot(host, "FeedNotificationsFragment");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void home() throws Exception {
        shot(Robolectric.buildActivity(HomeActivity.class).setup().get(), "HomeActivity");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void freshCheckout() throws Exception {
        shot(CheckoutFixture.start(CheckoutFixture.freshCart(RuntimeEnvironment.getApplication())), "FreshActivity-fresh");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void menusCheckout() throws Exception {
        shot(CheckoutFixture.start(CheckoutFixture.menusCart(RuntimeEnvironment.getApplication())), "FreshActivity-menus");
    }

    /** Idles the main looper until the screen's work is done, then draws its window to a PNG. */
    public static void shot(Activity activity, String name) throws Exception {
        // Fifty idles with 20 ms sleeps give about a second for work done off the main thread to
        // post its results.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels matches the annotated qualifiers: 360 by 640 dp at xhdpi's scale of
        // 2.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go to buildDir/screens when the buildDir system property is set, otherwise to
        // target/screens; mkdirs leaves an existing folder as it is.
        File dir = new File(System.getProperty("buildDir", "target"), "screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
