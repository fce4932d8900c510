/*
 * Recounts a storage location after a transaction, driven entirely from the form's entry event. On
 * entry it picks the location and the form to go to next from display variables, chosen by the
 * work queue's operation code. It then checks the location's arecod and pckcod, creates an inline
 * count batch, and either opens DIR_COUNT or moves on. Each command names its outputs after the
 * hidden fields, and later steps read those fields (efCntgrp, efAsged, efVfyrelRule, efReqnum)
 * after CMtfUtil.getResults has run. A session global flag lets a cancelled count go straight to
 * the follow-on forms on the next entry.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Near Zero Recount
 */
public class CntNearZero extends AFormLogic
{
    /**
     * WMD MTF utility object for functions common between all WMD transactions
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

    /**
     * Handler registered on the form in the constructor; its onFormEntry carries the whole recount
     * flow.
     */
    public IWidgetActionValidator actCntNearZero;
    public IFormSegment segDef;
    /**
     * Every entry field below is hidden and only carries values from one step of onFormEntry to
     * the next.
     */
    public IEntryField efPckcod;
    public IEntryField efArecod;
    public IEntryField efNxtfrm;
    public IEntryField efCntbat;
    public IEntryField efReqnum;
    public IEntryField efStoloc;
    public IEntryField efCntgrp;
    public IEntryField efAsged;
    public IEntryField efVfyrelRule;

    // Session flag telling that the user cancelled out of the near zero count
    public static final String KEY_CNZ_CANCELFLG_CNTNEARZERO = "cnz_cancelflg_cntnearzero";

    /**
     * The form must be created before the handler is attached and before the segment and its nine
     * hidden fields are built on it.
     */
    public CntNearZero(IDisplay _display) throws Exception
    {
        super(_display);

        frmMain = display.createForm("CNT_NEAR_ZERO");
        actCntNearZero = new CntNearZeroActions();
        frmMain.addWidgetAction(actCntNearZero);

        segDef = frmMain.createSegment("segDef", false);

        efPckcod = segDef.createEntryField("pckcod");
        efPckcod.setVisible(false);

        efArecod = segDef.createEntryField("arecod");
        efArecod.setVisible(false);

        efNxtfrm = segDef.createEntryField("nxtfrm");
        efNxtfrm.setVisible(false);

        efCntbat = segDef.createEntryField("cntbat");
        efCntbat.setVisible(false);

        efReqnum = segDef.createEntryField("reqnum");
        efReqnum.setVisible(false);

        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setVisible(false);

        efCntgrp = segDef.createEntryField("cntgrp");
        efCntgrp.setVisible(false);

        efAsged = segDef.createEntryField("asged");
        efAsged.setVisible(false);

        efVfyrelRule = segDef.createEntryField("vfyrelRule");
        efVfyrelRule.setVisible(false);

        // Unbinding the tools command takes that key away from this form.
        frmMain.unbind(frmMain.getToolsCommand());
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        // Gives control to the form, whose entry event runs CntNearZeroActions.onFormEntry.
        frmMain.interact();
    }

