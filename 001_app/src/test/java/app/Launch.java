/*
 * Starts whichever activity the manifest registers for MAIN/LAUNCHER in this package, then lets
 * the main looper and background threads run for about two seconds. It then dumps what happened:
 * the visible view tree, every activity the launcher started, the toast count, and a PNG of the
 * decor view. It asserts nothing itself, so it fails only when a step throws.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dooone.douke.app.AppContext;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher activity from the manifest, started as the host starts it, logged in as user 1
 * (with the token of -Dtoken when given); prints the view tree and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends Base {
    @Test
    public void launch() throws Exception {
        AppContext app = AppContext.getInstance();
        // Logs in again after Base's login, so a -Dtoken value replaces "t1"; user 1's profile
        // still comes from the server.
        app.saveLogin(user(1, System.getProperty("token", "t1")));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; an empty result throws IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Each round idles the looper for 20 ms, since the condition is already true, and then
        // sleeps 50 ms. That is about 2 s of real time, so network replies can arrive and be
        // dispatched.
        for (int i = 0; i < 40; i++) {
            await(() -> true);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Drains the queue of started intents, since getNextStartedActivity removes each intent as
        // it returns it.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.getComponent().getClassName() + " " + started.getExtras());
        }
        System.out.println("toasts: " + ShadowToast.shownToastCount() + (ShadowToast.shownToastCount() > 0 ? ", last: " + ShadowToast.getTextOfLatestToast() : ""));
        // The root's width and height come from the fixed qualifiers, and the NATIVE graphics mode
        // lets draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are left out of the dump, together with everything beneath
        // them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id print no id; the others print as #entry_name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
