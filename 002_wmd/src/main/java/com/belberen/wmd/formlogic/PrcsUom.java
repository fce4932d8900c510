/*
 * Works out a unit of measure and quantity for a part by running a chain of commands through the
 * session, driven by a form of hidden fields. The constructor builds form PRCS_UOM with eight
 * hidden entry fields and attaches PrcsUomActions. run() then shows the form, and its entry
 * callback reads the mode field and runs that mode's steps. Each step fills missing part, client,
 * location or footprint fields from lookups keyed on the work reference, then a final command
 * names untqty (and, for modes 2 and 3, uomcod) as outputs. The entry fields are the state the
 * steps share: each command is built from their current text, with text passed through mocaText
 * and the quantity through mocaNumber.
 */
package com.belberen.wmd.formlogic;

import java.math.BigDecimal;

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

/**
 * Every widget field below is assigned once in the constructor and stays null until the
 * constructor has run.
 */
public class PrcsUom extends AFormLogic
{

    /**
     * Action handler registered on the form; its onFormEntry holds all of the form's logic.
     */
    public IWidgetActionValidator actPrcsUom;
    /**
     * The one segment that holds every entry field.
     */
    public IFormSegment segDef;
    public IEntryField efFtpcod;
    public IEntryField efStoloc;
    public IEntryField efUomcod;
    public IEntryField efPrtClientId;
    public IEntryField efWrkref;
    public IEntryField efPrtnum;
    /**
     * Selects the sequence: onFormEntry tests its text against "1", "2" and "3" with
     * CMtfUtil.verify, and any other value only clears and returns the form.
     */
    public IEntryField efMode;
    /**
     * Quantity input to each mode's final command, spliced in unquoted through mocaNumber.
     */
    public IEntryField efUntqty;

    public PrcsUom(IDisplay _display)
        throws Exception
    {
        super(_display);
        // The form has to exist first, because the action and the segment are both attached to
        // frmMain.
        frmMain = display.createForm("PRCS_UOM");

        actPrcsUom = new PrcsUomActions();
        frmMain.addWidgetAction(actPrcsUom);

        segDef = frmMain.createSegment("segDef",false);

        // Each field is created and then hidden. The field names match the names after the colons
        // in the into clauses used in onFormEntry.
        efFtpcod = segDef.createEntryField("ftpcod");
        efFtpcod.setVisible(false);

        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setVisible(false);

        efUomcod = segDef.createEntryField("uomcod");
        efUomcod.setVisible(false);

        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);

        efWrkref = segDef.createEntryField("wrkref");
        efWrkref.setVisible(false);

        efPrtnum = segDef.createEntryField("prtnum");
        efPrtnum.setVisible(false);

        efMode = segDef.createEntryField("mode");
        efMode.setVisible(false);

        efUntqty = segDef.createEntryField("untqty");
        efUntqty.setVisible(false);

