/*
 * Maintains inventory at a storage location through a single MNT_INVENTORY form. The constructor
 * builds one segment of mostly read-only entry fields and five key-bound commands, and run() hands
 * control to the form. On every form entry the screen is cleared and Next, Add and Delete are
 * disabled. When the user leaves the location field, StolocActions translates the entry, checks
 * the user's client access and runs a grouped inventory query whose into-variables fill the
 * fields, then re-enables those commands. Hidden fields such as stoloc_translated and dstloc carry
 * values from one step into the command strings of the next, including the move-and-remove request
 * sent by Delete.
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
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.WMDConstants;

/**
 * Form logic for one screen; the widgets are public fields assigned in the constructor, and the
 * inner command and action classes reach them through MntInventory.this.
 */
public class MntInventory extends AFormLogic {
    /**
     * Form-level handler registered on frmMain; its onFormEntry resets the screen and the command
     * states each time the form is entered.
     */
    public com.belberen.mtf.foundation.presentation.IWidgetActionValidator actMntInventory;

    /**
     * The only segment; every entry field below is created in it, and the field names passed to
     * createEntryField match the into-variables of the backend commands.
     */
    public com.belberen.mtf.foundation.presentation.IFormSegment segDef;

    /**
     * The inventory query fills dspuom1 with prt.stkuom, dspuom2 and dspuom3 with the pack unit,
     * dspuom4 and dspuom5 with the case unit, dspuom6 with the pallet unit and dspuom7 with
     * prt.stkuom again.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDspuom1;

    /**
     * Pack unit of measure, taken from the pak_flg footprint detail or, when that is absent, the
     * stk_flg one.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDspuom2;

    /**
     * Same pack unit as dspuom2, filled from a repeated select item.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDspuom3;

    /**
     * Case unit of measure from the cas_flg footprint detail.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDspuom4;

    /**
     * Same case unit as dspuom4, filled from a repeated select item.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDspuom5;

    /**
     * Pallet unit of measure from the pal_flg footprint detail.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDspuom6;

    /**
     * Stock unit of measure shown beside the total unit quantity.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDspuom7;

    /**
     * Hidden destination location; Delete writes a fixed adjustment location into it just before
     * building the move command, so it is read back as dstloc.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efDstloc;

    /**
     * Footprint code of the displayed detail; Delete also uses it as a filter on the remove load
     * command.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efFtpcod;

    /**
     * Inventory status of the displayed row, read-only.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efInvsts;

    public com.belberen.mtf.foundation.presentation.IEntryField efJunk;

    /**
     * Load level of the part, from prt.lodlvl.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efLodlvl;

    /**
     * Load number of the displayed row; Delete keys both the move (srclod) and the remove (lodnum)
     * on it.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efLodnum;

    public com.belberen.mtf.foundation.presentation.IEntryField efPkgtyp;

    /**
     * Client of the part; hidden by default and shown read-only on form entry only when the 3PL
     * policy verifies as Y. Passed to the move command and to ITEM_DETAIL.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efPrtClientId;

    /**
     * Part number; its text length compared with the field width decides whether efPrtnumInd is
     * shown.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efPrtnum;

    /**
     * Hidden marker holding "*", made visible only when the part number is longer than efPrtnum's
     * width.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efPrtnumInd;

    /**
     * Total units for the row, the query's sum of dtl.untqty.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efRcvqty;

    /**
     * Stock unit of measure of the part; Delete passes it as uomcod to remove load.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efRcvuom;

    /**
     * The location the user scans or types; the only field this class enables for entry.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efStoloc;

    public com.belberen.mtf.foundation.presentation.IWidgetActionValidator actStoloc;

    /**
     * Hidden; holds the input value returned by the translate command's into clause.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efStolocInpval;

    /**
     * Hidden translated location; seeded with the raw entry on field exit, then filled from the
     * translate result, and used as the location in the access check, the query and the move.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efStolocTranslated;

    /**
     * Units per case; also the divisor for efUntpal in the query.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efUntcas;

    /**
     * Units per pack from dtl.untpak.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efUntpak;

    /**
     * Not a stored column: the query derives it as sum(untqty) divided by untcas, so 240 units
     * with untcas 12 gives 20.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efUntpal;

    /**
     * Total units again; Delete sends it as srcqty in the move command.
     */
    public com.belberen.mtf.foundation.presentation.IEntryField efUntqty;

    /**
     * Opens IDENTIFY_LOAD; enabled only after a location has been validated.
     */
    public com.belberen.mtf.foundation.presentation.ICommand cmdFkeyAdd;

    /**
     * Returns to the previous form.
     */
    public com.belberen.mtf.foundation.presentation.ICommand cmdFkeyBack;

