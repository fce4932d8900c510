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
 * handed), refuses one that is not a location of the warehouse, moves the load handed to it
 * (DEPOSIT_A.lodnum) when it is on the device, else each load on the device, there through
 * "move inventory" and goes back (an empty entry goes back without a deposit); when the sign-in's recovery (INIT_POLICIES.recoveryMode) emptied the
 * device, it goes on to INIT_POLICIES.prvfrm, the form the recovery began from.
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
                    display.getSession().executeCommand("[select stoloc from locmst where stoloc = '" + q(efDstloc.getText())
                            + "' and wh_id = '" + q(display.getVariable("global.wh_id")) + "']");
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
                String wh = q(display.getVariable("global.wh_id"));
                String dev = q(display.getVariable("global.devcod"));
                String lod = q(display.getVariable(frmMain.getIdentifier() + ".lodnum"));
                MocaResults rs = display.getSession().executeCommand("[select lodnum from invlod where stoloc = '" + dev
                        + "' and wh_id = '" + wh + "' and (lodnum = '" + lod + "' or not exists (select 1 from invlod"
                        + " where lodnum = '" + lod + "' and stoloc = '" + dev + "'))] catch(-1403)");
                while (rs.next()) {
                    display.getSession().executeCommand("move inventory where lodnum = '" + q(rs.getString("lodnum"))
                            + "' and dstloc = '" + q(efDstloc.getText()) + "' and wh_id = '" + wh + "'");
                }
                rs = display.getSession().executeCommand("[select count(*) n from invlod where stoloc = '" + dev
                        + "' and wh_id = '" + wh + "']");
                if (rs.next() && rs.getInt("n") == 0 && "1".equals(display.getVariable("INIT_POLICIES.recoveryMode"))) {
                    // the sign-in's recovery emptied the device: the flow goes on from where it began
                    display.createFormLogic(display.getVariable("INIT_POLICIES.prvfrm")).run();
                }
                return true;
            }
        });
    }

    private static String q(String s) {
        return s.replace("'", "''");
    }
}
