// Stand-in for AdMob's mediation request (com.google.ads.mediation.MediationAdRequest). AdMob is an
// ad service and is not rebuilt here; the custom event only receives this object.
package com.google.ads.mediation;

public class MediationAdRequest {
}
