package cn.com.syrerel.choice.module.main;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.utils.PreferencesUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.update.MFUpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * What the main screen does at start: the update check through the update stand-in, which finds
 * no update, and the start-up report of a logged-in user with the date it stores.
 */
public class MainActivityStartTest extends AppTest {

    @Test
    public void startChecksForAnUpdateAndFindsNone() {
        MainActivity main = start(MainActivity.class, new Intent());
        assertSame(main, MFUpdateService.getCheckedBy());
        assertNull("no update dialog", ShadowDialog.getLatestDialog());
    }

    @Test
    public void startReportsTheLoggedInUsersStartUp() {
        Context app = RuntimeEnvironment.getApplication();
        String token = Mofang.getDevId(app) + "10001";
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        login("lily", "choice123");
        // the login reports once; the start reports again and stores the day
        waitFor(() -> server.state().startups().size() == 1 && reportedOn(app).equals(today));
        app.getSharedPreferences("reportstartup", Context.MODE_PRIVATE).edit().clear().commit();

        start(MainActivity.class, new Intent());
        waitFor(() -> server.state().startups().size() == 2 && reportedOn(app).equals(today));
        assertEquals(Arrays.asList(token, token), server.state().startups());
    }

    private static String reportedOn(Context app) {
        return PreferencesUtils.getPreference(app, "reportstartup", "time", "");
    }
}
