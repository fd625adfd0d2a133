/*
 * Stores the language choice in preferences and turns it into a Locale. init creates the singleton
 * and applies the saved choice to the application's resources; updateLanguage saves a new choice,
 * reapplies it and posts OnChangeLanguageEvent. attachBaseContext builds each activity's context
 * from the same saved choice, so an activity created after a change picks it up.
 */
package com.norralin.acrelapplication.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * The app's language choice: 0 follows the system, 1 English, 2 Chinese. The choice is kept in
 * preferences and applied to the application's resources and to each activity's base context.
 */
public class MultiLanguageUtil {

    private static final String SAVE_LANGUAGE = "save_language";
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_CHINESE = 2;

    private static MultiLanguageUtil instance;
    private final Context mContext;

    private MultiLanguageUtil(Context context) {
        mContext = context;
    }

    public static void init(Application application) {
        // Must run before getInstance, which throws otherwise; attachBaseContext instead returns
        // the context unchanged.
        instance = new MultiLanguageUtil(application);
        instance.setConfiguration(application.getResources());
    }

    public static MultiLanguageUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MultiLanguageUtil.init(Application) was not called");
        }
        return instance;
    }

    public int getLanguageType() {
        // Stored as an Integer; with nothing saved the default is 0, follow the system.
        return (Integer) SharedPreferencesUtils.getParam(mContext, SAVE_LANGUAGE, LANGUAGE_FOLLOW_SYSTEM);
    }

    /** Saves the choice, applies it to the application's resources and posts OnChangeLanguageEvent. */
    public void updateLanguage(int languageType) {
        SharedPreferencesUtils.setParam(mContext, SAVE_LANGUAGE, languageType);
        setConfiguration(mContext.getResources());
        // Posted last, so subscribers read the saved choice and updated resources.
        EventBus.getDefault().post(new OnChangeLanguageEvent(languageType));
    }

    @SuppressWarnings("deprecation")
    private static Locale localeOf(int languageType) {
        if (languageType == LANGUAGE_EN) {
            return Locale.ENGLISH;
        } else if (languageType == LANGUAGE_CHINESE) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        // Follow-system reads the system resources' locale, because the app's own resources may
        // already carry an earlier choice.
        return Resources.getSystem().getConfiguration().locale;
    }

    private Locale getLanguageLocale() {
        return localeOf(getLanguageType());
    }

    @SuppressWarnings("deprecation")
    private void setConfiguration(Resources resources) {
        Locale locale = getLanguageLocale();
        // Also changes the JVM default locale, which formatting without an explicit Locale uses.
        Locale.setDefault(locale);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Updates the resources in place; activities already created keep the configuration built
        // in attachBaseContext.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** For Activity.attachBaseContext: a context whose resources use the chosen language. */
    public static Context attachBaseContext(Context context) {
        if (instance == null) {
            return context;
        }
        Locale locale = instance.getLanguageLocale();
        // A copy, so the incoming context's configuration is left as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Posted on EventBus after the language changed. */
    public static class OnChangeLanguageEvent {
        public int languageType;

        public OnChangeLanguageEvent(int languageType) {
            this.languageType = languageType;
        }
    }
}
