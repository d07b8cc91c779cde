/*
 * Launches the app's launcher activity under Robolectric, can click one view found by its text,
 * then draws whichever window is in front into a bitmap, prints that window's visible texts and
 * writes the bitmap out as a PNG. start() drives the flow, while find() picks the click target and
 * dump() prints texts, both walking the view tree depth-first from a decor view. After a click, an
 * activity that the click started is drawn in preference to a showing dialog. With neither, the
 * launcher's own window is drawn.
 */
package jn.app.mp3allinonepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as a user would, on the base test's generated songs: resolves the launcher
 * activity, launches it, prints the visible texts and saves target/app.png.
 * -Dclick="text" clicks the nearest clickable view holding that text first. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Limiting the query to the app's package leaves only its own launcher activities; get(0)
        // takes the first one and fails with an index error if there is none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        Activity a = start(Class.forName(name).asSubclass(Activity.class), launch);
        View root = a.getWindow().getDecorView();
        View shown = root;
        String click = System.getProperty("click");
        // With no click property, or an empty one, the launcher window is drawn as it first
        // appears.
        if (click != null && !click.isEmpty()) {
            View v = find(root, click);
            // The nearest clickable view holding that text takes the click (a tab, a row).
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            System.out.println("Clicking '" + click + "': " + (v == null ? "not found" : "ok"));
            if (v != null) {
                v.performClick();
                // Time for what the click animates (a tab's page scrolling in); the drawing below moves it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Read after the click and the idle time: an activity the click started wins over a
            // dialog, and a dialog is drawn only while it is still showing.
            Intent next = shadowOf(a).peekNextStartedActivity();
            Dialog d = ShadowDialog.getLatestDialog();
            if (next != null) {
                shown = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .getWindow().getDecorView();
            } else if (d != null && d.isShowing()) {
                shown = d.getWindow().getDecorView();
            }
        }
        // The bitmap takes the window's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(bmp));
        System.out.println("Visible texts:");
        dump(shown, "  ");
        File out = new File("target/app.png");
        try (FileOutputStream fo = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    static void dump(View v, String indent) {
        // A view that is not shown, or lies wholly outside the visible area (such as an off-screen
        // page), is skipped together with all its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            // Every level gets the same indent, so the listing is flat, in depth-first order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    static View find(View v, String text) {
        // The view's own text is tested before its children's, and the first match in child order
        // wins; case is ignored but spaces are not, so ' Play' does not match 'Play'.
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
