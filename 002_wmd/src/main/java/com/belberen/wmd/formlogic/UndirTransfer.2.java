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
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;

public class UndirTransfer extends AFormLogic {

    /**
     * Opening the catch quantity field hands the item and quantity to CATCH_QTY_CAP. untqty and
     * totqty both come from UNDIR_TRANSFER.untqty, and capture starts at item 1.
     */
    private class CatchQtyActions extends CWidgetActionAdapter {
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {
            AFormLogic newFrm = null;
            display.setVariable("CATCH_QTY_CAP.prt_client_id", display
                    .getVariable("UNDIR_TRANSFER.prt_client_id"));
            display.setVariable("CATCH_QTY_CAP.prtnum", display
                    .getVariable("UNDIR_TRANSFER.prtnum"));
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", display
                    .getVariable("UNDIR_TRANSFER.untqty"));
            // The unit comes from the field on screen, not from a display variable.
            display.setVariable("CATCH_QTY_CAP.capuom", efUomCod.getText());
            display.setVariable("CATCH_QTY_CAP.totqty", display
                    .getVariable("UNDIR_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.orig_frm", "UNDIR_TRANSFER");

            // show catch quantity capture form
            newFrm = display.createFormLogic("CATCH_QTY_CAP",
                                             MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            return true;

        }

    }

    public IEntryField          efDepMode;
    public IEntryField          efMergeondep;
    public IEntryField          efPrtClientId;
    public IEntryField          efPrtnum;
    public IEntryField          efPrtnumInd;
    public IEntryField          efSrcId;
    public IEntryField          efSrcLodnum;
    public IEntryField          efUntqty;
    public IEntryField          efUomCod;
    public IEntryField          efFtpcod;
    private boolean             flagForQtyCapture   = false;

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack {
        // All input on this screen is handled by the main form's interaction loop and the command
        // classes below.
        frmMain.interact();
    }

