package cn.selvanix.miniaide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: starts the stand-in backend, launches MainActivity under Robolectric
 * and prints what its main screen shows once the config is loaded. Not part of the test run (the
 * name matches no test pattern).
 */
public class StartMain extends AppTest {

    @Test
    public void start() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        System.out.println("=== " + main.getString(R.string.app_name) + ": MainActivity, config from " + MiniAide.app.getConfig().getServer() + " ===");
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
