// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * A named argument: name, operator, type and value.
 */
public class MocaArgument {
    public MocaArgument(String name, Object value) {
        this(name, MocaOperator.EQ, MocaType.forValue(value), value);
    }

    public MocaArgument(String name, MocaOperator oper, MocaType type, Object value) {
        _name = name;
        _oper = oper;
        _value = new MocaValue(type, value);
    }

    public String getName() {
        return _name;
    }

    public MocaOperator getOper() {
        return _oper;
    }

    public MocaType getType() {
        return _value.getType();
    }

    public Object getValue() {
        return _value.getValue();
    }

    public MocaValue getDataValue() {
        return _value;
    }

    @Override
    public String toString() {
        return _name + _oper.getSQLForm() + _value.asString();
    }

    private final String _name;
    private final MocaOperator _oper;
    private final MocaValue _value;
}
