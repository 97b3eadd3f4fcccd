/*
 * Stores a min_version_code of 30 before the activity starts, then checks that the game shows only
 * the force update panel. No level is loaded (levelNumber stays -1) and the billing manager's
 * billingClient field, read by reflection, is still null. Pressing the panel's green button must
 * start a market VIEW intent for this app's package and leave the same panel in place.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsaza.matching.popup.PanelManager;
import com.pelsaza.matching.popup.UpdatePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ForceUpdateTest {

    /** A stored min_version_code above 29 shows the update panel and nothing else starts. */
    @Test
    public void newerMinVersionShowsOnlyTheUpdatePanel() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0).edit()
                .putInt("min_version_code", 30).commit();
        GameHost host = new GameHost();
        host.frames(10);

        PanelManager panels = host.activity.tileGame.context.renderer;
        assertEquals(PanelManager.PanelType.forceUpdatePanel, panels.currentPanel.popupType);
        assertEquals(-1, host.activity.tileGame.levelNumber);
        // Read by reflection because the field is not visible to the test; null means billing was
        // never set up.
        Field client = BillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        assertNull(client.get(host.activity.billingManager));

        UpdatePopup popup = (UpdatePopup) panels.currentPanel;
        host.shownImages("btn_green").stream()
                .filter(v -> v.getZ() > panels.baseZ).findFirst().get().performClick();
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.pelsaza.matching", started.getDataString());
        // The same panel object is still current, so the button opens the store without closing
        // the panel.
        assertEquals(popup, panels.currentPanel);
    }
}
