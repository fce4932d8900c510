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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

/**
 * Shows a part's number, description and special instruction text. Hidden fields carry the client
 * id, display width, operation code and a display flag.
 */
public class SpecialInstructions extends AFormLogic {

    public IWidgetActionValidator actSpecialInstructions;
    public IFormSegment segDef;

    private IStaticText labLblPrtdsc;

    public IEntryField efDisplaywidth;
    public IEntryField efDspflg;
    public ITextSelection efInstxt;
    public IEntryField efOprcod;
    public IEntryField efPrtClientId;
    public IEntryField efPrtdsc;
    public IEntryField efPrtnum;
    public IEntryField efPrtnumInd;

    public ICommand cmdFkeyBack;

    public ICommand cmdFkeyItmDtl;

    /**
     * Form SpecialInstructions Constructor - Creates the Form
     */
    public SpecialInstructions(IDisplay _display) throws Exception {
        super(_display);

        // ------------------------------------------
        // Widgets Initialization
        // ------------------------------------------
        frmMain = display.createForm("SPECIAL_INSTRUCTIONS");

        // Create an actSpecialInstructions widget
        actSpecialInstructions = new SpecialInstructionsActions();
        frmMain.addWidgetAction(actSpecialInstructions);
        // Create an segDef widget
        segDef = frmMain.createSegment("segDef", false);

        // Create an efPrtClientId
        efPrtClientId = segDef.createEntryField("prt_client_id");
        // Hidden, but its text is sent with both server lookups on entry.
        efPrtClientId.setVisible(false);

        // Create an efDisplaywidth
        efDisplaywidth = segDef.createEntryField("displaywidth");
        efDisplaywidth.setVisible(false);

        // Create an efOprcod
        efOprcod = segDef.createEntryField("oprcod");
        // Hidden operation code, sent with the special-instructions lookup.
        efOprcod.setVisible(false);

        // Create an efDspflg
        efDspflg = segDef.createEntryField("dspflg");
        efDspflg.setVisible(false);

        // Set the form's label
        frmMain.setTitle("ttlSpecialInstructions");

        // Create an efPrtnum
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        // Create a prtdsc label
        labLblPrtdsc = segDef.createStaticText("LblPrtdsc");
        // Create the efPrtdsc widget
        efPrtdsc = segDef.createEntryField("prtdsc");
        efPrtdsc.setEnabled(false);
        efPrtdsc.setVisible(true);
        efPrtdsc.setEntryRequired(false);

        // Create an efInstxt
        efInstxt = segDef.createTextSelection("instxt");
        efInstxt.setEnabled(true);
        efInstxt.setVisible(true);
        efInstxt.setCompact(false);
        efInstxt.setShowSelection(false);
        // The instruction text is a selection list; selection is not shown and entries are
        // accepted automatically.
        efInstxt.setAutoAccept(true);

        // Create an efPrtnumInd
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        // Set form commands
        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        frmMain.unbind(frmMain.getToolsCommand());
        // Tools and Cancel are both unbound, leaving Back and item detail as the bound commands.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Interact
        frmMain.interact();
    }

    // ------------------------------------------
    // Private Methods
    // ------------------------------------------

    /**
     * Shows the part number indicator when the part number is wider than its
     * field
     */
    private void setPrtnumIndicator() {

        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }

    }

    /**
     * Doubles single quotes so the value stays inside a quoted command literal
     */
    private static String escapeQuotes(String value) {
        // Example: O'Neil becomes O''Neil. A null passes through as null; string concatenation
        // then writes the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    // ------------------------------------------
    // Form Logic
    // ------------------------------------------

    /** SpecialInstructionsActions class */
    private class SpecialInstructionsActions extends CWidgetActionAdapter {
        public boolean onFormEntry(IForm _frm) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Set the prtnum run time qualifier
            setPrtnumIndicator();

            // Get and populate the display width of the device for special
            // instructions
            efDisplaywidth.setText(Integer.toString(Integer
                    .parseInt(session.getGlobalVar("DISPLAY_WIDTH"))
                    - 2));

            // Get description for the current part
            try {
                // rs and retStatus are reset so a previous query's state does not carry into this
                // lookup.
                rs = null;
                retStatus = 0;
                // Every value is escaped because it sits inside a single-quoted literal in the
                // command text.
                rs = session
                        .executeDSQL("get rf part description into :prtdsc "
                                + "where prtnum = '" + escapeQuotes(efPrtnum.getText())
                                + "' and prt_client_id = '"
                                + escapeQuotes(efPrtClientId.getText())
                                + "' and wh_id = '"
                                + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            } catch (MocaException e) {
                // Set return status to error code of e and put
                // forward
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {

                // getResults is called only when the command returned a result set.
                if (rs != null) {
                    if (retStatus == 0) {

                        // Retrieve the return status and resultset from server
                        retStatus = CMtfUtil.getResults(display);
                    }

                    // Retrieve the resultset
                    rs = session.getGlobalMocaResults();
                }
            }

            // Get special instructions for the current part
            try {
                // The reset also means a failed description lookup does not stop the instruction
                // lookup.
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("list rf special instructions for part into :instxt "
                                + "where prtnum='"
                                + escapeQuotes(efPrtnum.getText())
                                + "' and prt_client_id = '"
                                + escapeQuotes(efPrtClientId.getText())
                                + "' and oprcod = '"
                                + escapeQuotes(efOprcod.getText())
                                + "' and displaywidth = '"
                                + escapeQuotes(efDisplaywidth.getText()) + "'");
            } catch (MocaException e) {
                // Set return status to error code of e and put
                // forward
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {

                if (rs != null) {
                    if (retStatus == 0) {

                        // Retrieve the return status and resultset from server
                        retStatus = CMtfUtil.getResults(display);
                    }

                    // Retrieve the resultset
                    rs = session.getGlobalMocaResults();
                }
            }

            // The display flag is set to "0" on every entry, whatever the lookups returned.
            efDspflg.setText("0");

            return (true);
        }

        public boolean onFormExit(IForm _frm) throws Exception {
            // The exit handler only resets the message line and runs no other form.
            frmMain.resetMessageLine();

            // Exits by going back to the menu
            return (false);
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
        public void execute(IContainer _container) throws NullPointerException,
                ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
                XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
            // Create the item detail form logic
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // Put values on stack
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId
                    .getText());
            // Item detail here also receives the part description, in addition to part number and
            // client id.
            display.setVariable("ITEM_DETAIL.prt_desc", efPrtdsc.getText());
            // Display the screen
            newForm.run();
        }
    }
}
