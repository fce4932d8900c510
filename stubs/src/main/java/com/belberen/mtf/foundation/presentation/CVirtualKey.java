// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** The function keys F1..F9 and the cancel key ESC, typed as lines "F1"... "ESC". */
public class CVirtualKey implements IVirtualKey {
    public static final IVirtualKey VK_CANCEL = new CVirtualKey("ESC");
    public static final IVirtualKey VK_F1 = new CVirtualKey("F1");
    public static final IVirtualKey VK_F2 = new CVirtualKey("F2");
    public static final IVirtualKey VK_F3 = new CVirtualKey("F3");
    public static final IVirtualKey VK_F4 = new CVirtualKey("F4");
    public static final IVirtualKey VK_F5 = new CVirtualKey("F5");
    public static final IVirtualKey VK_F6 = new CVirtualKey("F6");
    public static final IVirtualKey VK_F7 = new CVirtualKey("F7");
    public static final IVirtualKey VK_F8 = new CVirtualKey("F8");
    public static final IVirtualKey VK_F9 = new CVirtualKey("F9");

    private final String name;

    private CVirtualKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
