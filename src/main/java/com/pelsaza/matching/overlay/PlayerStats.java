/*
 * Keeps play statistics in a PreferencesStore: the number of distinct days played, a session
 * number and the seconds played in the current session. Each addSessionTime call stamps the last
 * use time. A gap of more than 30 minutes since the previous call starts a new session.
 */
package com.pelsaza.matching.overlay;

import com.pelsaza.matching.engine.PreferencesStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayerStats {
    private PreferencesStore settings;
    private int activeDays;
    private int sessionNumber;
    private float sessionSeconds;

    public PlayerStats(PreferencesStore store) {
        settings = store;
        activeDays = settings.loadInt("activeDays");
        sessionNumber = settings.loadInt("sessionNumber");
        sessionSeconds = settings.loadFloat("sessionSeconds");
    }

    public int getActiveDays() {
        return activeDays;
    }

    public float getSessionSeconds() {
        return sessionSeconds;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    /**
     * Days are compared as dd/MM/yyyy strings. The count is reloaded from the store before it is
     * increased.
     */
    public void recordActiveDay() {
        String lastDay = settings.loadString("lastActiveDay");
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        if (!lastDay.equals(today)) {
            settings.saveString("lastActiveDay", today);
            activeDays = settings.loadInt("activeDays");
            activeDays++;
            settings.saveInt("activeDays", activeDays);
        }
    }

    public void addSessionTime(double elapsed) {
        long lastUsage = settings.loadLong("lastUsageTime");
        long now = System.currentTimeMillis() / 1000;
        // More than 1800 s since the last call resets the seconds and advances the session number
        // before the new time is added.
        if (now - lastUsage > 30 * 60) { // reset 30 minutos
            this.sessionSeconds = 0.0f;
            sessionNumber++;
            settings.saveInt("sessionNumber", sessionNumber);
            settings.saveFloat("sessionSeconds", this.sessionSeconds);
        }
        settings.saveLong("lastUsageTime", now);

        // Zero or negative elapsed only refreshes lastUsageTime.
        if (elapsed > 0.0) {
            this.sessionSeconds = (float)(this.sessionSeconds + elapsed);
            settings.saveFloat("sessionSeconds", this.sessionSeconds);
        }
    }
}
