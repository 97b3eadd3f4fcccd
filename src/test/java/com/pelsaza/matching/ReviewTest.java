/*
 * With rate_us_level stored as 1, winning level 1 must request and launch the in-app review
 * exactly once. The stored level must then move twenty levels on, to 21.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReviewTest {

    @Test
    public void winAtRateUsLevelLaunchesTheReview() {
        // The request and launch counts are static, so they are reset here to keep counts from
        // earlier tests out of the check.
        com.google.android.play.core.review.ReviewManager.resetCounts();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
        prefs.edit().putInt("rate_us_level", 1).commit();
        GameHost host = new GameHost();
        host.frames(30);
        // Taps until tapFreeTile reports false, so the loop body stays empty.
        while (host.tapFreeTile(true)) { }
        host.frames(30);
        assertEquals(1, com.google.android.play.core.review.ReviewManager.requestCount());
        assertEquals(1, com.google.android.play.core.review.ReviewManager.launchCount());
        assertEquals(21, prefs.getInt("rate_us_level", 0));
    }
}
