/*
 * Routes USB attach and detach broadcasts to the screen that VoltStorage marks as current.
 * VoltStorage.currentArchitecture and activityName choose a screen class, and ContectStore.context
 * is cast to that class, so it must already hold an instance of the matching activity when a
 * broadcast arrives. On attach it zeroes ContectStore.connectionattempt, waits three seconds and
 * calls startDetection; on detach it shows a toast, zeroes the counter and calls clearDevicedata.
 */
package com.valnero.avanitelecom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BiometricDetector extends BroadcastReceiver {
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Value 0 chooses BiometricBanking or Ekyc by activityName and value 1 chooses
        // IrisBanking; any other value, or another activityName, makes the broadcast do nothing.
        if (VoltStorage.currentArchitecture == 0) {
            if (VoltStorage.activityName.equalsIgnoreCase("biobanking")) {
                BiometricBanking c = (BiometricBanking) ContectStore.context;
                // The cast has already happened above, but a broadcast with no action is otherwise
                // ignored.
                if (action != null) {
                    if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                        // The counter is zeroed on both attach and detach, so startDetection
                        // always begins with it at 0.
                        ContectStore.connectionattempt = 0;
                        try {
                            // Busy-wait for three seconds before starting detection.
                            long afterTime = System.currentTimeMillis() + 3000L;
                            // The loop holds the thread running onReceive for the full 3000 ms;
                            // nothing in it throws, so the catch only wraps it.
                            while (System.currentTimeMillis() < afterTime) {
                            }
                        } catch (Exception e1) {
                        }
                        c.startDetection();
                    } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                        // The activity itself serves as the toast's context; an exception from the
                        // toast or from clearDevicedata is swallowed, so the receiver returns
                        // normally.
                        try {
                            Toast.makeText(c, "See you again", Toast.LENGTH_LONG).show();
                            ContectStore.connectionattempt = 0;
                            c.clearDevicedata();
                        } catch (Exception e1) {
                        }
                    }
                }
            } else if (VoltStorage.activityName.equalsIgnoreCase("ekyc")) {
                // Same attach and detach handling as the biobanking branch, applied to an Ekyc
                // instance.
                Ekyc c = (Ekyc) ContectStore.context;
                if (action != null) {
                    if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                        ContectStore.connectionattempt = 0;
                        try {
                            // Busy-wait for three seconds before starting detection.
                            long afterTime = System.currentTimeMillis() + 3000L;
                            while (System.currentTimeMillis() < afterTime) {
                            }
                        } catch (Exception e1) {
                        }
                        c.startDetection();
                    } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                        try {
                            Toast.makeText(c, "See you again", Toast.LENGTH_LONG).show();
                            ContectStore.connectionattempt = 0;
                            c.clearDevicedata();
                        } catch (Exception e1) {
                        }
                    }
                }
            }


        } else if (VoltStorage.currentArchitecture == 1) {
            // This branch does not check activityName; whatever ContectStore.context holds is cast
            // to IrisBanking.
            IrisBanking c = (IrisBanking) ContectStore.context;
            if (action != null) {
                if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                    ContectStore.connectionattempt = 0;
                    try {
                        // Busy-wait for three seconds before starting detection.
                        long afterTime = System.currentTimeMillis() + 3000L;
                        while (System.currentTimeMillis() < afterTime) {
                        }
                    } catch (Exception e1) {
                    }
                    c.startDetection();
                } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    try {
                        Toast.makeText(c, "See you again", Toast.LENGTH_LONG).show();
                        ContectStore.connectionattempt = 0;
                        c.clearDevicedata();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }
}
