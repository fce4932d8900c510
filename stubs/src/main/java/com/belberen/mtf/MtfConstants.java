// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf;

import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

public class MtfConstants {
    /** How createFormLogic runs a form; a form already on the stack is unwound to in every flow. */
    public enum EFlow { SHOW_FORM, EXECUTE_FORM, CALL_FORM }

    public static final IVirtualKey VK_FKEY_BACK = CVirtualKey.VK_F1;
    public static final IVirtualKey VK_FKEY_NEXTNUM = CVirtualKey.VK_F5;
}
