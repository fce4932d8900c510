/*
 * Shows one pending service confirmation on a form, fills its read-only fields from server lookups
 * when the form is entered, and completes, skips or redirects the service when the form is left.
 * The constructor builds the CONFIRM_SERV form and registers ConfirmServActions, whose onFormEntry
 * and onFormExit run inside the interact loop started by run(). Both callbacks share the entry
 * fields and the strings strAutoCnfrmFlg, strSeqNum and strStolocAble, and onFormExit relies on
 * the flag that onFormEntry read. Branching follows the display variable GET_SERVICES.exitpnt_typ,
 * and results are handed on through DEPOSIT_A variables. A FAIL result on a service whose retry
 * flag is set leads to a new confirmation record copied from the failed one.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

import org.apache.log4j.Logger;

/**
 * Form logic for CONFIRM_SERV. onFormEntry reads efServId, efRcvKey and efInvtId in its first
 * queries without setting them first, so those queries use whatever was placed in these public
 * fields before run() is called.
 */
public class ConfirmServ extends AFormLogic
{
    /**
     * The ConfirmServActions instance registered on frmMain; the form calls it when it is entered
     * and when it is left.
     */
    public IWidgetActionValidator                       actConfirmServ;
    /**
     * The one segment of the form; every entry field, the static text and the text selection are
     * created in it.
     */
    public IFormSegment                                 segDef;
    public IEntryField                                  efActCod;
    public IEntryField                                  efCarCod;
    /**
     * Key of the confirmation record; sent with each complete service, remove and change command,
     * and passed to createServiceForFailedWork after a failed result.
     */
    public IEntryField                                  efCnfrmServId;
    /**
     * Destination location. A non-empty value selects the location-check path for SERVICE-USER
     * services, and that path may overwrite it with the next location found in wh_serv_stoloc.
     */
    public IEntryField                                  efDstLoc;
    public IEntryField                                  efDstAre;
    /**
     * Exit point used, together with serv_id and stoloc, to find the current and next destination
     * rows in wh_serv_stoloc.
     */
    public IEntryField                                  efExitPnt;
    public IEntryField                                  efInvSts;
    /**
     * Inventory identifier; it is sent both as invtid and as lodnum, and an empty value hides the
     * field on entry.
     */
    public IEntryField                                  efInvtId;
    public ITextSelection                               tsLngDsc;
    public IEntryField                                  efNonInvtId;
    /**
     * Non-inventory type, hidden; sent as non_invtyp in the non-inventory completion and in the
     * completions for other service types.
     */
    public IEntryField                                  efNonInvTyp;
    public IEntryField                                  efPrtClientId;
    public IEntryField                                  efPrtDsc;
    public IEntryField                                  efPrtNum;
    /**
     * Holds "*" and is shown next to efPrtNum only while setPrtnumIndicator finds the part number
     * longer than the field width.
     */
    public IEntryField                                  efPrtnumInd;
    /**
     * Receiving key, hidden; used by the inbound lookup on entry and sent as rcvkey with every
     * completion command.
     */
    public IEntryField                                  efRcvKey;
    /**
     * Service key used by list services on entry, by every completion command, by the
     * wh_serv_stoloc lookups and by the retry-flag check.
     */
    public IEntryField                                  efServId;
    public IEntryField                                  efServReqFlg;
    /**
     * Result of the service. On exit "NONE" skips completion, "PASS" is written when a
     * SERVICE-USER service without a destination is completed, and "FAIL" triggers the retry check
     * at the end of onFormExit.
     */
    public IEntryField                                  efServResult;
    public IEntryField                                  efTrlrNum;
    /**
     * Unit quantity, hidden on entry when its text is exactly "0". Most completion commands splice
     * it in without quotes, so it has to be numeric text for those commands to parse.
     */
    public IEntryField                                  efUntQty;
    /**
     * User id, shown only when non-empty; sent as usr_id in the SERVICE-USER completions.
     */
    public IEntryField                                  efUsrId;
    public IEntryField                                  efUsrservLngdsc1;
    public IEntryField                                  efUsrservLngdsc2;
    public IEntryField                                  efWhId;
    /**
     * Static text created for locnum; it is hidden together with efDstLoc when no destination is
     * set.
     */
    public IStaticText                                  stLocNum;
    public IEntryField    efAltIdn;
    /**
     * Item detail command, reachable through the key bound to it in the constructor.
     */
    public ICommand                                     cmdFkeyItmDtl;
    /**
     * Shared from onFormEntry to onFormExit. Only an exact "0" means manual confirmation, so the
     * initial empty string and any other text count as automatic.
     */
    public String                                               strAutoCnfrmFlg;
    /**
     * Sequence number of the current destination row in wh_serv_stoloc, read just before the
     * next-location query that uses it without quotes.
     */
    public String                                               strSeqNum;
    /**
     * Holds stoloc_able from check location available for service; "0" sends the exit into the
     * next-location search.
     */
    public String                                               strStolocAble;
    
    /**
     * Class logger; the constructor writes one trace line through it.
     */
    private static final Logger log = Logger.getLogger(ConfirmServ.class);
    
