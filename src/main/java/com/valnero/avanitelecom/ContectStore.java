package com.valnero.avanitelecom;

import android.content.Context;

/**
 * Shared between the biometric screens and BiometricDetector: the screen that is open now, and the
 * number of RD device detection retries made since the last USB attach or detach.
 */
public class ContectStore {
    public static Context context = null;
    public static int connectionattempt = 0;
}