    /**
     * Moves the shown load to the adjustment location and removes it, after a Yes/No prompt.
     */
    public com.belberen.mtf.foundation.presentation.ICommand cmdFkeyDel;

    /**
     * Shows the next row of the current inventory results.
     */
    public com.belberen.mtf.foundation.presentation.ICommand cmdFkeyNext;

    /**
     * Opens ITEM_DETAIL for the displayed part and client.
     */
    public com.belberen.mtf.foundation.presentation.ICommand cmdFkeyItmDtl;

    /**
     * Message id for the Yes/No prompt; Delete proceeds only when the prompt returns 1.
     */
    public static final String DLG_OK_TO_DELETE = "dlgOkToDeleteInventory";

    /**
     * Message id shown when Next cannot load another row.
     */
    public static final String STS_LST_LINE = "stsLastInventoryDisplayed";

    /**
     * Message id shown when the entered location cannot be translated.
     */
    public static final String MSG_INV_STOLOC = "stsInvalidLocnum";

    /**
     * Hands control to the form; everything else in this class runs from the actions and commands
     * registered on frmMain.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        this.frmMain.interact();
    }

    /**
     * Constructor. constructs MNT_INVENTORY form/commands/etc
     */
    public MntInventory(com.belberen.mtf.foundation.presentation.IDisplay _display)
            throws Exception {
        // The display field read on the next line is inherited from AFormLogic; Java requires this
        // call to come first.
        super(_display);
        // Every segment, field and command below is created on or bound to this form, so it must
        // be assigned first.
        this.frmMain = display.createForm("MNT_INVENTORY");

        // Create a new form action from inner class
        this.actMntInventory = new MntInventoryActions();

        // Add the widget action to the form
        this.frmMain.addWidgetAction(this.actMntInventory);

        // Hidden working fields are created first in this segment, then the visible ones.
        this.segDef = this.frmMain.createSegment("segDef",
                false);

        /** BEGIN SECTION FOR DEF SEGMENT**** */
        // efPkgtyp
        this.efPkgtyp = this.segDef
                .createEntryField("pkgtyp");
        this.efPkgtyp.setVisible(false);

        // efStoloc_inpval
        this.efStolocInpval = this.segDef
                .createEntryField("stoloc_inpval");
        // Filled by the translate command's into clause rather than by the user.
        this.efStolocInpval.setVisible(false);

        // efDstloc
        this.efDstloc = this.segDef
                .createEntryField("dstloc");
        // Used only by the Delete command.
        this.efDstloc.setVisible(false);

        // efJunk
        this.efJunk = this.segDef
                .createEntryField("junk");
        this.efJunk.setVisible(false);

        // efStoloc_translated
        this.efStolocTranslated = this.segDef
                .createEntryField("stoloc_translated");
        // Seeded on stoloc exit and used as the location in the three later backend calls.
        this.efStolocTranslated.setVisible(false);

        this.frmMain.setTitle("ttlMntInventory");

        // fields with data
        // Create the field element
        this.efStoloc = this.segDef.createEntryField("stoloc",
                "Label2");
        // Every other field is created disabled or hidden, so this is where the cursor can stop.
        this.efStoloc.setEnabled(true);
        this.efStoloc.setVisible(true);
        // The location must be supplied; the field exit logic relies on it to run the query.
        this.efStoloc.setEntryRequired(true);
        this.actStoloc = new StolocActions();
        // Attaches the translation, access check and inventory query that run when the field is
        // left.
        this.efStoloc.addWidgetAction(this.actStoloc);

        // efLodnum
        this.efLodnum = this.segDef
                .createEntryField("lodnum", "Label3");
        // Read-only; filled from the query's lodnum column.
        this.efLodnum.setEnabled(false);
        this.efLodnum.setVisible(true);
        this.efLodnum.setEntryRequired(false);

        // efPrtClientId
        this.efPrtClientId = this.segDef
                .createEntryField("prt_client_id", "Label5");
        // Hidden until onFormEntry checks the 3PL policy.
        this.efPrtClientId.setVisible(false);

        // efPrtnum
        this.efPrtnum = this.segDef
                .createEntryField("prtnum", "Label4");
        // Read-only; PrtnumActions is not attached here, so the indicator is updated by the
        // location and form-entry logic.
        this.efPrtnum.setEnabled(false);
        this.efPrtnum.setVisible(true);
        this.efPrtnum.setEntryRequired(false);

        // efLodlvl
        this.efLodlvl = this.segDef
                .createEntryField("lodlvl", "Label6");
        // Read-only; filled from prt.lodlvl.
        this.efLodlvl.setEnabled(false);
        this.efLodlvl.setVisible(true);
        this.efLodlvl.setEntryRequired(false);

        // efRcvqty
        this.efRcvqty = this.segDef
                .createEntryField("rcvqty", "Label7");
        // Read-only; filled from sum(dtl.untqty).
        this.efRcvqty.setEnabled(false);
        this.efRcvqty.setVisible(true);
        this.efRcvqty.setEntryRequired(false);

        // efRcvuom
        this.efRcvuom = this.segDef.createEntryField("rcvuom");
        // Created without a label, unlike most visible fields.
        this.efRcvuom.setEnabled(false);
        this.efRcvuom.setVisible(true);
        this.efRcvuom.setEntryRequired(false);

        // efInvsts
        this.efInvsts = this.segDef
                .createEntryField("invsts", "Label8");
        // Read-only; filled from dtl.invsts.
        this.efInvsts.setEnabled(false);
        this.efInvsts.setVisible(true);
        this.efInvsts.setEntryRequired(false);

        // efFtpcod
        this.efFtpcod = this.segDef
                .createEntryField("ftpcod", "Label9");
        // Read-only; filled from dtl.ftpcod.
        this.efFtpcod.setEnabled(false);
        this.efFtpcod.setVisible(true);
        this.efFtpcod.setEntryRequired(false);

        // efDspuom1
        this.efDspuom1 = this.segDef
                .createEntryField("dspuom1", "Label10");
        // Label10 is shared with dspuom2; the display unit fields come in pairs that share a
        // label.
        this.efDspuom1.setEnabled(false);
        this.efDspuom1.setVisible(true);
        this.efDspuom1.setEntryRequired(false);

        // efDspuom2
        this.efDspuom2 = this.segDef
                .createEntryField("dspuom2", "Label10");
        this.efDspuom2.setEnabled(false);
        this.efDspuom2.setVisible(true);
        this.efDspuom2.setEntryRequired(false);

        // efUntpak
        this.efUntpak = this.segDef
                .createEntryField("untpak");
        // Read-only; filled from dtl.untpak.
        this.efUntpak.setEnabled(false);
        this.efUntpak.setVisible(true);
        this.efUntpak.setEntryRequired(false);

        // efDspuom5
        this.efDspuom5 = this.segDef
                .createEntryField("dspuom5", "Label12");
        // Label12 is shared with dspuom6.
        this.efDspuom5.setEnabled(false);
        this.efDspuom5.setVisible(true);
        this.efDspuom5.setEntryRequired(false);

        // efDspuom6
        this.efDspuom6 = this.segDef
                .createEntryField("dspuom6", "Label12");
        this.efDspuom6.setEnabled(false);
        this.efDspuom6.setVisible(true);
        this.efDspuom6.setEntryRequired(false);

        // efUntpal
        this.efUntpal = this.segDef
                .createEntryField("untpal");
        // Read-only; filled from the derived sum(untqty)/untcas value.
        this.efUntpal.setEnabled(false);
        this.efUntpal.setVisible(true);
        this.efUntpal.setEntryRequired(false);

        // efDspuom3
        this.efDspuom3 = this.segDef
                .createEntryField("dspuom3", "Label11");
        // Label11 is shared with dspuom4.
        this.efDspuom3.setEnabled(false);
        this.efDspuom3.setVisible(true);
        this.efDspuom3.setEntryRequired(false);

        // efDspuom4
        this.efDspuom4 = this.segDef
                .createEntryField("dspuom4", "Label11");
        this.efDspuom4.setEnabled(false);
        this.efDspuom4.setVisible(true);
        this.efDspuom4.setEntryRequired(false);

        // efUntcas
        this.efUntcas = this.segDef
                .createEntryField("untcas");
        // Read-only; filled from dtl.untcas.
        this.efUntcas.setEnabled(false);
        this.efUntcas.setVisible(true);
        this.efUntcas.setEntryRequired(false);

        // efDspuom7
        this.efDspuom7 = this.segDef
                .createEntryField("dspuom7", "Label13");
        // Label13 is used only here.
        this.efDspuom7.setEnabled(false);
        this.efDspuom7.setVisible(true);
        this.efDspuom7.setEntryRequired(false);

        // efUntqty
        this.efUntqty = this.segDef
                .createEntryField("untqty");
        // Read-only; filled from sum(dtl.untqty), the same value as rcvqty.
        this.efUntqty.setEnabled(false);
        this.efUntqty.setVisible(true);
        this.efUntqty.setEntryRequired(false);

        // efPrtnumInd
        this.efPrtnumInd = this.segDef.createEntryField(
                "PrtnumInd");
        this.efPrtnumInd.setEnabled(false);
        this.efPrtnumInd.setVisible(false);
        // The indicator character is set here and restored on every form entry after clearForm
        // wipes it.
        this.efPrtnumInd.setText("*");

        /****** END SECTION FOR DEF SEGMENT **************/

        /****** BEGIN SECTION FOR COMMAND ELEMENT ****** */

        // Create and bind the FKEYITMDTL command to the form
        this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
        // All five commands are created hidden and bound to a key; Next, Add and Delete are also
        // disabled on each form entry until a location is validated.
        this.cmdFkeyItmDtl.setVisible(false);
        this.frmMain.bind(this.cmdFkeyItmDtl);
        // ITEM_DETAIL opens on this WMD-specific key.
        this.cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // unbind the Tools command
        this.frmMain.unbind(this.frmMain.getToolsCommand());

        // Create and bind the FKEYNEXT command to the form
        this.cmdFkeyNext = new FkeyNextCommand();
        this.cmdFkeyNext.setVisible(false);
        this.frmMain.bind(this.cmdFkeyNext);
        // Next is bound to its own WMD-specific key.
        this.cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);

