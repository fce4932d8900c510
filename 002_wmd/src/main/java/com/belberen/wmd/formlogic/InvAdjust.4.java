package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.FormUtils;

public class InvAdjust extends AFormLogic {

    /**
     * Entry fields.
     */
    public IEntryField efCntbat;
    public IEntryField efCnttyp;
    public IEntryField efCntmod;
    public IEntryField efInvadjloc;
    public IEntryField efInvStoloc;
    public IEntryField efLodnum;
    public IEntryField efOprcod;
    public IEntryField efOrigFrm;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;

    private void reenterQuantity() throws Exception {
        FormUtils.displayQuantityCaptureForm(display, efPrtnum.getText(),
            efPrtClientId.getText(),
            efInvStoloc.getText().isEmpty() ? efInvadjloc.getText()
                : efInvStoloc.getText(),
            efLodnum.getText());
        display.setVariable("global.inv_adjust_scanned_qty",
            display.getVariable("QUANTITY_CAPTURE.untqty"));
    }

    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private class FkeyAddCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyAddCommand() {
            super("cmdFkeyAdd", "FkeyAdd", "lblFkeyAdd", '3');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, MocaException {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (CMtfUtil.length(efLodnum.getText()) == 0) {
                display.setVariable("INV_ADJUST_IDENTIFY.lodnumgen", "1");
                display.setVariable("INV_ADJUST_IDENTIFY.numcod", "lodnum");
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("generate next number into :lodnum where numcod='" +
                        display.getVariable("INV_ADJUST_IDENTIFY.numcod") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errGeneratingLoadNumber");
                    display.setVariable("ERROR_LOGOUT.errstr",
                        "errGeneratingLoadNumber");
                    efLodnum.clear();
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
                if ((rs != null) && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                clearUDIADisplay();
                display.setVariable("INV_ADJUST_IDENTIFY.lodnum",
                    efLodnum.getText());
                display.setVariable("INV_ADJUST_IDENTIFY.savelodnum", "1");
                newFrm = display.createFormLogic("INV_ADJUST_IDENTIFY");
                newFrm.run();
            }
        }
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container)
            throws MocaException, NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest {
            AFormLogic newFrm = null;
            int retStatus = 0;

            // Inline count: release the location, drop the pending adjustments
            // and hand the work back before returning to the count form.
            if (CMtfUtil.verify(display.getVariable("CYCLE_COUNT.inline_cnt"),
                "1") == 1) {
                session.executeDSQL("[update locmst " +
                    "    set cipflg = 0 " +
                    "  where stoloc = '" +
                    escapeQuotes(display.getVariable("COUNT_AUDIT.stoloc")) + "'" +
                    "    and wh_id = '" + display.getVariable("global.wh_id") +
                    "']");
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invasset_adj                                 where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                   and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                   and lodnum in (select lodnum                                                    from rf_invadj                                                   where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                                     and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'                                                     and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                                    and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) + "')] catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invadj                                      where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                               and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'                                               and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                              and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) + "'] ");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("process work nack  " +
                        " where reqnum =  " +
                        display.getVariable("COUNT_AUDIT.reqnum") +
                        "    and wh_id  = '" +
                        display.getVariable("global.wh_id") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (!display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals(
                    "MANSUM")) {
                    display.setVariable("UNDIR_CYCLE_COUNT.stoloc", "");
                    display.setVariable("UNDIR_CYCLE_COUNT.cntbat", "");
                    display.setVariable("UNDIR_CYCLE_COUNT.cntzon_id", "");
                } else if (display.getVariable("UNDIR_MAN_COUNT.cyccnt")
                    .equals("MANSUM")) {
                    display.clearField("UNDIR_MAN_COUNT.invid");
                }
                display.clearField("COUNT_AUDIT.reqnum");
                display.setVariable("COUNT_AUDIT.stoloc_t",
                    display.getVariable("COUNT_AUDIT.stoloc"));
                display.clearField("COUNT_AUDIT.stoloc");
                display.clearField("COUNT_AUDIT.cntbat");
                display.clearField("COUNT_AUDIT.cntbat_t");
                display.clearField("COUNT_AUDIT.sesnum");
                display.clearField("COUNT_AUDIT.oprcod");
                display.clearField("COUNT_AUDIT.sav_stoloc");
                display.clearField("COUNT_AUDIT.dspstoloc");
                if (CMtfUtil.verify(
                    display.getVariable("global.directed_mode"), "Y") == 1) {
                    display.setVariable("INIT_POLICIES.prvfrm", "INV_ADJUST");
                    display.clearField("CYCLE_COUNT.inline_cnt");
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                } else if (CMtfUtil.verify(
                    display.getVariable("global.directed_mode"), "Y") == 0) {
                    if (!display.getVariable("UNDIR_MAN_COUNT.cyccnt").equals(
                        "MANSUM")) {
                        newFrm = display.createFormLogic("UNDIR_CYCLE_COUNT");
                        newFrm.run();
                    } else if (display.getVariable("UNDIR_MAN_COUNT.cyccnt")
                        .equals("MANSUM")) {
                        try {
                            retStatus = 0;
                            session.executeDSQL(" reset location status      where stoloc = '" +
                                escapeQuotes(efInvadjloc.getText()) +
                                "' " + "       and wh_id  = '" +
                                display.getVariable("global.wh_id") + "' ");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                        }
                        newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
                        newFrm.run();
                    }
                }
            }
            if (CMtfUtil.verify(efCntmod.getText(), "3") == 1) {
                efCntmod.setText("0");
                try {
                    session.executeDSQL("[select *   from cntwrk  where stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'" +
                        "   and wh_id =  '" +
                        display.getVariable("global.wh_id") +
                        "'" +
                        "   and cnttyp = 'MAN'" +
                        "   and cntsts not in ('C', 'N')]" + " |" +
                        " cancel counts " +
                        "  where wh_id = @wh_id " +
                        "    and cntgrp = @cntgrp " +
                        "    and cntbat = @cntbat " +
                        "    and cnttyp = @cnttyp " +
                        "    and stoloc = @stoloc " +
                        "    and cntsts = @cntsts " + " | " +
                        " [delete from rf_invadj " +
                        "  where stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "' " +
                        "    and cntbat = @cntbat " +
                        "    and devcod = '" +
                        display.getVariable("global.devcod") +
                        "'" +
                        "    and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) +
                        "']catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                newFrm = display.createFormLogic("UNDIR_MAN_COUNT");
                newFrm.run();
            }
            efCntmod.setText("0");
            if (CMtfUtil.length(efOrigFrm) == 1) {
                if (CMtfUtil.verify(efOrigFrm.getText(), "COUNT_AUDIT") == 1) {
                    try {
                        retStatus = 0;
                        session.executeDSQL("[update locmst set cipflg = 0 where stoloc = '" +
                            escapeQuotes(display.getVariable("COUNT_AUDIT.stoloc")) +
                            "' and wh_id ='" +
                            display.getVariable("global.wh_id") + "']");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    try {
                        session.executeDSQL("reset count " +
                            " where cntbat = " + " '" + escapeQuotes(efCntbat.getText()) +
                            "'" + "   and cntsts = " + " '" +
                            "I" + "'" + "   and stoloc = " + " '" +
                            escapeQuotes(efInvadjloc.getText()) + "'" + "   and cntgrp = " +
                            " '" + escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")) +
                            "'" + "   and wh_id  = " + " '" +
                            display.getVariable("global.wh_id") + "'" +
                            "   and cnttyp = " + " '" + escapeQuotes(efCnttyp.getText()) + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (display.getVariable("global.directed_mode").equals("Y")) {
                        try {
                            session.executeCommand(String.format(" [select reqnum     from wrkque    where wrkque.srcloc = '%s'     and wrkque.oprcod = '%s'     and wrkque.cntgrp = '%s'     and wrkque.wh_id = '%s'] |  process work ack    where reqnum = @reqnum      and devcod = '%s'      and wh_id  = '%s'  |  [update wrkque      set ack_usr_id = '%s'    where reqnum = @reqnum      and wh_id = '%s']",
                                escapeQuotes(efInvadjloc.getText()),
                                escapeQuotes(efOprcod.getText()),
                                escapeQuotes(display.getVariable("COUNT_AUDIT.cntgrp")), display.getVariable("global.wh_id"),
                                display.getVariable("global.devcod"), display.getVariable("global.wh_id"),
                                display.getVariable("global.usr_id"), display.getVariable("global.wh_id")));
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invasset_adj                                 where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                   and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                   and lodnum in (select lodnum                                                    from rf_invadj                                                   where devcod = '" +
                        display.getVariable("global.devcod") +
                        "'                                                     and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) +
                        "'                                                     and wh_id  = '" +
                        display.getVariable("global.wh_id") +
                        "'                                                    and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) + "')] catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                }
                try {
                    retStatus = 0;
                    session.executeDSQL("[delete from rf_invadj where devcod = '" +
                        display.getVariable("global.devcod") + "' and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) + "' and wh_id  = '" +
                        display.getVariable("global.wh_id") + "' and oprcod = '" +
                        escapeQuotes(efOprcod.getText()) +
                        "'] catch (-1403); [delete from rf_seradj where devcod = '" +
                        display.getVariable("global.devcod") + "' and stoloc = '" +
                        escapeQuotes(efInvadjloc.getText()) + "' and wh_id = '" +
                        display.getVariable("global.wh_id") + "'] catch(-1403)");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (CMtfUtil.verify(
                    display.getVariable("global.directed_mode"), "Y") == 0) {
                    if (CMtfUtil.compare(
                        display.getVariable("COUNT_AUDIT.reqnum"), "0") == 1) {
                        try {
                            retStatus = 0;
                            session.executeDSQL("process work nack  " +
                                " where reqnum =  " +
                                display.getVariable("COUNT_AUDIT.reqnum") +
                                "    and wh_id  = '" +
                                display.getVariable("global.wh_id") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        display.setVariable("COUNT_AUDIT.reqnum", "0");
                    }
                }
                newFrm = display.createFormLogic(efOrigFrm.getText());
                newFrm.run();
            }
        }
    }

}
