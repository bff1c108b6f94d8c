// Stand-in for the PatternLockView library's listener (com.andrognito.patternlockview), which no registry serves.
// Written from the app's callers (PatternLock, PaternLockTest): the callbacks a PatternLockView reports through.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    /** The user touched the first dot of a new pattern. */
    void onStarted();

    /** A dot was added to the pattern being drawn; the list holds the dots so far, in order. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The user lifted the finger; the list holds the drawn dots, in order. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The drawn pattern was discarded. */
    void onCleared();
}
