package com.norralin.acrelapplication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.norralin.acrelapplication.activity.SearchActivity;
import com.norralin.acrelapplication.activity.SelectTraceActivity;
import com.norralin.acrelapplication.activity.WatchingActivityForPV;
import com.norralin.acrelapplication.video.PlayBackActivity;
import org.junit.Test;

/** Screens that no other code opens still open with the extras their siblings pass, and show their layouts. */
public class UncalledScreensTest extends AppTest {

    private String open(Intent intent) {
        phone.top().startActivity(intent);
        phone.settle();
        assertTrue(phone.top().getClass().getName(), phone.top().getClass().getName().equals(intent.getComponent().getClassName()));
        String screen = phone.screen();
        phone.back();
        return screen;
    }

    @Test
    public void screensWithoutCallersOpen() {
        MainActivity main = loggedIn();
        phone.tap("btn_selectNegative");
        // With no station chosen yet, the PV screen asks for one first.
        main.startActivity(new Intent(main, WatchingActivityForPV.class).putExtra("clickId", 102));
        phone.settle();
        top(SearchActivity.class);
        phone.tap("城南变电所");
        WatchingActivityForPV pv = top(WatchingActivityForPV.class);
        assertTrue(phone.screen().contains("城南变电所"));
        // The address click is the one its ViewBinding binds (toLocal): it offers the map apps.
        phone.tap("toLocal");
        assertNotNull(phone.find(pv.getString(R.string.no_map_tip)));
        phone.back();
        assertTrue(open(new Intent(main, SelectTraceActivity.class)).contains("SelectTraceActivity"));
        Intent playBack = new Intent(main, PlayBackActivity.class).putExtra("AppKey", "key").putExtra("AccessToekn", "token")
                .putExtra("play_url", "ezopen://open.example/DS001/1.rec");
        assertTrue(open(playBack).contains("PlayBackActivity"));
    }
}
