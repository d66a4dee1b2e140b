package com.miratra.sc.application;

/** The system property that locates the settings (the data directory is in user.home). */
public final class ApplicationSettings {
    private ApplicationSettings() {
    }

    public static String getSettingKey() {
        return "user.home";
    }
}
