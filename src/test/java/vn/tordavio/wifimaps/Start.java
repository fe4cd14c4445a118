/*
 * Launches StartActivity and, after a short pause, draws its whole window into a bitmap using
 * native graphics. It writes that bitmap to target/screen.png and prints the number of map
 * markers. It then prints the tree of visible views, each with its class name, id name and any
 * text.
 */
package vn.tordavio.wifimaps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the stand-in servers on this machine, a device location near
 * the seed spots, then StartActivity until its map has loaded. Writes target/screen.png and prints
 * the visible views. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        StartActivity activity = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The condition is never true, so this only waits out the 1500 ms limit and its result is
        // ignored.
        Host.waitFor(() -> false, 1500);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, which the qualifiers set to 360x640 dp at
        // xhdpi.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The stream is closed even if compression fails; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png; markers on the map: "
                + Host.map(activity).markers.size());
        print(root, "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id print an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            // Children print two spaces deeper than their parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
