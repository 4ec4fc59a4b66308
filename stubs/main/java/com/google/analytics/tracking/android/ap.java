// Stand-in for the Google Analytics v3 SDK's obfuscated class "ap", whose b() the app's
// BaseActivity calls to start an app-view hit.
package com.google.analytics.tracking.android;

public class ap {
    public static MapBuilder b() {
        return MapBuilder.createAppView();
    }
}
