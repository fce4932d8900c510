// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.util.Date;

/**
 * A result set whose rows can be added, changed and removed. The setters change the current
 * row; addRow() adds an empty row at the end and makes it the current one.
 */
public interface ModifiableResults extends MocaResults {
    void addRow();

    void removeRow();

    void setValue(String name, Object value);

    void setValue(int index, Object value);

    void setStringValue(String name, String value);

    void setIntValue(String name, Integer value);

    void setDoubleValue(String name, Double value);

    void setBooleanValue(String name, Boolean value);

    void setDateValue(String name, Date value);
}
