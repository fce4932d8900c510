// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** Timer with a duration in seconds and an enabled flag. */
public abstract class ATimerAction implements ITimerAction {
    private long duration;
    private boolean enabled;

    public ATimerAction(int durSec, boolean actFlg) {
        duration = durSec;
        enabled = actFlg;
    }

    public long getDuration() {
        return duration;
    }

    public void setTimerDuration(long durSec) {
        duration = durSec;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
