/*
 * Scans a destination id after an undirected serial transfer and hands the work on to the
 * DEPOSIT_A form. Hidden entry fields carry state between the handlers: the relabel flag, the
 * source subnum, the count, the error-on-move flag and the transfer load number. When the cursor
 * leaves dst_id, DstIdActions tries to translate the scanned id; if that fails, it renames the
 * transfer load to that id and sets the relabel flag. On form exit, UndirSerialDepositActions
 * picks a path from that flag, fills DEPOSIT_A variables, runs DEPOSIT_A and then runs a new
 * instance of this form for the next scan.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class UndirSerialDeposit extends AFormLogic {
    public UndirSerialDeposit(IDisplay _display) throws Exception {
        super(_display);

        frmMain = display.createForm("UNDIR_SERIAL_DEPOSIT");

        actUndirSerialDeposit = new UndirSerialDepositActions();
        frmMain.addWidgetAction(actUndirSerialDeposit);

        // The five fields created here are hidden and only hold values read and written by the
        // handlers and commands below, so they keep state while this form instance lives.
        segDef               = frmMain.createSegment("segDef", false);
        efRelabelLoadFlg     = segDef.createEntryField("relabel_load_flg");
        efRelabelLoadFlg.setVisible(false);
        efSrcSubnum          = segDef.createEntryField("src_subnum");
        efSrcSubnum.setVisible(false);
        efCountqty           = segDef.createEntryField("countqty");
        efCountqty.setVisible(false);
        efErrorOnMoveFlg     = segDef.createEntryField("error_on_move_flg");
        efErrorOnMoveFlg.setVisible(false);
        efTrnsLodnum         = segDef.createEntryField("trns_lodnum");
        efTrnsLodnum.setVisible(false);

        frmMain.setTitle("ttlUndirSerialDeposit");

        labLabel2            = segDef.createStaticText("Label2");
        efDstId              = segDef.createEntryField("dst_id");
        efDstId.setEnabled(true);
        efDstId.setVisible(true);
        // dst_id is the only field the operator types into; msgfldc and msgfldd below are shown
        // read-only.
        efDstId.setEntryRequired(true);

        actDstId             = new DstIdActions();
        efDstId.addWidgetAction(actDstId);

        efMsgfldc            = segDef.createEntryField("msgfldc");
        efMsgfldc.setEnabled(false);
        efMsgfldc.setVisible(true);
        efMsgfldc.setEntryRequired(false);

        efMsgfldd            = segDef.createEntryField("msgfldd");
        efMsgfldd.setEnabled(false);
        efMsgfldd.setVisible(true);
        efMsgfldd.setEntryRequired(false);

        // The default cancel is unbound so that the back key goes through FkeyBackCommand, which
        // also clears the message fields and resets the count before leaving.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack          = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyDone          = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);
    }

    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, 
               XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    // Doubles single quotes so a value can sit inside a quoted MOCA literal
    private static String escapeQuotes(String value)
    {
        // For example "A'B" becomes "A''B", so the quote cannot end the MOCA literal early; null
        // is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private class DstIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) 
            throws Exception
        {
            int         retStatus               = 0;

            // The flag is reset on every exit of dst_id, so a relabel from an earlier scan cannot
            // steer onFormExit for this one.
            efRelabelLoadFlg.setText("0");

        try
        {
            retStatus = 0;
            
            // The result set is discarded: only whether the command throws matters, as success
            // means the id is already a known identifier and needs no relabel.
            session.executeDSQL(
                  "get translated inventory identifier                                  " + 
                  "where id = '" + escapeQuotes(efDstId.getText()) + "'                                  " + 
                  " and wh_id = '" + display.getVariable("global.wh_id") + "'");
        }
        catch (MocaException e)
        {
            // Any MOCA error code here sends control into the relabel branch, whatever the cause
            // of the error.
            retStatus = e.getErrorCode();
        }

        // The scanned id is not a known identifier, so relabel the load with it
        if (retStatus != 0)
        {
            try
            {
                retStatus = 0;
                
                // Renames the load-level identifier from the current trns_lodnum to the scanned
                // id.
                session.executeDSQL(
                      "change inventory identifier " +
                    "    where lodlvl = 'L' " +
                    "      and from_id = '" + escapeQuotes(efTrnsLodnum.getText()) + "' " +
                    "    and to_id = '" + escapeQuotes(efDstId.getText()) + "' " +
                    "    and wh_id = '" + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }

            if (retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errRelabelingLoad");
                // On a failed relabel, the handler beeps and waits for a key, and it returns
                // CMtfUtil.reenter("") instead of true.
                return CMtfUtil.reenter("");
            }     
            else
            {
                // After a successful rename, the load now carries the scanned id, so trns_lodnum
                // is updated to match, and flag "1" sends onFormExit down the relabel path.
                efTrnsLodnum.setText(efDstId.getText());
                efRelabelLoadFlg.setText("1");
            }
        }

        return true;
    }
    }

    private class UndirSerialDepositActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            MocaResults rs             = session.getGlobalMocaResults();
            int         retStatus      = 0;

            // The select and the total-count label run only when CMtfUtil.verify of countqty
            // against "0" returns 0; FkeyBackCommand sets countqty to "0" before leaving, which
            // affects this test.
            if (CMtfUtil.verify(efCountqty.getText(), "0") == 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    
                    // The select publishes countqty under the name msgfldd;
                    // CMtfUtil.getResults(display) is called only if this returned a result set
                    // without an error code.
                    rs = session.executeDSQL(
                          "[select '" + escapeQuotes(efCountqty.getText()) + "' result " +
                        "                         from dual] into :msgfldd");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }

                // The label is set from the MLS catalog even when the select failed.
                efMsgfldc.setText(session.getMlsCatalogEntry("stsTotalCount"));
            }    

            return true;
        }

        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;
            int         retStatus               = 0;

            // Only the two CMtfUtil.length results 1 and 0 are handled; any other value skips both
            // branches and just returns false.
            if (CMtfUtil.length(efDstId) == 1)
            {
                efErrorOnMoveFlg.setText("0");

                // Relabel path: the load was already renamed in DstIdActions, so DEPOSIT_A gets
                // trns_lodnum as its load number and no serial-transfer lookup is made.
                if (CMtfUtil.verify(efRelabelLoadFlg.getText(), "1") == 1)
                {
                    display.setVariable("DEPOSIT_A.lodnum", efTrnsLodnum.getText());
                    efRelabelLoadFlg.setText("0");
                
                    efDstId.clear();
                
                    wmdMtf.clearWorkArea();
                    wmdMtf.setWorkInProgress("0");
                    
                    // The transfer form's message and count variables are reset to empty and "0"
                    // before DEPOSIT_A runs; the same reset is done on the other path.
                    display.setVariable("UNDIR_SERIAL_TRANSFER.msgfldc", "");
                    display.setVariable("UNDIR_SERIAL_TRANSFER.msgfldd", "");
                    display.setVariable("UNDIR_SERIAL_TRANSFER.countqty", "0");

                    newFrm = display.createFormLogic("DEPOSIT_A", 
                        MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }    
                else if (CMtfUtil.verify(efRelabelLoadFlg.getText(), "1") == 0)
                {
                    efErrorOnMoveFlg.setText("0");
                
                    try
                    {
                        retStatus = 0;
                        wmdMtf.getSerTrnCase(efSrcSubnum);
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }

                    // A failed lookup clears the work area and the scanned id, and the handler
                    // goes back; execution then still reaches the rerun of this form below.
                    if (retStatus != 0)
                    {
                        wmdMtf.clearWorkArea();
                        wmdMtf.setWorkInProgress("0");
                        
                        efDstId.clear();

                        efDstId.setEnabled(true);
                        efDstId.setVisible(true);
                        efDstId.setEntryRequired(false);
                        
                        frmMain.formBack();
                    }
                    else if (retStatus == 0)
                    {
                        // Both the raw and the translated destination location get the scanned
                        // text as typed; no translated value from the earlier lookup is kept.
                        display.setVariable("DEPOSIT_A.dstloc", efDstId.getText());
                        display.setVariable("DEPOSIT_A.dstloc_translated", efDstId.getText());

                        // On this path the load number comes from src_subnum, not trns_lodnum.
                        display.setVariable("DEPOSIT_A.lodnum", efSrcSubnum.getText());

                        efDstId.setEnabled(false);
                        efDstId.setVisible(true);
                        efDstId.setEntryRequired(false);

                        display.setVariable("UNDIR_SERIAL_TRANSFER.msgfldc", "");
                        display.setVariable("UNDIR_SERIAL_TRANSFER.msgfldd", "");
                        display.setVariable("UNDIR_SERIAL_TRANSFER.countqty", "0");
                        
                        newFrm = display.createFormLogic("DEPOSIT_A", 
                            MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        // This test runs after DEPOSIT_A returns; the flag was set to "0" just
                        // before that run, so a "1" here means it changed during the run, and then
                        // the serial-transfer usage is reset and this form is shown again.
                        if (CMtfUtil.verify(efErrorOnMoveFlg.getText(), "1") == 1)
                        {
                        
                            wmdMtf.resetSerTrnUsed();

                            efDstId.setEnabled(true);
                            efDstId.setVisible(true);
                            efDstId.setEntryRequired(false);
                                
                            newFrm = display.createFormLogic("UNDIR_SERIAL_DEPOSIT");
                            newFrm.run();
                        }
                    }
                }

                // Every length-1 path ends by running a fresh instance of this form, so it waits
                // for the next scan inside this handler's call.
                newFrm = display.createFormLogic("UNDIR_SERIAL_DEPOSIT");
                newFrm.run();

            }
            else if (CMtfUtil.length(efDstId) == 0)
            {
                efDstId.setEnabled(true);
                efDstId.setVisible(true);
                efDstId.setEntryRequired(false);
                
                newFrm = display.createFormLogic("UNDIR_SERIAL_DEPOSIT");
                newFrm.run();
            }

            // Returns false on every path; any follow-up forms have already been run from within
            // this handler.
            return false;
        }
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container)
            throws XFormAlreadyOnStack
        {
            {
            
                // Clearing the message fields and setting the count to "0" changes the count test
                // in onFormEntry.
                efMsgfldc.setText("");
                efMsgfldd.setText("");
                efCountqty.setText("0");
                
                frmMain.formBack();
            }
        }
    }

    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0;

        public FkeyDoneCommand()
        {
            // Done runs DEPOSIT_A directly, without setting any DEPOSIT_A variables first.
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            newFrm = display.createFormLogic("DEPOSIT_A");
            newFrm.run();
        }
    }

    private IStaticText labLabel2;

    public IEntryField efCountqty;
    public IEntryField efDstId;
    public IEntryField efErrorOnMoveFlg;
    public IEntryField efMsgfldc;
    public IEntryField efMsgfldd;
    public IEntryField efRelabelLoadFlg;
    public IEntryField efSrcSubnum;
    public IEntryField efTrnsLodnum;

    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;

    public IFormSegment segDef;

    public IWidgetActionValidator actUndirSerialDeposit;
    public IWidgetActionValidator actDstId;

    /**
     * Field initializers run after super(_display) returns, so session is read after AFormLogic's
     * constructor; the utility object is fetched from the session's global map under "WMDMTF".
     */
    public CWmdMtfUtil wmdMtf             = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
}
