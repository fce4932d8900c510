// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** A form timer: fires onTimer after its duration while the form waits for input. */
public interface ITimerAction {
    void onTimer(IForm _frm) throws Exception;

    void setEnabled(boolean enabled);

    void setTimerDuration(long durSec);
}
