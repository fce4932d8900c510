/*
 * Drives the CSTMS_CSGN_ENTRY terminal form for entering a customs consignment. On entry it clears
 * the input fields, asks the server to generate a consignment id, and relabels the orig, oref and
 * ucr fields according to the receipt type held in the hidden cstms_rcpt_typ field. A field-exit
 * action on cwc looks the entered text up with list countries. On exit the form sends every field
 * value to create customs consignment, may set UDIA_CAPTURE.returnFlag based on the shared CUdia
 * state, and returns to the caller. A Back function-key command takes the place of the unbound
 * cancel command.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CUdia;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * This class handles Customs consignment Ids for all countries
 */

public class CstmsCsgnEntry extends AFormLogic
{
    private IWidgetActionValidator          actCstmsCsgnEntry;

    private IFormSegment                    segDef;
//  Text entry fields
    private IEntryField efOrig;
    private IEntryField efOref;
    private IEntryField efUCR;
    private IEntryField efCWC;
    
    /**
     * Field action bound only to the cwc field; its check lives in CWCActions.
     */
    public  IWidgetActionValidator          actCWC;

//  Hidden entry fields
    private IEntryField                     efSupnum;
    /**
     * Filled on form entry from the generate command; it is shown but disabled, so the user cannot
     * edit it.
     */
    private IEntryField                     efCstmsCnsgnmntId;
    /**
     * Receipt type that decides the orig, oref and ucr labels and whether ucr is editable; this
     * class only reads it and never sets it.
     */
    private IEntryField                     efCstmsRcptTyp;
    /**
     * Passed as client_id on exit; like supnum, this class only reads it.
     */
    private IEntryField                     efClientId;
    
//  Object to capture UDIA related info
    public CWmdMtfUtil                     wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    
    private ICommand                        cmdFkeyBack;

//  initialize logging
    private static final Logger             log = Logger.getLogger(CstmsCsgnEntry.class);

//*************************************************************************
    public CstmsCsgnEntry(IDisplay dsp)
    throws Exception
    {
        super(dsp);
        frmMain = display.createForm("CSTMS_CSGN_ENTRY");
        actCstmsCsgnEntry = new CstmsCsgnEntryActions();
        frmMain.addWidgetAction(actCstmsCsgnEntry);

        segDef = frmMain.createSegment("segDef", false);
        frmMain.setTitle("ttlCstmsCsgnEntry");

//      create invisible Entry fields
        efCstmsRcptTyp = segDef.createEntryField("cstms_rcpt_typ");
        efCstmsRcptTyp.setVisible(false);
        efClientId = segDef.createEntryField("clientid");
        efClientId.setVisible(false);

//      create disabled Entry fields
        efCstmsCnsgnmntId = segDef.createEntryField("cstms_cnsgnmnt_id", 
                "lblCstms_cnsgnmnt_id");
        efCstmsCnsgnmntId.setEnabled(false);
        efCstmsCnsgnmntId.setVisible(true);
        efCstmsCnsgnmntId.setEntryRequired(false);

//      create entry Fields
        efOrig = segDef.createEntryField("orig", "lblOrig");
        efOrig.setEnabled(true);
        efOrig.setVisible(true);
        efOrig.setEntryRequired(false);

        efOref = segDef.createEntryField("oref", "lblOref");
        efOref.setEnabled(true);
        efOref.setVisible(true);
        efOref.setEntryRequired(false);

        efUCR = segDef.createEntryField("ucr", "lblUCR");
        // ucr starts disabled; onFormEntry turns it on only for receipt type IM.
        efUCR.setEnabled(false);
        efUCR.setVisible(true);
        efUCR.setEntryRequired(false);

        efCWC = segDef.createEntryField("cwc", "lblCWC");
        efCWC.setEnabled(true);
        efCWC.setVisible(true);
        efCWC.setEntryRequired(false);
        
//      CWC validation for the field
        actCWC = new CWCActions(); 
        // Attaching CWCActions here makes its onFieldExit run when the user leaves the cwc field.
        efCWC.addWidgetAction(actCWC);
        efSupnum = segDef.createEntryField ("supnum", "lblSupnum");
        efSupnum.setVisible(false);

        //Disable the cancel command
        frmMain.unbind(frmMain.getCancelCommand());

        //Bind the Back Fkey command
        cmdFkeyBack = new FkeyBackCommand();
        // The Back command is bound to the Back function key but kept off the visible command
        // list.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        log.trace("Succesfully instantiated ["+getClass().getName()+"] "
                + "form class.");
    }