    /**
     * Builds every widget once. onFormEntry later changes visibility and texts but creates
     * nothing, so every field the callbacks touch has to be created here.
     */
    public ConfirmServ(IDisplay _display) throws Exception
    {
        super(_display); //sets up Display
        // frmMain has to exist before the action, segment, title and command calls below, which
        // are all made on it.
        frmMain = display.createForm("CONFIRM_SERV");
        this.actConfirmServ = new ConfirmServActions();
        // Registering the adapter makes the form call onFormEntry and onFormExit while interact()
        // runs.
        frmMain.addWidgetAction(actConfirmServ);
        segDef = frmMain.createSegment("segDef", false);
        // Hidden fields carry keys and flags that the callbacks send to server commands; the
        // operator never sees them.
        efRcvKey = segDef.createEntryField("rcvkey");
        efRcvKey.setVisible(false);
        efServResult = segDef.createEntryField("serv_result");
        efServResult.setVisible(false);
        efCnfrmServId = segDef.createEntryField("cnfrm_serv_id");
        efCnfrmServId.setVisible(false);
        efNonInvTyp = segDef.createEntryField("non_invtyp");
        efNonInvTyp.setVisible(false);
        efWhId = segDef.createEntryField("wh_id");
        efWhId.setVisible(false);
        efExitPnt = segDef.createEntryField("exitpnt");
        efExitPnt.setVisible(false);
        // Starts empty and is set on entry from list services.
        strAutoCnfrmFlg = "";
        efServReqFlg = segDef.createEntryField("serv_req_flg");
        efServReqFlg.setVisible(false);
        efActCod = segDef.createEntryField("actcod");
        efActCod.setVisible(false);
        // strSeqNum and strStolocAble start empty and are assigned only in the
        // destination-location paths of onFormExit.
        strSeqNum = "";
        strStolocAble = "";
        efServId = segDef.createEntryField("serv_id");
        efServId.setVisible(false);
        // The locnum text is shown and hidden together with efDstLoc.
        stLocNum = segDef.createStaticText("locnum");
        frmMain.setTitle("ttlConfirmServ");
        // Visible fields are disabled and not required, which makes them display-only; onFormEntry
        // sets these same flags again per service type and then hides those left empty.
        efInvtId = segDef.createEntryField("invtid", "lblInvtId");
        efInvtId.setEnabled(false);
        efInvtId.setVisible(true);
        efInvtId.setEntryRequired(false);
        efNonInvtId = segDef.createEntryField("non_invtid", "lblNonInvtId");
        efNonInvtId.setEnabled(false);
        efNonInvtId.setVisible(true);
        efNonInvtId.setEntryRequired(false);
        efAltIdn = segDef.createEntryField("alt_idn", "lblAltIdn");
        efAltIdn.setEnabled(false);
        efAltIdn.setVisible(true);
        efAltIdn.setEntryRequired(false);
        efInvSts = segDef.createEntryField("invsts", "lblInvSts");
        efInvSts.setEnabled(false);
        efInvSts.setVisible(true);
        efInvSts.setEntryRequired(false);
        efTrlrNum = segDef.createEntryField("trlr_num", "lblTrlrNum");
        efTrlrNum.setEnabled(false);
        efTrlrNum.setVisible(true);
        efTrlrNum.setEntryRequired(false);
        efUntQty = segDef.createEntryField("untqty", "lblUntQty");
        efUntQty.setEnabled(false);
        efUntQty.setVisible(true);
        efUntQty.setEntryRequired(false);
        efUsrId = segDef.createEntryField("usr_id", "lblUsrId");
        efUsrId.setEnabled(false);
        efUsrId.setVisible(true);
        efUsrId.setEntryRequired(false);
        efPrtNum = segDef.createEntryField("prtnum", "lblPrtNum");
        efPrtNum.setEnabled(false);
        efPrtNum.setVisible(true);
        efPrtNum.setEntryRequired(false);
        // Indicator field created without a label, hidden and preset to "*"; only
        // setPrtnumIndicator and onFormEntry change its visibility.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");
        efCarCod = segDef.createEntryField("carcod", "lblCarCod");
        efCarCod.setEnabled(false);
        efCarCod.setVisible(true);
        efCarCod.setEntryRequired(false);
        // Two hint lines, hidden until onFormEntry finds a SERVICE-USER service and fills one of
        // them.
        efUsrservLngdsc2 = segDef.createEntryField("usrserv_lngdsc2");
        efUsrservLngdsc2.setEnabled(false);
        efUsrservLngdsc2.setVisible(false);
        efUsrservLngdsc2.setEntryRequired(false);
        efUsrservLngdsc1 = segDef.createEntryField("usrserv_lngdsc1");
        efUsrservLngdsc1.setEnabled(false);
        efUsrservLngdsc1.setVisible(false);
        efUsrservLngdsc1.setEntryRequired(false);
        efPrtClientId = segDef.createEntryField("prt_client_id", "lblPrtClientId");
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(true);
        efPrtClientId.setEntryRequired(false);
        efPrtDsc = segDef.createEntryField("prtdsc", "lblPrtDsc");
        efPrtDsc.setEnabled(false);
        efPrtDsc.setVisible(true);
        efPrtDsc.setEntryRequired(false);
        // efDstLoc and efDstAre are created without label keys, unlike the other visible display
        // fields.
        efDstLoc = segDef.createEntryField("dstloc");
        efDstLoc.setEnabled(false);
        efDstLoc.setVisible(true);
        efDstLoc.setEntryRequired(false);
        efDstAre = segDef.createEntryField("dstare");
        efDstAre.setEnabled(false);
        efDstAre.setVisible(true);
        efDstAre.setEntryRequired(false);
        // Receives the service long description from list services on each entry.
        tsLngDsc = segDef.createTextSelection("lngdsc");
        tsLngDsc.setEnabled(false);
        tsLngDsc.setVisible(true);
        // Removes the inherited tools and cancel commands from this form, so neither is offered
        // while it is shown.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());
        // The command is set not visible, and the bind call below ties it to
        // WMDConstants.VK_FKEY_ITMDTL so that key runs it.
        this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        log.trace("CONFIRMSERV Created Successfully");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.belberen.mtf.foundation.presentation.IFormLogic#run()
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form; onFormEntry and onFormExit run from inside this call.
        frmMain.interact();
    }
    
    /**
     * class FkeyItmDtlCommand.
     */
    private class FkeyItmDtlCommand extends ACommand {
        private static final long serialVersionUID = 0L;
        
        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }
        
