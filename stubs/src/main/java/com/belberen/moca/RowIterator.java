// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

/**
 * A cursor of its own over the rows of a result set.
 */
public interface RowIterator {
    boolean next();

    boolean hasNext();

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean isNull(String name);

    Object getValue(int index);
}
