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

import org.apache.log4j.Logger;

public class UndirCaseTransfer extends AFormLogic
{
    public IEntryField                      efDepMode;
    public IEntryField                      efMergeondep;
    public IEntryField                      efPrtClientId;
    public IEntryField                      efPrtnum;
    public IEntryField                      efPrtnumInd;
    public IEntryField                      efSrcId;
    public IEntryField                      efSrcStoloc;
    public IEntryField                      efSrcSubnum;
    public IEntryField                      efUntqty;
    private IEntryField                     efFtpcod;
    private IEntryField                     efUomcod;

    private static final Logger log = Logger.getLogger(UndirCaseTransfer.class);

    private class FkeyUoMCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyUoMCommand()
        {
            super("cmdFkeyQtyCapture", "FkeyUoM", "lblFkeyQuantityCapture", '9');
        }

        private void setFieldsFromQuantityCapture()
        {
            efUomcod.setText(display.getVariable("QUANTITY_CAPTURE.retuomcod"));

            efUntqty.setText(display.getVariable("QUANTITY_CAPTURE.retuntqty"));

            efFtpcod.setText(display.getVariable("QUANTITY_CAPTURE.ftpcod"));
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            MocaResults lodRes;
            String lodnum = "";

            try
            {
                // Quotes in the scanned id are doubled so they stay inside the SQL literal.
                String srcId = efSrcId.getText() == null ? null :
                    efSrcId.getText().replace("'", "''");

                lodRes = session.executeDSQL(
                    "[select invlod.lodnum " +
                    "   from invlod, " +
                    "       invsub, " +
                    "       invdtl " +
                    "  where invlod.lodnum = invsub.lodnum " +
                    "    and invsub.subnum = invdtl.subnum " +
                    "    and (invdtl.dtlnum = '" + srcId + "' " +
                    "     or invsub.subnum = '" + srcId + "') " +
                    "    and invlod.wh_id = '" +
                    display.getVariable("global.wh_id") + "' " +
                    "    and romnum < 2 ]");

                lodRes.next();
                lodnum = lodRes.getString("lodnum");
            }
            catch (MocaException e)
            {
            }

            display.setVariable("QUANTITY_CAPTURE.prev_form",
                "UNDIR_CASE_TRANSFER");

            display.setVariable("QUANTITY_CAPTURE.prtnum", efPrtnum.getText());

            display.setVariable("QUANTITY_CAPTURE.prt_client_id",
                efPrtClientId.getText());

            display.setVariable("QUANTITY_CAPTURE.tempqty", efUntqty.getText());
            display.setVariable("QUANTITY_CAPTURE.tempuomcod", efUomcod.getText());
            display.setVariable("QUANTITY_CAPTURE.stoloc", efSrcStoloc.getText());
            display.setVariable("QUANTITY_CAPTURE.lodnum", lodnum);

            log.info("quantity capture:");

            newFrm = display.createFormLogic("QUANTITY_CAPTURE",
                MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            setFieldsFromQuantityCapture();
        }
    }

    private class FkeyHoldCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand()
        {
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            display.setVariable("HOLD_DETAIL.invtid", efSrcId.getText());

