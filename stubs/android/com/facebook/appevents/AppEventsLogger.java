// Stand-in for Facebook's SDK.
package com.facebook.appevents;

public class AppEventsLogger {
    public static void activateApp(android.app.Application application) {}
}
