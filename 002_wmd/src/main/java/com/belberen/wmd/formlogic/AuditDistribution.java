/*
 * Drives a handheld audit screen that checks a distributed load's part quantity before it moves
 * on. The constructor builds one form with read-only part details, hidden carrier fields and
 * editable quantity and unit-of-measure fields. Entering the form looks up the part description.
 * Leaving the unit field runs the audit: it either compares the entered quantity with the load's
 * inventory or handles the empty-inventory case. A counter shared across field exits gives the
 * user one retry before a distribution exception is recorded. Every audit pass that is not sent
 * back for re-entry ends by clearing the form and opening the load-split screen, sometimes after
 * the deposit screen.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

/**
 * Form logic for the AUDIT_DISTRIBUTION screen; every field and command lives on the single
 * segment segDef of frmMain.
 */
public class AuditDistribution extends AFormLogic
{
    /**
     * Builds the form, attaches the form-level and field-level action handlers, and binds the
     * function keys. The instance initializer that loads wmdMtf has already run when this body
     * starts, because initializers run right after the superclass constructor.
     */
    public AuditDistribution(IDisplay _display) throws Exception
    {
        super(_display);

        frmMain = display.createForm("AUDIT_DISTRIBUTION");

        actAuditDistribution = new AuditDistributionActions();
        frmMain.addWidgetAction(actAuditDistribution);

        segDef = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlAuditDistribution");

        // parm_list, last_stoloc and empty_inventory are hidden and serve only as value carriers.
        // last_stoloc selects the area lookup, empty_inventory chooses the audit branch, and
        // parm_list builds the message parameter string.
        efParmList = segDef.createEntryField("parm_list");
        efParmList.setVisible(false);
        efLastStoloc = segDef.createEntryField("last_stoloc");
        efLastStoloc.setVisible(false);
        efEmptyInv = segDef.createEntryField("empty_inventory");
        efEmptyInv.setVisible(false);
        
        // MOCA entryfield <lodnum>
        efLodnum = segDef.createEntryField("lodnum", "LblLodnum");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);

