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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

/**
 * <!-- UnDirected Serialcase -->
 */
public class Serialcase extends AFormLogic {
    public IWidgetActionValidator actSerialcase;

    public IFormSegment segDef;

    public IEntryField efAckflg;

    public IEntryField efFtpcod;

    public IEntryField efInvsts;

    public IEntryField efLincnt;

    public IEntryField efLodnum;

    public IEntryField efLotnum;
    
    public IEntryField efSupLotnum;

    public IEntryField efNumrows;

    public IEntryField efOrgcod;

    public IEntryField efPhyflg;

    public IEntryField efPrtClientId;

    public IEntryField efPrtnum;

    public IEntryField efPrtnumInd;

    public IEntryField efRevlvl;

    public IEntryField efStoloc;

    public IEntryField efSubnum;

    public IEntryField efSupnum;

    public IEntryField efTmpSubnum;

    public IEntryField efUntcas;

    public IEntryField efUntqty;

    public ICommand cmdFkeyBack;

    public ICommand cmdFkeyNext;

    public ICommand cmdFkeyItmDtl;

    // Constant Declarations
    public static final String STS_LST_LINE = "stsLastInventoryDisplayed";

    /**
     * Form Serialcase Constructor - Creates the Form
     */
    public Serialcase(IDisplay _display) throws Exception {
        // Builds the SERIALCASE form: hidden bookkeeping fields first, then read-only display
        // fields, with ackflg as the only enabled entry field.
        super(_display);

        // ------------------------------------------
        // Widgets Initialization
        // ------------------------------------------
        frmMain = display.createForm("SERIALCASE");

        // Create an actSerialcase widget
        actSerialcase = new SerialcaseActions();
        // The actions object must be attached before the form runs, because it fills every field
        // on entry and chooses the next form on exit.
        frmMain.addWidgetAction(actSerialcase);
        // Create an segDef widget
        segDef = frmMain.createSegment("segDef", false);

        // Create an efLincnt
        efLincnt = segDef.createEntryField("lincnt");
        // Hidden row limit from the server; onFormEntry and Next compare it with numrows to decide
        // whether Next and Help stay enabled.
        efLincnt.setVisible(false);

        // Create an efPhyflg
        efPhyflg = segDef.createEntryField("phyflg");
        efPhyflg.setVisible(false);

        // Create an efNumrows
        efNumrows = segDef.createEntryField("numrows");
        // Hidden row count kept as text so it can be compared with "1" and with the lincnt text.
        efNumrows.setVisible(false);

        // Create an efTmpSubnum
        efTmpSubnum = segDef.createEntryField("tmp_subnum");
        efTmpSubnum.setVisible(false);

        // Set the form's label
        frmMain.setTitle("ttlSerialCaseDsp");

        // Create an efStoloc
        efStoloc = segDef.createEntryField("stoloc", "Label2");
        efStoloc.setEnabled(false);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(false);

        // Create an efPrtClientId
        efPrtClientId = segDef.createEntryField("prt_client_id", "Label8");
        efPrtClientId.setVisible(false);

        // Create an efLodnum
        efLodnum = segDef.createEntryField("lodnum", "Label4");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(false);

        // Create an efFtpcod
        efFtpcod = segDef.createEntryField("ftpcod", "Label9");
        efFtpcod.setEnabled(false);
        efFtpcod.setVisible(true);
        efFtpcod.setEntryRequired(false);

        // Create an efSubnum
        efSubnum = segDef.createEntryField("subnum", "Label5");
        efSubnum.setEnabled(false);
        efSubnum.setVisible(true);
        efSubnum.setEntryRequired(false);

        // Create an efInvsts
        efInvsts = segDef.createEntryField("invsts", "Label10");
        efInvsts.setEnabled(false);
        efInvsts.setVisible(true);
        efInvsts.setEntryRequired(false);

        // Create an efPrtnum
        efPrtnum = segDef.createEntryField("prtnum", "Label3");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        // Create an efLotnum
        efLotnum = segDef.createEntryField("lotnum", "Label11");
        efLotnum.setEnabled(false);
        efLotnum.setVisible(true);
        efLotnum.setEntryRequired(false);
        
        // Create an efSupLotnum
        efSupLotnum = segDef.createEntryField("sup_lotnum", "lblSupLotNum");
        efSupLotnum.setEnabled(false);
        efSupLotnum.setVisible(true);
        efSupLotnum.setEntryRequired(false);

        // Create an efOrgcod
        efOrgcod = segDef.createEntryField("orgcod", "Label6");
        efOrgcod.setEnabled(false);
        efOrgcod.setVisible(true);
        efOrgcod.setEntryRequired(false);

        // Create an efUntcas
        efUntcas = segDef.createEntryField("untcas", "Label12");
        efUntcas.setEnabled(false);
        efUntcas.setVisible(true);
        efUntcas.setEntryRequired(false);

        // Create an efRevlvl
        efRevlvl = segDef.createEntryField("revlvl", "Label7");
        efRevlvl.setEnabled(false);
        efRevlvl.setVisible(true);
        efRevlvl.setEntryRequired(false);

        // Create an efUntqty
        efUntqty = segDef.createEntryField("untqty", "Label13");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);

