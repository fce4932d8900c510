// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * Operators of a where-clause argument.
 */
public enum MocaOperator {
    EQ(" = ");

    MocaOperator(String sqlForm) {
        _sqlForm = sqlForm;
    }

    public String getSQLForm() {
        return _sqlForm;
    }

    private final String _sqlForm;
}
