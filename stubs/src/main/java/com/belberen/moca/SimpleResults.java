// Plain stand-in for the command server that cannot be had.
package com.belberen.moca;

import com.belberen.moca.util.MocaUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-memory result set. Values are held as String, Integer/Long, Double, Date, Boolean or any
 * object; the getters convert between them.
 */
public class SimpleResults implements EditableResults {

    public SimpleResults() {
    }

    // ---------------------------------------------------------------- columns

    @Override
    public void addColumn(String name, MocaType type) {
        String key = name.toLowerCase();
        if (_index.containsKey(key)) {
            return;
        }
        _index.put(key, _names.size());
        _names.add(name);
        _types.add(type);
        for (int i = 0; i < _rows.size(); i++) {
            _rows.set(i, widen(_rows.get(i)));
        }
    }

    @Override
    public void addColumn(String name, MocaType type, int length) {
        addColumn(name, type);
    }

    @Override
    public int getColumnCount() {
        return _names.size();
    }

    @Override
    public String getColumnName(int index) {
        return _names.get(index);
    }

    @Override
    public MocaType getColumnType(String name) {
        return _types.get(column(name));
    }

    @Override
    public MocaType getColumnType(int index) {
        return _types.get(index);
    }

    @Override
    public boolean containsColumn(String name) {
        return name != null && _index.containsKey(name.toLowerCase());
    }

    // ---------------------------------------------------------------- cursor

    @Override
    public boolean next() {
        if (!_reading) {
            // A result set built with addRow is read from its first row, as the host's.
            _reading = true;
            _cursor = -1;
        }
        if (_cursor + 1 < _rows.size()) {
            _cursor++;
            return true;
        }
        _cursor = _rows.size();
        return false;
    }

    @Override
    public boolean hasNext() {
        return (_reading ? _cursor + 1 : 0) < _rows.size();
    }

    @Override
    public void reset() {
        _reading = true;
        _cursor = -1;
    }

    /**
     * Nothing to free: the rows stay readable.
     */
    @Override
    public void close() {
    }

    @Override
    public int getRowCount() {
        return _rows.size();
    }

    @Override
    public RowIterator getRows() {
        return new Rows();
    }

    // ---------------------------------------------------------------- rows

    @Override
    public void addRow() {
        _rows.add(new Object[_names.size()]);
        _cursor = _rows.size() - 1;
    }

