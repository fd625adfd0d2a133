package com.norralin.acrelapplication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.ActivityCollectorUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import server.StandInServer;

/** Base of the job tests: the server stand-in on a free port (a copy of its data) and a phone. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected File data;
    protected Phone phone;

    @Before
    public void startServerAndPhone() throws Exception {
        data = File.createTempFile("standin", ".json");
        Files.copy(new File("stubs/server/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = StandInServer.start(0, data);
        Consts.norralinIpAddress = server.baseAddress();
        System.setProperty("lechangeHost", server.baseAddress());
        // Statics outlive a test in the sandbox as they would not outlive a process on the phone.
        Consts.fSubid = null;
        Consts.fSubname = null;
        Consts.isChanged = false;
        Consts.hasUpdateUserInfo = false;
        Consts.showWorkNum = 0;
        Consts.showOrderNum = 0;
        Consts.msgDialog = null;
        Consts.netDisConnect = false;
        ActivityCollectorUtil.mActivityList.clear();
        ReflectionHelpers.setStaticField(MyLocationClient.class, "instance", null);
        phone = new Phone();
    }

    @After
    public void stopServer() {
        phone.shutdown();
        server.stop();
        data.delete();
    }

    /** First launch: consent, then the server address screen with this server's address. */
    protected void consentAndAddress(String path) {
        phone.launch();
        phone.tap("btn_selectPositive");
        phone.waitSeconds(3);
        phone.tap("agree_checkbox");
        phone.type("ipaddress_edit", server.baseAddress() + path);
        phone.tap("save_btn");
    }

    /** Consent, address and password login as admin: ends on the main screen. */
    protected MainActivity loggedIn() {
        consentAndAddress("");
        phone.type("user_name", "admin");
        phone.type("user_pass", "Admin@123");
        phone.tap("login_button");
        phone.waitSeconds(3);
        return top(MainActivity.class);
    }

    protected <T extends Activity> T top(Class<T> cls) {
        assertEquals(cls, phone.top().getClass());
        return cls.cast(phone.top());
    }
}
