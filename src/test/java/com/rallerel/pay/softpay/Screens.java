package com.rallerel.pay.softpay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Moves through the recharge and passbook screens as the system would: starts, results handed back, list rows. */
final class Screens {
    private final Map<Activity, Activity> parent = new HashMap<>();
    private final Map<Activity, Intent> opened = new HashMap<>();

    /** Waits until the screen starts another one, then opens it. */
    Activity open(Activity from) throws InterruptedException {
        Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).peekNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing; toast: " + ShadowToast.getTextOfLatestToast()
                + "; dialog: " + Host.message(), started);
        Activity next = Host.next(from);
        parent.put(next, from);
        opened.put(next, started);
        return next;
    }

    /** Hands a finished screen's result to the screen that started it and returns that one. */
    Activity close(Activity screen) throws InterruptedException {
        Host.waitFor(screen::isFinishing);
        assertTrue(screen.getClass().getSimpleName() + " is still open", screen.isFinishing());
        Activity back = parent.get(screen);
        shadowOf(back).receiveResult(opened.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.settle(100, () -> false);
        return back;
    }

    /** Waits until no "Please Wait..." dialog shows. */
    static void idle() throws InterruptedException {
        Host.settle(200, () -> false);
        Host.waitFor(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.message().equals("Please Wait...")));
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog shown last, as the user does. */
    static void press(int button) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        }
        Host.settle(100, () -> false);
    }

    /** Row i of a list as its adapter makes it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** One line per row of the list: the texts of the given views, joined by " | ". */
    static List<String> rows(ListView list, int... ids) {
        return java.util.stream.IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> {
            View row = row(list, i);
            return java.util.Arrays.stream(ids).mapToObj(id -> Host.text(row, id)).collect(Collectors.joining(" | "));
        }).collect(Collectors.toList());
    }

    /** The retailer's recharges the server keeps, oldest first. */
    static List<JSONObject> recharges(JSONObject retailer) throws Exception {
        return Host.backEnd().records("recharges").stream().filter(t -> t.optString("uid").equals(retailer.optString("uid")))
                .collect(Collectors.toList());
    }
}