    @Override
    public void addRow(Map<String, ?> values) {
        for (Map.Entry<String, ?> e : values.entrySet()) {
            if (!containsColumn(e.getKey())) {
                addColumn(e.getKey(), MocaType.forValue(e.getValue()));
            }
        }
        addRow();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            setValue(e.getKey(), e.getValue());
        }
    }

    /**
     * Removes the current row; next() then moves to the row that followed it.
     */
    @Override
    public void removeRow() {
        _rows.remove(current());
        _cursor--;
    }

    @Override
    public void setValue(String name, Object value) {
        int col = column(name);
        current()[col] = value;
    }

    @Override
    public void setValue(int index, Object value) {
        current()[index] = value;
    }

    @Override
    public void setStringValue(String name, String value) {
        setValue(name, value);
    }

    @Override
    public void setIntValue(String name, Integer value) {
        setValue(name, value);
    }

    @Override
    public void setDoubleValue(String name, Double value) {
        setValue(name, value);
    }

    @Override
    public void setBooleanValue(String name, Boolean value) {
        setValue(name, value);
    }

    @Override
    public void setDateValue(String name, Date value) {
        setValue(name, value);
    }

    /**
     * Sorts the rows by a list like "score d, invnum": each column ascending, or descending when
     * followed by d/desc. Nulls sort first. The cursor goes back before the first row.
     */
    public void sort(String spec) {
        final List<Integer> cols = new ArrayList<Integer>();
        final List<Boolean> desc = new ArrayList<Boolean>();
        for (String part : spec.split(",")) {
            String[] words = part.trim().split("\\s+");
            cols.add(column(words[0]));
            desc.add(words.length > 1 && words[1].toLowerCase().startsWith("d"));
        }
        Collections.sort(_rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                for (int i = 0; i < cols.size(); i++) {
                    int c = compareValues(a[cols.get(i)], b[cols.get(i)]);
                    if (c != 0) {
                        return desc.get(i) ? -c : c;
                    }
                }
                return 0;
            }
        });
        reset();
    }

    // ---------------------------------------------------------------- getters

    @Override
    public String getString(String name) {
        return asString(current()[column(name)]);
    }

    @Override
    public String getString(int index) {
        return asString(current()[index]);
    }

    @Override
    public int getInt(String name) {
        return asInt(current()[column(name)]);
    }

    @Override
    public double getDouble(String name) {
        return asDouble(current()[column(name)]);
    }

    @Override
    public boolean getBoolean(String name) {
        return asBoolean(current()[column(name)]);
    }

    @Override
    public boolean getBoolean(int index) {
        return asBoolean(current()[index]);
    }

    @Override
    public Date getDateTime(String name) {
        return asDate(current()[column(name)]);
    }

    @Override
    public Date getDateTime(int index) {
        return asDate(current()[index]);
    }

    @Override
    public Object getValue(String name) {
        return current()[column(name)];
    }

    @Override
    public Object getValue(int index) {
        return current()[index];
    }

    @Override
    public boolean isNull(String name) {
        return current()[column(name)] == null;
    }

    @Override
    public boolean isNull(int index) {
        return current()[index] == null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.join(" | ", _names));
        for (Object[] row : _rows) {
            sb.append('\n');
            for (int i = 0; i < row.length; i++) {
                sb.append(i == 0 ? "" : " | ").append(asString(row[i]));
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- internals

    private int column(String name) {
        Integer col = name == null ? null : _index.get(name.toLowerCase());
        if (col == null) {
            throw new ColumnNotFoundException(name);
        }
        return col;
    }

    private Object[] current() {
        if (_cursor < 0 || _cursor >= _rows.size()) {
            throw new IllegalStateException("No current row");
        }
        return _rows.get(_cursor);
    }

    private Object[] widen(Object[] row) {
        Object[] wide = new Object[_names.size()];
        System.arraycopy(row, 0, wide, 0, Math.min(row.length, wide.length));
        return wide;
    }

    static String asString(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return MocaUtils.formatDate((Date) v);
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    static int asInt(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0 : new BigDecimal(s).intValue();
    }

    static double asDouble(Object v) {
        if (v == null) {
            return 0.0;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1.0 : 0.0;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0.0 : Double.parseDouble(s);
    }

    static boolean asBoolean(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    static Date asDate(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return MocaUtils.parseDate(v.toString());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return asString(a).compareTo(asString(b));
    }

    /**
     * A cursor of its own over these rows.
     */
    private class Rows implements RowIterator {
        @Override
        public boolean next() {
            if (_row + 1 < _rows.size()) {
                _row++;
                return true;
            }
            return false;
        }

        @Override
        public boolean hasNext() {
            return _row + 1 < _rows.size();
        }

        @Override
        public String getString(String name) {
            return asString(value(column(name)));
        }

        @Override
        public int getInt(String name) {
            return asInt(value(column(name)));
        }

        @Override
        public double getDouble(String name) {
            return asDouble(value(column(name)));
        }

        @Override
        public boolean isNull(String name) {
            return value(column(name)) == null;
        }

        @Override
        public Object getValue(int index) {
            return value(index);
        }

        private Object value(int col) {
            if (_row < 0 || _row >= _rows.size()) {
                throw new IllegalStateException("No current row");
            }
            Object[] row = _rows.get(_row);
            return col < row.length ? row[col] : null;
        }

        private int _row = -1;
    }

    private final List<String> _names = new ArrayList<String>();
    private final List<MocaType> _types = new ArrayList<MocaType>();
    private final Map<String, Integer> _index = new HashMap<String, Integer>();
    private final List<Object[]> _rows = new ArrayList<Object[]>();
    private int _cursor = -1;
    /** False until the first next() or reset(): rows are being added, not read. */
    private boolean _reading;
}
