// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import java.util.Date;

/**
 * A result set: named, typed columns and rows, read through a cursor that starts before the
 * first row. Column indexes start at 0; column names are matched without regard to case.
 */
public interface MocaResults {
    boolean next();

    boolean hasNext();

    void reset();

    void close();

    int getRowCount();

    int getColumnCount();

    String getColumnName(int index);

    MocaType getColumnType(String name);

    MocaType getColumnType(int index);

    boolean containsColumn(String name);

    RowIterator getRows();

    String getString(String name);

    String getString(int index);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    boolean getBoolean(int index);

    Date getDateTime(String name);

    Date getDateTime(int index);

    Object getValue(String name);

    Object getValue(int index);

    boolean isNull(String name);

    boolean isNull(int index);
}