//*************************************************************************
    @Override
    public void run()
    throws XInvalidState, XInvalidRequest, XInvalidArg, 
           XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**
     * Doubles each single quote so the value stays inside the quoted literals of the commands, for
     * example O'Neil becomes O''Neil; null gives null, which concatenation writes as the text
     * null.
     */
    private static String quoteValue(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

//*************************************************************************
//    Back command used in place of the cancel command
//*************************************************************************
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        @Override
        public void execute(IContainer container) throws XFormAlreadyOnStack
        {
           // Steps back to the previous form, standing in for the cancel command the constructor
           // unbound.
           frmMain.formBack();
        }
    }

//*************************************************************************
//      The form-related actions
//*************************************************************************
    private class CstmsCsgnEntryActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm frm)throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();

            //Clear the entry fields
            efOrig.clear();
            efOref.clear();
            efUCR.clear();
            // Clearing on every entry keeps values from an earlier consignment off the new one.
            efCWC.clear();

            //Generate consignment id
            try
            {
                rs = null;
                // A new id is generated for the warehouse in global.wh_id each time the form is
                // entered.
                rs = session.executeDSQL(
                        "generate customs consignment id where wh_id = '"
                                + quoteValue(display.getVariable("global.wh_id"))+ "'");
                // The first row holds the generated id. On failure the error is shown and form
                // entry stops.
                rs.next();
                efCstmsCnsgnmntId.setText(
                        rs.getString("cstms_cnsgnmnt_id"));
            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }

            //Set Label fields for Entry fields
            CLabel origLbl = (CLabel)((CEntryField)efOrig).getAssociatedLabel();
            CLabel orefLbl = (CLabel)((CEntryField)efOref).getAssociatedLabel();
            // The casts assume the terminal entry field and label classes and would throw
            // ClassCastException otherwise. For IM, EU and OW, the orig and oref labels come from
            // type-specific MLS catalog entries; any other type, including an empty one, falls
            // back to the entry keyed by the field's own tag.
            CLabel ucrLbl = (CLabel)((CEntryField)efUCR).getAssociatedLabel();

            //Check for the MLS corrections
            if (efCstmsRcptTyp.getText().equals("IM"))
                origLbl.setText(session.getMlsCatalogEntry(
                        "c88pe"));
            else if (efCstmsRcptTyp.getText().equals("EU"))
                origLbl.setText(session.getMlsCatalogEntry(
                        "aadcon"));
            else if (efCstmsRcptTyp.getText().equals("OW"))
                origLbl.setText(session.getMlsCatalogEntry(
                        "w8cent"));
            else
                origLbl.setText(session.getMlsCatalogEntry(
                        efOrig.getTag()));

            //Check for the MLS corrections
            if (efCstmsRcptTyp.getText().equals("IM"))
                orefLbl.setText(session.getMlsCatalogEntry(
                        "c88en"));
            else if (efCstmsRcptTyp.getText().equals("EU"))
                orefLbl.setText(session.getMlsCatalogEntry(
                        "aadref"));
            else if (efCstmsRcptTyp.getText().equals("OW"))
                orefLbl.setText(session.getMlsCatalogEntry(
                        "w8ref"));
            else
                orefLbl.setText(session.getMlsCatalogEntry(
                        efOref.getTag()));

