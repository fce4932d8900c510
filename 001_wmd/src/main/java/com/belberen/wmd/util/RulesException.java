/*
 * Checked exception whose text is the caller's detail with "Invalid " in front.
 */
package com.belberen.wmd.util;

public class RulesException extends Exception {
    private String msg;
    
    public RulesException(String msg) {
        this.msg = msg;
    }
    
    @Override
    public String toString() {
        // For example, "operator " + "XX" from the rule parser reads "Invalid operator XX".
        return "Invalid " + msg;
    }
}
