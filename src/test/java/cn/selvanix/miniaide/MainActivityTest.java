package cn.selvanix.miniaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void everyMainButtonOpensItsScreen() {
        MainActivity main = start(MainActivity.class);
        Object[][] buttons = {
                {R.id.mainT1, SettingsActivity.class}, {R.id.mainC1, BackpackActivity.class},
                {R.id.mainC3, EditEmailActivity.class}, {R.id.mainC4, OtherActivity.class},
                {R.id.mainGn1, SelectMiniMapActivity.class}, {R.id.mainGn2, ItemsActivity.class},
                {R.id.mainGn3, PixelActivity.class}, {R.id.searchView, ItemsActivity.class}};
        for (Object[] button : buttons) {
            lastStarted(main);
            click(main, (Integer) button[0]);
            Intent intent = lastStarted(main);
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) button[1];
            assertNotNull(start(type, intent));
        }
    }
}
