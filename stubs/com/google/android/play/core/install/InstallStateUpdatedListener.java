// Stand-in for Play Core's InstallStateUpdatedListener: told the install status of a flexible update as it changes.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(int installStatus);
}