        /**
         * Creates the ITEM_DETAIL logic, writes prt_num and prt_client_id from the current fields
         * into its display variables, then runs it. The variables are set before run so the detail
         * form sees the current part; an empty efPrtNum is passed as an empty text.
         */
        @Override
        public void execute(IContainer _container)
        throws NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
        XInvalidArg, XFailedRequest, MocaException
        {
            //Call Item detail screen
            AFormLogic newFrm = display.createFormLogic("ITEM_DETAIL");
            //Pass values to ITEM_DETAIL form.
            display.setVariable("ITEM_DETAIL.prt_num",efPrtNum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",efPrtClientId.getText());
            newFrm.run();
        }
    }
    /**This function is used to set the prtnum indicator for values which are
     *exceeding the prtnum field width
     */
    private void setPrtnumIndicator()
    {
        // Compares the character count with the field width. With a width of 10, a 12-character
        // part number shows the indicator and a 10-character one hides it. It reads efPrtNum's
        // current text, so it is called right after each setText on that field and again once the
        // field is made visible.
        if (efPrtNum.getText().length() > efPrtNum.getWidth())
        efPrtnumInd.setVisible(true);
        else
        efPrtnumInd.setVisible(false);        
    }    
    /**
     * Widget callbacks for this form; only form entry and form exit are overridden.
     */
    private class ConfirmServActions extends CWidgetActionAdapter
    {
        /*
         * (non-Javadoc)
         * 
         * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onFormEntry(com.belberen.mtf.foundation.presentation.IForm)
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            // Resets the not-complete flag on every entry, so a "1" written by an earlier skipped
            // service is not carried into this one.
            display.setVariable("DEPOSIT_A.not_cmpl", "0");
            try
            {
                // Clearing first keeps the selection at the single description added below, even
                // when the form is entered again.
                tsLngDsc.clear();
                rs = null;
                // escapeLiteral doubles quotes inside each value, so a serv_id of A'B goes out as
                // 'A''B' and the literal stays closed.
                rs =
                    session.executeDSQL("list services     where serv_id   = '"
                                        + escapeLiteral(efServId.getText())
                                        + "'"
                                        + "      and locale_id = '"
                                        + escapeLiteral(display
                                            .getVariable("global.locale_id"))
                                        + "'");
                // Only the first row of the result is used.
                rs.next();
                // The service key and action code are replaced with the values returned by the
                // lookup.
                efServId.setText(rs.getString("serv_id"));
                efActCod.setText(rs.getString("actcod"));
                tsLngDsc.addItem(rs.getString("lngdsc"),rs.getString("lngdsc"));
                // Set to 0 when the lookup fails, so confirmation is then manual at exit.
                strAutoCnfrmFlg = rs.getString("auto_cnfrm_flg");
            }
            catch (MocaException e)
            {
                // Lookup failures leave the fields as they were. Fields left empty are hidden
                // further down. Confirmation is manual when the flag could not be read.
                strAutoCnfrmFlg = "0";
            }
            // At most one of the inbound, outbound and non-inventory blocks can match, because
            // each compares the same variable with a different constant.
            if (display.getVariable("GET_SERVICES.exitpnt_typ").equals(
                "SERVICE-INBOUND")) // service invloves inbound inventory
            {
                // get inbound inventory information
                try
                {
                    rs =
                        null;
                    // The inbound lookup keys on the receiving key and on efInvtId sent as lodnum;
                    // it fills part number, client and inventory status.
                    rs = session
                        .executeDSQL("get rf information for service confirmation "
                            + "   where rcvkey = '"
                            + escapeLiteral(efRcvKey.getText())
                            + "'"
                            + "     and lodnum = '"
                            + escapeLiteral(efInvtId.getText())
                            + "'");
                    rs.next();
                    efPrtNum.setText(rs.getString("prtnum"));
                    // Recomputed at once because the part number text just changed.
                    setPrtnumIndicator();
                    efPrtClientId.setText(rs.getString("prt_client_id"));
                    efInvSts.setText(rs.getString("invsts"));
                }
                catch (MocaException e)
                {
                    // A failed lookup leaves the part fields unchanged; the empty-field checks
                    // further down hide any that stayed empty.
                    ; // do nothing
                }
            }
            if (display.getVariable("GET_SERVICES.exitpnt_typ").equals(
                "SERVICE-OUTBOUND")) // service invloves outbound inventory
            {
                // get outbound inventory information
                try
                {
                    rs =
                        null;
                    // The outbound lookup keys on efInvtId alone and fills part number, client and
                    // part description instead of inventory status.
                    rs = session
                        .executeDSQL("get rf part information for outbound service "
                            + "   where invtid = '"
                            + escapeLiteral(efInvtId.getText())
                            + "'");
                    rs.next();
                    efPrtNum.setText(rs.getString("prtnum"));
                    setPrtnumIndicator();
                    efPrtClientId.setText(rs.getString("prt_client_id"));
                    efPrtDsc.setText(rs.getString("prtdsc"));
                }
                catch (MocaException e)
                {
                    ; // do nothing
                }
                // Only a PRE-DEPOSIT exit point with a destination already set looks up the
                // destination area, using the warehouse from global.wh_id.
                if (display.getVariable("GET_SERVICES.exitpnt").equals(
                    "PRE-DEPOSIT")
                    && efDstLoc.getText().length() > 0)
                {
                    // get destination area
                    try
                    {
                        rs = null;
                        rs =
                            session.executeDSQL(" list locations "
                                + "where wh_id  = '"
                                + escapeLiteral(display.getVariable("global.wh_id"))
                                + "' "
                                + "  and stoloc = '"
                                + escapeLiteral(efDstLoc.getText()) + "'");
                        // rs.next() guards the empty result, leaving efDstAre as it was when no
                        // location matches.
                        if (rs.next())
                            efDstAre.setText(rs.getString("arecod"));
                    }
                    catch (MocaException e)
                    {
                        ; // do nothing
                    }
                }
            }
            /*
             * for non inventory service, display Fields related to nonInventory
             * service, we don't have any inventory.
             */
            if (display.getVariable("GET_SERVICES.exitpnt_typ").equals(
                "SERVICE-NONINVENTORY"))
            {
                // Non-inventory services show the non-inventory id, trailer and carrier, and hide
                // every inventory and part field.
                efNonInvtId.setEnabled(false);
                efNonInvtId.setVisible(true);
                efNonInvtId.setEntryRequired(false);
                efTrlrNum.setEnabled(false);
                efTrlrNum.setVisible(true);
                efTrlrNum.setEntryRequired(false);
                efCarCod.setEnabled(false);
                efCarCod.setVisible(true);
                efCarCod.setEntryRequired(false);
                efInvtId.setVisible(false);
                efAltIdn.setVisible(false);
                efUntQty.setVisible(false);
                efPrtNum.setVisible(false);
                efPrtnumInd.setVisible(false);
                efPrtClientId.setVisible(false);
                efPrtDsc.setVisible(false);
            }
            else
            {
                // All other types hide the non-inventory fields and show the inventory and part
                // fields, which the empty checks below may hide again.
                efNonInvtId.setVisible(false);
                efNonInvtId.setVisible(false);
                efTrlrNum.setVisible(false);
                efCarCod.setVisible(false);
                
                efInvtId.setEnabled(false);
                efInvtId.setVisible(true);
                efInvtId.setEntryRequired(false);
                efAltIdn.setEnabled(false);
                efAltIdn.setVisible(true);
                efAltIdn.setEntryRequired(false);
                efUntQty.setEnabled(false);
                efUntQty.setVisible(true);
                efUntQty.setEntryRequired(false);
                efPrtNum.setEnabled(false);
                efPrtNum.setVisible(true);
                efPrtNum.setEntryRequired(false);
                efPrtClientId.setEnabled(false);
                efPrtClientId.setVisible(true);
                efPrtClientId.setEntryRequired(false);
                efPrtDsc.setEnabled(false);
                efPrtDsc.setVisible(true);
                efPrtDsc.setEntryRequired(false);
                // The indicator follows efPrtNum, so it is recomputed once that field is shown.
                setPrtnumIndicator();
            }
            // For service user, display depend on destination location
            if (display.getVariable("GET_SERVICES.exitpnt_typ").equals(
                "SERVICE-USER"))
            {
                // For SERVICE-USER the hint depends on the destination: with one set, the first
                // hint reads "Take inventory to:"; without one, the second hint asks for a
                // supervisor check. Exactly one hint is visible.
                if (efDstLoc.getText().length() > 0)
                {
                    efUsrservLngdsc2.setVisible(false);
                    efUsrservLngdsc1.setText("Take inventory to:");
                    efUsrservLngdsc1.setVisible(true);
                }
                else
                {
                    efUsrservLngdsc1.setVisible(false);
                    efUsrservLngdsc2.setText("Have inventory examined by supervisor");
                    efUsrservLngdsc2.setVisible(true);
                }
            }
            else
            {
                // Other service types show neither hint.
                efUsrservLngdsc2.setVisible(false);
                efUsrservLngdsc1.setVisible(false);
            }
            // These checks run after the type-specific blocks, so an empty field ends hidden even
            // if a block above made it visible; for example, an outbound service whose part lookup
            // failed ends with efPrtNum and its indicator hidden.
            if (efInvtId.getText().isEmpty())
            {
                efInvtId.setVisible(false);
            }
            if (efAltIdn.getText().isEmpty())
            {
                efAltIdn.setVisible(false);
            }
            // Only the exact text "0" hides the quantity; an empty text or "0.0" leaves it
            // visible.
            if (efUntQty.getText().equals("0"))
            {
                efUntQty.setVisible(false);
            }
            // The indicator is hidden with the part number, whatever setPrtnumIndicator decided.
            if (efPrtNum.getText().isEmpty())
            {
                efPrtNum.setVisible(false);
                efPrtnumInd.setVisible(false);
            }
            if (efPrtDsc.getText().isEmpty())
            {
                efPrtDsc.setVisible(false);
            }
            if (efPrtClientId.getText().isEmpty())
            {
                efPrtClientId.setVisible(false);
            }
            if (efInvSts.getText().isEmpty())
            {
                efInvSts.setVisible(false);
            }
            if (tsLngDsc.getText().isEmpty())
            {
                tsLngDsc.setVisible(false);
            }
            if (efUsrId.getText().isEmpty())
            {
                efUsrId.setVisible(false);
            }
            // The locnum text and the destination field are hidden together.
            if (efDstLoc.getText().isEmpty())
            {
                stLocNum.setVisible(false);
                efDstLoc.setVisible(false);
            }
            if (efDstAre.getText().isEmpty())
            {
                efDstAre.setVisible(false);
            }
            /* PrtClientId field is visible only if IS-3pl is installed */
            if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("N")) {
                // Runs after the empty check, so an exact "N" hides the client id even when it has
                // a value; any other value leaves the earlier decision in place.
                efPrtClientId.setVisible(false);
            }
            
