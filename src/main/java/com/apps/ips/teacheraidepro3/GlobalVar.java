package com.apps.ips.teacheraidepro3;

import android.app.Application;

/**
 * The application object: holds the licence state for every screen. unlocked follows the billing
 * entitlement "Premium"; subscribed is what the main screen sets from its offline flag.
 */
public class GlobalVar extends Application {
    private boolean unlocked;
    private boolean subscribed;

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean hasPremiumAccess() {
        return unlocked;
    }

    public boolean isFullVersion() {
        return unlocked;
    }

    public boolean hasBasicAccess() {
        return subscribed;
    }

    public boolean isTrialActive() {
        return unlocked;
    }
}
