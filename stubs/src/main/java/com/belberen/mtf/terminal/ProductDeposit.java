// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.terminal;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;

/**
 * The product's deposit screen (DEPOSIT_A) as a stand-in: it asks the location (DEPOSIT_A.dstloc when
 * handed), refuses one that is neither a location nor a load of the warehouse, moves the load handed to it
 * (DEPOSIT_A.lodnum) when it is on the device, else each load on the device, there (onto the load, where it
 * stands) through "move inventory". When that left the device empty it goes on to DEPOSIT_A.prvfrm, the form its caller
 * named for after the deposit, else to INIT_POLICIES.prvfrm, the work mode's home (the menu, LOOK_WORK, the
 * list pick, or the form that set it, the sign-in's recovery too); with loads left on the device, no form
 * named, or an empty entry (no deposit) it goes back to its opener.
 */
public class ProductDeposit extends ProductForm {
    private final IEntryField efDstloc;

    public ProductDeposit(IDisplay _display, String id) {
        super(_display, id);
        efDstloc = segDef.createEntryField("dstloc");
        efDstloc.setEntryRequired(false);
        efDstloc.addWidgetAction(new CWidgetActionAdapter() {
            public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
                if (efDstloc.getText().isEmpty()) {
                    return true;
                }
                try {
                    display.getSession().executeCommand("[select stoloc from locmst where stoloc = '" + escapeQuotes(efDstloc.getText())
                            + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' union select stoloc from invlod"
                            + " where lodnum = '" + escapeQuotes(efDstloc.getText()) + "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                    return true;
                } catch (MocaException e) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidLocation");
                    efDstloc.setText("");
                    return false;
                }
            }
        });
        frmMain.addWidgetAction(new CWidgetActionAdapter() {
            public boolean onFormExit(IForm _frm) throws Exception {
                if (efDstloc.getText().isEmpty()) {
                    return true;
                }
                String wh = escapeQuotes(display.getVariable("global.wh_id"));
                String dev = escapeQuotes(display.getVariable("global.devcod"));
                String lod = escapeQuotes(display.getVariable(frmMain.getIdentifier() + ".lodnum"));
                MocaResults rs = display.getSession().executeCommand("[select lodnum from invlod where stoloc = '" + dev
                        + "' and wh_id = '" + wh + "' and (lodnum = '" + lod + "' or not exists (select 1 from invlod"
                        + " where lodnum = '" + lod + "' and stoloc = '" + dev + "'))] catch(-1403)");
                // a load taken as the location: the deposit goes onto that load, where it stands
                MocaResults dst = display.getSession().executeCommand("[select lodnum from invlod where lodnum = '"
                        + escapeQuotes(efDstloc.getText()) + "' and wh_id = '" + wh + "'] catch(-1403)");
                String dstlod = dst.next() ? escapeQuotes(dst.getString("lodnum")) : "";
                while (rs.next()) {
                    display.getSession().executeCommand("move inventory where lodnum = '" + escapeQuotes(rs.getString("lodnum"))
                            + "' and dstlod = '" + dstlod + "' and dstloc = '" + escapeQuotes(efDstloc.getText()) + "' and wh_id = '" + wh + "'");
                }
                rs = display.getSession().executeCommand("[select count(*) n from invlod where stoloc = '" + dev
                        + "' and wh_id = '" + wh + "']");
                String next = display.getVariable(frmMain.getIdentifier() + ".prvfrm");
                if (next.isEmpty()) {
                    next = display.getVariable("INIT_POLICIES.prvfrm");
                }
                if (rs.next() && rs.getInt("n") == 0 && !next.isEmpty()) {
                    // the device is empty: the flow goes on to the form its caller named for after the deposit
                    // (used once), else to the work mode's home; a form on the stack enters again
                    display.clearField(frmMain.getIdentifier() + ".prvfrm");
                    display.createFormLogic(next).run();
                }
                return true;
            }
        });
    }

    private static String escapeQuotes(String s) {
        return s.replace("'", "''");
    }
}
