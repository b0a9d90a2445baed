// Stand-in for MoPub's MoPubReward: the reward of a completed rewarded video. The project only
// receives it as a parameter and reads nothing from it.
package com.mopub.common;

public class MoPubReward {
}
