/*
 * Checks that booster and coin packs reach the saved preferences only when the purchase is paid,
 * and that each purchase is consumed so a later start grants nothing again. An owned "threepack"
 * is registered before the game starts, so start-up finds it and grants it. The coin shop's second
 * pack is then bought twice through its button, first unpaid and then approved. A fresh GameHost
 * at the end shows the amounts stay the same.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.pelsaza.matching.popup.BoosterPopup;
import com.pelsaza.matching.popup.CoinPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PurchaseTest {

    @Test
    public void packsAreGrantedOnlyWhenPaid() {
        // This is the preferences file the game saves to, read directly so the test can see each
        // grant.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
        // a booster pack bought earlier and not yet consumed
        BillingClient.addOwnedPurchase("threepack");
        GameHost host = new GameHost();
        host.frames(30);
        // The owned threepack gives each of booster0, booster1 and booster2 the amount at index 1,
        // and the same purchase sets noads to 1.
        for (int i = 0; i < 3; i++) assertEquals(BoosterPopup.boosterAmounts[1], prefs.getInt("booster" + i, 0));
        assertEquals(1, prefs.getInt("noads", 0));
        // noads is reset and the HUD refreshed, so the noads == 1 checked later can only come from
        // the coin pack. commit() stores the value before the refresh reads it.
        prefs.edit().putInt("noads", 0).commit();
        host.activity.tileGame.hud.refreshBoosters();

        // the coin shop's second pack: unpaid, then paid
        host.shownImages("no_ads").get(0).performClick();
        host.frames(10);
        // Index 1 is the second green button in the shop that the no_ads image opened, which is
        // the second coin pack.
        host.shownImages("btn_green").get(1).performClick();
        host.frames(10);
        // The unpaid attempt shows the failure toast and changes neither coins nor noads.
        assertEquals("Purchase Failed, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("coins", 0));
        assertEquals(0, prefs.getInt("noads", 0));

        // The same button is clicked again, and this time the purchase succeeds.
        BillingClient.approveNextPurchase();
        host.shownImages("btn_green").get(1).performClick();
        host.frames(10);
        assertEquals(CoinPopup.coinAmounts[1], prefs.getInt("coins", 0));
        assertEquals(1, prefs.getInt("noads", 0));

        // both purchases were consumed: a new start grants nothing more
        new GameHost().frames(10);
        assertEquals(BoosterPopup.boosterAmounts[1], prefs.getInt("booster0", 0));
        assertEquals(CoinPopup.coinAmounts[1], prefs.getInt("coins", 0));
    }
}
