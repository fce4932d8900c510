/*
 * Shows the session's global MocaResults one row at a time as read-only inventory detail, with
 * keys to step to the next row, open item detail and go back. On form entry the actions adapter
 * calls CMtfUtil.getResults, then fills the fields from the results and stores the row count. The
 * Next command advances that same shared result set and repeats the fill. Both paths disable Next
 * and help when the row count verifies against "1" or against the row's lincnt. The item-detail
 * command saves the shared results before running its form and puts them back afterwards, so Next
 * resumes where it was.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;


public class InvAdjustDtlDsp extends AFormLogic
{
    /**
     * Registered with the form in the constructor; its onFormEntry and onFormExit drive loading
     * and leaving the screen.
     */
    public IWidgetActionValidator actInvAdjustDtlDsp;
    public IFormSegment segDef;
    public IEntryField efAckflg;
    public IEntryField efCatchQty;
    public IEntryField efInvid;
    public IEntryField efInvsts;
    /**
     * Hidden field holding the current row's lincnt; it is compared with efNumrows to decide when
     * Next is disabled.
     */
    public IEntryField efLincnt;
    public IEntryField efLotnum;
    public IEntryField efSupLotnum;
    /**
     * Hidden field holding the total row count of the shared results as text, set on entry and on
     * each Next.
     */
    public IEntryField efNumrows;
    public IEntryField efOrgcod;
	/**
	 * Hidden unless the 3PL policy is "Y", but filled from every row so item detail can receive
	 * the client id.
	 */
	public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    /**
     * Hidden marker with text "*", made visible by setPrtnumIndicator only when the part number is
     * longer than its field is wide.
     */
    public IEntryField efPrtnumInd;
    public IEntryField efRevlvl;
    public IEntryField efUntcas;
    public IEntryField efUntpak;
    public IEntryField efUntqty;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyNext;
    public ICommand cmdFkeyItmDtl;
    /**
     * Message key shown when CMtfUtil.getResults reports a nonzero status on form entry.
     */
    public static final String STS_LST_LINE = "stsLastInventoryDisplayed";


    public InvAdjustDtlDsp(IDisplay _display) throws Exception
    {
        super(_display);

        frmMain                     = display.createForm("INV_ADJUST_DTL_DSP");

        actInvAdjustDtlDsp          = new InvAdjustDtlDspActions();
        frmMain.addWidgetAction(actInvAdjustDtlDsp);

        // Every entry field below lives in this one segment; all display fields are disabled, so
        // efAckflg is the only one left enabled.
        segDef                      = frmMain.createSegment("segDef", false);

        efLincnt                    = segDef.createEntryField("lincnt");
        efLincnt.setVisible(false);

        efNumrows                   = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);
        frmMain.setTitle("ttlInvAdjustDtlDsp");

        efInvid                     = segDef.createEntryField("invid", "Label2");
        efInvid.setEnabled(false);
        efInvid.setVisible(true);
        efInvid.setEntryRequired(false);

        efInvsts                    = segDef.createEntryField("invsts", "Label8");
        efInvsts.setEnabled(false);
        efInvsts.setVisible(true);
        efInvsts.setEntryRequired(false);

        efPrtnum                    = segDef.createEntryField("prtnum", "Label3");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        efUntpak                    = segDef.createEntryField("untpak", "Label9");
        efUntpak.setEnabled(false);
        efUntpak.setVisible(true);
        efUntpak.setEntryRequired(false);

        efPrtClientId = segDef.createEntryField("prt_client_id", "Label4");
        efPrtClientId.setVisible(false);

        efUntcas                    = segDef.createEntryField("untcas", "Label10");
        efUntcas.setEnabled(false);
        efUntcas.setVisible(true);
        efUntcas.setEntryRequired(false);

        efLotnum                    = segDef.createEntryField("lotnum", "Label5");
        efLotnum.setEnabled(false);
        efLotnum.setVisible(true);
        efLotnum.setEntryRequired(false);

        efSupLotnum                 = segDef.createEntryField("sup_lotnum", "lblSupLotNum");
        efSupLotnum.setEnabled(false);
        efSupLotnum.setVisible(true);
        efSupLotnum.setEntryRequired(false);

        efCatchQty                  = segDef.createEntryField("catch_qty", "Label12");
        efCatchQty.setEnabled(false);
        efCatchQty.setVisible(true);
        efCatchQty.setEntryRequired(false);

        efOrgcod                    = segDef.createEntryField("orgcod", "Label6");
        efOrgcod.setEnabled(false);
        efOrgcod.setVisible(true);
        efOrgcod.setEntryRequired(false);

        efRevlvl                    = segDef.createEntryField("revlvl", "Label7");
        efRevlvl.setEnabled(false);
        efRevlvl.setVisible(true);
        efRevlvl.setEntryRequired(false);

        efUntqty                    = segDef.createEntryField("untqty", "Label11");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);

        // The one enabled field on the screen; nothing in this class reads its text.
        efAckflg                    = segDef.createEntryField("ackflg");
        efAckflg.setEnabled(true);
        efAckflg.setVisible(true);
        efAckflg.setEntryRequired(false);

        efPrtnumInd                 = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        // Commands

        cmdFkeyItmDtl               = new FkeyItmDtlCommand();
        // Each command is created hidden, bound to the form, then bound to its function key.
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);

        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        frmMain.unbind(frmMain.getToolsCommand());

        cmdFkeyNext                 = new FkeyNextCommand();
        cmdFkeyNext.setVisible(false);
        frmMain.bind(cmdFkeyNext);

        cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack                 = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);

        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }


    /**
     * Hands control to the form; loading, stepping and leaving are handled by the commands and the
     * actions adapter.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }


    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }


        /**
         * Steps back through formBack; the shared results are left as they are.
         */
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }


    private class FkeyNextCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyNextCommand()
        {
            super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2');
        }


        /**
         * When the results are null or next() returns false, retStatus is set and the fields keep
         * the row they already show; otherwise every field is refilled from the new row.
         */
        public void execute(IContainer _container)
        {
            // The same object the entry handler filled and item detail restores, so its cursor
            // position carries across presses.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if( (rs == null) || !(rs.next()) )
            {
                // No more rows to show
                retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
            }
            else
            {
                retStatus = 0;
            }

            if(retStatus == 0)
            {

                efInvid.setText(CMtfUtil.getValue(rs, "invid"));
                efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
                setPrtnumIndicator();
                efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
                efInvsts.setText(CMtfUtil.getValue(rs, "invsts"));
                efOrgcod.setText(CMtfUtil.getValue(rs, "orgcod"));
				efRevlvl.setText(CMtfUtil.getValue(rs, "revlvl"));
                efLotnum.setText(CMtfUtil.getValue(rs, "lotnum"));
                // Unlike the other columns, sup_lotnum is read straight from the result set rather
                // than through CMtfUtil.getValue.
                efSupLotnum.setText(rs.getString("sup_lotnum"));
                efUntcas.setText(CMtfUtil.getValue(rs, "untcas"));
				efUntpak.setText(CMtfUtil.getValue(rs, "untpak"));
                efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
                efCatchQty.setText(CMtfUtil.getValue(rs, "catch_qty"));
				efLincnt.setText(CMtfUtil.getValue(rs, "lincnt"));

            }

            // The row count is refreshed even when no row was read; a null result set counts as 0.
            if (rs != null)
            {
               efNumrows.setText(Integer.toString(rs.getRowCount()));
            }
            else
            {
               efNumrows.setText(Integer.toString(0));
            }

            // Next and help are re-enabled first, then switched off again by either check below,
            // so the state follows the latest counts.
            cmdFkeyNext.setEnabled(true);
            frmMain.getHelpCommand().setEnabled(true);

            // With a single-row result set there is nothing to step to.
            if(CMtfUtil.verify(efNumrows.getText(),"1") == 1)
            {
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
            }

            // When CMtfUtil.verify returns 1 for numrows against lincnt, for example both "5",
            // Next and help are disabled; here, unlike on entry, the beep sounds only in this
            // case.
            if(CMtfUtil.verify(efNumrows.getText(),efLincnt.getText()) == 1)
            {
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
                display.beep();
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


        /**
         * Opens the item-detail form for the part and client currently displayed.
         */
        public void execute(IContainer _container) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            // Part and client id are passed through display variables named for the ITEM_DETAIL
            // form, set before it runs.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
			 display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            // Item detail's part look-up replaces the session's results: the detail lines step on from these
            MocaResults rs = session.getGlobalMocaResults();
            newForm.run();
            // Restoring after the run brings back the result set, and its cursor, that Next steps
            // through.
            session.setGlobalMocaResults(rs);
        }
    }


    /**
     * With a field width of 10, a 12-character part number shows the marker and a 10-character one
     * hides it.
     */
    private void setPrtnumIndicator()
    {
        // Show the indicator when the part number is wider than its field
        if(efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }
    }


    private class InvAdjustDtlDspActions extends CWidgetActionAdapter
    {
        /**
         * Runs each time the form is entered: clears the fields, fetches results, fills the fields
         * from them and sets the Next and help state.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;      

            // This value is replaced after getResults, which is then re-read from the session.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // The form is cleared and the marker's "*" set again, so a re-entry starts from blank
            // fields.
            frmMain.clearForm();
            efPrtnumInd.setText("*");


            // Only with the 3PL policy set to "Y" is the client id made visible, and even then it
            // stays read-only.
            if (CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"),
            		"Y" ) == 1 )
            {
            	efPrtClientId.setEnabled( false );
                efPrtClientId.setVisible( true );
                efPrtClientId.setEntryRequired( false );
            }

            // retStatus is still 0 here, so getResults runs whether or not global results are
            // already present.
            if(retStatus == 0)
            {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
            }

            // On a failed fetch the user sees the status message and INV_ADJUST_DSP is run; the
            // field loading below follows once that call returns.
            if(retStatus != 0)
            {
                    display.beep();
                    frmMain.promptMessageAnyKey(STS_LST_LINE);
                    newFrm = display.createFormLogic("INV_ADJUST_DSP");
                    newFrm.run();
            }

            efInvid.setText(CMtfUtil.getValue(rs, "invid"));
            efPrtnum.setText(CMtfUtil.getValue(rs, "prtnum"));
            setPrtnumIndicator();
            efPrtClientId.setText(CMtfUtil.getValue(rs, "prt_client_id"));
            efInvsts.setText(CMtfUtil.getValue(rs, "invsts"));
            efOrgcod.setText(CMtfUtil.getValue(rs, "orgcod"));
            efRevlvl.setText(CMtfUtil.getValue(rs, "revlvl"));
            efLotnum.setText(CMtfUtil.getValue(rs, "lotnum"));
            efSupLotnum.setText(rs.getString("sup_lotnum"));
            efUntcas.setText(CMtfUtil.getValue(rs, "untcas"));
            efUntpak.setText(CMtfUtil.getValue(rs, "untpak"));
            efUntqty.setText(CMtfUtil.getValue(rs, "untqty"));
            efCatchQty.setText(CMtfUtil.getValue(rs, "catch_qty"));
            efLincnt.setText(CMtfUtil.getValue(rs, "lincnt"));

            // The count is stored as text so CMtfUtil.verify can compare it with "1" and with
            // lincnt.
            efNumrows.setText(Integer.toString(rs.getRowCount()));
            cmdFkeyNext.setEnabled(true);
            frmMain.getHelpCommand().setEnabled(true);


            if(CMtfUtil.verify(efNumrows.getText(),"1") == 1)
            {
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
            }

            if(CMtfUtil.verify(efNumrows.getText(),efLincnt.getText()) == 1)
            {
                cmdFkeyNext.setEnabled(false);
                frmMain.getHelpCommand().setEnabled(false);
            }

            // Entry always ends with a beep, whatever the row count.
            display.beep();

            return( true );
        }


        /**
         * Leaving starts a fresh INV_ADJUST_DTL_DSP form logic, whose entry handler calls
         * getResults again; false is returned only after that call finishes.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;

            frmMain.resetMessageLine();
            newFrm = display.createFormLogic("INV_ADJUST_DTL_DSP");
            newFrm.run();

            return( false );
        }
    }
}