            newFrm =
                display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }

    }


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
            if (display.getVariable("global.directed_mode").equals("N") &&
               (efSrcSubnum.getText() != null && efSrcSubnum.getText().trim().length() > 0))
            {
                // Outside directed mode the carrier move assignments
                // for the source sub are removed here.

                try
                {
                    CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                        display.getVariable("global.devcod"),
                        display.getVariable("global.usr_id"),
                        null,
                        null,
                        null,
                        efSrcSubnum.getText().trim(),
                        display.getVariable("global.wh_id"));
                }
                catch (MocaException e1)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }

            }


            moveTmpLodToOrigLod();

            frmMain.formBack();
        }

    }


    private class FkeyDepModeCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDepModeCommand()
        {
            super("cmdFkeyDepMode", "FkeyDepMode", "lblFkeyDepMode", '8');
        }

        @Override
        public void execute(IContainer container)
        {
            if (CMtfUtil.verify(efMergeondep.getText(), "1") == 1)
            {
                efDepMode.setText(display.getVariable("INIT_POLICIES.lblxfrmod"));
                efMergeondep.setText("0");
            }
            else if (CMtfUtil.verify(efMergeondep.getText(), "1") == 0)
            {
                efDepMode.setText(display.getVariable("INIT_POLICIES.lblmrgmod"));
                efMergeondep.setText("1");
            }
        }
    }

    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            try
            {
                rs = session.executeDSQL("get rf next asset for deposit " +
                                         "   where devcod = '" +
                                         display.getVariable("global.devcod") + "' " +
                                         "    and wh_id = '" +
                                             display.getVariable("global.wh_id") + "'" +
                                                 "catch(-1403)");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0)
            {
                if (rs != null)
                {
                    retStatus = CMtfUtil.getResults(display);

                    rs = session.getGlobalMocaResults();
                }

                if (retStatus == 0)
                {
                    display.setVariable("DEPOSIT_ASSET.prevForm",
                        "UNDIR_CASE_TRANSFER");

                    newFrm = display.createFormLogic("DEPOSIT_ASSET");
                    newFrm.run();
                }
            }
            else
            {
                display.beep();
                frmMain.displayErrorMessage();
            }

            // Label load or load split display, depending on the policy
            if (CMtfUtil.verify(display.getVariable(
                "INIT_POLICIES.xferlabelload"), "1") == 1)
            {
                newFrm = display.createFormLogic("LABEL_LOAD");
                newFrm.run();
            }
            else if (CMtfUtil.verify(display.getVariable(
                "INIT_POLICIES.xferlabelload"), "1") == 0)
            {
                display.clearField("LOAD_SPLIT_DISPLAY.lodnum");

                display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm",
                    "UNDIR_CASE_TRANSFER");

                display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");

                display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");

                newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
                newFrm.run();
            }
        }

    }

    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newForm =
                display.createFormLogic("ITEM_DETAIL");

            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());

            display.setVariable("ITEM_DETAIL.prt_client_id",
                efPrtClientId.getText());

            newForm.run();
        }
    }
    
    /**
     * Shows the part number indicator when the part number is wider than its field.
     */
    private void setPrtnumIndicator()
    {
        if(efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }
    }

    private class EfActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget iw) throws Exception
        {
            return validateRfCaseTransferSource(iw);
        }
    }

    private class CatchQtyActions extends CWidgetActionAdapter
    {
        @Override
        public boolean onFieldEntry(IInteractiveWidget ef) throws Exception
        {
            AFormLogic newFrm = null;
            String catchQty;

            display.setVariable("CATCH_QTY_CAP.prt_client_id",
                                display.getVariable("UNDIR_CASE_TRANSFER.prt_client_id"));
            display.setVariable("CATCH_QTY_CAP.prtnum",
                                display.getVariable("UNDIR_CASE_TRANSFER.prtnum"));
            display.setVariable("CATCH_QTY_CAP.current_num", "1");
            display.setVariable("CATCH_QTY_CAP.barcod_flg", "0");
            display.setVariable("CATCH_QTY_CAP.untqty", 
                                display.getVariable("UNDIR_CASE_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.capuom", "PA");
            display.setVariable("CATCH_QTY_CAP.totqty", 
                                display.getVariable("UNDIR_CASE_TRANSFER.untqty"));
            display.setVariable("CATCH_QTY_CAP.orig_frm", "UNDIR_CASE_TRANSFER");
            newFrm = display.createFormLogic("CATCH_QTY_CAP", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            catchQty = "UNDIR_CASE_TRANSFER.catch_qty";
            ((IInteractiveWidget)display.getEntryField(catchQty)).loseFocus();
            display.getEntryField(catchQty).setEnabled(false);
            return true;
        }
    }


}