        // Create an efAckflg
        efAckflg = segDef.createEntryField("ackflg");
        // This is the only enabled field; every other field on the form is display-only.
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);

        // Create an efSupnum
        efSupnum = segDef.createEntryField("supnum", "LblSupnum");
        efSupnum.setEnabled(false);
        efSupnum.setVisible(true);
        efSupnum.setEntryRequired(false);

        // Create an efPrtnumInd
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        // The "*" marks a part number longer than its field. It stays hidden until
        // setPrtnumIndicator decides.
        efPrtnumInd.setText("*");

        // Set form commands
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        frmMain.unbind(frmMain.getToolsCommand());

        cmdFkeyNext = new FkeyNextCommand();
        cmdFkeyNext.setVisible(false);
        frmMain.bind(cmdFkeyNext);
        cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);
        // With Cancel unbound, the ways out of this form are Back (formBack) and the exit handler.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    /**
     * Blocks in interact until the form is left.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Interact
        frmMain.interact();
    }

    // ------------------------------------------
    // Form Logic
    // ------------------------------------------

    /** SerialcaseActions class */
    private class SerialcaseActions extends CWidgetActionAdapter {
        /**
         * Clears the form, fills it from UNDIR_SERIALCASE variables and the first row of the
         * global results, then sets Next/Help enablement from the row counts.
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            AFormLogic newFrm = null;

            // Clear all fields
            frmMain.clearForm();
            // Set to Not Visible
            efPrtnumInd.setText("*");
            // clearForm empties every field, so the "*" is put back and hidden again before the
            // part number is measured.
            efPrtnumInd.setVisible(false);
            // Perform required initialization
            // Check "3PL INSTALLED" system preference.
            // If installed, then display 3PL form, otherwise don't.
            if (CMtfUtil.verify(
                    display.getVariable("INIT_POLICIES.is3plinstalled"), "Y") == 1) {
                // The client id is shown read-only only when the 3PL policy is "Y"; otherwise it
                // keeps the hidden state set in the constructor.
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
            }

            // Assign the stoloc to the field for display
            efStoloc.setText(display
                    .getVariable("UNDIR_SERIALCASE.stoloc"));

            // Assign the lodnum to the field for display
            efLodnum.setText(display
                    .getVariable("UNDIR_SERIALCASE.actual_invid"));

            // First retrieve the results from the callee
            if (rs != null && retStatus == 0) {
                // getResults fetches the callee's status and results. rs is read again afterwards
                // so the fields below use what getResults left in the session.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            // If the results of the call to the server were null or determined
            // to be invalid, display an error message, beep and bring up
            // previous menu.
            if (retStatus != 0) {
                // Beep the error
                display.beep();
                // Load the prompt message into the Message Line
                frmMain.promptMessageAnyKey(STS_LST_LINE);
                // Display the Undir Serialcase form to get more information
                newFrm = display.createFormLogic("UNDIR_SERIALCASE");
                // On a nonzero status the UNDIR_SERIALCASE form runs here. When it returns, the
                // fields are still filled from rs below.
                newFrm.run();
            }

            // On Entry, get the information from the session and display onto
            // the
            // widgets
            efSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
            // setPrtnumIndicator must follow this setText because it measures the prtnum text just
            // assigned.
            efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
            setPrtnumIndicator();
            efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
            efInvsts.setText(CMtfUtil.getValue(rs, "invsts"));
            efFtpcod.setText(CMtfUtil.getValue(rs, "ftpcod"));
            efOrgcod.setText(CMtfUtil.getValue(rs, "orgcod"));
            efRevlvl.setText(CMtfUtil.getValue(rs, "revlvl"));
            efSupnum.setText(CMtfUtil.getValue(rs, "supnum"));
            efLotnum.setText(CMtfUtil.getValue(rs, "lotnum"));
            efSupLotnum.setText(rs.getString("sup_lotnum"));
            efUntcas.setText(CMtfUtil.getValue(rs, "untcas"));
            efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));

            // Set the limit of the entry field
            efLincnt.setText(CMtfUtil.getValue(rs, "lincnt"));

            // Set the rowcount
            efNumrows.setText(Integer.toString(rs.getRowCount()));

            // Need to dynamically enable/disable and Hide/Show FKey Next
            cmdFkeyNext.setEnabled(true);
            // Next and Help are enabled first. The two checks below can only turn them off, so
            // either match disables them.
            frmMain.getHelpCommand().setEnabled(true);

            // A single row leaves nothing to page to. For example, a row count of 1 is stored as
            // "1", so Next and Help are disabled.
            if (CMtfUtil.verify(efNumrows.getText(), "1") == 1) {
                // Disable Fkey Next command because we only have one row
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
            }
            // Compares the row count text with the lincnt text. For example, lincnt "5" with 5
            // rows disables Next and Help.
            if (CMtfUtil.verify(efNumrows.getText(), efLincnt.getText()) == 1) {
                // Disable Fkey Next command because we are out of rows
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
            }

            // BEEP
            display.beep();
            return (true);
        }

        /**
         * Resets the message line, then runs a fresh SERIALCASE form logic from inside the exit
         * handler before returning false.
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            frmMain.resetMessageLine();

            // Exits by going back to the menu(Serialcase).
            newFrm = display.createFormLogic("SERIALCASE");
            // Blocks until the new SERIALCASE form finishes; only then does this exit handler
            // return.
            newFrm.run();
            return (false);
        }
    }
    
    /** FkeyNextCommand class */
    private class FkeyNextCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        /**
         * Button FkeyNext constructor. Creates the Next button command
         */
        public FkeyNextCommand() {
            super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2');
        }

        /** FkeyNext command modifier */
        @Override
        public void execute(IContainer _container) {
            int retStatus = 0;
            // Next moves the cursor of the shared global result set. Rows already passed are not
            // revisited from this form.
            MocaResults rs = session.getGlobalMocaResults();

            // Set the result returned from command
            if ((rs != null) && (rs.next())) {
                retStatus = 0;
            } else {
                // -1403 stands for no result set or no further row. In that case the fields keep
                // the previous row's values.
                retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
            }

            // Check the status to see if results are okay to parse.
            if (retStatus == 0) {
                // Clear the widgets and fill them with the new data
                efSubnum.setText(CMtfUtil.getValue(rs, "subnum"));
                efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
                setPrtnumIndicator();
                efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
                efInvsts.setText(CMtfUtil.getValue(rs, "invsts"));
                efFtpcod.setText(CMtfUtil.getValue(rs, "ftpcod"));
                efOrgcod.setText(CMtfUtil.getValue(rs, "orgcod"));
                efRevlvl.setText(CMtfUtil.getValue(rs, "revlvl"));
                efSupnum.setText(CMtfUtil.getValue(rs, "supnum"));
                efLotnum.setText(CMtfUtil.getValue(rs, "lotnum"));
                efSupLotnum.setText(rs.getString("sup_lotnum"));
                efUntcas.setText(CMtfUtil.getValue(rs, "untcas"));
                efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));

                // Set the limit of the entry field
                efLincnt.setText(CMtfUtil.getValue(rs, "lincnt"));
            }

            // With no result set the row count is shown as "0".
            if (rs != null) {
                // Set the rowcount
                efNumrows.setText(Integer.toString(rs.getRowCount()));
            } else {
                // Set the rowcount
                efNumrows.setText(Integer.toString(0));
            }

            // Need to dynamically enable and disable
            // Fkey Next and Help according to line count
            cmdFkeyNext.setEnabled(true);
            frmMain.getHelpCommand().setEnabled(true);

            // The same enable rules as on form entry are applied after every Next.
            if (CMtfUtil.verify(efNumrows.getText(), "1") == 1) {
                // Disable Fkey Next command because we only have one row
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
            }
            if (CMtfUtil.verify(efNumrows.getText(), efLincnt.getText()) == 1) {
                // Disable Fkey Next command and beep because we are out of rows
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
                // Only the out-of-rows case beeps here, as a signal that the last row has been
                // reached.
                display.beep();
            }
        }
    }

    /** FkeyBackCommand class */
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        /**
         * Button FkeyBack constructor. Creates the Back button command
         */
        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /** FkeyBack command modifer */
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // Returns to the previous form on the stack.
            frmMain.formBack();
        }
    }

    /** FkeyItmDtlCommand class */
    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        /**
         * Button FkeyDtl constructor
         */
        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        /** FkeyDtl command modifer */
        @Override
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {

            // MocaResults to temporarily hold ResultSet
            MocaResults savedResults = session.getGlobalMocaResults();

            // Create the item detail form logic
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL",
                    MtfConstants.EFlow.SHOW_FORM);

            // Put values on stack
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId
                    .getText());

            // Display the screen
            newForm.run();
            
            // Reset the Global MocaResults to previous state
            session.setGlobalMocaResults(savedResults);
        }
    }

    /**
     * Shows the part number indicator when the part number is wider than its
     * field
     */
    private void setPrtnumIndicator() {

        // The indicator is shown only when the text is strictly longer than the field. For
        // example, with width 10 a 12-character part number shows "*" and a 10-character one does
        // not.
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }

    }
}
