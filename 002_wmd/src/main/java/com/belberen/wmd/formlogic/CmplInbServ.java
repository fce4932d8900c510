/*
 * Drives a handheld form for completing inbound or outbound services on a scanned inventory
 * identifier. The constructor builds the form with its hidden key fields and a back command, and
 * run() hands control to the form, which calls the nested action adapter on entry and exit. On
 * entry, a tracking number taken from the work queue is checked for open services. On exit, the
 * scanned invtid is resolved to receipt data through database lookups, and the work-queue
 * operation code is set. Depending on that code, shared GET_SERVICES display variables are filled
 * in and the GET_SERVICES form is started.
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class CmplInbServ
    extends AFormLogic
{

    /**
     * Back-key command whose only action is to step the main form back.
     */
    private class FkeyBackCommand extends ACommand
    {

        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }

        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            // Passes the command's name, its caption key, its label key and the character '1' to
            // ACommand.
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
    }


    /**
     * Entry and exit handlers for the form. Both share the enclosing class's fields and its
     * work-queue object, and they run database calls through the session.
     */
    private class CmplInbServActions extends CWidgetActionAdapter
    {

        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            // Clears fields left from an earlier pass before the tracking number is loaded from
            // the work queue.
            frmMain.clearForm();
            // If opr cod is INBSERV, load the trknum from the work queue and,
            // if it is set, get the wh_id for that trknum
            if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "INBSERV") == 1)
            {
                // Within this code, efTrknum is filled here from the work queue's reference
                // location, or on exit by lookups that select into :trknum.
                efTrknum.setText(wmdMtf.getWrkQue().getRefLoc());
                // Validate trknum
                if(CMtfUtil.length(efTrknum) == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Selects into :wh_id, which has the same name as the hidden efWhId field.
                        // efWhId is tested right after this lookup.
                        rs = session.executeDSQL("[select wh_id into :wh_id from rcvtrk "
                            + "where trknum = '" + quoteLiteral(efTrknum.getText()) + "']");
                    }
                    catch(MocaException me)
                    {
                        // A MocaException is turned into its error code so both the failure and
                        // success paths use the same retStatus check.
                        retStatus = me.getErrorCode();
                    }
                    if(rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    // If wh_id is set, list incomplete services for this
                    // trknum and wh_id, otherwise for this trknum only
                    if(CMtfUtil.length(efWhId) == 1)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // This warehouse filter takes its value from the global.wh_id display
                            // variable, not from efWhId.
                            rs = session.executeDSQL("list incomplete services for receive truck where trknum = '"
                                    + quoteLiteral(efTrknum.getText())
                                    + "' and wh_id = '"
                                    + quoteLiteral(display.getVariable("global.wh_id")) + "'");
                        }
                        catch(MocaException me)
                        {
                            retStatus = me.getErrorCode();
                        }
                        if(rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        // If the query reports no rows affected, no services are incomplete for
                        // the truck, so the COMPLETE_WORK form is started.
                        if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            newFrm = display.createFormLogic("COMPLETE_WORK");
                            newFrm.run();
                        }
                    }
                    else if(CMtfUtil.length(efWhId) == 0)
                    {
                        // Same query as above, but without the warehouse filter, used when
                        // efWhId's length check gives 0.
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("list incomplete services for receive truck where trknum = '"
                                    + quoteLiteral(efTrknum.getText()) + "'");
                        }
                        catch(MocaException me)
                        {
                            retStatus = me.getErrorCode();
                        }
                        if(rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        if(retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            newFrm = display.createFormLogic("COMPLETE_WORK");
                            newFrm.run();
                        }
                    }
                }
            }
            // The yard location comes from the acknowledge-directed-service form's variable and is
            // hidden when empty. This code sets it visible again only in the constructor.
            efYardLoc.setText(display.getVariable("ACK_DIR_SERV.yard_loc"));
            if(CMtfUtil.length(efYardLoc) == 0)
               efYardLoc.setVisible(false);
            return true;
        }

        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            // Validate invtid
            int retStatus = 0;
            // With no invtid, reenter is asked for on this form and no lookup or op-code change
            // takes place. The op-code checks below still run with whatever code the work queue
            // already holds.
            if(CMtfUtil.length(efInvtid) == 0)
                CMtfUtil.reenter(frmMain.getIdentifier());
            else
            if(CMtfUtil.length(efInvtid) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Follows the load through invsub and invdtl to its receive line, selecting
                    // the receipt columns into names that match the hidden fields.
                    rs = session.executeDSQL("[ select rcvlin.rcvkey, rcvlin.trknum, rcvlin.invnum, rcvlin.supnum, rcvlin.client_id into "
                            + ":rcvkey, :trknum, :invnum, :supnum, :client_id from invlod, invsub, "
                            + "invdtl, rcvlin where invlod.lodnum = '"
                            + quoteLiteral(efInvtid.getText())
                            + "' and invlod.lodnum = invsub.lodnum and invsub.subnum = invdtl.subnum and "
                            + "invdtl.rcvkey = rcvlin.rcvkey ]");
                }
                catch(MocaException me)
                {
                    retStatus = me.getErrorCode();
                }
                if(rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // Fallback: when the receive-line path fails (for example, the load has no rcvkey
                // detail), the invtid is looked up in cnfrm_inv_serv, which has no rcvkey column.
                if(retStatus != 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("[select trknum,invnum,supnum,client_id into "
                                + ":trknum, :invnum, :supnum, :client_id from cnfrm_inv_serv where invtid = '"
                                + quoteLiteral(efInvtid.getText()) + "' ] ");
                    }
                    catch(MocaException me)
                    {
                        retStatus = me.getErrorCode();
                    }
                    if(rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                }
                // Set oprcod at workque to "INBSERV", or "OUBSERV" if no trknum was found
                wmdMtf.getWrkQue().setOprCod("INBSERV");
                if(CMtfUtil.length(efTrknum) == 0)
                    wmdMtf.getWrkQue().setOprCod("OUBSERV");
            }
            // If opr cod is INBSERV and a trknum is set, check it against
            // the trknum from the acknowledge directed service form
            if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "INBSERV") == 1
                && CMtfUtil.length(efTrknum) == 1)
            {
                // Checks the acknowledge form's trknum field. If it holds a value, it must equal
                // the scanned truck's number before services are opened.
                if(CMtfUtil.length(display.getEntryField("ACK_DIR_SERV.trknum")) == 1)
                {
                    // On a mismatch, only a message is shown and no form is started.
                    if(CMtfUtil.verify(efTrknum.getText(), display.getVariable("ACK_DIR_SERV.trknum")) == 0)
                        frmMain.promptMessageAnyKey("errTrknumNoMatch");
                    else
                    if(CMtfUtil.verify(efTrknum.getText(), display.getVariable("ACK_DIR_SERV.trknum")) == 1)
                    {
                        // The GET_SERVICES form reads its input from these shared display
                        // variables, so all of them must be set before createFormLogic and run.
                        display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND");
                        display.setVariable("GET_SERVICES.exitpnt", "MANUAL");
                        display.setVariable("GET_SERVICES.invtid", efInvtid.getText());
                        display.setVariable("GET_SERVICES.trknum", efTrknum.getText());
                        display.setVariable("GET_SERVICES.invnum", efInvnum.getText());
                        display.setVariable("GET_SERVICES.supnum", efSupnum.getText());
                        display.setVariable("GET_SERVICES.client_id", efClientId.getText());
                        display.setVariable("GET_SERVICES.rcvkey", efRcvkey.getText());
                        newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();
                        // Clears this form after GET_SERVICES returns, leaving it ready for the
                        // next scan.
                        frmMain.clearForm();
                    }
                }
                else
                if(CMtfUtil.length(display.getEntryField("ACK_DIR_SERV.trknum")) == 0)
                {
                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-INBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "MANUAL");
                    display.setVariable("GET_SERVICES.invtid", efInvtid.getText());
                    display.setVariable("GET_SERVICES.trknum", efTrknum.getText());
                    display.setVariable("GET_SERVICES.invnum", efInvnum.getText());
                    display.setVariable("GET_SERVICES.supnum", efSupnum.getText());
                    display.setVariable("GET_SERVICES.client_id", efClientId.getText());
                    display.setVariable("GET_SERVICES.rcvkey", efRcvkey.getText());
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    frmMain.clearForm();
                }
            }
            // If Opr Cod is OUBSERV then invoke get services
            if(CMtfUtil.verify(wmdMtf.getWrkQue().getOprCod(), "OUBSERV") == 1)
            {
                // The outbound flow passes only the invtid, because no truck, invoice or receive
                // key is known here. An INBSERV code set above never enters this branch.
                display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                display.setVariable("GET_SERVICES.exitpnt", "MANUAL");
                display.setVariable("GET_SERVICES.invtid", efInvtid.getText());
                newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                frmMain.clearForm();
            }
            // Every path that ends normally returns false.
            return false;
        }

        public CmplInbServActions()
        {
        }
    }


    /**
     * Entry point: once the constructor has built the form, interact runs it, and the action
     * adapter's onFormEntry and onFormExit are called from there.
     */
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
               XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    // Doubles single quotes so the value stays inside a quoted literal
    private static String quoteLiteral(String value)
    {
        // Example: O'Brien becomes O''Brien, so the value cannot close the quoted literal in the
        // DSQL strings early.
        return value == null ? null : value.replace("'", "''");
    }

    public CmplInbServ(IDisplay _display)
        throws Exception
    {
        super(_display);
        // The shared WMDMTF object must already be in the session's global map. The action
        // handlers use it to reach the work queue.
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
        frmMain = display.createForm("CMPL_INB_SERV");
        actCmplInbServ = new CmplInbServActions();
        // Registers the handlers before the fields exist. They read the fields only when the form
        // is entered or exited.
        frmMain.addWidgetAction(actCmplInbServ);
        segDef = frmMain.createSegment("segDef", false);
        // Local variables
        // Hidden entry fields
        efRcvkey = segDef.createEntryField("rcvkey");
        // These hidden fields are named after the lookup columns (rcvkey, wh_id, supnum, trknum,
        // client_id, invnum). The exit handler passes their text on to GET_SERVICES.
        efRcvkey.setVisible(false);
        efWhId = segDef.createEntryField("wh_id");
        efWhId.setVisible(false);
        efSupnum = segDef.createEntryField("supnum");
        efSupnum.setVisible(false);
        efTrknum = segDef.createEntryField("trknum");
        efTrknum.setVisible(false);
        efBuffer = segDef.createEntryField("buffer");
        efBuffer.setVisible(false);
        efClientId = segDef.createEntryField("client_id");
        efClientId.setVisible(false);
        efInvnum = segDef.createEntryField("invnum");
        efInvnum.setVisible(false);
        // Title
        frmMain.setTitle("ttlCmplInbServ");
        efYardLoc = segDef.createEntryField("yard_loc", "Label2");
        // Yard location is display-only, while invtid is the one enabled, visible entry field.
        efYardLoc.setEnabled(false);
        efYardLoc.setVisible(true);
        efYardLoc.setEntryRequired(false);
        efInvtid = segDef.createEntryField("invtid", "Label3");
        efInvtid.setEnabled(true);
        efInvtid.setVisible(true);
        efInvtid.setEntryRequired(false);
        // Removes the tools and cancel commands from the form, then binds the hidden back command
        // to the back function key.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }

    /**
     * Work-queue access, taken from the session's global map during construction.
     */
    public CWmdMtfUtil wmdMtf;
    /**
     * Registered widget-action handler, an instance of the nested action adapter.
     */
    public IWidgetActionValidator actCmplInbServ;
    public IFormSegment segDef;
    public IEntryField efBuffer;
    public IEntryField efClientId;
    public IEntryField efInvnum;
    /**
     * The one field the user scans; the exit lookups are keyed on it.
     */
    public IEntryField efInvtid;
    public IEntryField efRcvkey;
    public IEntryField efSupnum;
    public IEntryField efTrknum;
    public IEntryField efWhId;
    public IEntryField efYardLoc;
    /**
     * Hidden back-key command; bound to VK_FKEY_BACK in the constructor.
     */
    public ICommand cmdFkeyBack;

}
