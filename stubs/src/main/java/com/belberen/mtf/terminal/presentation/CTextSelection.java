// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal.presentation;

import java.util.ArrayList;
import java.util.List;

import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.ITextSelection;

/**
 * A pick list. The terminal prints the items numbered from 1; a line with a number picks that
 * item. Its text (the variable FORM.id) is the picked item's return value.
 */
public class CTextSelection extends AInteractiveWidget implements ITextSelection {
    private final List<String> items = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();
    private String dspFields;
    private String retFields;
    private int selected = -1;

    public CTextSelection(IContainer container, String formId, String identifier, int tabIndex) {
        super(container, formId, identifier, tabIndex);
    }

    public String getText() {
        return container.getDisplay().getVariable(getUniqueId());
    }

    public void setText(String text) {
        container.getDisplay().setVariable(getUniqueId(), text);
    }

    public void clear() {
        items.clear();
        values.clear();
        selected = -1;
        setText("");
    }

    public void addItem(String display, String value) {
        items.add(display);
        values.add(value == null ? display : value);
    }

    /** One item per row: shown by the display fields, valued by the return fields joined by | (default: all columns). */
    public void addItemsMocaRs(MocaResults rs) {
        rs.reset();
        while (rs.next()) {
            addItem(join(rs, dspFields, " "), join(rs, retFields, "|"));
        }
    }

    private static String join(MocaResults rs, String fields, String sep) {
        StringBuilder sb = new StringBuilder();
        if (fields == null || fields.trim().isEmpty()) {
            for (int i = 0; i < rs.getColumnCount(); i++) {
                sb.append(i > 0 ? " " : "").append(rs.isNull(i) ? "" : rs.getString(i));
            }
        } else {
            String[] names = fields.split("[,|]");
            for (int i = 0; i < names.length; i++) {
                String n = names[i].trim();
                sb.append(i > 0 ? sep : "").append(!rs.containsColumn(n) || rs.isNull(n) ? "" : rs.getString(n));
            }
        }
        return sb.toString();
    }

    public List<String> getItems() {
        return items;
    }

    public String getDisplayString(int index) {
        return items.get(index);
    }

    public int getSelectedIndex() {
        return selected;
    }

    public String getSelectedItem() {
        return selected < 0 ? null : values.get(selected);
    }

    public void selectItem(int index) {
        if (index >= 0 && index < items.size()) {
            selected = index;
            setText(values.get(index));
            // the picked item's return value, as the terminal gives it to the form logic
            container.getDisplay().getSession().setGlobalVar("RETSTR", values.get(index));
        }
    }

    public void setCompact(boolean compact) {
    }

    public void setDspFields(String fields) {
        dspFields = fields;
    }

    public void setRetFields(String fields) {
        retFields = fields;
    }

    public void setItemLines(int lines) {
    }

    public void setShowSelection(boolean show) {
    }
}
