package com.crashlytics.android;

/**
 * Stand-in for Crashlytics, a crash-reporting service that no registry serves and that can't be
 * reached here. It is only the kit that MyApp hands to Fabric.with; nothing is reported.
 */
public class Crashlytics {
}
