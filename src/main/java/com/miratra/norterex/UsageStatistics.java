package com.miratra.norterex;

import norterex.GitSettings;
import norterex.LicenseInfo;
import norterex.LicenseSettings;
import norterex.LogChannels;
import org.jetbrains.annotations.NotNull;

/**
 * What this installation runs with, written to the log once the licence is settled. Nothing is
 * sent anywhere.
 */
public final class UsageStatistics
{
    private UsageStatistics()
    {
    }

    @NotNull
    public static UsageStatistics create()
    {
        return new UsageStatistics();
    }

    public void init(@NotNull LicenseInfo license, @NotNull LicenseSettings licenseSettings,
        @NotNull GitSettings gitSettings, boolean downloadNeeded)
    {
        LogChannels.get("norterex.usage").info(
            "licence: " + LicenseSettings.getLicenseTypeName(licenseSettings, license) +
            ", git: " + gitSettings.getGitLocation() + ", download needed: " + downloadNeeded);
    }
}
