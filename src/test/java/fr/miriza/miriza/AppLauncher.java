package fr.miriza.miriza;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app in its host here: MainActivity under Robolectric, against the server stand-in,
 * and prints the texts of the first screen. Not part of the test run (see README).
 */
public class AppLauncher extends MirizaTestSupport {

    @Test
    public void launch() {
        System.out.println("== " + activity.getTitle() + " : " + shown().getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), false);
    }

    private static void print(View view, boolean row) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), true);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), row);
            }
        } else if (view instanceof TextView && (row || view.isShown()) && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
    }
}
