// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.util.Map;

/**
 * A result set whose columns can be added too.
 */
public interface EditableResults extends ModifiableResults {
    void addColumn(String name, MocaType type);

    /**
     * The length is not kept: values are not cut to it.
     */
    void addColumn(String name, MocaType type, int length);

    /**
     * Adds a row with the map's values, adding a column for each key not yet present.
     */
    void addRow(Map<String, ?> values);
}
