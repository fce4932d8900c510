/*
 * Turns a pipe-separated list of key=value pairs into a two-column result set with one row per
 * usable pair. Parsing errors are traced and swallowed, so they never escape the method.
 */
package com.belberen.wmd.mcsi;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Arrays;

public class ParseRfControlProperty {

    /**
     * Splits a pipe-separated list of key=value control properties into
     * one result row per property with a non-empty key and value.
     */
    public MocaResults execParseRfControlProperties(String ctrl_prop) {
        final EditableResults rs = new SimpleResults();
        rs.addColumn("rf_ctrl_prop", MocaType.STRING);
        rs.addColumn("rf_ctrl_prop_val", MocaType.STRING);
        // A null or empty input returns both columns with no rows.
        if (ctrl_prop != null && !ctrl_prop.isEmpty()) {
            try {
                // Empty pieces and pieces without '=' are skipped. For example, x=1||y=2|z gives
                // rows x/1 and y/2.
                final String[] lstCtrlProps = ctrl_prop.split("\\|");
                for (int i = 0; i < lstCtrlProps.length; i++) {
                    if (!lstCtrlProps[i].isEmpty()
                            && lstCtrlProps[i].contains("=")) {
                        // Only the text between the first and second '=' becomes the value, so
                        // k=a=b yields k/a. Pieces such as k= (no value) and =v (empty key) are
                        // skipped.
                        final String[] property = lstCtrlProps[i].split("\\=");
                        final String key = property[0];
                        final String value = property.length > 1 ? property[1] : null;
                        if (key != null && value != null && !key.isEmpty()
                                && !value.isEmpty()) {
                            rs.addRow();
                            rs.setStringValue("rf_ctrl_prop", key);
                            rs.setStringValue("rf_ctrl_prop_val", value);
                        }
                    }
                }
            } catch (Exception e) {
                // Rows added before the failure remain in the returned result.
                _moca.trace("An unexpected error occurred while attempting "
                        + "to parse a variable configuration control property. CAUSE: "
                        + e.getCause() + "\n"
                        + Arrays.toString(e.getStackTrace()));
            }
        }
        return rs;
    }

    private final MocaContext _moca = MocaUtils.currentContext();

}
