// Stand-in for MoPub's MoPubErrorCode: why an ad could not load or play. The stand-ins use
// VIDEO_NOT_AVAILABLE when a rewarded video is shown that is not ready.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    VIDEO_NOT_AVAILABLE
}
