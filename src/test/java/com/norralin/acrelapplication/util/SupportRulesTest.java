/*
 * Checks support classes directly under Robolectric with a plain Application, without the app's
 * start-up. The rules are: preferences read back in the type of the default passed, language
 * choices kept and applied, Base64, MD5 and AES-CBC results, and the pinyin order of sort letters.
 */
package com.norralin.acrelapplication.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.norralin.acrelapplication.AESCBCUtil;
import com.norralin.acrelapplication.searchview.PinyinComparator;
import com.norralin.acrelapplication.searchview.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The rules the support classes hold for the jobs: preference types, language, encodings, A–Z order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getParamReturnsTheDefaultsType() {
        // Each type is written once and read back with a default of the same type, so getParam
        // returns a value of that type.
        SharedPreferencesUtils.setParam(app, "s", "abc");
        SharedPreferencesUtils.setParam(app, "b", true);
        SharedPreferencesUtils.setParam(app, "i", 7);
        SharedPreferencesUtils.setParam(app, "l", 8L);
        SharedPreferencesUtils.setParam(app, "f", 1.5f);
        assertEquals("abc", SharedPreferencesUtils.getParam(app, "s", ""));
        assertEquals(true, SharedPreferencesUtils.getParam(app, "b", false));
        assertEquals(7, SharedPreferencesUtils.getParam(app, "i", 0));
        assertEquals(8L, SharedPreferencesUtils.getParam(app, "l", 0L));
        assertEquals(1.5f, SharedPreferencesUtils.getParam(app, "f", 0f));
        // A value stored with another type gives the default, never a value of the wrong type.
        assertEquals(false, SharedPreferencesUtils.getParam(app, "s", false));
        // A boolean read with a String default gives the default; reading a missing key or a
        // removed one does as well.
        assertEquals("", SharedPreferencesUtils.getParam(app, "b", ""));
        assertEquals(true, SharedPreferencesUtils.getParam(app, "missing", true));
        SharedPreferencesUtils.remove(app, "s");
        assertEquals("-", SharedPreferencesUtils.getParam(app, "s", "-"));
    }

    @Test
    public void languageChoiceIsKeptAndApplied() {
        // init comes before getInstance, which the updates below use.
        MultiLanguageUtil.init(app);
        // Type 1 switches the application's resources to English, and attachBaseContext gives a
        // context carrying the same language.
        MultiLanguageUtil.getInstance().updateLanguage(1);
        assertEquals(1, MultiLanguageUtil.getInstance().getLanguageType());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        Context activityBase = MultiLanguageUtil.attachBaseContext(app);
        assertEquals("en", activityBase.getResources().getConfiguration().locale.getLanguage());

        // Type 2 switches to Chinese, with the country CN on the attached context.
        MultiLanguageUtil.getInstance().updateLanguage(2);
        assertEquals(2, MultiLanguageUtil.getInstance().getLanguageType());
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("CN", MultiLanguageUtil.attachBaseContext(app).getResources().getConfiguration().locale.getCountry());
    }

    @Test
    public void encodingsRoundTrip() throws Exception {
        assertEquals("用户admin", Base64Util.decode(Base64Util.encode("用户admin")));
        // The Base64 of admin, with one padding character for its five bytes.
        assertEquals("YWRtaW4=", Base64Util.encode("admin"));
        // A plain (not Base64) stored name reads as empty instead of failing the screen.
        assertEquals("", Base64Util.decode("admin"));
        // The expected MD5 is lowercase hex of 32 characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Tool.hashKey("abc"));

        // The ciphertext is decoded from Base64 and decrypted separately with
        // AES/CBC/PKCS5Padding, using the 16-byte key and IV written here, so any change to the
        // utility's key, IV, mode or padding fails the round trip.
        String cipherText = AESCBCUtil.encrypt("Pass@1234");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec("substationkey016".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("substationiv0016".getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(java.util.Base64.getDecoder().decode(cipherText));
        assertEquals("Pass@1234", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void pinyinOrderPutsHashLast() {
        List<SortModel> list = new ArrayList<>();
        // Letters are given out of order, with two # entries, so the comparator must sort A to Z
        // and put every # after the letters, duplicates included.
        for (String letter : new String[]{"#", "C", "A", "#", "B"}) {
            SortModel model = new SortModel();
            model.setSortLetters(letter);
            list.add(model);
        }
        Collections.sort(list, new PinyinComparator());
        List<String> order = new ArrayList<>();
        for (SortModel model : list) {
            order.add(model.getSortLetters());
        }
        assertEquals(Arrays.asList("A", "B", "C", "#", "#"), order);
    }
}