        frmMain.unbind(frmMain.getToolsCommand());

    }

    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        // Shows the form; the work itself runs in PrcsUomActions.onFormEntry.
        frmMain.interact();
    }

    /**
     * Prepares a value for a single-quoted literal by doubling each apostrophe, so O'Hara becomes
     * O''Hara. A null value becomes the text null, as String.valueOf gives.
     */
    private static String mocaText(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Renders a quantity for an unquoted slot in a command. Numeric text is passed on as it is,
     * and other text is quoted as a string literal.
     */
    private static String mocaNumber(Object value)
    {
        String text = String.valueOf(value);
        // Blank or all-space text comes back unchanged, so the command gets nothing but that text
        // after the equals sign.
        if (text.trim().length() == 0)
            return text;
        try
        {
            // The parse only tests the format and its result is discarded, so the untrimmed
            // original is returned: " 12.5" stays " 12.5", and "1e3" is also accepted.
            new BigDecimal(text.trim());
            return text;
        }
        catch (NumberFormatException e)
        {
            // Non-numeric text such as 12a comes back as '12a', escaped through mocaText.
            return "'" + mocaText(text) + "'";
        }
    }


    /**
     * Entry handler for the form. onFormExit does nothing and returns false.
     */
    private class PrcsUomActions extends CWidgetActionAdapter
    {
        /**
         * Each step resets rs and retStatus, runs one command and catches MocaException to capture
         * its error code. It then either returns the form or calls CMtfUtil.getResults(display).
         * The three mode blocks are separate if statements, not else-if, and the method ends by
         * returning true.
         */
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Mode 1: unit quantity for the given unit of measure
            if (CMtfUtil.verify(efMode.getText(),"1") == 1)
            {
                // With no part number, the part and client come from the pick work header for the
                // work reference. Later commands read efPrtnum and efPrtClientId, so this lookup
                // must run before them.
                if (CMtfUtil.length(efPrtnum) == 0)
                {
                    try
                    {
                        // Both are cleared before the call, so a throw inside executeDSQL leaves
                        // rs null and an earlier step's status cannot pass for this one.
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select prtnum, prt_client_id into :prtnum, :prt_client_id from pckwrk_hdr where wrkref = '" +
						mocaText(efWrkref.getText()) + "']");
                    }
                    catch (MocaException e)
                    {
                        // Any nonzero error code takes the failure branch below.
                        retStatus = e.getErrorCode();
                    }
                    // On failure, mode 1 returns the form without setting a default unit, unlike
                    // modes 2 and 3.
                    if (retStatus != 0)
                        frmMain.formReturn();
                    else if (retStatus == 0 && rs != null)
                    {
                        // After success the display is passed to CMtfUtil.getResults, and rs is
                        // then re-read from the session's global results.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                try
                {
                    rs = null;
                    retStatus = 0;
					// Checks the part in the warehouse held in global.wh_id. Only the status is
					// used here; the rows are not passed to getResults.
					rs = session.executeDSQL("list parts where prtnum = '" + mocaText(efPrtnum.getText())
					+ "' and prt_client_id = '" + mocaText(efPrtClientId.getText()) +
					"' and wh_id = '" + mocaText(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                    frmMain.formReturn();
                // A footprint code is looked up only when none was supplied. A supplied ftpcod
                // goes into the final command as it is.
                if (CMtfUtil.length(efFtpcod) == 0)
                {
                    // An empty work reference uses the part's default footprint (defftp_flg = 1)
                    // from prtftp. When CMtfUtil.length reports exactly 1, the footprint comes
                    // from the pick work header instead. Any other length skips both lookups and
                    // leaves ftpcod as it was.
                    if (CMtfUtil.length(efWrkref) == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // The default footprint is filtered by part, client and the global
                            // warehouse.
                            rs = session.executeDSQL("[select ftpcod into :ftpcod from prtftp where prtnum = '" + mocaText(efPrtnum.getText()) + "' and prt_client_id = '" +
                            mocaText(efPrtClientId.getText()) + "' and wh_id = '" + mocaText(display.getVariable("global.wh_id")) + "' and defftp_flg = 1]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                            frmMain.formReturn();
                        else if (retStatus == 0 && rs != null)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    else if (CMtfUtil.length(efWrkref) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("[select ftpcod into :ftpcod from pckwrk_hdr where wrkref = '" +
                            mocaText(efWrkref.getText()) + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                            frmMain.formReturn();
                        else if (retStatus == 0 && rs != null)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Final step for mode 1: asks for the unit quantity of uomcod, sending
                    // efUntqty as uomqty along with location, work reference and footprint, and
                    // names untqty as the output.
                    rs = session.executeDSQL("get quantity by uom for part into :untqty where prtnum = '" + mocaText(efPrtnum.getText()) + "' and prt_client_id = '" +
					mocaText(efPrtClientId.getText()) + "' and uomqty = " + mocaNumber(efUntqty.getText()) + " and uomcod = '" + mocaText(efUomcod.getText()) + "' and wh_id = '" +
					mocaText(display.getVariable("global.wh_id")) + "' and wrkref = '" + mocaText(efWrkref.getText()) + "' and stoloc = '" + mocaText(efStoloc.getText()) +
					"' and ftpcod = '" + mocaText(efFtpcod.getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // A failure here clears the form rather than returning it at once. Success and
                // failure both reach the formReturn below.
                if (retStatus != 0)
                    frmMain.clearForm();
                else if (retStatus == 0 && rs != null)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                frmMain.formReturn();
            }
            // Mode 2: picking unit of measure and quantity
            if (CMtfUtil.verify(efMode.getText(),"2") == 1)
            {
                // Mode 2 uses the same part lookup as mode 1, but here each early failure sets
                // uomcod to EA before returning the form.
                if (CMtfUtil.length(efPrtnum) == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select prtnum, prt_client_id into :prtnum, :prt_client_id from pckwrk_hdr where wrkref = '" +
						mocaText(efWrkref.getText()) + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // EA is written into uomcod before the form is returned.
                    if (retStatus != 0)
                    {
                        efUomcod.setText("EA");
                        frmMain.formReturn();
                    }
                    else if (retStatus == 0 && rs != null)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                // Modes 2 and 3 also filter on a location. When none was given, the work header's
                // source location is used.
                if (CMtfUtil.length(efStoloc) == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The column srcloc is read into :stoloc, so the column name and the field
                        // name differ.
                        rs = session.executeDSQL("[select srcloc into :stoloc from pckwrk_hdr where wrkref = '" + mocaText(efWrkref.getText()) + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        efUomcod.setText("EA");
                        frmMain.formReturn();
                    }
                    else if (retStatus == 0 && rs != null)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                // Part check as in mode 1, except that a failure sets EA as the unit before
                // returning.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("list parts where prtnum = '" + mocaText(efPrtnum.getText()) + "' and prt_client_id = '" +
					mocaText(efPrtClientId.getText()) + "' and wh_id = '" + mocaText(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    efUomcod.setText("EA");
                    frmMain.formReturn();
                }
                // Footprint lookups match mode 1, and their failures return the form without the
                // EA default.
                if (CMtfUtil.length(efFtpcod) == 0)
                {
                    if (CMtfUtil.length(efWrkref) == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("[select ftpcod into :ftpcod from prtftp where prtnum = '" + mocaText(efPrtnum.getText()) +
							"' and prt_client_id = '" + mocaText(efPrtClientId.getText()) + "' and wh_id = '" +
							mocaText(display.getVariable("global.wh_id")) + "' and defftp_flg = 1]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                            frmMain.formReturn();
                        else if (retStatus == 0 && rs != null)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    else if (CMtfUtil.length(efWrkref) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("[select ftpcod into :ftpcod from pckwrk_hdr where wrkref = '" +
							mocaText(efWrkref.getText()) + "' ]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                            frmMain.formReturn();
                        else if (retStatus == 0 && rs != null)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Final step for mode 2: asks for the picking unit and its quantity, with both
                    // untqty and uomcod as outputs. The input quantity goes in as untqty here, not
                    // as uomqty as in mode 1.
                    rs = session.executeDSQL("get quantity for picking uom into :untqty, :uomcod where prtnum = '" +
					mocaText(efPrtnum.getText()) + "' and prt_client_id = '" + mocaText(efPrtClientId.getText()) + "' and stoloc = '" +
					mocaText(efStoloc.getText()) + "' and untqty = " + mocaNumber(efUntqty.getText()) + " and wh_id = '" +
					mocaText(display.getVariable("global.wh_id")) + "' and wrkref = '" + mocaText(efWrkref.getText()) + "' and ftpcod = '" + mocaText(efFtpcod .getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // A failure clears the form before the shared formReturn that follows.
                if (retStatus != 0)
                    frmMain.clearForm();
                else if (retStatus == 0 && rs != null)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                frmMain.formReturn();
            }
            // Mode 3: maximum unit of measure for the part
            if (CMtfUtil.verify(efMode.getText(),"3") == 1)
            {
                // Mode 3 repeats mode 2's order: part and client, location, part check, then
                // footprint. Each step that sets EA on failure in mode 2 does so here as well.
                if (CMtfUtil.length(efPrtnum) == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select prtnum, prt_client_id into :prtnum, :prt_client_id from pckwrk_hdr where wrkref = '" + mocaText(efWrkref.getText()) + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        efUomcod.setText("EA");
                        frmMain.formReturn();
                    }
                    else if (retStatus == 0 && rs != null)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                if (CMtfUtil.length(efStoloc) == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select srcloc into :stoloc from pckwrk_hdr where wrkref = '" + mocaText(efWrkref.getText()) + "']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        efUomcod.setText("EA");
                        frmMain.formReturn();
                    }
                    else if (retStatus == 0 && rs != null)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("list parts where prtnum = '" + mocaText(efPrtnum.getText()) + "' and prt_client_id = '" +
					mocaText(efPrtClientId.getText()) + "' and wh_id = '" + mocaText(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    efUomcod.setText("EA");
                    frmMain.formReturn();
                }
                if (CMtfUtil.length(efFtpcod) == 0)
                {
                    if (CMtfUtil.length(efWrkref) == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("[select ftpcod into :ftpcod from prtftp where prtnum = '" + mocaText(efPrtnum.getText()) +
							"' and prt_client_id = '" + mocaText(efPrtClientId.getText()) + "' and wh_id = '" + mocaText(display.getVariable("global.wh_id")) + 
							"' and defftp_flg = 1]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                            frmMain.formReturn();
                        else if (retStatus == 0 && rs != null)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                    else if (CMtfUtil.length(efWrkref) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("[select ftpcod into :ftpcod from pckwrk_hdr where wrkref = '" + mocaText(efWrkref.getText()) + "' ]");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0)
                            frmMain.formReturn();
                        else if (retStatus == 0 && rs != null)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                    }
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Final step for mode 3: asks for the largest unit of measure for the part,
                    // with untqty and uomcod as outputs and the same filters as mode 2.
                    rs = session.executeDSQL("get maximum uom for part into :untqty, :uomcod where prtnum = '" + mocaText(efPrtnum.getText()) +
					"' and prt_client_id = '" + mocaText(efPrtClientId.getText()) + 
					"' and stoloc = '" + mocaText(efStoloc.getText()) +
					"' and untqty = " + mocaNumber(efUntqty.getText()) +
					" and wh_id = '" + mocaText(display.getVariable("global.wh_id")) + "' and wrkref = '" +
					mocaText(efWrkref.getText()) + "' and ftpcod = '" + mocaText(efFtpcod.getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // As in the other modes, a failure clears the form and both paths reach
                // formReturn.
                if (retStatus != 0)
                    frmMain.clearForm();
                else if (retStatus == 0 && rs != null)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                frmMain.formReturn();
            }
            // Reached after any mode block, and also for a mode text that matches none of them, so
            // each call that gets this far clears and returns the form once more.
            frmMain.clearForm();
            frmMain.formReturn();
            return true;
        }

        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            // No exit handling; false is returned unconditionally.
            return false;
        }
    }

}
