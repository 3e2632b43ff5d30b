// Stand-in for the consent SDK, which Maven Central does not serve.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
