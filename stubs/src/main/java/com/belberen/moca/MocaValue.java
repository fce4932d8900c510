// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import com.belberen.moca.util.MocaUtils;

import java.util.Date;

/**
 * A typed value: an argument's or a stack variable's.
 */
public class MocaValue {
    public MocaValue(MocaType type, Object value) {
        _type = type;
        _value = value;
    }

    public MocaType getType() {
        return _type;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * The value as text; dates as YYYYMMDDHH24MISS, booleans as 1/0.
     */
    public String asString() {
        if (_value == null) {
            return null;
        }
        if (_value instanceof Date) {
            return MocaUtils.formatDate((Date) _value);
        }
        if (_value instanceof Boolean) {
            return ((Boolean) _value) ? "1" : "0";
        }
        return _value.toString();
    }

    @Override
    public String toString() {
        return asString();
    }

    private final MocaType _type;
    private final Object _value;
}
