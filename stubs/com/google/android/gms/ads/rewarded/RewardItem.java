// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward passed to
// onUserEarnedReward. The game reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