//          enable UCR for IM
            if (efCstmsRcptTyp.getText().equals("IM"))
            {
                // Only IM makes ucr editable, with its label from the sfd catalog entry.
                efUCR.setEnabled(true);
                ucrLbl.setText(session.getMlsCatalogEntry("sfd"));
            }
            else
            {
                // Other types disable ucr again, because the same form object keeps the enabled
                // state from an earlier entry.
                efUCR.setEnabled(false);
                ucrLbl.setText(session.getMlsCatalogEntry(efUCR.getTag()));
            }
            return true;
        }

        public boolean onFormExit(IForm frm)throws Exception
        {
            // Shows a processing status while the create command runs.
            frmMain.displayMessage("stsProcessing");
            try
            {
                // Every field is passed, and empty ones are sent as ''. If the command fails the
                // error is shown, and the form stays open.
                session.executeDSQL(
                        "create customs consignment " +
                        " where cstms_cnsgnmnt_id = '"
                          + quoteValue(efCstmsCnsgnmntId.getText()) + "'" +
                        "   and client_id='" + quoteValue(efClientId.getText()) + "'" +
                        "   and wh_id = '" 
                            + quoteValue(display.getVariable("global.wh_id")) + "'" +
                        "  and cstms_rcpt_typ = '" 
                            + quoteValue(efCstmsRcptTyp.getText()) + "'" +
                        "   and orgntr = '" 
                            + quoteValue(efOrig.getText()) + "'" +
                        "   and orgntr_ref = '" 
                            + quoteValue(efOref.getText()) + "'" +
                        "   and cstms_cwc = '" 
                            + quoteValue(efCWC.getText()) + "'"  +
                        "   and cstms_ucr = '" 
                            + quoteValue(efUCR.getText()) + "'"   +
                        "   and supnum = '" 
                            + quoteValue(efSupnum.getText()) + "'" );
            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }

//          When no UDIA capture is needed, tell the UDIA_CAPTURE form
//          to return by setting variable returnFlag 
            CUdia udia = wmdMtf.getUdia();
            if ( udia.isUdiaCaptureNeeded() == false )
            {
                // returnFlag becomes "1" when itemBonded is C, or when it is E and
                // IDENTIFY_LOAD.dty_stmp_trk_flg is "0", all compared ignoring case; in any other
                // case the flag is left as it was.
                if ( display.getVariable( "UDIA_CAPTURE.itemBonded" ).equalsIgnoreCase( "C" ) ||
                        ( display.getVariable( "UDIA_CAPTURE.itemBonded" ).equalsIgnoreCase( "E" ) &&
                                display.getVariable( "IDENTIFY_LOAD.dty_stmp_trk_flg" ).equalsIgnoreCase( "0" )))
                        display.setVariable( "UDIA_CAPTURE.returnFlag", "1" );
            }
            
            // Returns to the calling form once the consignment was created.
            frmMain.formReturn();
            return true;
        }
    }
//*************************************************************************
//      The CWC related actions
//*************************************************************************
    private class CWCActions extends CWidgetActionAdapter
    {
        /**
         * Checks the typed cwc text against list countries; an empty field is looked up as ''.
         */
        public boolean onFieldExit(IInteractiveWidget _ef)throws Exception
        {

            try
            {
                session.executeDSQL(
                        "list countries " +
                        " where ctry_name = '" 
                        + quoteValue(efCWC.getText()) + "'" );
            }
            catch (MocaException e)
            {
                // Only a no-rows error rejects the value, with errInvalidCntryCod, and returns
                // false.
                if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidCntryCod");
                    return false;
                }
                else
                {
                    // Any other error is shown, but the method still returns true, as it does
                    // after a successful lookup.
                    display.beep();
                    frmMain.displayErrorMessage(e);
                }
            }
            return true;
        }
    }
}
