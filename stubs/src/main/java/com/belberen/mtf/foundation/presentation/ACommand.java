// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

import java.io.Serializable;

/**
 * A form command: id, name, label (a message id) and its default key character ('1' = F1).
 */
public abstract class ACommand implements ICommand, Serializable {
    private static final long serialVersionUID = 1L;
    private final String commandId;
    private final String label;
    private IVirtualKey key;
    private boolean visible = true;
    private boolean enabled = true;

    public ACommand(String _id, String _name, String _label, char _key) {
        commandId = _id;
        label = _label;
        key = keyOf(_key);
    }

    static IVirtualKey keyOf(char c) {
        switch (c) {
        case '1': return CVirtualKey.VK_F1;
        case '2': return CVirtualKey.VK_F2;
        case '3': return CVirtualKey.VK_F3;
        case '4': return CVirtualKey.VK_F4;
        case '5': return CVirtualKey.VK_F5;
        case '6': return CVirtualKey.VK_F6;
        case '7': return CVirtualKey.VK_F7;
        case '8': return CVirtualKey.VK_F8;
        case '9': return CVirtualKey.VK_F9;
        default: return null;
        }
    }

    public String getCommandId() {
        return commandId;
    }

    public String getLabel() {
        return label;
    }

    public IVirtualKey getKey() {
        return key;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void bind(IVirtualKey _key) {
        key = _key;
    }
}
