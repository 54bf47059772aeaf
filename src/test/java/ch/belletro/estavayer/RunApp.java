/*
 * Follows the launch from Root, through the first dialog if one is shown and the ad screen if one
 * is started, to Home, and prints each screen's visible text to target/run-app.txt. Each screen's
 * result is handed back to Root by hand, because Root decides what opens next. The screens that
 * Home itself starts are listed at the end. show walks each view tree depth first and prints the
 * text of visible TextViews and one entry per adapter row.
 */
package ch.belletro.estavayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.RootActivity;
import ch.belletro.estavayer.view.ScreenAdActivity;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Runs the app as a phone launches it, against the stand-in servers, and prints what each screen
 * shows up to Home into target/run-app.txt. Not a test: the README's start command runs it on its
 * own.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Static so that the static show methods can write to it; run opens it afresh each time.
     */
    private static PrintStream out;

    @Test
    public void run() throws Exception {
        // Autoflush is on, so the file keeps every line printed before a failure.
        out = new PrintStream(new FileOutputStream("target/run-app.txt"), true, "UTF-8");
        StubServer.start();

        // A MAIN intent with the LAUNCHER category, as a phone's launcher sends to start the app.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        RootActivity root = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
        show("RootActivity", root);
        // Null when Root shows no dialog on this launch; otherwise the dialog's title and message
        // are printed and OK is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            out.println("  dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            out.println("  > OK");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Waits for Root to start its next screen, which may first need a download to finish.
        Intent next = Screens.nextStartedActivity(root);
        show("RootActivity", root);

        // The launch goes either to the ad screen or straight to Home; only the ad path needs
        // closing the ad and handing its result back to Root.
        if (next.getAction().endsWith("ScreenAdActivity")) {
            ScreenAdActivity ad = Robolectric.buildActivity(ScreenAdActivity.class, new Intent(next)).setup().get();
            show("ScreenAdActivity", ad);
            out.println("  > close");
            ad.findViewById(R.id.closeButton).performClick();
            shadowOf(root).receiveResult(next, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
            next = shadowOf(root).getNextStartedActivity();
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        show("HomeActivity", home);
        Intent started;
        // Prints every intent Home started during setup, until none are left.
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            out.println("  starts " + started.getAction());
        }
    }

    private static void show(String name, Activity activity) {
        out.println("== " + name);
        show(activity.getWindow().getDecorView(), "  ");
    }

    private static void show(View view, String indent) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An AdapterView's rows come from its adapter, not from its children, so each row is built
        // with getView and printed under the view's resource name, marked with a dash.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            out.println(indent + view.getResources().getResourceEntryName(view.getId()) + ":");
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                show(adapter.getView(i, null, (ViewGroup) view), indent + "  - ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(indent + ((TextView) view).getText());
        }
    }
}