    private class FkeyBackCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack {
            // if this is not a directed move and a load has been scanned
            // release the carrier assignment
            if (display.getVariable("global.directed_mode").equals("N")
                && efSrcLodnum.getText() != null
                && efSrcLodnum.getText().trim().length() > 0) {
                try {
                    // Assignments are released by the trimmed load number only. The three nulls
                    // leave those arguments unset.
                    CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                                                                 display
                                                                     .getVariable("global.devcod"),
                                                                 display
                                                                     .getVariable("global.usr_id"),
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 efSrcLodnum.getText()
                                                                     .trim(),
                                                                 display
                                                                     .getVariable("global.wh_id"));
                }
                catch (MocaException e) {
                    // A failed release only beeps and shows the error; the form still goes back
                    // below.
                    UndirTransfer.this.display.beep();
                    frmMain.displayErrorMessage();
                }

            }
            // return to the previous form
            frmMain.formBack();
        }
    }

    private class FkeyDepModeCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDepModeCommand() {
            super("cmdFkeyDepMode", "FkeyDepMode", "lblFkeyDepMode", '8');
        }

        @Override
        public void execute(IContainer _container) {
            // toggle between the transfer and merge deposit modes, updating
            // both the displayed mode label and the merge flag
            if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1) {
                efDepMode.setText(display
                    .getVariable("INIT_POLICIES.lblxfrmod"));
                efMergeondep.setText("0");
            }
            else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0) {
                efDepMode.setText(display
                    .getVariable("INIT_POLICIES.lblmrgmod"));
                efMergeondep.setText("1");
            }
        }
    }

    private class FkeyDoneCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand() {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');

        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            try {
                rs = null;
                retStatus = 0;
                // get the next rf asset waiting for deposit
                rs = session.executeDSQL(("get rf next asset for deposit "
                    + "where devcod = '"
                    + escapeQuotes(display.getVariable("global.devcod"))
                    + "'" + "   and wh_id = '"
                    + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                    + "catch(-1403) "));
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0) {
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // The deposit form is opened only when both the command and getResults report
                // status 0.
                if (retStatus == 0) {
                    display.setVariable("DEPOSIT_ASSET.prevForm",
                                        "UNDIR_TRANSFER");
                    newFrm = display.createFormLogic("DEPOSIT_ASSET");
                    newFrm.run();
                }
            }
            else if (retStatus != 0) {
                UndirTransfer.this.display.beep();
                frmMain.displayErrorMessage();
            }

            // This runs whether or not the deposit step succeeded. verify is evaluated twice, so a
            // result other than 1 or 0 opens neither LABEL_LOAD nor LOAD_SPLIT_DISPLAY.
            if (CMtfUtil.verify(display
                .getVariable("INIT_POLICIES.xferlabelload"), "1") == 1) {
                newFrm = display.createFormLogic("LABEL_LOAD");
                newFrm.run();
            }
            else if (CMtfUtil.verify(display
                .getVariable("INIT_POLICIES.xferlabelload"), "1") == 0) {

                // lodnum is cleared and the flags are set before the form is created, so
                // LOAD_SPLIT_DISPLAY starts without a previous load and flows on to deposit.
                display.clearField("LOAD_SPLIT_DISPLAY.lodnum");
                display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm",
                                    "UNDIR_TRANSFER");
                display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
                display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
                newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                newFrm.run();
            }
        }
    }

    private class FkeyHoldCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand() {
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {
            // show the hold detail screen for the scanned source id
            AFormLogic newFrm = null;
            // The raw field text is passed through; it is not trimmed or checked for empty.
            display.setVariable("HOLD_DETAIL.invtid", efSrcId.getText());
            newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }
    }

    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {
            // show the item detail screen for the item number on this screen
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // The variables are set after the form object is created but before run(), so
            // ITEM_DETAIL sees them when it runs.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId
                .getText());
            newForm.run();
        }
    }

    private class FkeyUoMCommand extends ACommand {
        private static final long serialVersionUID = 0L;

        public FkeyUoMCommand() {
            super("cmdFkeyQtyCapture", "FkeyUoM", "lblFkeyQuantityCapture",
                '9');
        }

        private void setFieldsFromQuantityCapture() {
            flagForQtyCapture = true;
            efUomCod.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));
            efUntqty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));
            efFtpcod.setText(display.getVariable("QUANTITY_CAPTURE.ftpcod"));
        }

        @Override
        public void execute(IContainer container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {
            // set up the screen vars, then create the form and fill in
            // the returned values
            AFormLogic newFrm = null;
            // Only the query result is read from this variable. If the query throws, it is not
            // used at all.
            MocaResults rsLodStoloc = session.getGlobalMocaResults();

            try {
                // quote-escape the scanned id before putting it into the SQL text
                String srcId = escapeQuotes(efSrcId.getText());
                // Matches the scanned id against either a load number or a subload number in this
                // warehouse. rownum < 2 keeps the result to at most one row, so next() is called
                // only once.
                rsLodStoloc = session.executeDSQL(("[select invlod.lodnum, "
                    + "        invlod.stoloc     " + "from invlod    "
                    + "join invsub      on invlod.lodnum = invsub.lodnum   "
                    + "where (invlod.lodnum = '" + srcId + "' "
                    + "     or invsub.subnum = '" + srcId + "') "
                    + "    and invlod.wh_id = '"
                    + escapeQuotes(display.getVariable("global.wh_id")) + "' "
                    + "    and rownum < 2 ]"));
                rsLodStoloc.next();
                display.setVariable("QUANTITY_CAPTURE.lodnum", rsLodStoloc
                    .getString("lodnum"));
                display.setVariable("QUANTITY_CAPTURE.stoloc", rsLodStoloc
                    .getString("stoloc"));
            }
            catch (MocaException e) {
                // lookup failures are ignored; lodnum and stoloc stay unset
            }
            display.setVariable("QUANTITY_CAPTURE.prtnum", efPrtnum.getText());
            display.setVariable("QUANTITY_CAPTURE.prt_client_id",
                                efPrtClientId.getText());
            display.setVariable("QUANTITY_CAPTURE.uomcod", efUomCod.getText());
            display.setVariable("QUANTITY_CAPTURE.tempqty", efUntqty.getText());
            display.setVariable("QUANTITY_CAPTURE.tempuomcod", efUomCod
                .getText());
            newFrm = display.createFormLogic("QUANTITY_CAPTURE",
                                             MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // This runs after run() returns, so the fields pick up whatever QUANTITY_CAPTURE left
            // in its ret* and ftpcod variables.
            setFieldsFromQuantityCapture();
        }
    }

    /**
     * Doubles each single quote so the value stays inside the quoted SQL literal it is
     * concatenated into, e.g. AB'C becomes AB''C. Null is passed through unchanged, and string
     * concatenation then writes it as the text null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void setPrtnumIndicator() {
        // if the part number is longer than the field width, show the
        // indicator, otherwise hide it
        if (efPrtnum.getText().length() > (efPrtnum.getWidth())) {
            efPrtnumInd.setVisible(true);
        }
        else {
            efPrtnumInd.setVisible(false);
        }

    }
}