            // Non-inventory fields are hidden when empty regardless of type, so an empty id on a
            // non-inventory service is hidden too.
            if (efNonInvtId.getText().isEmpty())
            {
                efNonInvtId.setVisible(false);
            }
            
          if (efTrlrNum.getText().isEmpty())
            {
                efTrlrNum.setVisible(false);
            }
            
          if (efCarCod.getText().isEmpty())
            {
                efCarCod.setVisible(false);
            }
            // Returns true on every path that reaches here; lookup failures handled by the catch
            // blocks above do not change the result.
            return true;
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onFormExit(com.belberen.mtf.foundation.presentation.IForm)
         */
        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            // Clears any earlier message before the prompts and error displays below use the
            // message line.
            frmMain.resetMessageLine();
            
            // Four paths follow: SERVICE-NONINVENTORY, SERVICE-USER, then every other type split
            // by strAutoCnfrmFlg into a prompted and an automatic path. Each path that does not
            // throw ends at the FAIL check and formReturn at the bottom.
            if (display.getVariable("GET_SERVICES.exitpnt_typ").equals(
                "SERVICE-NONINVENTORY")) // Service involves non-inventory
            {
                // Display the messages
                if (strAutoCnfrmFlg.equals("0"))
                {
                    // With a manual flag the operator only acknowledges a message; this path
                    // offers no decline, and CONFIRM_SERV_INS runs either way.
                    frmMain.promptMessageAnyKey("dlgOkToCnfrmServ");
                }
                
                // The previous serv_ins_id is cleared before CONFIRM_SERV_INS is shown, so a value
                // from an earlier service is not reused.
                display.clearField("CONFIRM_SERV_INS.serv_ins_id");
                newFrm =
                    display.createFormLogic("CONFIRM_SERV_INS",
                                            MtfConstants.EFlow.SHOW_FORM);
                newFrm.run(); // get the ins who performed the service
                // A result of "NONE" skips completion; any other result, an empty one included, is
                // sent with complete service.
                if (!efServResult.getText().equals("NONE"))
                {
                    try
                    {
                        rs = null;
                        // A failed completion shows the error and this form is run again.
                        rs =
                            session.executeDSQL("complete service    "
                                                 + "where exitpnt_typ   = '"
                                                 + escapeLiteral(display
                                                     .getVariable("GET_SERVICES.exitpnt_typ"))
                                                 + "'"
                                                 + "     and cnfrm_serv_id = '"
                                                 + escapeLiteral(efCnfrmServId.getText()) + "'"
                                                 + "     and serv_id       = '"
                                                 + escapeLiteral(efServId.getText()) + "'"
                                                 + "     and invtid        = '"
                                                 + escapeLiteral(efInvtId.getText()) + "'"
                                                 + "     and serv_result   = '"
                                                 + escapeLiteral(efServResult.getText()) + "'"
                                                 + "     and actcod        = '"
                                                 + escapeLiteral(efActCod.getText()) + "'"
                                                 + "     and prtnum        = '"
                                                 + escapeLiteral(efPrtNum.getText()) + "'"
                                                 + "     and rcvkey        = '"
                                                 + escapeLiteral(efRcvKey.getText()) + "'"
                                                 + "     and lodnum        = '"
                                                 + escapeLiteral(efInvtId.getText()) + "'"
                                                 + "     and prt_client_id = '"
                                                 + escapeLiteral(efPrtClientId.getText()) + "'"
                                                 + "     and invsts        = '"
                                                 + escapeLiteral(efInvSts.getText()) + "'"
                                                 + "     and alt_idn       = '"
                                                 + escapeLiteral(efAltIdn.getText()) + "'"
                                                 + "     and untqty        = '"
                                                 + efUntQty.getText() + "'" +
                                                 "     and non_invtid    = '"
                                                 + escapeLiteral(efNonInvtId.getText()) + "'"
                                                 + "     and non_invtyp    = '"
                                                 + escapeLiteral(efNonInvTyp.getText()) + "'"
                                                 + "     and wh_id         = '"
                                                 + escapeLiteral(display
                                                     .getVariable("GET_SERVICES.wh_id"))
                                                 + "'");
                    }
                    catch (MocaException e)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                        throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                                                      MtfConstants.EFlow.EXECUTE_FORM);
                    }
                }
            }
            else
            // service not involve non-inventory
            if (display.getVariable("GET_SERVICES.exitpnt_typ").equals(
                "SERVICE-USER")) // Service is inventory service
            {
                // Any auto_cnfrm_flg other than 0 takes the automatic branch. A failed list
                // services on entry sets 0, so it takes the manual branch.
                if (strAutoCnfrmFlg.equals("0")) // User must positively confirm
                                                 // completion
                {
                    // A return of 1 takes the confirm path; any other return removes the
                    // confirmation record in the else branch below.
                    if (frmMain.promptMessageYN("dlgOkToCnfrmServ") == 1) // Positive
                                                                          // confirmation
                                                                          // obtained
                    {
                        // service has destination location
                        if (efDstLoc.getText().length() > 0)
                        {
                            try
                            {
                                rs = null;
                                // Asks the server whether the destination can take this inventory,
                                // using the warehouse from GET_SERVICES.wh_id; the answer comes
                                // back as stoloc_able.
                                rs =
                                    session
                                        .executeDSQL("check location available for service "
                                                     + "   where wh_id  = '"
                                                     + escapeLiteral(display
                                                         .getVariable("GET_SERVICES.wh_id"))
                                                     + "'"
                                                     + "     and invtid = '"
                                                     + escapeLiteral(efInvtId.getText()) + "'"
                                                     + "     and stoloc = '"
                                                     + escapeLiteral(efDstLoc.getText()) + "'");
                                rs.next();
                                strStolocAble =
                                    rs.getString("stoloc_able");
                            }
                            catch (MocaException e)
                            {
                                // A failed check beeps, shows the server error and ends onFormExit
                                // by throwing XFormAlreadyOnStack for this form with EXECUTE_FORM.
                                display.beep();
                                frmMain.displayErrorMessage();
                                throw new XFormAlreadyOnStack(frmMain
                                    .getIdentifier(),
                                                              MtfConstants.EFlow.EXECUTE_FORM);
                            }
                            // An unusable destination starts the search for the next one: the
                            // current row's seqnum is read, then one row with a higher seqnum.
                            // With rows at seqnum 10, 20 and 30 and the current location at 20,
                            // only the row at 30 qualifies.
                            if (strStolocAble.equals("0")) // cannot use given
                                                           // Location
                            {
                                frmMain
                                    .promptMessageAnyKey("errDstlocUnableGetNext");
                                try
                                {
                                    rs = null;
                                    rs =
                                        session
                                            .executeDSQL("[select  seqnum "
                                                         + "   from  wh_serv_stoloc  "
                                                         + " where serv_id  = '"
                                                         + escapeLiteral(efServId.getText())
                                                         + "'"
                                                         + "    and exitpnt = '"
                                                         + escapeLiteral(efExitPnt.getText())
                                                         + "'"
                                                         + "    and exitpnt_typ = '"
                                                         + "SERVICE-USER"
                                                         + "'"
                                                         + "    and stoloc = '"
                                                         + escapeLiteral(efDstLoc.getText())
                                                         + "' ]");
                                    rs.next();
                                    // strSeqNum is spliced into the next query without quotes, so
                                    // seqnum has to be numeric text.
                                    strSeqNum = rs.getString("seqnum");
                                }
                                catch (MocaException e)
                                {
                                    display.beep();
                                    frmMain.displayErrorMessage();
                                    throw new XFormAlreadyOnStack(frmMain
                                        .getIdentifier(),
                                                                  MtfConstants.EFlow.EXECUTE_FORM);
                                }
                                // get the next destination location
                                try
                                {
                                    rs = null;
                                    rs =
                                        session
                                            .executeDSQL("[select stoloc   "
                                                         + " from  wh_serv_stoloc  "
                                                         + " where serv_id =  '"
                                                         + escapeLiteral(efServId.getText())
                                                         + "'"
                                                         + "    and exitpnt =  '"
                                                         + escapeLiteral(efExitPnt.getText())
                                                         + "'"
                                                         + "    and exitpnt_typ = '"
                                                         + "SERVICE-USER"
                                                         + "' "
                                                         + "    and wh_id =  '"
                                                         + escapeLiteral(display
                                                             .getVariable("GET_SERVICES.wh_id"))
                                                         + "'"
                                                         + "    and seqnum > "
                                                         + strSeqNum
                                                         + "    and rownum <= 1]");
                                    rs.next();
                                    // The next location replaces the one shown and is written to
                                    // the confirmation record just below.
                                    efDstLoc.setText(rs.getString("stoloc"));
                                }
                                catch (MocaException e)
                                {
                                    // When the next-location query fails, the operator is told no
                                    // location is available, the confirmation record is removed
                                    // with its errors ignored, and DEPOSIT_A.not_cmpl is set to
                                    // "1" before formReturn.
                                    display.beep();
                                    frmMain
                                        .promptMessageAnyKey("errNoServStolocAvailable"); // no
                                                                                          // more
                                                                                          // locations;
                                    // remove the confirm service
                                    try
                                    {
                                        rs = null;
                                        rs =
                                            session
                                                .executeDSQL("remove confirm inventory service "
                                                             + "   where cnfrm_serv_id = '"
                                                             + escapeLiteral(efCnfrmServId
                                                                 .getText())
                                                             + "'");
                                    }
                                    catch (MocaException ex)
                                    { // do nothing
                                    }
                                    display.setVariable("DEPOSIT_A.not_cmpl",
                                                        "1");
                                    frmMain.formReturn();
                                }
                                // set new destination location
                                try
                                {
                                    // Stores the new destination on the confirmation record; a
                                    // failure here is ignored.
                                    rs = null;
                                    rs = session
                                        .executeDSQL("change confirm inventory service "
                                                     + "   where cnfrm_serv_id = '"
                                                     + escapeLiteral(efCnfrmServId.getText())
                                                     + "'"
                                                     + "     and dstloc        = '"
                                                     + escapeLiteral(efDstLoc.getText()) + "'");
                                }
                                catch (MocaException e)
                                {
                                    ; // do nothing
                                }
                                // The throw ends onFormExit only after efDstLoc and the record
                                // both hold the new destination.
                                throw new XFormAlreadyOnStack(frmMain
                                    .getIdentifier(),
                                                              MtfConstants.EFlow.EXECUTE_FORM);
                            }
                            // A usable destination completes nothing here; the location and
                            // service id go to DEPOSIT_A variables instead, with dstloc,
                            // dstloc_translated and dsploc1 all given the same text.
                            display.setVariable("DEPOSIT_A.not_cmpl", "0");
                            display
                                .setVariable("DEPOSIT_A.dstloc", efDstLoc.getText());
                            display
                                .setVariable("DEPOSIT_A.dstloc_translated", efDstLoc.getText());
                            display
                                .setVariable("DEPOSIT_A.dsploc1", efDstLoc.getText());
                            display
                                .setVariable("DEPOSIT_A.serv_id", efServId.getText());
                        }
                        else
                        // no destination location required for service
                        {
                            // PASS is set before the completion so it goes out as serv_result and
                            // the FAIL check at the end of onFormExit is skipped.
                            efServResult.setText("PASS");
                            try
                            {
                                rs = null;
                                // The SERVICE-USER completion sends usr_id and dstloc, which is
                                // empty on this path, and leaves out the part, client and
                                // non-inventory keys sent by the other completions.
                                rs =
                                    session
                                        .executeDSQL("complete service    where exitpnt_typ   = '"
                                                     + escapeLiteral(display
                                                         .getVariable("GET_SERVICES.exitpnt_typ"))
                                                     + "'"
                                                     + "     and cnfrm_serv_id = '"
                                                     + escapeLiteral(efCnfrmServId.getText())
                                                     + "'"
                                                     + "     and serv_id       = '"
                                                     + escapeLiteral(efServId.getText()) + "'"
                                                     + "     and invtid        = '"
                                                     + escapeLiteral(efInvtId.getText()) + "'"
                                                     + "     and serv_result   = '"
                                                     + escapeLiteral(efServResult.getText())
                                                     + "'"
                                                     + "     and actcod        = '"
                                                     + escapeLiteral(efActCod.getText())
                                                     + "'"
                                                     + "     and rcvkey        = '"
                                                     + escapeLiteral(efRcvKey.getText())
                                                     + "'"
                                                     + "     and untqty        = "
                                                     + efUntQty.getText() +
                                                     "     and usr_id        = '"
                                                     + escapeLiteral(efUsrId.getText()) + "'"
                                                     + "     and dstloc        = '"
                                                     + escapeLiteral(efDstLoc.getText()) + "'"
                                                     + "     and wh_id         = '"
                                                     + escapeLiteral(display
                                                         .getVariable("GET_SERVICES.wh_id"))
                                                     + "'");
                            }
                            catch (MocaException e)
                            {
                                // Here a failed completion throws before not_cmpl is written, so
                                // it keeps the "0" set on entry.
                                display.beep();
                                frmMain.displayErrorMessage();
                                throw new XFormAlreadyOnStack(frmMain
                                    .getIdentifier(),
                                                              MtfConstants.EFlow.EXECUTE_FORM);
                            }
                            display.setVariable("DEPOSIT_A.not_cmpl", "0");
                        }
                    }
                    else
                    // Positive confirmation not obtained
                    {
                        // move on to next service
                        try
                        {
                            // Declining removes the confirmation record, ignoring any error, and
                            // marks DEPOSIT_A.not_cmpl "1".
                            rs = null;
                            rs =
                                session
                                    .executeDSQL("remove confirm inventory service "
                                                 + "   where cnfrm_serv_id = '"
                                                 + escapeLiteral(efCnfrmServId.getText())
                                                 + "'");
                        }
                        catch (MocaException e)
                        {
                            ; // do nothing
                        }
                        display.setVariable("DEPOSIT_A.not_cmpl", "1");
                    }
                }
                else // Automatic confirmation
                {
                    // The automatic path repeats the manual path's destination logic without
                    // asking the operator first.
                    if (efDstLoc.getText().length() > 0) // Service has a
                                                         // destination location
                    {
                        try
                        {
                            rs = null;
                            rs =
                                session
                                    .executeDSQL("check location available for service "
                                                 + "   where wh_id  = '"
                                                 + escapeLiteral(display
                                                     .getVariable("GET_SERVICES.wh_id"))
                                                 + "'"
                                                 + "     and invtid = '"
                                                 + escapeLiteral(efInvtId.getText()) + "'"
                                                 + "     and stoloc = '"
                                                 + escapeLiteral(efDstLoc.getText()) + "'");
                            rs.next();
                            strStolocAble = rs.getString("stoloc_able");
                        }
                        catch (MocaException e)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            throw new XFormAlreadyOnStack(frmMain
                                .getIdentifier(),
                                                          MtfConstants.EFlow.EXECUTE_FORM);
                        }
                        if (strStolocAble.equals("0")) // cannot used given
                                                       // location
                        {
                            // The next-location search below is the same two-query sequence as in
                            // the manual path.
                            frmMain.promptMessageAnyKey("errDstlocUnableGetNext");
                            try
                            {
                                rs = null;
                                rs =
                                    session
                                        .executeDSQL("[select  seqnum   "
                                                     + " from  wh_serv_stoloc  "
                                                     + " where serv_id = '"
                                                     + escapeLiteral(efServId.getText()) + "'"
                                                     + "    and exitpnt = '"
                                                     + escapeLiteral(efExitPnt.getText()) + "'"
                                                     + "    and exitpnt_typ = '"
                                                     + "SERVICE-USER" + "'"
                                                     + "    and stoloc = '"
                                                     + escapeLiteral(efDstLoc.getText()) +
                                                     "' ]");
                                rs.next();
                                strSeqNum = rs.getString("seqnum");
                            }
                            catch (MocaException e)
                            {
                                display.beep();
                                frmMain.displayErrorMessage();
                                throw new XFormAlreadyOnStack(frmMain
                                    .getIdentifier(),
                                                              MtfConstants.EFlow.EXECUTE_FORM);
                            }
                            // get the next destination location
                            try
                            {
                                rs = null;
                                rs =
                                    session
                                        .executeDSQL("[select stoloc    "
                                                     + "from wh_serv_stoloc   "
                                                     + "where serv_id = '"
                                                     + escapeLiteral(efServId.getText()) + "'"
                                                     + "    and exitpnt = '"
                                                     + escapeLiteral(efExitPnt.getText()) + "'"
                                                     + "    and exitpnt_typ = '"
                                                     + "SERVICE-USER" + "'"
                                                     + "    and wh_id = '"
                                                     + escapeLiteral(display
                                                         .getVariable("GET_SERVICES.wh_id"))
                                                     + "'"
                                                     + "    and seqnum > "
                                                     + strSeqNum +
                                                     "    and rownum <= 1]");
                                rs.next();
                                efDstLoc.setText(rs.getString("stoloc"));
                            }
                            catch (MocaException e)
                            {
                                // No next location: as in the manual path, the record is removed,
                                // not_cmpl becomes "1" and formReturn is called.
                                display.beep();
                                frmMain.promptMessageAnyKey("errNoServStolocAvailable");
                                // remove the confirm service
                                try
                                {
                                    rs = null;
                                    rs =
                                        session
                                            .executeDSQL("remove confirm inventory service "
                                                         + "   where cnfrm_serv_id = '"
                                                         + escapeLiteral(efCnfrmServId
                                                             .getText())
                                                         + "'");
                                }
                                catch (MocaException ex)
                                { // do nothing
                                }
                                display.setVariable("DEPOSIT_A.not_cmpl", "1");
                                frmMain.formReturn();
                            }
                            // set the new destination location
                            try
                            {
                                rs = null;
                                rs = session
                                    .executeDSQL("change confirm inventory service  "
                                                 + " where cnfrm_serv_id = '"
                                                 + escapeLiteral(efCnfrmServId.getText())
                                                 + "'"
                                                 + "     and dstloc        = '"
                                                 + escapeLiteral(efDstLoc.getText()) + "'");
                            }
                            catch (MocaException e)
                            {
                                ; // do nothing
                            }
                            throw new XFormAlreadyOnStack(frmMain.getIdentifier(),
                                                          MtfConstants.EFlow.EXECUTE_FORM);
                        }
                        // Same DEPOSIT_A hand-off as in the manual path.
                        display.setVariable("DEPOSIT_A.not_cmpl", "0");
                        display.setVariable("DEPOSIT_A.dstloc", efDstLoc
                            .getText());
                        display
                            .setVariable("DEPOSIT_A.dstloc_translated", efDstLoc.getText());
                        display.setVariable("DEPOSIT_A.dsploc1", efDstLoc
                            .getText());
                        display
                            .setVariable("DEPOSIT_A.serv_id", efServId.getText());
                    }
                    else // Service has no destination location
                    {
                        // PASS is set before completion, as in the manual path.
                        efServResult.setText("PASS");
                        try
                        // complete service
                        {
                            rs = null;
                            rs =
                                session
                                    .executeDSQL("complete service    where exitpnt_typ   = '"
                                                 + escapeLiteral(display
                                                     .getVariable("GET_SERVICES.exitpnt_typ"))
                                                 + "'"
                                                 + "     and cnfrm_serv_id = '"
                                                 + escapeLiteral(efCnfrmServId.getText())
                                                 + "'"
                                                 + "     and serv_id       = '"
                                                 + escapeLiteral(efServId.getText()) + "'"
                                                 + "     and invtid        = '"
                                                 + escapeLiteral(efInvtId.getText()) + "'"
                                                 + "     and serv_result   = '"
                                                 + escapeLiteral(efServResult.getText()) + "'"
                                                 + "     and actcod        = '"
                                                 + escapeLiteral(efActCod.getText()) + "'"
                                                 + "     and rcvkey        = '"
                                                 + escapeLiteral(efRcvKey.getText()) + "'"
                                                 + "     and untqty        = "
                                                 + efUntQty.getText() +
                                                 "     and usr_id        = '"
                                                 + escapeLiteral(efUsrId.getText()) + "'"
                                                 + "     and dstloc        = '"
                                                 + escapeLiteral(efDstLoc.getText()) + "'"
                                                 + "     and wh_id         = '"
                                                 + escapeLiteral(display
                                                     .getVariable("GET_SERVICES.wh_id"))
                                                 + "'");
                        }
                        catch (MocaException e)
                        {
                            // Unlike the manual path, a failed completion here is not reported,
                            // and not_cmpl is still set to "0" below.
                            ; // do nothing
                        }
                        display.setVariable("DEPOSIT_A.not_cmpl", "0");
                    }
                }
            }
            else
            // other service types where the user must positively confirm
            if (strAutoCnfrmFlg.equals("0"))
            {
                // For other types with a manual flag, a yes leads to CONFIRM_SERV_INS and
                // completion; any other answer completes nothing and goes straight to the FAIL
                // check.
                if (frmMain.promptMessageYN("dlgOkToCnfrmServ") == 1)
                {
                    display.clearField("CONFIRM_SERV_INS.serv_ins_id");
                    newFrm =
                        display.createFormLogic("CONFIRM_SERV_INS",
                                                MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                    // As in the non-inventory path, "NONE" skips completion.
                    if (!efServResult.getText().equals("NONE"))
                    {
                        try
                        {
                            rs = null;
                            // Same keys as the non-inventory completion, except that untqty is
                            // sent without quotes.
                            rs =
                                session
                                    .executeDSQL("complete service    where exitpnt_typ   = '"
                                                 + escapeLiteral(display
                                                     .getVariable("GET_SERVICES.exitpnt_typ"))
                                                 + "'"
                                                 + "     and cnfrm_serv_id = '"
                                                 + escapeLiteral(efCnfrmServId.getText())
                                                 + "'"
                                                 + "     and serv_id       = '"
                                                 + escapeLiteral(efServId.getText()) + "'"
                                                 + "     and invtid        = '"
                                                 + escapeLiteral(efInvtId.getText()) + "'"
                                                 + "     and serv_result   = '"
                                                 + escapeLiteral(efServResult.getText()) + "'"
                                                 + "     and actcod        = '"
                                                 + escapeLiteral(efActCod.getText()) + "'"
                                                 + "     and prtnum        = '"
                                                 + escapeLiteral(efPrtNum.getText()) + "'"
                                                 + "     and rcvkey        = '"
                                                 + escapeLiteral(efRcvKey.getText()) + "'"
                                                 + "     and lodnum        = '"
                                                 + escapeLiteral(efInvtId.getText()) + "'"
                                                 + "     and prt_client_id = '"
                                                 + escapeLiteral(efPrtClientId.getText()) + "'"
                                                 + "     and invsts        = '"
                                                 + escapeLiteral(efInvSts.getText()) + "'"
                                                 + "     and alt_idn       = '"
                                                 + escapeLiteral(efAltIdn.getText()) + "'"
                                                 + "     and untqty        = "
                                                 + efUntQty.getText() +
                                                 "     and non_invtid    = '"
                                                 + escapeLiteral(efNonInvtId.getText()) + "'"
                                                 + "     and non_invtyp    = '"
                                                 + escapeLiteral(efNonInvTyp.getText()) + "'"
                                                 + "     and wh_id         = '"
                                                 + escapeLiteral(display
                                                     .getVariable("GET_SERVICES.wh_id"))
                                                 + "'");
                        }
                        catch (MocaException e)
                        {
                            // A failed completion is ignored on this path.
                            ; // do nothing
                        }
                    }
                }
            }
            else
            // other service types with automatic confirmation
            {
                // With an automatic flag, other types show CONFIRM_SERV_INS with no prompt, then
                // complete unless the result is "NONE".
                display.clearField("CONFIRM_SERV_INS.serv_ins_id");
                newFrm =
                    display.createFormLogic("CONFIRM_SERV_INS",
                                            MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                if (!efServResult.getText().equals("NONE"))
                {
                    try
                    {
                        rs = null;
                        rs =
                            session.executeDSQL("complete service    "
                                                + "where exitpnt_typ   = '"
                                                + escapeLiteral(display
                                                    .getVariable("GET_SERVICES.exitpnt_typ"))
                                                + "'"
                                                + "     and cnfrm_serv_id = '"
                                                + escapeLiteral(efCnfrmServId.getText()) + "'"
                                                + "     and serv_id       = '"
                                                + escapeLiteral(efServId.getText()) + "'"
                                                + "     and invtid        = '"
                                                + escapeLiteral(efInvtId.getText()) + "'"
                                                + "     and serv_result   = '"
                                                + escapeLiteral(efServResult.getText()) + "'"
                                                + "     and actcod        = '"
                                                + escapeLiteral(efActCod.getText()) + "'"
                                                + "     and prtnum        = '"
                                                + escapeLiteral(efPrtNum.getText()) + "'"
                                                + "     and rcvkey        = '"
                                                + escapeLiteral(efRcvKey.getText()) + "'"
                                                + "     and lodnum        = '"
                                                + escapeLiteral(efInvtId.getText()) + "'"
                                                + "     and prt_client_id = '"
                                                + escapeLiteral(efPrtClientId.getText()) + "'"
                                                + "     and invsts        = '"
                                                + escapeLiteral(efInvSts.getText()) + "'"
                                                + "     and alt_idn       = '"
                                                + escapeLiteral(efAltIdn.getText()) + "'"
                                                + "     and untqty        = "
                                                + efUntQty.getText() +
                                                "     and non_invtid    = '"
                                                + escapeLiteral(efNonInvtId.getText()) + "'"
                                                + "     and non_invtyp    = '"
                                                + escapeLiteral(efNonInvTyp.getText()) + "'"
                                                + "     and wh_id         = '"
                                                + escapeLiteral(display
                                                    .getVariable("GET_SERVICES.wh_id"))
                                                + "'");
                    }
                    catch (MocaException e)
                    {
                        // A failed completion is ignored on this path too.
                        ; // do nothing
                    }
                }
            }
            
            // efServResult is FAIL and Retry after failure is setup
            if (efServResult.getText().equals("FAIL")) {
                // The check runs on every path that did not throw, including ones that completed
                // nothing, so it depends only on the current text of efServResult.
                if (checkRetryAfterFailed(efServId.getText())) {
                    createServiceForFailedWork(efCnfrmServId.getText());
                }
            }
            // Every path that reaches here leaves the form through formReturn.
            frmMain.formReturn();
            // false is returned after formReturn has already been called.
            return false;
        }
    }
    /**This function will check whether the given serviceId has RetryAfterFailed flag on or
     * off
     * @param serv_id
     * @return True/False
     */
    private boolean checkRetryAfterFailed(String serv_id) {
        // A row comes back only when serv_mst has this service with retry_fail_flg = 1, so true
        // means the flag is on; no row and a server error both give false.
        MocaResults rs = session.getGlobalMocaResults();
        /*Check Retry_fail_flg is turn on
         * 0 means false
         * 1 means true
         */
        try {
            rs = null;
            rs = session.executeDSQL("[select 'x'" +
                    "    from serv_mst  " +
                    " where serv_id = '" + escapeLiteral(serv_id) + "'" +
                    "    and retry_fail_flg = 1 ]");
            // A single matching row is enough.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (MocaException e) {
            return false;
        }
    }
    /**This function will create service for failded work if Retry after failded
     * is setup for service
     * @param cnfrm_serv_id
     */
    private void createServiceForFailedWork(String cnfrm_serv_id) {
        // Re-reads the confirmation row with serv_result FAIL and, when one is found, issues a
        // create command with its columns copied across, producing a new confirmation record for
        // the same service.
        MocaResults rs = session.getGlobalMocaResults();
        try {
            rs = null;
            // The exit point type chooses between the non-inventory and the inventory confirmation
            // lookups.
            if (display.getVariable("GET_SERVICES.exitpnt_typ").equals("SERVICE-NONINVENTORY")) {
                rs = session.executeDSQL(" list confirm non inventory services " +
                        "  where cnfrm_serv_id = '" + escapeLiteral(cnfrm_serv_id) + "'" +
                        "    and serv_result = '" + "FAIL" + "'");
                if (rs.next()) {
                    // Only the first matching row is copied. Null text columns go out as '' and
                    // integer columns are spliced in without quotes through getInt; the create
                    // result is not kept.
                    session.executeDSQL("  create confirm non inventory service " +
                            "   where serv_id = '" + escapeLiteral(rs.getString("serv_id")) + "' " +
                            "    and exitpnt = '" + escapeLiteral(rs.getString("exitpnt")) + "' " +
                            "     and non_invtid  = '" + escapeLiteral(rs.getString("non_invtid")) + "' " +
                            "     and non_invtyp = '" + escapeLiteral(rs.getString("non_invtyp")) + "' " +
                            "     and serv_req_flg = " + rs.getInt("serv_req_flg") + " " +
                            "     and wh_id = '" + escapeLiteral(rs.getString("wh_id")) + "' " +
                            "     and trlr_typ = '" + (rs.isNull("trlr_typ") ? "" : escapeLiteral(rs.getString("trlr_typ"))) + "' " +
                            "     and vehtyp = '" + (rs.isNull("vehtyp") ? "" : escapeLiteral(rs.getString("vehtyp"))) + "' " +
                            "     and trlr_cod = '" + (rs.isNull("trlr_cod") ? "" : escapeLiteral(rs.getString("trlr_cod"))) + "' " +
                            "     and srtseq = " + rs.getInt("srtseq") + " ");
                }
            } else {
                // This lookup filters on efCnfrmServId rather than on the parameter; the only
                // caller passes efCnfrmServId's text, so both name the same record.
                rs = session.executeDSQL(" list confirm inventory services "
                        + "  where cnfrm_serv_id = '" + escapeLiteral(efCnfrmServId.getText()) + "'"
                        + "    and serv_result = '" + "FAIL" + "'");
                if (rs.next()) {
                    // Same copying rules as the non-inventory branch, over the inventory columns;
                    // serv_id is null-guarded here as well.
                    session.executeDSQL("create confirm inventory service " +
                        "           where exitpnt = '" + escapeLiteral(rs.getString("exitpnt")) + "'          " +
                        "           and exitpnt_typ = '" + escapeLiteral(rs.getString("exitpnt_typ")) + "'  " +
                        "           and invtid = '" + escapeLiteral(rs.getString("invtid")) + "'       " +
                        "           and lodlvl = '" + escapeLiteral(rs.getString("lodlvl")) + "'       " +
                        "           and wh_id  = '" + escapeLiteral(rs.getString("wh_id")) + "'       " +
                        "           and ordnum = '" + (rs.isNull("ordnum") ? "" : escapeLiteral(rs.getString("ordnum"))) + "'       " +
                        "           and trknum = '" + (rs.isNull("trknum") ? "" : escapeLiteral(rs.getString("trknum"))) + "'       " +
                        "           and supnum = '" + (rs.isNull("supnum") ? "" : escapeLiteral(rs.getString("supnum"))) + "'       " +
                        "           and invnum = '" + (rs.isNull("invnum") ? "" : escapeLiteral(rs.getString("invnum"))) + "'       " +
                        "           and client_id = '" + (rs.isNull("client_id") ? "" : escapeLiteral(rs.getString("client_id"))) + "'" +
                        "           and alt_idn = '" + (rs.isNull("alt_idn") ? "" : escapeLiteral(rs.getString("alt_idn"))) + "'     " +
                        "           and serv_id = '" + (rs.isNull("serv_id") ? "" : escapeLiteral(rs.getString("serv_id"))) + "'     " +
                        "           and srtseq = " + rs.getInt("srtseq") + " " +
                        "           and ordlin = '" + (rs.isNull("ordlin") ? "" : escapeLiteral(rs.getString("ordlin"))) + "'  " +
                        "           and ordsln = '" + (rs.isNull("ordsln") ? "" : escapeLiteral(rs.getString("ordsln"))) + "'  " +
                        "           and ship_id = '" + (rs.isNull("ship_id") ? "" : escapeLiteral(rs.getString("ship_id"))) + "' " +
                        "           and invlin = '" + (rs.isNull("invlin") ? "" : escapeLiteral(rs.getString("invlin"))) + "'  " +
                        "           and invsln = '" + (rs.isNull("invsln") ? "" : escapeLiteral(rs.getString("invsln"))) + "'  " +
                        "           and invsts = '" + (rs.isNull("invsts") ? "" : escapeLiteral(rs.getString("invsts"))) + "' " +
                        "           and prtnum = '" + (rs.isNull("prtnum") ? "" : escapeLiteral(rs.getString("prtnum"))) + "'   " +
                        "           and prt_client_id = '" + (rs.isNull("prt_client_id") ? "" : escapeLiteral(rs.getString("prt_client_id"))) + "' " +
                        "           and untqty = " + rs.getInt("untqty") + "   " +
                        "           and serv_req_flg = " + rs.getInt("serv_req_flg") + " ");
                }
            }
        } catch (MocaException e) {
            //Do nothing
        }
    }
    /**Doubles the quote characters of a value that is placed inside a
     * quoted string literal of a command.
     * @param value
     * @return the value with each quote doubled
     */
    private static String escapeLiteral(String value) {
        // A null value comes back as null; otherwise each quote is doubled, so A'B becomes A''B
        // and the quote that closes the literal stays in place.
        return value == null ? null : value.replace("'", "''");
    }
}
