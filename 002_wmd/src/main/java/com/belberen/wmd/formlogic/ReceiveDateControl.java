/*
 * Loads one inventory detail for the current load and lets the user enter a manufacture date, an
 * expiration date, or both, as the part's date code requires, then writes the dates back to the
 * load through MOCA commands. On form entry it copies the load's part, lot, status and date code
 * into hidden fields, shows or hides the two date fields by that code, and prefills them from the
 * load. Leaving the manufacture date field translates it, checks the inventory status it leads to,
 * derives a new expiration date and, with code M, saves the manufacture date. Leaving the
 * expiration date field translates it, checks the date order with code B, and saves the dates. The
 * hidden fields are the state shared between these handlers, so the form-entry handler has to fill
 * them before either field-exit handler can work.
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

/**
 * The ReceiveDateControl control
 */
public class ReceiveDateControl extends AFormLogic
{

    // /////////////////////////////////////////////////////////////////////////
    // Construction
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public ReceiveDateControl(IDisplay _display) throws Exception
    {
        // frmMain, display and session are not declared in this class, so they come from
        // AFormLogic; the superclass is built with the display before any of them is touched
        // below.
        super(_display);

        // The form id RECEIVE_DATE_CONTROL is the same value later sent as frm_id to the translate
        // and format commands.
        frmMain = display.createForm("RECEIVE_DATE_CONTROL");

        // The form-level actions object carries the entry and exit handlers that load data into
        // the fields and clear them again.
        actReceiveDateControl = new ReceiveDateControlActions();
        frmMain.addWidgetAction(actReceiveDateControl);

        segDef = frmMain.createSegment("segDef", false);

        // Each field created here up to invsts is hidden and takes no user input; together they
        // hold query results and internal-format dates that one handler stores and a later handler
        // reads or sends back to the server.
        efCurInvsts = segDef.createEntryField("cur_invsts");
        efCurInvsts.setVisible(false);
        efNewInvsts = segDef.createEntryField("new_invsts");
        efNewInvsts.setVisible(false);
        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        efAgePflnam = segDef.createEntryField("age_pflnam");
        efAgePflnam.setVisible(false);
        efDteCod = segDef.createEntryField("dte_code");
        efDteCod.setVisible(false);
        efMocaMandte = segDef.createEntryField("moca_mandte");
        efMocaMandte.setVisible(false);
        efPrtnum = segDef.createEntryField("prtnum");
        efPrtnum.setVisible(false);
        // Holds the expiration date in the form the change commands take; set on form entry,
        // replaced when the manufacture date field is left, and read by the expiration date
        // handler.
        efMocaExpireDte = segDef.createEntryField("moca_expire_dte");
        efMocaExpireDte.setVisible(false);
        efLotnum = segDef.createEntryField("lotnum");
        efLotnum.setVisible(false);
        efSupLotnum = segDef.createEntryField("sup_lotnum");
        efSupLotnum.setVisible(false);
        efInvsts = segDef.createEntryField("invsts");
        efInvsts.setVisible(false);
        frmMain.setTitle("ttlReceiveDateControl");

        // Tracking number and load number are shown for reference only; they are disabled and get
        // their text from display variables on form entry.
        efTrknum = segDef.createEntryField("trknum", "Label2");
        efTrknum.setEnabled(false);
        efTrknum.setVisible(true);
        efTrknum.setEntryRequired(false);

        efLodnum = segDef.createEntryField("lodnum", "Label3");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);

        // Both date fields start enabled and required; onFormEntry may hide one of them depending
        // on the date code, and each carries a field-exit action that validates and stores the
        // entry.
        efMandte = segDef.createEntryField("mandte", "Label4");
        efMandte.setEnabled(true);
        efMandte.setVisible(true);
        efMandte.setEntryRequired(true);
        actMandte = new MandteActions();
        efMandte.addWidgetAction(actMandte);