        // MOCA entryfield <prtnum>
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        // MOCA entryfield <prt_client_id>
        efPrtClientId = segDef.createEntryField("prt_client_id", "LblPrtClientId");
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);

        // MOCA entryfield <prtdsc>
        efPrtdsc = segDef.createEntryField("prtdsc");
        efPrtdsc.setEnabled(false);
        efPrtdsc.setVisible(true);
        efPrtdsc.setEntryRequired(false);

        // MOCA entryfield <ftpcod>
        efFtpcod = segDef.createEntryField("ftpcod", "LblFtpcod");
        efFtpcod.setEnabled(false);
        efFtpcod.setVisible(true);
        efFtpcod.setEntryRequired(false);

        // MOCA entryfield <untqty>
        efUntqty = segDef.createEntryField("untqty", "LblUntqty");
        // Quantity is the only mandatory entry; whether a unit is mandatory is decided at run time
        // by UntqtyActions.
        efUntqty.setEnabled(true);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(true);
        actUntqty = new UntqtyActions();
        efUntqty.addWidgetAction(actUntqty);

        // MOCA entryfield <uomcod>
        efUomcod = segDef.createEntryField("uomcod");
        efUomcod.setEnabled(true);
        efUomcod.setVisible(true);
        efUomcod.setEntryRequired(false);
        actUomcod = new UomcodActions();
        efUomcod.addWidgetAction(actUomcod);

        // Hidden marker field preset to "*"; setPrtnumIndicator shows it when the part number is
        // wider than its field.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // The standard cancel command is unbound so that the back key, bound below to
        // FkeyBackCommand, is the only way out of the form.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        cmdFkeyBack.setEnabled(true);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /**
     * Hands control to the form's interaction loop; onFormEntry fires from there.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
    XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        public void execute(IContainer _container)
        {
        }
    }

    /**
     * Back key: empties every field, including the hidden carriers, so nothing leaks into the next
     * audit, then runs the PUT_TO_STORE form.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // Clear the form.
            efLodnum.clear();
            efPrtnum.clear();
            efPrtClientId.clear();
            efPrtdsc.clear();
            efFtpcod.clear();
            efUntqty.clear();
            efUomcod.clear();
            efParmList.clear();
            efLastStoloc.clear();
            efEmptyInv.clear();
            
            // The new form runs inside this call, so control returns here only after PUT_TO_STORE
            // finishes.
            newFrm = display.createFormLogic("PUT_TO_STORE");
            newFrm.run();
        }
    }

    /**
     * Item-detail key: passes the part number, client and description to ITEM_DETAIL through
     * display variables.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        public void execute(IContainer _container) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");

            // The variables are set after the form logic is created but before run(), so
            // ITEM_DETAIL can read them when it starts interacting.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            display.setVariable("ITEM_DETAIL.prt_desc", efPrtdsc.getText());

            newForm.run();
        }
    }

    /**
     * Form-level handler whose onFormEntry refreshes the screen each time the form is entered.
     */
    private class AuditDistributionActions extends CWidgetActionAdapter
    {
        /**
         * Clears the quantity and unit, then fills the description from a "list parts" lookup
         * keyed on part, client and the global warehouse. If the lookup throws, the description
         * keeps its previous text. Always returns true, so entry is never refused.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Quantity and unit are blanked on every entry, so a returning user must key the audit
            // values again.
            efPrtnum.setEnabled(false);
            efUntqty.setText("");
            efUomcod.setText("");

            efPrtnumInd.setVisible(false);
            efLodnum.setVisible(true);
            efFtpcod.setVisible(true);
            
            try
            {
                // rs is nulled so that only a successful call leaves it non-null for the check
                // below.
                rs = null;
                retStatus = 0;
                
                rs = session.executeDSQL(
                        "list parts " +
                        "    where prtnum        = '"+ sqlText(efPrtnum.getText())+"' "+
                        "      and prt_client_id = '"+ sqlText(efPrtClientId.getText())+"' "+
                        "      and wh_id         = '"+ sqlText(display.getVariable("global.wh_id"))+"' ");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (rs != null && retStatus == 0)
            {
                // getResults moves the command's results into the session's global result set,
                // which is then re-read to get lngdsc.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();

                efPrtdsc.setText(CMtfUtil.getValue(rs,"lngdsc"));
            }

            setPrtnumIndicator();

            return true;
        }
    }

    /**
     * Decides on quantity exit whether a unit must be entered, before the unit field is reached.
     */
    private class UntqtyActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {            
            // Better be entered if the qty  > 0, otherwise optional.
            if (efEmptyInv.getText().equals("1"))
            {
                if (CMtfUtil.verify(efUntqty.getText(),"0") == 0)
                    efUomcod.setEntryRequired(true);
                else 
                    efUomcod.setEntryRequired(false);
            }
            else
                efUomcod.setEntryRequired(true);

            return true;
        }
    }

    /**
     * Runs the whole audit when the user leaves the unit field. Returning false keeps the user on
     * the form for re-entry. Every path that returns true first clears the form and runs
     * LOAD_SPLIT_DISPLAY, and the non-empty branch may run DEPOSIT_A before that.
     */
    private class UomcodActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            int intCurqty = 0;
            int intExpQty = 0;
            // The single-space defaults are what reach the exception, the LMS event and DEPOSIT_A
            // when the area lookup below fails.
            String strExcpAre = " ";
            String strExcpLoc = " ";
            String strExcpBldg = " ";
           
            try
            {
                rs = null;
                retStatus = 0;
                
                // Reads the area code, building and distribution exception location of the area
                // that holds the hidden last_stoloc in the current warehouse.
                rs = session.executeDSQL(
                        "[select aremst.dstr_excp_loc, "+
                        "        aremst.arecod, "+
                        "        aremst.bldg_id "+
                        "   from aremst, "+
                        "locmst "+
                        "  where aremst.arecod = locmst.arecod "+
                        "    and aremst.wh_id  = locmst.wh_id "+
                        "   and locmst.stoloc = '"+sqlText(efLastStoloc.getText())+"' "+
                        "    and locmst.wh_id = '"+ sqlText(display.getVariable("global.wh_id"))+"']");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0)
            {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
                strExcpAre = rs.getString("arecod");
                strExcpLoc = rs.getString("dstr_excp_loc");
                strExcpBldg = rs.getString("bldg_id");
            }

            // If the empty inv flag is not set then it means that active inv exists
            // And we need to make sure that they match
            if (efEmptyInv.getText().equals("1"))
            {
                // Only when verify returns 0 does the retry logic apply; otherwise the branch just
                // resets errAudit.
                if (CMtfUtil.verify(efUntqty.getText(),"0") == 0)
                {
                    // errAudit persists across exits of the field. The first failing exit makes it
                    // 1, and the next one makes it 2, which takes the exception path.
                    errAudit++;
                    if (errAudit == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Checks that the entered unit exists for the warehouse; any
                            // MocaException is treated as an invalid unit.
                            rs = session.executeDSQL(
                                    "[select 'x' "+
                                    "from wh_uom "+
                                    "  where wh_id = '"+ sqlText(display.getVariable("global.wh_id"))+"' "+
                                    "   and uomcod = '"+sqlText(efUomcod.getText())+"'] ");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidUomcod");
                            // errAudit stays 1 on this return, so the next failing exit goes
                            // straight to the exception branch without checking the unit again.
                            return false;
                        }

                        // A valid unit on the first attempt is still rejected, and the form is
                        // re-entered so that the user can confirm the count.
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidAuditQty");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                        return false;
                    }
                    else
                    {
                    	//Need to report an exception and send them back to deposit A
                        display.beep();
                        // Builds the message parameter as "STOLOC=" plus the exception location,
                        // or "STOLOC= " when none is configured. For example, location X1 gives
                        // "STOLOC=X1".
                        efParmList.setText("STOLOC="); 
                        if (strExcpLoc != null && strExcpLoc.length() > 0)
                        {
                            efParmList.setText(
                                    efParmList.getText() + strExcpLoc);
                        }
                        else
                        {
                            efParmList.setText(efParmList.getText() + " "); 
                        }
                        
                        //Print the audit failure message
                        frmMain.promptMessageWParms("errAuditFailNoInv", efParmList.getText());
                        // If LMS install, create actual events...
                        if (display.getVariable("INIT_POLICIES.lmsinstalled").equals("Y") &&
                                wmdMtf.checkLMSTransRequired(display) )
                        {
                            try 
                            {
                                rs = null;
                                retStatus = 0;
                            
                                rs = session.executeDSQL(
                                         "write lms actuals event "+
                                         " where actcod = 'DISTEXCP'"+
                                         "   and lmscod = 'D'"+
                                         "   and lmstyp = 'T'"+
                                         "   and dstare = '" + sqlText(strExcpAre) + "' " +
                                         "   and dstloc = '" + sqlText(strExcpLoc) + "' " +
                                         "   and usr_id = '"+sqlText(display.getVariable("global.usr_id"))+"'"+
                                         "   and devcod = '"+sqlText(display.getVariable("global.devcod"))+"'"+
                                         "   and wh_id = '"+sqlText(display.getVariable("global.wh_id"))+"'"
                                        );
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        }
                        
                        // zero quantity = Inventory does not exist on Pallet
                        createDistroException(Integer.parseInt(efUntqty.getText()), 0, strExcpAre, strExcpLoc, strExcpBldg);

                    }
                }
                
                // Every pass that reaches this point in the empty-inventory branch resets the counter.
                errAudit = 0;
            }
            else
            {
                //If the flag hasn't been set then we need to compare qtys to make sure they match
                try
                {
                    // Non-empty branch: first confirms that the unit is defined in the part's
                    // footprint detail for this part, client, warehouse and footprint code.
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                            "[select 'X' "+
                            "from prtftp_dtl "+
                            " where prtnum = '" + sqlText(efPrtnum.getText()) + "' " +
                            "   and prt_client_id = '" + sqlText(efPrtClientId.getText()) + "' "+
                            "   and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "' " +
                            "   and uomcod = '" + sqlText(efUomcod.getText()) + "' " +
                            "   and ftpcod = '" + sqlText(efFtpcod.getText()) + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                
                // Any failure of that lookup counts as an invalid unit and keeps the user on the
                // form; errAudit is not changed here.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidUomcod");
                    return false;
                }
                
                //Validate that the audit qty and user entered uom are valid
                if (CMtfUtil.verify(efFtpcod.getText(),"") == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;            
                        // The database scales the entered count by the unit's per-unit quantity.
                        // For example, 3 entered cases of 12 units give curqty 36. sqlNumber
                        // normalises the count first.
                        rs = session.executeDSQL(
                                "[select ( untqty * "+ sqlNumber(efUntqty.getText()) + " ) curqty " +
                                "   from prtftp_dtl " +
                                "  where prtnum = '"+sqlText(efPrtnum.getText())+"' "+
                                "    and prt_client_id = '"+sqlText(efPrtClientId.getText())+"' "+
                                "    and ftpcod = '"+sqlText(efFtpcod.getText())+"' "+
                                "    and uomcod = '"+sqlText(efUomcod.getText())+"' "+
                                "    and wh_id = '"+sqlText(display.getVariable("global.wh_id"))+"']");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    catch (NumberFormatException e)
                    {
                        // A non-numeric count makes sqlNumber throw; the failure is recorded as
                        // -1, and intCurqty stays 0.
                        rs = null;
                        retStatus = -1;
                    }
                 
                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                        intCurqty = rs.getInt("curqty");
                    }
                    
                    try
                    {
                        retStatus = 0;            
                        MocaResults trs;

                        // Sums untqty over every inventory row that "list inventory" returns for
                        // this load, part and client. For example, rows of 20 and 16 give
                        // intExpQty 36.
                        trs = session.executeDSQL(
                                "list inventory " +
                                "   where prtnum = '"+sqlText(efPrtnum.getText())+"' "+
                                "     and prt_client_id = '"+sqlText(efPrtClientId.getText())+"' "+
                                "     and lodnum = '"+sqlText(efLodnum.getText())+"' "+
                                "     and wh_id = '"+ sqlText(display.getVariable("global.wh_id"))+"'");
                        while (trs.next())
                            intExpQty += trs.getInt("untqty");

                        }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // Exact match of reported and expected unit quantities. When both lookups
                    // failed, both values are still 0 and count as a match.
                    if (intCurqty == intExpQty)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();

                        // A match clears any earlier failure, so DEPOSIT_A below gets the
                        // allocated location rather than the exception location.
                        errAudit = 0;

                        //Check to see if there is a location for the lodnum. If
                        //there is no location do allocation else use existing location
                        
                        try
                        {
                            retStatus = 0;            
                            // Only the outcome matters here: an exception from this invmov lookup,
                            // stored in retStatus, is what triggers a fresh allocation.
                            session.executeCommand(
                                    "[select stoloc " +
                                    "   from invmov " +
                                    "   where invmov.lodnum = '" + sqlText(efLodnum.getText()) +"']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                                      
                        if (retStatus != 0)
                        {
                        	// allocate a location but don't deposit
                        	String nxtloc = null;
                        	
                            try
                            {
                                rs = null;
                                retStatus = 0;                      
                                // Allocates a destination for the load without depositing it;
                                // rs.next() positions on the first row before nxtloc is read.
                                rs = session.executeCommand(
                                        "allocate location "+
                                        "   where wh_id  = '"+sqlText(display.getVariable("global.wh_id"))+"' "+
                                        "     and lodnum = '"+ sqlText(efLodnum.getText()) + "' ");
                                rs.next();
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            
                            if (rs != null && retStatus == 0)
                            {
                                // The allocated location is handed to DEPOSIT_A as its deposit
                                // location.
                                nxtloc = rs.getString("nxtloc");
                                display.setVariable("DEPOSIT_A.dsploc",nxtloc);
                            }
                        }
                    }
                    else
                    {
                    	//If the verify fails thru 1st time and don't use exception
                        errAudit++;
                        if (errAudit == 1)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidAuditQty");
                            CMtfUtil.reenter(frmMain.getIdentifier());
                            return false;
                        }
                        else
                        {
                            // a verify qty failed for the 2nd time so Report an error
                            // place pallet on "dist_excp_loc"
                        	
                            //Make sure that inventory has been created for the lodnum before doing an allocate location
                            //Need to check if inventory exists if not reuse the lodnum
                            try
                            {
                                // If this invmov lookup throws, the empty outer catch skips the
                                // deallocation. If it succeeds, any location already held by the
                                // load is released before the exception location is allocated.
                                session.executeCommand(
                                        "[select 'x' "+
                                        "   from invmov "+
                                        "   where invmov.lodnum = '" + sqlText(efLodnum.getText()) +"']");

                            	// If we get here then inventory exists and deallocate the lodnum before assignment
                                try
                                {
                                    session.executeCommand(
                                        "deallocate location where lodnum = '" + sqlText(efLodnum.getText()) + "'");
                                   
                                }
                            	catch (MocaException e)
                            	{
                                	// A failed deallocation shows the error and marks the form for
                                	// re-entry, but processing carries on to the exception
                                	// allocation below.
                                	display.beep();
                                	frmMain.displayErrorMessage(e);
                                	CMtfUtil.reenter(frmMain.getIdentifier());
                            	}
                            }
                            catch (MocaException e)
                            {
                            }

                            // The exception is recorded and the message shown only when the area
                            // has a distribution exception location and the allocation there
                            // succeeds.
                            if (strExcpLoc != null && strExcpLoc.length() > 0)
                            {
                                try
                                {
                                    rs = null;
                                    retStatus = 0;            
                                    rs = session.executeDSQL(
                                            "allocate location "+
                                            "   where stoloc = '"+ sqlText(strExcpLoc) +"' "+
                                            "     and wh_id  = '"+sqlText(display.getVariable("global.wh_id"))+"' "+
                                            "     and lodnum = '"+ sqlText(efLodnum.getText()) +"' ");
                                }
                                catch (MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                
                                if (rs != null && retStatus == 0)
                                {
                                    retStatus = CMtfUtil.getResults(display);
                                    rs = session.getGlobalMocaResults();

                                    // Records the computed count against the summed inventory as
                                    // the reported and expected quantities.
                                    createDistroException(intCurqty, intExpQty, strExcpAre, strExcpLoc, strExcpBldg);
                                    
                                    display.beep();
                                    efParmList.setText("STOLOC=");
                                    efParmList.setText(
                                            efParmList.getText() + strExcpLoc);

                                    //If dstr_excp_loc is defined display the message.
                                    frmMain.promptMessageWParms("errAuditFail", 
                                            efParmList.getText());
                                }
                            }
                        }
                    }

                    //Set the vars and go to deposit A
                    display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
                    if (errAudit > 0)
                        display.setVariable("DEPOSIT_A.dsploc", strExcpLoc);

                    display.setVariable("DEPOSIT_A.prvfrm", "AUDIT_DISTRIBUTION");
                    // Resets the counter before leaving, so a later audit of another load starts
                    // clean.
                    errAudit = 0;
            
                    //Create the deposit form and go to it
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    // DEPOSIT_A runs inside this call, and on its return the code continues to the
                    // load-split screen below.
                    newFrm.run();
                }
            }

            // Shared exit for all passes that did not return false; the part-number marker text is
            // restored after the clear.
            frmMain.clearForm();

            efPrtnumInd.setText("*");
            //Create the Load Split form and go to it
            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
            return true;
        }

        private void createDistroException(int intCurqty, int intExpQty, String strExcpAre, String strExcpLoc, String strExcpBldg)
        {
            try
            {
                session.executeDSQL(
                        " generate next number " +
                        "    where numcod = 'distro_excp_id' " +
                        "|  create distribution exception " +
                        "  where distro_excp_id = @nxtnum " +
                        "    and wh_id = '" + sqlText(display.getVariable("global.wh_id"))+"'" +
                        "    and bldg_id = '" + sqlText(strExcpBldg) + "' " +
                        "    and arecod = '" + sqlText(strExcpAre) +"' " +
                        "    and stoloc = '" + sqlText(strExcpLoc) + "' " +
                        "    and lodnum = '" + sqlText(efLodnum.getText()) + "' " +
                        "    and rptqty = '" + intCurqty +"' " +
                        "    and expqty = '" + intExpQty + "' " +
                        "    and prtnum = '" + sqlText(efPrtnum.getText()) + "' " +
                        "    and prt_client_id = '" + sqlText(efPrtClientId.getText()) + "' " +
                        "| " +
                        "write daily transaction " +
                        "  where actcod = '" + "DISTEXCP" + "'" +
                        "    and distro_excp_id = @nxtnum " +
                        "    and excp_code = @excp_code " +
                        "    and rptqty = '" + intCurqty + "' " +
                        "    and expqty = " + intExpQty + " " +
                        "    and lodnum = '" + sqlText(efLodnum.getText()) + "' " +
                        "    and wh_id = '" + sqlText(display.getVariable("global.wh_id")) + "' " +
                        "    and to_arecod = '" + sqlText(strExcpAre) + "' " +
                        "    and tostol = '" + sqlText(strExcpLoc) + "' " +
                        "    and prtnum = '" + sqlText(efPrtnum.getText()) + "' " +
                        "    and usr_id = '" + sqlText(display.getVariable("global.usr_id")) + "'"
                       );
            }                                  
            catch (MocaException e)
            {
                try
                {
                    display.beep();
                    frmMain.displayErrorMessage(e);
                }
                catch (Exception ex)
                {
                }
            }
        }

    }

    /**
     * Turns any value into a quoted-literal body by doubling single quotes, so AB'C becomes AB''C.
     * A null value becomes the text "null" through String.valueOf.
     */
    private static String sqlText(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Parses the trimmed text as a BigDecimal and returns it without exponent notation, so " 5 "
     * gives "5" and "1E+3" gives "1000". Non-numeric or null input throws.
     */
    private static String sqlNumber(String value)
    {
        return new java.math.BigDecimal(value.trim()).toPlainString();
    }

    /**
     * Shows the "*" marker when the part number has more characters than the field width. For
     * example, 12 characters in a width of 10 shows it, and exactly 10 hides it.
     */
    private void setPrtnumIndicator()
    {
        if (efPrtnum.getText().length() > efPrtnum.getWidth())
            efPrtnumInd.setVisible(true);
        else
            efPrtnumInd.setVisible(false);
    }
    
    // ----------------------------------------------------------------
    // Global Varaibles
    // ----------------------------------------------------------------
    public IWidgetActionValidator actAuditDistribution;
    public IFormSegment   segDef;
    public IEntryField    efLodnum;
    public IEntryField    efPrtnum;
    public IEntryField    efPrtClientId;
    public IEntryField    efPrtdsc;
    public IEntryField    efPrtnumInd;
    public IEntryField    efFtpcod;
    public IEntryField    efUntqty;
    public IEntryField    efUomcod;
    public IWidgetActionValidator actUomcod;
    public IWidgetActionValidator actUntqty;
    public IEntryField    efEmptyInv;
    public IEntryField    efParmList;
    public IEntryField    efLastStoloc;
    public ICommand       cmdFkeyBack;
    public ICommand       cmdFkeyDone;
    public ICommand       cmdFkeyItmDtl;
    public CWmdMtfUtil    wmdMtf;
    /**
     * Count of failed audit attempts kept across unit-field exits: 0 means none, and 1 means the
     * next failure takes the exception path. It is reset to 0 on a match, after an exception, and
     * before DEPOSIT_A runs.
     */
    private int errAudit = 0;

    {
        // Looks up the shared WMD helper stored under "WMDMTF" in the session's global object map.
        // session must already be set by the superclass constructor when this runs.
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    }
}