    private static String quoteValue(String value)
    {
        // Doubles single quotes so a value can sit inside a quoted literal in the command strings,
        // e.g. A'1 becomes A''1; null is returned as is and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    private class CntNearZeroActions extends CWidgetActionAdapter
    {
        /**
         * Runs the recount steps in order, opening another form on each failure, and returns true
         * on every path.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            // Clearing first keeps values from an earlier entry out of this entry's commands.
            frmMain.clearForm();

            // if the user cancelled the count, reset the flag and leave to the next form
            String usrCancelFlg = session.getGlobalVar(KEY_CNZ_CANCELFLG_CNTNEARZERO);
            // A missing flag means no cancel was recorded; only the text true, in any case, takes
            // the cancel path.
            if (usrCancelFlg != null)
            {
                if (usrCancelFlg.equalsIgnoreCase("true"))
                {
                    // The flag is reset before any form is opened so the next entry does not take
                    // the cancel path again.
                    session.setGlobalVar(KEY_CNZ_CANCELFLG_CNTNEARZERO, "false");

                    // The UTR and UCT checks are independent, so each matching one opens its
                    // follow-on form before the PICKUP_A form opens.
                    if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UTR") == 1)
                    {
                        newFrm = display.createFormLogic(display.getVariable("UNDIR_TRANSFER.frmaftcnz"));
                        newFrm.run();
                    }

                    if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UCT") == 1)
                    {
                        newFrm = display.createFormLogic(display.getVariable("UNDIR_CASE_TRANSFER.frmaftcnz"));
                        newFrm.run();
                    }

                    newFrm = display.createFormLogic(display.getVariable("PICKUP_A.nxtcntfrm"));
                    newFrm.run();
                }
            }

            // Sets the location and next form from the first operation code that matches: UTR,
            // then UCT, then UST, else PICKUP_A. For example, a code matching UCT but not UTR
            // takes UNDIR_CASE_TRANSFER.src_stoloc and UNDIR_CASE_TRANSFER.frmaftcnz. Because each
            // branch tests for 1 or 0 explicitly, any other result from verify leaves both fields
            // empty.
            if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UTR") == 1) {
                efStoloc.setText(display.getVariable("UNDIR_TRANSFER.src_stoloc"));
                efNxtfrm.setText(display.getVariable("UNDIR_TRANSFER.frmaftcnz"));
            }
            else if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UTR") == 0)
            {
                if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UCT") == 1)
                {
                    efStoloc.setText(display.getVariable("UNDIR_CASE_TRANSFER.src_stoloc"));
                    efNxtfrm.setText(display.getVariable("UNDIR_CASE_TRANSFER.frmaftcnz"));
                }
                else if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UCT") == 0)
                {
                    if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UST") == 1)
                    {
                        efStoloc.setText(display.getVariable("UNDIR_SERIAL_TRANSFER.src_stoloc"));
                        // For UST the next form is this literal name rather than a display
                        // variable.
                        efNxtfrm.setText("UNDIR_SERIAL_TRANSFER");
                    }
                    else if (CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "UST") == 0)
                    {
                        efStoloc.setText(display.getVariable("PICKUP_A.dsploc"));
                        efNxtfrm.setText(display.getVariable("PICKUP_A.nxtcntfrm"));
                    }
                }
            }

            try
            {
                // Resetting rs and retStatus before each command keeps an earlier step's result
                // from being read as this one's.
                rs = null;
                retStatus = 0;
                // Looks up the area of efStoloc in the current warehouse, naming the outputs
                // arecod and pckcod.
                rs = session
                        .executeDSQL("[select locmst.arecod, aremst.pckcod into :arecod, :pckcod from aremst, locmst where "
                                + "aremst.wh_id = locmst.wh_id and "
                                + "aremst.arecod = locmst.arecod and "
                                + "locmst.stoloc = '" + quoteValue(efStoloc.getText()) + "' and "
                                + "locmst.wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "'] ");

            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            // Results are fetched only when the command returned a set and raised no error;
            // getResults can still give a non-zero status.
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            // Any non-zero status, whether an error code from the exception or from getResults,
            // shows errInvalidLocnum and opens the next form.
            if (retStatus != 0)
            {
                frmMain.promptMessageAnyKey("errInvalidLocnum");
                newFrm = display.createFormLogic(efNxtfrm.getText());
                newFrm.run();
            }

            try
            {
                rs = null;
                retStatus = 0;
                // Creates a count batch for the location, user, warehouse and device, naming the
                // outputs cntbat, cntgrp, asged and vfyrelRule.
                rs = session
                        .executeDSQL("create inline count batch into :cntbat, :cntgrp, :asged, :vfyrelRule where "
                                + "stoloc = '" + quoteValue(efStoloc.getText()) + "' and "
                                + "asg_usr_id = '" + quoteValue(display.getVariable("global.usr_id")) + "' and "
                                + "wh_id ='" + quoteValue(display.getVariable("global.wh_id")) + "' and "
                                + "devcod = '" + quoteValue(display.getVariable("global.devcod")) + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus != 0)
            {
                frmMain.promptMessageAnyKey("errGeneratingCycleCount");
                newFrm = display.createFormLogic(efNxtfrm.getText());
                newFrm.run();
            }
            // Only asged values that verify as 1 or as 0 lead anywhere; any other result falls
            // through to return true.
            if (CMtfUtil.verify(efAsged.getText(), "1") == 1)
            {
                // With vfyrelRule 1 the work is looked up and acknowledged here, and DIR_COUNT is
                // told vfyrelRule 0; otherwise DIR_COUNT gets vfyrelRule 1 and does without the
                // acknowledgement.
                if (CMtfUtil.verify(efVfyrelRule.getText(), "1") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Finds the work request for this user, location, count group and
                        // warehouse, using the cntgrp set by the batch command.
                        rs = session
                                .executeDSQL("[select reqnum into :reqnum from wrkque where "
                                        + "asg_usr_id = '" + quoteValue(display.getVariable("global.usr_id")) + "' and "
                                        + "wrkque.srcloc = '" + quoteValue(efStoloc.getText()) + "' and "
                                        + "wrkque.cntgrp = '" + quoteValue(efCntgrp.getText()) + "' and "
                                        + "wrkque.wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // The work is acknowledged only if the reqnum lookup did not fail.
                    if (retStatus == 0)
                    {
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        if (retStatus == 0)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                // Acknowledges the request using the reqnum just read, from this
                                // device in the current warehouse.
                                rs = session
                                        .executeDSQL("process work ack where "
                                                + "reqnum = '" + quoteValue(efReqnum.getText()) + "' and "
                                                + "ackdevcod = '" + quoteValue(display.getVariable("global.devcod")) + "' and "
                                                + "wh_id = '" + quoteValue(display.getVariable("global.wh_id")) + "'");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        }
                    }

                    // A failure in the lookup, in getResults or in the acknowledgement shows
                    // errGeneratingCycleCount, opens the next form and ends the handler.
                    if (retStatus != 0)
                    {
                        frmMain.promptMessageAnyKey("errGeneratingCycleCount");
                        newFrm = display.createFormLogic(efNxtfrm.getText());
                        newFrm.run();
                        return true;
                    }

                    // Records this form as the previous one and efNxtfrm as the form to open after
                    // the audit before handing over to DIR_COUNT.
                    display.setVariable("INIT_POLICIES.prvfrm", "CNT_NEAR_ZERO");
                    display.setVariable("INIT_POLICIES.frmaftaud", efNxtfrm.getText());
                    display.setVariable("DIR_COUNT.vfyrelRule", "0");
                    newFrm = display.createFormLogic("DIR_COUNT");
                    newFrm.run();
                }
                else
                {

                    display.setVariable("INIT_POLICIES.prvfrm", "CNT_NEAR_ZERO");
                    display.setVariable("INIT_POLICIES.frmaftaud", efNxtfrm.getText());
                    display.setVariable("DIR_COUNT.vfyrelRule", "1");
                    // Only this branch passes the location under CNT_NEAR_ZERO.stoloc.
                    display.setVariable("CNT_NEAR_ZERO.stoloc", efStoloc.getText());
                    newFrm = display.createFormLogic("DIR_COUNT");
                    newFrm.run();
                }
            }
            else if (CMtfUtil.verify(efAsged.getText(), "1") == 0)
            {
                // A non-empty THRESH_SPLIT.wrkref returns to the calling form; an empty one opens
                // the next form instead.
                if (display.getVariable("THRESH_SPLIT.wrkref").length() > 0)
                {
                    frmMain.formReturn();
                }
                else
                {
                    newFrm = display.createFormLogic(efNxtfrm.getText());
                    newFrm.run();
                }
            }
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {
            // Returns false on every exit from the form.
            return false;
        }
    }
}