        efExpireDte = segDef.createEntryField("expire_dte", "Label5");
        efExpireDte.setEnabled(true);
        efExpireDte.setVisible(true);
        efExpireDte.setEntryRequired(true);
        actExpireDte = new ExpireDteActions();
        efExpireDte.addWidgetAction(actExpireDte);

        // The default cancel command is removed so that the back function key runs
        // FkeyBackCommand, which calls formBack on this form.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();

        // The command is kept off the visible command list but still fires from its bound key.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    // /////////////////////////////////////////////////////////////////////////
    // AFormLogic
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack
    {
        // Shows the form; from here the handlers registered in the constructor respond to the
        // user's input.
        frmMain.interact();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Command classes
    // Implements the Command pattern used to bind functionality to menu options
    // /////////////////////////////////////////////////////////////////////////
    /**
     * fkey back
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // Leaves this form for the previous one without saving any date.
            frmMain.formBack();
        }
    }

    /**
     * widget actions
     */
    private class ReceiveDateControlActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // The initial value is overwritten before use in every block below; it only gives rs a
            // starting value.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Clears the form first so values from an earlier load do not remain in the visible or
            // hidden fields.
            frmMain.clearForm();

            // The tracking number and load number are read from display variables, not typed here;
            // the load query below filters on both.
            efTrknum.setText(display.getVariable("UNDIR_IDENTIFY.trknum"));

            efLodnum.setText(display.getVariable("IDENTIFY_LOAD.lodnum"));
            // A do/while(false) body runs exactly once; a break inside it jumps to the code after
            // the block.
            do
            { //@formatter:off
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Joins load to subload to detail to part master, filtered by load number,
                    // storage location and warehouse, to fetch the detail attributes and the
                    // part's date code.
                    rs = session.executeDSQL(
                    "  [select invdtl.age_pflnam,           invdtl.prtnum,          " +
                    "invdtl.prt_client_id,           invdtl.lotnum,           " +
                    "invdtl.sup_lotnum,           invdtl.invsts,          prtmst.dte_code     " +
                    "from invlod         inner join invsub            on invlod.lodnum = invsub.lodnum              " +
                    "inner join invdtl                  on invsub.subnum = invdtl.subnum                     " +
                    "inner join prtmst                        on invdtl.prtnum = prtmst.prtnum                       " +
                    "and invdtl.prt_client_id = prtmst.prt_client_id    where invlod.lodnum = '" + escapeQuotes(efLodnum.getText()) + "'     " +
                    "and invlod.stoloc = '" + escapeQuotes(efTrknum.getText()) + "'     " +
                    "and invlod.wh_id = '" + display.getVariable("global.wh_id")+ "']");
                   
                    
                    // Only the first returned row is read, so when a load has several details with
                    // different lots, the first row's values drive the rest of the form.
                    rs.next();
                    efAgePflnam.setText(rs.getString("age_pflnam"));
                    efPrtnum.setText(rs.getString("prtnum"));
                    efPrtClientId.setText(rs.getString("prt_client_id"));
                    efLotnum.setText(rs.getString("lotnum"));
                    efSupLotnum.setText(rs.getString("sup_lotnum"));
                    efInvsts.setText(rs.getString("invsts"));
                    efDteCod.setText(rs.getString("dte_code"));
                }
                catch (MocaException e)
                {
                    // A MOCA failure is turned into its nonzero error code; zero means the query
                    // succeeded.
                    retStatus = e.getErrorCode();
                }  
                if (retStatus != 0)
                {
                    
                   
                    
                    // On a query failure the error is displayed and the form steps back.
                    frmMain.displayErrorMessage();
                    frmMain.formBack();
                }
                
            } while (false);
            //@formatter:on

