/*
 * Runs an RF form that works through one sub shipment line by line. ShipIdActions queries the
 * lines for an entered ship id into rsSubLines and fills the fields from the first row.
 * SuperShipmentActions.onFormEntry advances that cursor on later entries, and when no row can be
 * read it marks the sub shipment complete and starts a new SUPER_SHIPMENT form. CtncodActions
 * checks a changed carton against ctnmst and writes it to the pick work headers. The hidden fields
 * splnid, subnum and ctncod_1 carry the current line id, sub number and last accepted carton
 * between these handlers.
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

public class SuperShipment extends AFormLogic {
    /**
     * Form-level handler whose onFormEntry loads the next line or completes the sub shipment.
     */
    public IWidgetActionValidator   actSuperShipment;   
    public IFormSegment     segDef;          // defines the form composition
    public IEntryField      efAckflg;        // Acknowledge Flag
    /**
     * Exit handler of the acknowledge field; every exit starts a new SUPER_SHIPMENT form.
     */
    public IWidgetActionValidator  actAckflg;       
    public IEntryField      efCtncod;        // Carton Number
    /**
     * Exit handler that checks a changed carton and stores it, or restarts the form when the
     * carton is unchanged.
     */
    public IWidgetActionValidator  actCtncod;        
    public IEntryField      efCtncod1;       // last accepted carton number
    public IEntryField      efLngdsc;        // Item Description
    public IEntryField      efPrtClientId;   // Item Client Id
    public IEntryField      efPrtnum;        // Item #
    public IEntryField      efPrtnumInd;     // shown when the item # is wider than its field
    public IEntryField      efShipId;        // Sub Shipment #
    /**
     * Exit handler that loads the sub shipment lines for the entered ship id and locks the ship id
     * field.
     */
    public IWidgetActionValidator  actShipId;        
    public IEntryField      efSplnid;        // ship line id
    public IEntryField      efSubnum;        // sub number
    public IEntryField      efUntqty;        // Unit Qty
    public ICommand         cmdFkeyBack;     // Back
    public ICommand         cmdFkeyItmDtl;   // Item Details

    /**
     * Message id prompted after the server accepts the sub shipment complete request.
     */
    public static final String STS_SHP_CMP = "stsSubShipmentComplete";
    /**
     * Cursor over the current sub shipment's lines, shared by the inner handlers. ShipIdActions
     * sets it and onFormEntry advances it. Both handlers set it to null after a failure, and
     * onFormEntry treats null as no more lines.
     */
    MocaResults rsSubLines = null;

    public SuperShipment(IDisplay _display) throws Exception {
        super(_display);

        // The form must exist before the segment, fields and commands below are created on it.
        frmMain = display.createForm("SUPER_SHIPMENT");
      
        actSuperShipment = new SuperShipmentActions();
        frmMain.addWidgetAction(actSuperShipment);
      
        // Every entry field is created on this segment. Fields without a label are the hidden
        // carriers and the acknowledge and indicator fields.
        segDef = frmMain.createSegment("segDef", false);

        efSplnid = segDef.createEntryField("splnid");
        efSplnid.setVisible(false);

        efSubnum = segDef.createEntryField("subnum");
        efSubnum.setVisible(false);

        efCtncod1 = segDef.createEntryField("ctncod_1");
        efCtncod1.setVisible(false);

        frmMain.setTitle("ttlSuperShipment");

        // The ship id is the only field open for entry at start; the line fields below stay
        // disabled until a line is loaded.
        efShipId = segDef.createEntryField("ship_id", "Label2");
        efShipId.setEnabled(true);
        efShipId.setVisible(true);
        efShipId.setEntryRequired(false);

        actShipId = new ShipIdActions();
        efShipId.addWidgetAction(actShipId);

        efPrtnum = segDef.createEntryField("prtnum", "Label3");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        efPrtClientId = segDef.createEntryField("prt_client_id", "Label4");
        efPrtClientId.setVisible(false);

        efLngdsc = segDef.createEntryField("lngdsc", "Label5");
        efLngdsc.setEnabled(false);
        efLngdsc.setVisible(true);
        efLngdsc.setEntryRequired(false);

        efUntqty = segDef.createEntryField("untqty", "Label6");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);

        // Carton starts disabled; ShipIdActions enables it only when the loaded line has a carton.
        efCtncod = segDef.createEntryField("ctncod", "Label7");
        efCtncod.setEnabled(false);
        efCtncod.setVisible(true);
        efCtncod.setEntryRequired(false);

        actCtncod = new CtncodActions();
        efCtncod.addWidgetAction(actCtncod);

        efAckflg = segDef.createEntryField("ackflg");
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);

        actAckflg = new AckflgActions();
        efAckflg.addWidgetAction(actAckflg);

        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        // The "*" text is set once here; setPrtnumIndicator only toggles its visibility, so the
        // text must be restored after clearForm.
        efPrtnumInd.setText("*");

        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        // Both function-key commands are hidden but still bound to their keys, so the keys work
        // without a visible label.
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // Cancel is unbound, so FkeyBackCommand is the way off this form.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    public void run() throws XInvalidState, XInvalidRequest, 
                             XInvalidArg, XFailedRequest, 
                             XFormAlreadyOnStack 
    {
        // Hands control to the form; the handlers below run from its entry, exit and key events.
        frmMain.interact();

    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0;
        public FkeyBackCommand()
        {
            super("cmdFkeyBack","FkeyBack","lblFkeyBack",'1');
        }
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // Returns to the previous form on the stack.
            frmMain.formBack();
        }
    }

    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl","FkeyItmDtl","lblFkeyItmDtl",'2');
        }
        public void execute(IContainer _container) 
               throws java.lang.NullPointerException,
                      java.lang.ClassNotFoundException,
                      XFormAlreadyOnStack,
                      XInvalidState,
                      XInvalidRequest,
                      XInvalidArg,
                      XFailedRequest,
                      MocaException
        {
            // The item and client ids go to the detail form through ITEM_DETAIL-prefixed display
            // variables. They are set after the form logic is created and before it runs, so the
            // detail form can read them when it starts.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            newForm.run();
        }        
    }
 
    private class SuperShipmentActions extends CWidgetActionAdapter {

        /**
         * Shows the client id read-only when the 3PL policy variable is Y. When CMtfUtil.length of
         * the ship id is 1, it advances rsSubLines and fills the fields from the next row; if no
         * row can be read, it completes the sub shipment and restarts the form. When the length is
         * 0, it opens the ship id field for entry.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults  rs = null;
            int  retStatus = 0;
        
            rs = session.getGlobalMocaResults();
        
            if (CMtfUtil.verify(display.
                    getVariable("INIT_POLICIES.is3plinstalled"), 
                    "Y") == 1) {
                // show PrtClientId as a read-only field
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            }
                                
            if (CMtfUtil.length(efShipId) == 1) {
                try {
                    // If rsSubLines is null, next() throws and the catch below takes the
                    // completion path; the same happens for any failure while reading a column.
                    rsSubLines.next();
                    efCtncod.setText(rsSubLines.getString("ctncod"));
                    efSubnum.setText(rsSubLines.getString("subnum"));
                    efShipId.setText(rsSubLines.getString("ship_id"));
                    efLngdsc.setText(rsSubLines.getString("lngdsc"));
                    efPrtnum.setText(rsSubLines.getString("prtnum"));
                    // Called right after prtnum changes so the "*" reflects the new value's width.
                    setPrtnumIndicator();
                    efPrtClientId.setText(rsSubLines.getString("prt_client_id"));
                    efUntqty.setText(rsSubLines.getString("ordqty"));
                    efSplnid.setText(rsSubLines.getString("ship_line_id"));
                } catch (Exception e) {
                    rsSubLines = null;
                }

                if (rsSubLines == null) {
                    // No more lines, process sub shipment complete
                    display.beep();

                    try {
                        rs = null;
                        retStatus = 0;
                        // The ship id is quoted by escapeQuotes, so an id such as A'B is sent as
                        // 'A''B'. Any MocaException leaves its error code in retStatus instead of
                        // propagating.
                        rs = session.executeDSQL("process" +
                                " sub shipment complete" +
                                " where ship_id = '" +
                                escapeQuotes(efShipId.getText()) + "'");
                    } catch (MocaException e){
                        retStatus = e.getErrorCode();
                    }
        
                    // A nonzero status beeps and shows the server error; zero prompts STS_SHP_CMP.
                    // Either way, the form is then cleared and restarted.
                    if (retStatus != 0) {
                        if (rs != null && retStatus == 0) {
                            retStatus =
                            CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        display.beep();
                        frmMain.displayErrorMessage();
                    } else if (retStatus == 0) {
                        frmMain.promptMessageAnyKey(STS_SHP_CMP);
                    }

                    // clear form here then ship id should be entered
                    // next sub shipment.
                    frmMain.clearForm();
                    // clearForm also empties the indicator field, so its "*" is put back for the
                    // next line.
                    efPrtnumInd.setText("*");
                    // A new SUPER_SHIPMENT form logic runs, so the operator can enter the next
                    // ship id.
                    newFrm = display.createFormLogic("SUPER_SHIPMENT");
                    newFrm.run();
                }
                // Records the shown carton as the last accepted one, so CtncodActions acts only
                // when the operator changes it.
                efCtncod1.setText(efCtncod.getText());
            } else if (CMtfUtil.length(efShipId) == 0) {
                efShipId.setEnabled(true);
                efShipId.setVisible(true);
                efShipId.setEntryRequired(false);
            }
            setPrtnumIndicator();
            return true;
        }
        
        public boolean onFormExit(IForm _frm) throws java.lang.Exception
        {
            return false;
        }
    }

    private class ShipIdActions extends CWidgetActionAdapter {
        /**
         * Queries the lines for the entered ship id and fills every field from the first row. It
         * then checks the line's client against the user's clients in this warehouse, and finally
         * locks the ship id and opens the carton field. A MocaException from either query shows
         * the server error and ends through CMtfUtil.reenter without locking the ship id.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            int  retStatus = 0;
        
            try {
                // Cleared first, so a failed query leaves no cursor from an earlier ship id.
                rsSubLines = null;
                rsSubLines = session.executeDSQL("get rf sub shipment lines where" +
                        " ship_id = '" + escapeQuotes(efShipId.getText()) + "'");
                rsSubLines.next();
                efCtncod.setText(rsSubLines.getString("ctncod"));
                efSubnum.setText(rsSubLines.getString("subnum"));
                efShipId.setText(rsSubLines.getString("ship_id"));
                efLngdsc.setText(rsSubLines.getString("lngdsc"));
                efPrtnum.setText(rsSubLines.getString("prtnum"));
                setPrtnumIndicator();
                efPrtClientId.setText(rsSubLines.getString("prt_client_id"));
                efUntqty.setText(rsSubLines.getString("ordqty"));
                efSplnid.setText(rsSubLines.getString("ship_line_id"));
            } catch (MocaException e) {
                rsSubLines = null;
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }
            if (rsSubLines != null) {
                try {
                    retStatus = 0;
                    // Only the error status of this query is used; a nonzero code rejects the ship
                    // id even though the fields are already filled from its first line.
                    session.executeDSQL("list clients for user where client_id='" +
                            escapeQuotes(efPrtClientId.getText()) +
                                            "' and wh_id = '" +
                            escapeQuotes(display.getVariable("global.wh_id")) +
                                            "' and usr_id = '" + 
                                            escapeQuotes(display.
                                            getVariable("global.usr_id")) +
                                            "'");
                } catch (MocaException e){
                    retStatus = e.getErrorCode();
                }
        
                if (retStatus != 0) {
                    frmMain.displayErrorMessage();
                    return CMtfUtil.reenter("");
                }
            }

            // ShipId must not be enabled cause we don't want to accept
            // other ship ids.
            efShipId.setEnabled(false);
            efShipId.setVisible(true);
            efShipId.setEntryRequired(false);
            efLngdsc.setEnabled(false);
            efLngdsc.setVisible(true);
            efLngdsc.setEntryRequired(false);
            efPrtnum.setEnabled(false);
            efPrtnum.setVisible(true);
            efPrtnum.setEntryRequired(false);
            efUntqty.setEnabled(false);
            efUntqty.setVisible(true);
            efUntqty.setEntryRequired(false);
            // A line that has a carton opens the carton field and records that carton as the last
            // accepted one. A line without one keeps the field disabled, so no carton can be
            // entered for it.
            if (CMtfUtil.length(efCtncod) == 1) {
                efCtncod1.setText(efCtncod.getText());
                efCtncod.setEnabled(true);
                efCtncod.setVisible(true);
                efCtncod.setEntryRequired(false);
            } else if (CMtfUtil.length(efCtncod) == 0) {
                efCtncod.setEnabled(false);
                efCtncod.setVisible(true);
                efCtncod.setEntryRequired(false);
            }
            
            return true;
        }
    }
        
    private class CtncodActions extends CWidgetActionAdapter {
        /**
         * The carton is checked only when CMtfUtil.length is 1 and the carton differs from
         * ctncod_1; otherwise the form restarts. An unknown carton beeps, prompts
         * errInvalidCarton, restores the last accepted carton and queries the lines after the
         * current ship line id. A known carton is written to the pick work headers and recorded as
         * accepted.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults  rs = null;
            int  retStatus = 0;
        
            rs = session.getGlobalMocaResults();

            // validate and store the carton only when it differs from the last accepted one
            if (CMtfUtil.length(efCtncod) == 1
                    && CMtfUtil.verify(efCtncod.getText(),
                                       efCtncod1.getText()) == 0) {
                try {
                    rs = null;
                    retStatus = 0;
                    // Checks that the carton exists in ctnmst for the current warehouse. A lookup
                    // that finds no row is expected to raise a MocaException, whose code then
                    // marks the carton invalid.
                    rs = session.executeDSQL(
                                    "[select ctncod " +
                                    "from ctnmst " +
                                    "where ctncod = '" + 
                                    escapeQuotes(efCtncod.getText()) +
                                    "' and wh_id = '" +
                                    escapeQuotes(display.getVariable("global.wh_id")) + 
                                    "']");
                } catch (MocaException e){
                    retStatus = e.getErrorCode();
                }
                // After a successful query, retStatus is replaced by the status from
                // CMtfUtil.getResults, so that status also decides validity.
                if (rs != null && retStatus == 0) {
                    retStatus =
                    CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidCarton");
                    // Puts the last accepted carton back, so the stored value and the shown value
                    // agree again.
                    efCtncod.setText(efCtncod1.getText());

                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                                        "get rf sub shipment lines into " +
                                        ":ctncod, :subnum, :ship_id, :lngdsc, :prtnum, " +
                                        ":prt_client_id, :untqty, :splnid " +
                                        "where ship_id = '" +
                                        escapeQuotes(efShipId.getText()) + "' " +
                                        "and ship_line_id > '" +
                                        escapeQuotes(efSplnid.getText()) + "'");
                        setPrtnumIndicator();
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                } else if (retStatus == 0) {
                    try {
                        rs = null;
                        retStatus = 0;
                        // Writes the carton to the pckwrk_hdr rows of work type K in this
                        // warehouse whose wrkref is listed in pckwrk_dtl for the current sub
                        // number.
                        rs = session.executeDSQL(
                                        "[update pckwrk_hdr " +
                                        "    set ctncod = '" +
                                        escapeQuotes(efCtncod.getText()) + "'" +
                                        "  where wrkref in " +
                                        "      (select wrkref " +
                                        "         from pckwrk_dtl " +
                                        "        where subnum = '" +
                                        escapeQuotes(efSubnum.getText()) + "')" +
                                        "    and wrktyp = '" + "K" + "'" +
                                        "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                    } catch (MocaException e){
                        retStatus = e.getErrorCode();
                    }
                    // Once stored, the new carton becomes the last accepted one, so leaving the
                    // field again without a change takes the else branch.
                    if (retStatus != 0) {
                        display.beep();
                        frmMain.displayErrorMessage();
                    } else {
                        efCtncod1.setText(efCtncod.getText());
                    }
                }
                // An enter should not be passed.
                // This will force the invalidated flag off.
                return CMtfUtil.reenter("");
            } else {
                // Reached when the carton field's length is not 1 or the carton equals the last
                // accepted one.
                newFrm = display.createFormLogic("SUPER_SHIPMENT");
                newFrm.run();
                return true;
            }
        }
    }    

    private class AckflgActions extends CWidgetActionAdapter {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            // The new form's onFormEntry then runs the next-line logic of SuperShipmentActions.
            newFrm = display.createFormLogic("SUPER_SHIPMENT");
            newFrm.run();
            return true;
        }
    }

    /**
     * Null passes through unchanged. For example, O'X becomes O''X, so the server reads one quote
     * inside the literal.
     */
    private static String escapeQuotes(String value) {
        // double single quotes so the value stays inside its string literal
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * For example, with a field width of 10, a 12-character item number shows the "*" and a
     * 10-character one hides it.
     */
    private void setPrtnumIndicator() {
        // if Prtnum length > EF width then show the *
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }
}