        // Unbind the Cancel command
        this.frmMain.unbind(this.frmMain.getCancelCommand());

        // Create and bind the FKEYBACK command to the form
        this.cmdFkeyBack = new FkeyBackCommand();
        this.cmdFkeyBack.setVisible(false);
        this.frmMain.bind(this.cmdFkeyBack);
        // Back uses the framework's back key constant, while the other commands use WMD-specific
        // constants.
        this.cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // FKEYADD command
        this.cmdFkeyAdd = new FkeyAddCommand();
        this.cmdFkeyAdd.setVisible(false);
        this.frmMain.bind(this.cmdFkeyAdd);
        // Add is bound to its own WMD-specific key.
        this.cmdFkeyAdd.bind(WMDConstants.VK_FKEY_ADD);

        // FKEYDEL command
        this.cmdFkeyDel = new FkeyDelCommand();
        this.cmdFkeyDel.setVisible(false);
        this.frmMain.bind(this.cmdFkeyDel);
        // Delete is bound to its own WMD-specific key.
        this.cmdFkeyDel.bind(WMDConstants.VK_FKEY_DEL);
    }

    /*******************
     * Command Definition - FKEYADD
     *******************/
    private class FkeyAddCommand extends ACommand {
        /**
         * Fixed serial version for the command's serialisation.
         */
        private static final long serialVersionUID = 0L;

        public FkeyAddCommand() {
            super("cmdFkeyAdd", "FkeyAdd",
                    "lblFkeyAdd",
                    '3');
        }

        @Override
        public void execute(IContainer _container)
                throws java.lang.NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {

            // Create the form
            AFormLogic newFrm = null;

            // Add opens IDENTIFY_LOAD and runs it directly; no display variables are set for it
            // beforehand.
            newFrm = MntInventory.this.display
                    .createFormLogic("IDENTIFY_LOAD");
            newFrm.run();
        }
    }

    /*****************
     * FKEYBACK command definition
     **************************************/
    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack",
                    "lblFkeyBack",
                    '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // Go back to the previous form
            MntInventory.this.frmMain.formBack();
        }
    }

    /**************
     * Command Definition - FKEYDEL
     ***********************/
    private class FkeyDelCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDelCommand() {
            super("cmdFkeyDel", "FkeyDel",
                    "lblFkeyDel",
                    '4');
        }

        @Override
        public void execute(IContainer _container)
                throws java.lang.NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {

            // Create the form
            AFormLogic newFrm = null;

            // The value read here is replaced by each executeDSQL call below before it is used.
            MocaResults rs = MntInventory.this.session.getGlobalMocaResults();

            // Status variables
            int retStatus = 0;

            // Stays empty if generate next number returns null, in which case movref is sent
            // empty.
            String sesNum = "";

            /*
             * do you want to delete this inventory?
             */
            if (MntInventory.this.frmMain
                    .promptMessageYN(MntInventory.DLG_OK_TO_DELETE) == 1) {

                // perform deletion
                /* call move inventory command to move load to adjustment loc */
                /* then delete the load */

                MntInventory.this.efDstloc
                        .setText("PERM-ADJ-LOC");

                // Communicate with the back end
                try {

                    rs = null;
                    // Both backend calls share one try block, so if generate next number throws,
                    // the move and remove are skipped and its error code is kept.
                    retStatus = 0;

                    // Get the next session number.
                    rs = MntInventory.this.session
                            .executeDSQL("generate next number "
                                    + "     where numcod = 'sesnum'");

                    // retStatus is still 0 here because only the catch changes it; the check
                    // guards against a null result before reading nxtnum from the first row.
                    if (rs != null && retStatus == 0) {
                        // Move the result set to the first (and only) row
                        rs.next();

                        // Read the generated number
                        sesNum = rs.getString("nxtnum");
                    }

                    // The move and the remove go in one request separated by a semicolon: the load
                    // is moved from the translated location to the adjustment location with sesNum
                    // as movref, then removed by load number, unit of measure and footprint. Field
                    // values have their single quotes doubled by escapeQuotes; wh_id comes from
                    // the global.wh_id display variable.
                    rs = null;
                    retStatus = 0;

                    // The string for the MOCA command
                    rs = MntInventory.this.session
                            .executeDSQL("move inventory where srcloc = '"
                                    + escapeQuotes(MntInventory.this.efStolocTranslated
                                            .getText())
                                    + "' and srclod = '"
                                    + escapeQuotes(MntInventory.this.efLodnum.getText())
                                    + "' and prtnum = '"
                                    + escapeQuotes(MntInventory.this.efPrtnum.getText())
                                    + "' and prt_client_id = '"
                                    + escapeQuotes(MntInventory.this.efPrtClientId.getText())

                                    + "' and untpak = '"
                                    + escapeQuotes(MntInventory.this.efUntpak.getText())
                                    + "' and untcas = '"
                                    + escapeQuotes(MntInventory.this.efUntcas.getText())
                                    + "' and srcqty = '"
                                    + escapeQuotes(MntInventory.this.efUntqty.getText())
                                    + "' and dstloc = '"
                                    + escapeQuotes(MntInventory.this.efDstloc.getText())
                                    + "' and movref = '"
                                    + escapeQuotes(sesNum)
                                    + "' and wh_id = '"
                                    + MntInventory.this.display
                                            .getVariable("global.wh_id")
                                    + "'; "

                                    + "remove load where lodnum = '"
                                    + escapeQuotes(MntInventory.this.efLodnum.getText())
                                    + "' and uomcod = '"
                                    + escapeQuotes(MntInventory.this.efRcvuom.getText())
                                    + "' and ftpcod = '"
                                    + escapeQuotes(MntInventory.this.efFtpcod.getText())
                                    + "'");


                } catch (MocaException e) {
                    // Keep the error code
                    retStatus = e.getErrorCode();
                }

                // Check the return status which MOCAService was passed
                if (retStatus != 0) {
                    // A nonzero code from either backend call lands here; the fields keep their
                    // values and the backend's error is shown.
                    MntInventory.this.display.beep();

                    // Display the message returned from the MOCA call to the
                    // user
                    MntInventory.this.frmMain.displayErrorMessage();
                } else if (retStatus == 0) {
                    // On success a fresh MNT_INVENTORY form logic is created and run, rather than
                    // refreshing the current fields.
                    newFrm = MntInventory.this.display
                            .createFormLogic("MNT_INVENTORY");
                    newFrm.run();
                }

            }
        }
    }

    /****************
     * FKEYNEXT command definition - show the next result row
     ********************/
    private class FkeyNextCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyNextCommand() {
            super("cmdFkeyNext", "FkeyNext",
                    "lblFkeyNext",
                    '2');
        }

        @Override
        public void execute(IContainer _container) {

            // Status variables
            MocaResults rs = MntInventory.this.session.getGlobalMocaResults();
            // Starts at 0, so the guard below only tests whether a result set exists.
            int retStatus = 0;

            // Next works only when a query has left global results; getResults is asked to load
            // the next row into the fields, and a nonzero return is treated as the end of the
            // rows.
            if (rs != null && retStatus == 0) {
                retStatus =
                        CMtfUtil.getResults(
                                MntInventory.this.display);
                rs =
                        MntInventory.this.session.getGlobalMocaResults();
            }

            // Check the return status which MOCAService was passed
            if (retStatus != 0) {
                // beep
                MntInventory.this.display.beep();

                // display the message
                MntInventory.this.frmMain
                        .promptMessageAnyKey(MntInventory.STS_LST_LINE);
                // Clears the message once the user has dismissed the prompt.
                MntInventory.this.frmMain.resetMessageLine();
            }

        }
    }

    /****************
     * FKEYITMDTL command definition
     ********************/
    private class FkeyItmDtlCommand extends ACommand {

        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl",
                    "FkeyItmDtl",
                    "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container)
                throws NullPointerException, ClassNotFoundException,
                XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
                XInvalidArg, XFailedRequest, MocaException {

            // Create the form
            AFormLogic newForm = MntInventory.this.display
                    .createFormLogic("ITEM_DETAIL");

            // Set variables from this segment that need to go onto next form
            MntInventory.this.display.setVariable(
                    "ITEM_DETAIL.prt_num",
                    MntInventory.this.efPrtnum.getText());

            // Both values are passed through display variables named with the ITEM_DETAIL prefix,
            // set after the form is created but before it runs.
            MntInventory.this.display.setVariable(
                    "ITEM_DETAIL.prt_client_id",
                    MntInventory.this.efPrtClientId.getText());

            // Run the form
            newForm.run();
        }
    }

    /**********
     * Sets the Partnumber indicator based on length of Partnumber compared
     * width of the screen
     **/
    private void setPrtnumIndicator() {

        // For example, a 20-character part number in a field 15 wide shows the indicator, while 15
        // characters or fewer hide it; the part number text is assumed non-null.
        if (this.efPrtnum.getText().length() > this.efPrtnum.getWidth()) {
            this.efPrtnumInd.setVisible(true);
        } else {
            this.efPrtnumInd.setVisible(false);
        }

    }

    /**
     * Doubles single quotes so a value can be placed inside a quoted command
     * literal.
     */
    private static String escapeQuotes(String value) {
        // For example, A'B becomes A''B so the quote cannot end the literal early; null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Action handler for the storage location field.
     */

    private class StolocActions extends CWidgetActionAdapter {

        /**
         * Clears the message line as soon as the cursor arrives, so an earlier error does not stay
         * visible while the user types.
         */
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {

            // reset the message line as soon as field_entry, dont wait till
            // field_exit
            MntInventory.this.frmMain.resetMessageLine();

            return true;
        }

        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Create the form
            AFormLogic newFrm = null;

            // Status variables
            MocaResults rs = MntInventory.this.session.getGlobalMocaResults();
            // Starts at 0 and is reset before each backend call, so each check below reflects only
            // the call just made.
            int retStatus = 0;

            // Seeds the translated field with the raw entry before the backend call is made.
            MntInventory.this.efStolocTranslated
                    .setText(MntInventory.this.efStoloc.getText());

            /**********************************************************************************************
             * Call the translate scanned location command Example of the
             * desired MOCA command you would like executed if X is passed in as
             * the location: get translated storage location where inpval= 'X'
             **********************************************************************************************/
            try {
                rs = null;
                retStatus = 0;

                // The string for the MOCA command
                rs = MntInventory.this.session
                        .executeDSQL("get translated storage location into :stoloc_inpval, :stoloc_translated" +
                                " where inpval = '"
                                        + escapeQuotes(MntInventory.this.efStoloc.getText())
                                        + "' and wh_id = '"
                                        + MntInventory.this.display
                                                .getVariable("global.wh_id")
                                        + "'");


            } catch (MocaException e) {
                // Keep the error code
                retStatus = e.getErrorCode();
            }

            /*************************************************************************************************
             * Copy the results into the form fields, in our case
             * "stoloc_inpval" and "stoloc_translated".
             *************************************************************************************************/
            if (rs != null && retStatus == 0) {
                // Copies stoloc_inpval and stoloc_translated into the hidden fields named by the
                // into clause.
                retStatus = CMtfUtil.getResults(MntInventory.this.display);
                rs = MntInventory.this.session.getGlobalMocaResults();
            }

            // Check the return status which MOCAService was passed
            if (retStatus != 0) {

                // beep if error
                MntInventory.this.display.beep();

                // show the invalid location message
                MntInventory.this.frmMain
                        .promptMessageAnyKey(MntInventory.MSG_INV_STOLOC);

                // go to same form
                newFrm = MntInventory.this.display
                        .createFormLogic("MNT_INVENTORY");
                // On a translation failure a fresh MNT_INVENTORY form is run and the field exit
                // returns false, so none of the later calls happen.
                newFrm.run();
                return false;
            }

            /*****************************************************************************************
             * call validate client for user for inventory command
             *****************************************************************************************/
            try {

                // Checks that this user may work with inventory at the translated location; no
                // result rows are copied from this call.
                rs = null;
                retStatus = 0;

                rs = MntInventory.this.session
                        .executeDSQL("validate client for user for inventory where stoloc='"
                                + escapeQuotes(MntInventory.this.efStolocTranslated.getText())
                                + "' and wh_id='"
                                + MntInventory.this.display
                                        .getVariable("global.wh_id")
                                + "' and usr_id='"
                                + MntInventory.this.display
                                        .getVariable("global.usr_id")
                                + "' ");


            } catch (MocaException e) {
                // Keep the error code
                retStatus = e.getErrorCode();
            }

            // Check the return status
            if (retStatus != 0) {
                // Unlike the other failures, this one keeps the current form and passes reenter's
                // result back as the exit result.
                MntInventory.this.frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            // call moca and get results again for actual select command

            try {
                rs = null;
                retStatus = 0;

                // Groups the inventory details of every load at the translated location in this
                // warehouse by load, part, client, status, footprint and unit columns, so each row
                // is one combination with its summed quantity. Footprint details are joined four
                // times: pfd1 for the pack unit, pfd4 as the stock-unit fallback used by decode
                // when pfd1 is null, pfd2 for case and pfd3 for pallet. The 19 select items map in
                // order onto the 19 into-variables, which is why stkuom and the pack and case
                // units appear twice.
                rs = MntInventory.this.session
                        .executeDSQL("[ select lod.lodnum, "
                                + "        dtl.prtnum, "
                                + "        dtl.prt_client_id, "
                                + "        prt.lodlvl, "
                                + "        sum (dtl.untqty), "
                                + "        prt.stkuom, "
                                + "        dtl.invsts, "
                                + "        dtl.ftpcod, "
                                + "        prt.stkuom, "
                                + "        decode(pfd1.uomcod, null, pfd4.uomcod,pfd1.uomcod) pakuom, "
                                + "         dtl.untpak, "
                                + "        decode(pfd1.uomcod, null, pfd4.uomcod,pfd1.uomcod) pakuom, "
                                + "        pfd2.uomcod casuom, "
                                + "        dtl.untcas, "
                                + "        pfd2.uomcod casuom, "
                                + "        pfd3.uomcod paluom, "
                                + "        sum (dtl.untqty)/(dtl.untcas), "
                                + "        prt.stkuom, "
                                + "        sum (dtl.untqty) "
                                + "        into :lodnum, "
                                + "             :prtnum, "
                                + "             :prt_client_id, "
                                + "             :lodlvl, "
                                + "             :rcvqty, "
                                + "             :rcvuom, "
                                + "             :invsts, "
                                + "             :ftpcod, "
                                + "             :dspuom1, "
                                + "             :dspuom2, "
                                + "             :untpak, "
                                + "             :dspuom3, "
                                + "             :dspuom4, "
                                + "             :untcas, "
                                + "             :dspuom5, "
                                + "             :dspuom6, "
                                + "             :untpal, "
                                + "             :dspuom7, "
                                + "             :untqty "
                                + "   from invlod lod, "
                                + "        invsub sub, "
                                + "        invdtl dtl, "
                                + "        prtmst_view prt "
                                + "   left join prtftp pf "
                                + "      on (pf.wh_id = prt.wh_id) "
                                + "    and (pf.prtnum = prt.prtnum) "
                                + "    and (pf.prt_client_id = prt.prt_client_id) "
                                + "   left join prtftp_dtl pfd1 "
                                + "      on (pf.prtnum = pfd1.prtnum) "
                                + "    and (pf.wh_id = pfd1.wh_id) "
                                + "    and (pf.prt_client_id = pfd1.prt_client_id) "
                                + "    and (pf.ftpcod = pfd1.ftpcod) "
                                + "    and (pfd1.pak_flg = 1) "
                                + "   left join prtftp_dtl pfd4 "
                                + "     on (pf.prtnum = pfd4.prtnum) "
                                + "    and (pf.wh_id = pfd4.wh_id) "
                                + "    and (pf.prt_client_id = pfd4.prt_client_id) "
                                + "     and (pf.ftpcod = pfd4.ftpcod) "
                                + "     and (pfd4.stk_flg=1) "
                                + "   left join prtftp_dtl pfd2 "
                                + "      on (pf.prtnum = pfd2.prtnum) "
                                + "    and (pf.wh_id = pfd2.wh_id) "
                                + "      and (pf.prt_client_id = pfd2.prt_client_id) "
                                + "    and (pf.ftpcod = pfd2.ftpcod) "
                                + "    and (pfd2.cas_flg = 1) "
                                + "    left join prtftp_dtl pfd3 "
                                + "     on (pf.prtnum = pfd3.prtnum) "
                                + "    and (pf.wh_id = pfd3.wh_id) "
                                + "    and (pf.prt_client_id = pfd3.prt_client_id) "
                                + "    and (pf.ftpcod = pfd3.ftpcod) "
                                + "    and (pfd3.pal_flg = 1) "
                                + "   where lod.lodnum = sub.lodnum "
                                + "     and sub.subnum = dtl.subnum "
                                + "     and dtl.prtnum = prt.prtnum "
                                + "     and lod.wh_id = prt.wh_id "
                                + "     and dtl.prt_client_id = prt.prt_client_id "
                                + "     and (pf.ftpcod = dtl.ftpcod "
                                + "      or pf.defftp_flg = "
                                + "     decode(dtl.ftpcod, null, 1, cast(null as int))) "
                                + "     and lod.stoloc = '"
                                + escapeQuotes(MntInventory.this.efStolocTranslated.getText())
                                + "' "
                                + "     and lod.wh_id = '"
                                + MntInventory.this.display
                                        .getVariable("global.wh_id")
                                + "' "
                                + "   group by lod.lodnum,"
                                + "            dtl.prtnum,"
                                + "            dtl.prt_client_id,"
                                + "            prt.lodlvl,"
                                + "            prt.stkuom,"
                                + "            dtl.invsts,"
                                + "            dtl.ftpcod,"
                                + "            prt.stkuom,"
                                + "            decode(pfd1.uomcod, null, pfd4.uomcod,pfd1.uomcod),"
                                + "            dtl.untpak,"
                                + "            decode(pfd1.uomcod, null, pfd4.uomcod,pfd1.uomcod),"
                                + "            pfd2.uomcod,"
                                + "            dtl.untcas,"
                                + "            pfd2.uomcod,"
                                + "            pfd3.uomcod,"
                                + "            prt.stkuom] ");


            } catch (MocaException e) {
                // A failing query keeps its error code and skips getResults.
                retStatus = e.getErrorCode();
            }

            // Loads the first row into the visible fields; later rows are reached with the Next
            // command.
            if (rs != null && retStatus == 0) {
                retStatus = CMtfUtil.getResults(MntInventory.this.display);
                rs = MntInventory.this.session.getGlobalMocaResults();
            }

            // Check the return status which MOCAService was passed
            if (retStatus != 0) {
                // if there is an error go to identify load
                newFrm = MntInventory.this.display
                        .createFormLogic("IDENTIFY_LOAD");
                // Any nonzero status, from the query or from getResults, opens IDENTIFY_LOAD and
                // rejects the field exit.
                newFrm.run();
                return false;
            }

            // enable the next, add and delete commands
            MntInventory.this.cmdFkeyNext.setEnabled(true);
            // These commands are enabled only here, after translation, the access check and the
            // query have all succeeded.
            MntInventory.this.cmdFkeyAdd.setEnabled(true);
            MntInventory.this.cmdFkeyDel.setEnabled(true);

            // Clears any message left by the earlier steps before the results are shown.
            MntInventory.this.frmMain.resetMessageLine();

            // Call the setPrtnum Indicator
            setPrtnumIndicator();

            // Returning true lets the cursor leave the location field with the results shown.
            return true;
        } // ****END OF FIELD EXIT METHOD******

    } // ****END OF StolocActions CLASS******

    /**
     * Action handler for the part number field.
     */

    private class PrtnumActions extends CWidgetActionAdapter {

        /**
         * Rechecks the part number indicator when the field holding it is left.
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {

            // Call the setPrtnum Indicator
            setPrtnumIndicator();

            return true;

        }

    } // ****END OF PrtnumActions CLASS******

    /**
     * Action handler for the form.
     */

    private class MntInventoryActions extends CWidgetActionAdapter {

        /**
         * Runs each time the form is entered: it hides the indicator, clears every field, restores
         * the "*" marker, disables Next, Add and Delete, and shows the client field only under
         * 3PL.
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception {

            // Turn off the prtnum field indicator
            MntInventory.this.efPrtnumInd.setVisible(false);

            // clear the entire form
            MntInventory.this.frmMain.clearForm();

            // reset the indicator
            MntInventory.this.efPrtnumInd
                    .setText("*");

            // Disable next, add and delete commands till a location is entered
            MntInventory.this.cmdFkeyNext.setEnabled(false);
            // Add and Delete stay disabled until StolocActions finishes its query, so neither can
            // run with empty load fields.
            MntInventory.this.cmdFkeyAdd.setEnabled(false);
            MntInventory.this.cmdFkeyDel.setEnabled(false);

            // Show the Client ID (read only) if 3PL is installed
            if (CMtfUtil
                    .verify(
                            MntInventory.this.display
                                    .getVariable("INIT_POLICIES.is3plinstalled"),
                            "Y") == 1) {
                // verify returning 1 is taken as a match with Y; any other result leaves the
                // client field hidden.
                MntInventory.this.efPrtClientId.setEnabled(false);
                MntInventory.this.efPrtClientId.setVisible(true);
                MntInventory.this.efPrtClientId.setEntryRequired(false);
            }

            // Call the setPrtnum Indicator
            setPrtnumIndicator();

            // After clearForm the part number is empty, so this call hides the indicator, since
            // length 0 never exceeds the width.
            return true;
        }

        @Override
        public boolean onFormExit(IForm _frm) throws Exception {

            return false;

        }

    } // ****END OF MntInventoryActions CLASS******
}