            if (CMtfUtil.verify(efDteCod.getText(), "B") == 1)
            {
                // Code B shows and requires both date fields.
                efMandte.setEnabled(true);
                efMandte.setVisible(true);
                efMandte.setEntryRequired(true);

                efExpireDte.setEnabled(true);
                efExpireDte.setVisible(true);
                efExpireDte.setEntryRequired(true);
            }
            else if (CMtfUtil.verify(efDteCod.getText(), "M") == 1)
            {
                // Code M shows only the manufacture date and hides and releases the expiration
                // field.
                efMandte.setEnabled(true);
                efMandte.setVisible(true);
                efMandte.setEntryRequired(true);

                efExpireDte.setEnabled(false);
                efExpireDte.setVisible(false);
                efExpireDte.setEntryRequired(false);
            }
            else if (CMtfUtil.verify(efDteCod.getText(), "E") == 1)
            {
                // Code E shows only the expiration date; with any other code none of these
                // branches runs and the fields keep their current settings.
                efExpireDte.setEnabled(true);
                efExpireDte.setVisible(true);
                efExpireDte.setEntryRequired(true);

                efMandte.setEnabled(false);
                efMandte.setVisible(false);
                efMandte.setEntryRequired(false);
            }

            if (CMtfUtil.verify(efDteCod.getText(), "B") == 1
                    || CMtfUtil.verify(efDteCod.getText(), "M") == 1)
            {
                // Prefills the manufacture date for codes B and M in two steps: fetch the load's
                // stored date into moca_mandte, then format that value into the shown mandte
                // field.
                do
                { //@formatter:off
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(            
                        "get manufacture date for load into :moca_mandte where lodnum='" + escapeQuotes(efLodnum.getText()) + "' ")       
;
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        
                       
                        // A failed fetch skips the formatting step and entry continues with the
                        // expiration block.
                        break;
                    }

                    if (rs != null && (retStatus == 0))
                    {
                        // efMocaMandte is never set directly in this class, so the format command
                        // below and the later handlers depend on this results step filling the
                        // field named in the into clause.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Sends the internal date just fetched and asks for both the internal and
                        // display forms back for this form id.
                        rs = session.executeDSQL(            
                            "format rf manufacturing date into :moca_mandte, :mandte where " +
                             "wh_id='" + display.getVariable("global.wh_id") + "' and " +
                             "mandte ='" + escapeQuotes(efMocaMandte.getText()) + "' and " +
                             "frm_id = 'RECEIVE_DATE_CONTROL'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                         
                        break;
                    }
                    
                    if (rs != null && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                } while (false);
            }//@formatter:on

            if (CMtfUtil.verify(efDteCod.getText(), "B") == 1
                    || CMtfUtil.verify(efDteCod.getText(), "E") == 1)
            {
                // The same fetch-then-format sequence for the expiration date, run for codes B and
                // E.
                do
                { //@formatter:off
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(            
                        "get expiration date for load into :moca_expire_dte where lodnum='" + escapeQuotes(efLodnum.getText()) + "' ")       
;}
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        
                       
                        break;
                    }

                    if (rs != null && (retStatus == 0))
                    {
                        // Fills moca_expire_dte from the fetch so the format command below can
                        // send it.
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Converts the internal expiration date into the shown expire_dte field.
                        rs = session.executeDSQL(            
                        "format rf expiration date into :moca_expire_dte, :expire_dte where " +
                         "wh_id='" + display.getVariable("global.wh_id") + "' and " +
                         "expire_dte='" + escapeQuotes(efMocaExpireDte.getText())+ "' and " +
                         "frm_id = 'RECEIVE_DATE_CONTROL'");
                        
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                         
                        break;
                    }

                    if (rs != null && (retStatus == 0))
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                } while (false);
            }//@formatter:on

            // Form entry reports success even when one of the prefill blocks stopped early.
            return true;
        }

        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            // Clears the two entered dates so they are not shown when the form is opened again,
            // then returns from the form.
            efMandte.clear();
            efExpireDte.clear();

            frmMain.formReturn();
            return false;
        }

    }

    /**
     * widget actions
     */
    private class MandteActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // The starting value is replaced before it is read.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            do
            { //@formatter:off
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Translates what the user typed into the display form (mandte) and the
                    // internal form (moca_mandte), using the field's unique id as var_nam.
                    rs = session.executeDSQL(            
                        "get rf translated date into :mandte, :moca_mandte where " +
                        "date='" + escapeQuotes(efMandte.getText()) + "' and var_nam = '" + 
                        efMandte.getUniqueId() + "' and wh_id='" + 
                        display.getVariable("global.wh_id") + "' and " +
                        "frm_id = 'RECEIVE_DATE_CONTROL' and " + 
                        "var_nam = '" + efMandte.getUniqueId() + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                     // On a failed translation the user hears a beep and sees the message, and the
                     // handler returns CMtfUtil.reenter("") rather than true, as every failure
                     // path in these handlers does.
                     display.beep();
                   
                    frmMain.promptMessageAnyKey(ERR_TR_MANDTE);
                    return CMtfUtil.reenter("");
                }

                if (rs != null && (retStatus == 0))
                {
                    // Stores the translated values so the status lookup below reads the new
                    // efMocaMandte.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            } while (false);

            do
            {   
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Looks up the status the detail should have with the new manufacture date,
                    // passing all detail attributes plus the current internal expiration date; the
                    // result gives cur_invsts and new_invsts.
                    rs = session.executeDSQL(            
                        "  get inventory status where mandte     = '" + escapeQuotes(efMocaMandte.getText()) + "' and " +      
                        "age_pflnam = '" + escapeQuotes(efAgePflnam.getText()) + "' and " +  
                        "expire_dte = '" + escapeQuotes(efMocaExpireDte.getText()) + "' and " +
                        "client_id  = '" + escapeQuotes(efPrtClientId.getText()) + "' and " +      
                        "lotnum     = '" + escapeQuotes(efLotnum.getText()) + "' and " +  
                        "sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) + "' and " +
                        "prtnum     = '" + escapeQuotes(efPrtnum.getText()) + "' and " +      
                        "invsts     = '" + escapeQuotes(efInvsts.getText()) + "' and " +  
                        "wh_id      = '" + display.getVariable("global.wh_id") + "'");

                    // Only the first row of the status lookup is used.
                    rs.next();
                    efCurInvsts.setText(rs.getString("cur_invsts"));
                    efNewInvsts.setText(rs.getString("new_invsts"));
                }
                catch (MocaException e)
                {            
                    retStatus = e.getErrorCode();
                }    
                if (retStatus != 0)
                {
                     
                   
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
            } while (false);  	

            // If the detail's current status differs from the looked-up new status, the user gets
            // a prompt with the choices C, R and A before the dates are changed.
            if (efInvsts.getText().equals(efNewInvsts.getText()) == false)
            {                           
                frmMain.promptMessage("dlgInvstsNotInlineWithMandteRDT", "C|R|A");  
                // The answer arrives in the session global promptresult; R or A ends the exit with
                // false, and any other answer, such as C, goes on to recompute the expiration
                // date.
                if (display.getSession().getGlobalVar("promptresult").equals("R") == true)
                { 
                    return false;
                }
                if (display.getSession().getGlobalVar("promptresult").equals("A") == true)
                { 
                    return false;
                }
            } 

            do
            {   
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Derives an expiration date from the aging profile and the new manufacture
                    // date for this part, client and lot, and overwrites efMocaExpireDte with it.
                    rs = session.executeDSQL(           
                        "   get expiration date " + 
                        " where age_pflnam = '" + escapeQuotes(efAgePflnam.getText()) + "' " +  
                        " and mandte     = '" + escapeQuotes(efMocaMandte.getText()) + "' " +      
                        " and prtnum     = '" + escapeQuotes(efPrtnum.getText()) + "' " + 
                        " and client_id  = '" + escapeQuotes(efPrtClientId.getText()) + "' " +      
                        " and lotnum     = '" + escapeQuotes(efLotnum.getText()) + "' " +  
                        " and sup_lotnum = '" + escapeQuotes(efSupLotnum.getText()) + "' " +
                        " and wh_id      = '" + display.getVariable("global.wh_id") + "'");
                   
                    rs.next();
                    efMocaExpireDte.setText(rs.getString("moca_expire_dte"));
                }
                catch (MocaException e)
                { 
                    retStatus = e.getErrorCode();
                }    
                if (retStatus != 0)
                {
                    
                  
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
            } while (false);

            do
            { //@formatter:off
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Formats the derived date into the shown expire_dte field, so entering a
                    // manufacture date also refreshes the expiration date the user sees.
                    rs = session.executeDSQL(            
                        "format rf expiration date into :moca_expire_dte, :expire_dte where " +
                        "wh_id='" + display.getVariable("global.wh_id") + "' and " +
                        "expire_dte='" + escapeQuotes(efMocaExpireDte.getText()) + "' and " +
                        "frm_id = 'RECEIVE_DATE_CONTROL'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    
                   
                    // A formatting failure is reported with the expiration translate message key.
                    frmMain.promptMessageAnyKey(ERR_TR_EXPDTE);
                    return CMtfUtil.reenter("");
                }

                if (rs != null && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            } while (false);
         
            // With code M the expiration field is not entered, so the manufacture date is saved
            // here; with code B it is saved when leaving the expiration field.
            if (CMtfUtil.verify(efDteCod.getText(), "M") == 1)
            {
                // Saves the manufacture date only for code M; with code B the expiration date
                // handler saves it, because its ordering check has to pass first.
                try
                {
                    session.executeDSQL(
                        "change manufacture date for load where " +
                        "lodnum='" + escapeQuotes(efLodnum.getText()) + "'  and " +
                        "mandte='" + escapeQuotes(efMocaMandte.getText()) + "'");
                }
                catch (MocaException e)
                {
                    // Any MOCA failure of the change command shows the change-failed message and
                    // the field stays open for re-entry.
                    frmMain.promptMessageAnyKey(ERR_CH_MANDTE);
                    return CMtfUtil.reenter("");
                }
            }
            // Returning true lets the field exit complete after all lookups and, for code M, the
            // save have succeeded.
            return true;
        }
    }

    /**
     * widget actions
     */
    private class ExpireDteActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // The starting value is replaced before it is read.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            do
            {   
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Translates the typed expiration date into the shown and internal forms,
                    // using the field's unique id as var_nam.
                    rs = session.executeDSQL(           
                        "get rf translated date into :expire_dte, " +
                        ":moca_expire_dte where date='" + escapeQuotes(efExpireDte.getText()) + 
                        "' and var_nam = '" + efExpireDte.getUniqueId() + 
                        "' and wh_id='" + display.getVariable("global.wh_id") + "' and " +
                        "frm_id = 'RECEIVE_DATE_CONTROL' and var_nam = '" + 
                        efExpireDte.getUniqueId() + "'");    
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    // On a failed translation the user hears a beep and sees the expiration
                    // translate message before the field is reopened.
                    display.beep();
                   
                    frmMain.promptMessageAnyKey(ERR_TR_EXPDTE);
                    return CMtfUtil.reenter("");
                }

                if (rs != null && (retStatus == 0))
                {
                    // Stores the internal expiration date so the comparison and change commands
                    // below read the new value.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // This check uses exact equality with "B", whereas the blocks below call
                // CMtfUtil.verify.
                if (efDteCod.getText().equals("B") == true)
                { 
                    // manufacture date must not be later than expiration date
                    if (CMtfUtil.compare(efMocaMandte.getText(), efMocaExpireDte.getText()) 
                        == 1)
                    {
                        // CMtfUtil.compare returning 1 for the manufacture date against the
                        // expiration date rejects the entry with errMandteSmallerExpiredte and
                        // sends the user back to the field.
                        frmMain.promptMessageAnyKey("errMandteSmallerExpiredte");
                        return CMtfUtil.reenter("");
                    }
                }
            } while (false);

            if (CMtfUtil.verify(efDteCod.getText(), "B") == 1)
            {
                // With code B the manufacture date is saved before the expiration date, so a
                // failure here returns before the expiration change runs.
                do
                { //@formatter:off
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(            
                        "change manufacture date for load where " +
                        "lodnum='" + escapeQuotes(efLodnum.getText()) + "'  and " +
                        "mandte='" + escapeQuotes(efMocaMandte.getText()) + "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        frmMain.promptMessageAnyKey(ERR_CH_MANDTE);
                        return CMtfUtil.reenter("");
                    }
                } while (false);
            }//@formatter:on

            if (CMtfUtil.verify(efDteCod.getText(), "B") == 1
                    || CMtfUtil.verify(efDteCod.getText(), "E") == 1)
            {
                do
                { //@formatter:off
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Saves the expiration date for codes B and E, passing the load, the
                        // internal manufacture date and the internal expiration date.
                        rs = session.executeDSQL(            
                        "change expiration date for load where " +
                        "lodnum='" + escapeQuotes(efLodnum.getText()) + "' and " +
                        "mandte='" + escapeQuotes(efMocaMandte.getText()) + "' and " +
                        "expire_dte='" + escapeQuotes(efMocaExpireDte.getText()) + "'");
                          
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        // A failed expiration change shows its own message and reopens the field;
                        // a manufacture date already saved for code B stays saved.
                        frmMain.promptMessageAnyKey(ERR_CH_EXPDTE);
                        return CMtfUtil.reenter("");
                    }
                } while (false);
            }//@formatter:on
            // Returns true only after translation, the order check for code B and the change
            // commands have all passed.
            return true;
        }
    }

    /**
     * Doubles single quotes so a value stays inside a quoted literal.
     */
    private static String escapeQuotes(String value)
    {
        // Doubles each single quote so a value stays inside a quoted literal; for example A'B
        // becomes A''B, and null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /** Form segments */
    public IFormSegment segDef;

    // Widgets
    public IWidgetActionValidator actReceiveDateControl;
    /**
     * Aging profile of the detail; the status and expiration lookups use it to work out the new
     * values.
     */
    public IEntryField efAgePflnam;
    public IEntryField efCurInvsts;
    /**
     * Date code from the part master; its letter selects which date fields are shown, which
     * prefills run and which change commands are sent.
     */
    public IEntryField efDteCod;
    public IEntryField efExpireDte;
    public IWidgetActionValidator actExpireDte;
    public IEntryField efInvsts;
    public IEntryField efLodnum;
    public IEntryField efLotnum;
    public IEntryField efSupLotnum;
    public IEntryField efMandte;
    public IWidgetActionValidator actMandte;
    /**
     * Internal-format dates sent to the change commands, in contrast to efMandte and efExpireDte,
     * which hold what the user sees.
     */
    public IEntryField efMocaExpireDte;
    public IEntryField efMocaMandte;
    /**
     * Status returned by the inventory status lookup; when it differs from efInvsts, the user is
     * asked to choose C, R or A.
     */
    public IEntryField efNewInvsts;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    public IEntryField efTrknum;

    // Commands
    public ICommand cmdFkeyBack;

    // Constants
    public static final String ERR_TR_MANDTE = "errTrManDte";
    /**
     * Message keys passed to promptMessageAnyKey: the CH keys follow a failed change command, the
     * TR keys a failed translate or format step.
     */
    public static final String ERR_CH_MANDTE = "errChManDte";
    public static final String ERR_TR_EXPDTE = "errTrExpDte";
    public static final String ERR_CH_EXPDTE = "errChExpDte";
}
