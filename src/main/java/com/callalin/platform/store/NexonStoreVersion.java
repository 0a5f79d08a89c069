/*
 * Holds the SDK build version that getSdkVersion returns and initialize logs.
 */
package com.callalin.platform.store;

final class NexonStoreVersion {
    public static final String BUILD = "1.2.1";
}
