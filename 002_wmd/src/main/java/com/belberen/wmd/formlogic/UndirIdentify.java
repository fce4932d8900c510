/*
 * Drives a handheld receiving screen: the operator names a receipt by receive id, truck number,
 * dock, invoice, client or supplier, then scans an inventory id, and control passes on to forms
 * such as IDENTIFY_LOAD, SCAN_BARCODE, GET_SERVICES or DEPOSIT_A. The constructor builds one
 * segment of entry fields, many of them hidden, and those fields are the state that field
 * handlers, function-key commands and private helpers read and write. Field exits do most of the
 * work: the receive-id exit calls processRcvId to resolve the entry and fill the other fields, the
 * dock exit calls checkInTrailer, and the invoice, client, supplier and inventory exits validate
 * or create receive invoices before flowing on. Lookups are command strings built from field text
 * and the warehouse id and run through the session, and a MocaException usually chooses the branch
 * taken.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CNonInventoryWrkflw;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/*******************************************************************************
 * Undirected Identify Inventory Form
 *
 * This is the implementation file for the Undirected Identify Inventory area of
 * the application. It allows the user to identify inventory to a master receipt
 * on a receiving truck.
 *****************************************************************************/
public class UndirIdentify extends AFormLogic
{
    /**
     * Class variables
     */
    private static final Logger log = Logger.getLogger(UndirIdentify.class);

    /**
     * Instance variables
     */
    private IWidgetActionValidator actUndirIdentify;
    /**
     * The single segment that owns every field of the form. The hidden fields created on it carry
     * values and flags between handlers, so one handler can act on what another one set earlier in
     * the same visit.
     */
    private IFormSegment segDef;
    // Form fields:
    private IEntryField efTrkNum;
    /**
     * Holds, as text, the count of work orders on the production line matched by the receive id.
     * Only the value "1" lets the receive id be replaced by that single work order number; any
     * other value refuses the entry with errMultWkoOnSamePrdlin.
     */
    private IEntryField efNumbers;
    private IEntryField efWkonum;
    /**
     * Set on each form entry to "0" and raised to "1" unless policy allowrcvtrlrchkin is "0". With
     * "1", a trailer or truck not yet checked in may be checked in from this form after a yes/no
     * prompt; with "0", such receipts are refused.
     */
    private IEntryField efAllowTrlrChkin;
    /**
     * Marked "1" when policy inventory_asset_cat_enabled is "1", both during receive-id resolution
     * and on inventory-id exit, and reset to "0" on form entry unless the form is returning from
     * SCAN_BARCODE.
     */
    private IEntryField efCaptureAsset;
    private IEntryField efClientId;
    private IWidgetActionValidator actClientId;
    /**
     * Close date of the trailer or master receipt, formatted by sdf. Only its emptiness is tested:
     * a non-empty value makes the receive-id and truck-number checks refuse the receipt as closed.
     */
    private IEntryField efClsDte;
    private IEntryField efDelvFlg;
    private IEntryField efDstLoc;
    private IWidgetActionValidator actDstLoc;
    /**
     * Set from the invflg column of invoice lookups, or to "1" once a receive invoice has been
     * created from the master receipt. The value "1" is what lets the client, invoice and supplier
     * exits move on to SCAN_BARCODE or IDENTIFY_LOAD.
     */
    private IEntryField efInvFlg;
    private IEntryField efInvNum;
    private IWidgetActionValidator actInvNum;
    private IEntryField efLblFlg;
    /**
     * "1" when the trailer or truck must be checked in before inventory can be identified.
     * checkInTrailer does nothing unless it holds "1", and processRcvId reopens the dock field in
     * that case so the dock exit can perform the check-in.
     */
    private IEntryField efNeedToCheckin;
    /**
     * No code in this class sets it; its value decides how form entry and several field handlers
     * behave when the form is re-entered from IDENTIFY_LOAD, SCAN_BARCODE, CLOSE_RCV_TRLR or
     * DEPOSIT_A.
     */
    private IEntryField efPrevForm;
    private IEntryField efRcvId;
    private IWidgetActionValidator actRcvId;
    private IEntryField efRcvIdInpVal;
    /**
     * Resolved form of the receive id: the actual location returned by translation, the raw text
     * when translation fails, a work order number when the id is a production line, or "ISTG" for
     * staging. An empty value leads to the putaway-from-staging prompt.
     */
    private IEntryField efRcvIdTranslated;
    private IEntryField efRcvDck;
    private IWidgetActionValidator actRcvDck;
    private IEntryField efRcvDckInpVal;
    private IEntryField efRcvDckTranslated;
    private IEntryField efSupNum;
    private IWidgetActionValidator actSupNum;
    /**
     * Trailer code of the resolved receipt. It is forced to "RCV" for receipts at a receive
     * location; a value other than "RCV" together with a delivery flag of "0" is refused with
     * ERR_RCV_TRK_TURN_FOR_SHIP.
     */
    private IEntryField efTrlrCod;
    /**
     * Status of the master receipt as read by mstRcpAllow; processRcvId tests it for "EX" to
     * decide whether the destination location becomes editable when a check-in is accepted.
     */
    private IEntryField efTrkStat;
    /**
     * Receive location of the master receipt. InvNumActions looks up, creates or checks in a
     * trailer only while this is empty, and mstRcpCheckin fills it after a successful check-in.
     */
    private IEntryField efTrkRecLoc;
    private IEntryField efTrlrId;
    private IEntryField efTrlrNum;
    private IEntryField efTrlrStat;
    private IEntryField efYardLoc;
    private IEntryField efInvtId;
    private IWidgetActionValidator actInvtId;
    private IWidgetActionValidator actTrkNum;
    // Base function keys:
    private ICommand cmdFkeyAstIdentify;
    private ICommand cmdFkeyBack;
    private ICommand cmdFkeyDone;
    private ICommand cmdFkeyInbQlt;
    private ICommand cmdFkeyHold;
    private ICommand cmdFkeyNextnum;
    private ICommand cmdFkeyCompleteWork;
    private ICommand cmdFkeyCloseRcvTrlr;
    private ICommand cmdFkeyReceiptDisplay;
    // Session variables
    private CWmdMtfUtil wmdMtf;
    /**
     * Warehouse, user and device ids are read once in the constructor from the global display
     * variables and are concatenated into the commands this form sends and into the trailer
     * activity calls.
     */
    private String whId;
    private String usrId;
    private String devCod;
    /**
     * Static text made visible only when the receive id resolves to a receipt sitting at a receive
     * location; form entry hides it again.
     */
    private IStaticText lblStoloc;

    // create from PO variable
    private String isCreateFromPOValue = "";

    // Class constants
    final private static String DLG_ADD_TRUCK = "dlgCreateNewTruck";
    final private static String DLG_ADD_PO_TRUCK = "dlgCreateNewPoTruck";
    final private static String DLG_CHECK_IN_TRK =
            "dlgTruckNotCheckedIn";
    final private static String DLG_TRK_EX_OK_TO_ID = "dlgTrkExpOkToIdentify";
    final private static String DLG_TRLR_EX_OK_TO_ID =
            "dlgTrlrExpOkToIdentify";
    final private static String DLG_TRLR_HAS_BEEN_CLOSED =
            "dlgTrailerHasBeenClosed";
    final private static String DLG_MASTER_RECEIPT_HAS_BEEN_CLOSED =
            "dlgMasterReceiptHasBeenClosed";
    final private static String ERR_CRE_RCVTRK =
            "errCreatingReceiveTruck";
    final private static String ERR_CRE_TRLR =
            "errCreatingTrailer";
    final private static String ERR_EXP_EXISTS = "errExpectedReceiptExists";
    final private static String ERR_RCV_TRK_TURN_FOR_SHIP =
            "errRcvTrkTurnForShip";
    final private static String ERR_INV_SUPNUM = "errInvalidSupnum";

    /**
     * Formats close dates into a fourteen-digit stamp running from year to second. One instance
     * serves the whole form, and callers only ever test whether the formatted text is empty.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Set by processInvtIdValidate when the operator declines to remove the ASN from another
     * master receipt. The inventory-id exit then returns false so the same inventory id is asked
     * for again. It is cleared at the start of each validation.
     */
    private boolean rePromptLodnum;
    /**
     * Default constructor
     *
     * @param _display The display interface.
     * @throws Exception if an error occurs
     */
    public UndirIdentify(IDisplay _display) throws Exception
    {
        // The base class supplies display, session and frmMain, which the rest of the class relies
        // on. session has to be usable before DstLocActions is created further down, because that
        // class reads it in a field initializer.
        super(_display);

        // The form is created under the id UNDIR_IDENTIFY, the same id processInvtIdValidate
        // passes to createFormLogic when it starts a fresh copy of this form after a load error.
        frmMain = display.createForm("UNDIR_IDENTIFY");
        frmMain.setTitle("ttlReceiveProduct");
        // Registers the form-level handler whose onFormEntry re-initialises policy flags, clears
        // or keeps data depending on the previous form, and in directed mode resolves the receive
        // id without input.
        actUndirIdentify = new UndirIdentifyFormActions();
        frmMain.addWidgetAction(actUndirIdentify);

        // Create the form segments, entry fields, and static fields.
        segDef = frmMain.createSegment("segDef", false);
        // Create the hidden fields
        efTrlrStat = segDef.createEntryField("trlr_stat");
        efTrlrStat.setVisible(false);
        efYardLoc = segDef.createEntryField("yard_loc");
        efYardLoc.setVisible(false);
        efDelvFlg = segDef.createEntryField("delv_flg");
        efDelvFlg.setVisible(false);
        efClsDte = segDef.createEntryField("clsdte");
        efClsDte.setVisible(false);
        efRcvIdInpVal = segDef.createEntryField("rcv_id_inpval");
        efRcvIdInpVal.setVisible(false);
        efTrlrCod = segDef.createEntryField("trlr_cod");
        efTrlrCod.setVisible(false);
        efTrkStat = segDef.createEntryField("rcvtrk_stat");
        efTrkStat.setVisible(false);
        efTrkRecLoc = segDef.createEntryField("rec_loc");
        efTrkRecLoc.setVisible(false);
        efRcvDckInpVal = segDef.createEntryField("rcvdck_inpval");
        efRcvDckInpVal.setVisible(false);
        efTrlrId = segDef.createEntryField("trlr_id");
        efTrlrId.setVisible(false);
        efNumbers = segDef.createEntryField("numbers");
        efNumbers.setVisible(false);
        efWkonum = segDef.createEntryField("wkonum");
        efWkonum.setVisible(false);
        efTrlrNum = segDef.createEntryField("trlr_num");
        efTrlrNum.setVisible(false);
        efRcvIdTranslated = segDef.createEntryField("rcv_id_translated");
        efRcvIdTranslated.setVisible(false);
        efCaptureAsset = segDef.createEntryField("capture_asset");
        efCaptureAsset.setVisible(false);
        efInvFlg = segDef.createEntryField("invflg");
        efInvFlg.setVisible(false);
        efAllowTrlrChkin = segDef.createEntryField("allow_trlr_chkin");
        efAllowTrlrChkin.setVisible(false);
        efNeedToCheckin = segDef.createEntryField("need_to_checkin");
        efNeedToCheckin.setVisible(false);
        efPrevForm = segDef.createEntryField("prev_form");
        efPrevForm.setVisible(false);
        efRcvDckTranslated = segDef.createEntryField("rcvdck_translated");
        efRcvDckTranslated.setVisible(false);
        // Create the entry fields.
        efRcvId = segDef.createEntryField("rcv_id", "lblRcvId");
        efRcvId.setEnabled(true);
        efRcvId.setVisible(true);
        efRcvId.setEntryRequired(true);
        actRcvId = new RcvIdActions();
        efRcvId.addWidgetAction(actRcvId);
        lblStoloc = segDef.createStaticText("lblStoloc");
        efRcvDck = segDef.createEntryField("rcvdck", "lblRcvDck");
        efRcvDck.setEnabled(true);
        efRcvDck.setVisible(true);
        efRcvDck.setEntryRequired(true);
        actRcvDck = new RcvDckActions();
        efRcvDck.addWidgetAction(actRcvDck);
        efTrkNum = segDef.createEntryField("trknum", "lblTrkNum");
        efTrkNum.setVisible(true);
        efTrkNum.setEnabled(true);
        efTrkNum.setEntryRequired(true);
        actTrkNum = new TrkNumActions();
        efTrkNum.addWidgetAction(actTrkNum);

        // The label flag is required yet hidden; its value is filled from receipt lookups and
        // handed to the create receive truck command when a new truck is made.
        efLblFlg = segDef.createEntryField("lblflg", "lblLabelFlag");
        efLblFlg.setEnabled(true);
        efLblFlg.setVisible(false);
        efLblFlg.setEntryRequired(true);
        // The inventory id is created without an entry-required flag; InvtIdActions makes it
        // required once it receives focus.
        efInvtId = segDef.createEntryField("invtid", "lblInvtId");
        efInvtId.setVisible(true);
        efInvtId.setEnabled(true);
        actInvtId = new InvtIdActions();
        efInvtId.addWidgetAction(actInvtId);

        // Invoice number field; processRcvId fills and locks it when the receipt has exactly one
        // distinct invoice.
        efInvNum = segDef.createEntryField("invnum", "lblInvNum");
        efInvNum.setEnabled(true);
        efInvNum.setVisible(true);
        efInvNum.setEntryRequired(true);
        actInvNum = new InvNumActions();
        efInvNum.addWidgetAction(actInvNum);

        // The client id starts hidden. processRcvId shows it when a receipt carries more than one
        // client, and form entry hides it again unless policy is3plinstalled is "Y".
        efClientId = segDef.createEntryField("client_id", "lblClientId");
        efClientId.setVisible(false);
        actClientId = new ClientIdActions();
        efClientId.addWidgetAction(actClientId);

        efSupNum = segDef.createEntryField("supnum", "lblSupNum");
        efSupNum.setEnabled(true);
        efSupNum.setVisible(true);
        efSupNum.setEntryRequired(false);
        actSupNum = new SupNumActions();
        efSupNum.addWidgetAction(actSupNum);
        
        // The destination location starts hidden and disabled. It is opened by the check-in and PO
        // paths of processRcvId, or filled from the receipt's receive location by mstRcpAllow.
        efDstLoc = segDef.createEntryField("dstloc", "lblTo");
        efDstLoc.setEnabled(false);
        efDstLoc.setVisible(false);
        efDstLoc.setEntryRequired(false);
        actDstLoc = new DstLocActions();
        efDstLoc.addWidgetAction(actDstLoc);
        // Create function key commands.
        // Create ASSET Identify Command.
        cmdFkeyAstIdentify = new FkeyAstIdentifyCommand();
        // Asset identify key, created hidden; form entry disables it when policy
        // inventory_asset_cat_enabled is not "1".
        cmdFkeyAstIdentify.setVisible(false);
        frmMain.bind(cmdFkeyAstIdentify);
        cmdFkeyAstIdentify.bind(WMDConstants.VK_FKEY_ASTIDENTIFY);

        // Create Back Command.
        frmMain.unbind(frmMain.getCancelCommand());
        // The framework's cancel command was unbound just above so the back key reaches
        // FkeyBackCommand, which removes trailer activity and the device's saved load number
        // before going back.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // Create Done Command.
        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(true);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // Create Hold Command.
        cmdFkeyHold = new FkeyHoldCommand();
        // Hold is created hidden and disabled, and no code in this class enables it.
        cmdFkeyHold.setVisible(false);
        cmdFkeyHold.setEnabled(false);
        frmMain.bind(cmdFkeyHold);
        cmdFkeyHold.bind(WMDConstants.VK_FKEY_HOLD);

        // Create FKeyInbQlt Command.
        cmdFkeyInbQlt = new FkeyInbQltCommand();
        cmdFkeyInbQlt.setVisible(false);
        frmMain.bind(cmdFkeyInbQlt);
        cmdFkeyInbQlt.bind(WMDConstants.VK_FKEY_INBQLT);
        cmdFkeyInbQlt.setEnabled(true);

        // create a FKeyCloseRcvTrl Command.
        cmdFkeyCloseRcvTrlr = new FkeyCloseRcvTrlrCommand();
        // Close receive trailer starts hidden. Form entry disables it, and the dock, inventory-id,
        // invoice and destination handlers enable it once a dock or destination is known.
        cmdFkeyCloseRcvTrlr.setVisible(false);
        frmMain.bind(cmdFkeyCloseRcvTrlr);
        cmdFkeyCloseRcvTrlr
            .bind(WMDConstants.VK_FKEY_CLOSE_RCV_TRLR);

        // Create FKeyNextnum Command.
        cmdFkeyNextnum = new FkeyNextNumCommand();
        // Next-number key; InvtIdActions enables it while the inventory-id field has focus and
        // disables it when the field is left.
        cmdFkeyNextnum.setVisible(false);
        frmMain.bind(cmdFkeyNextnum);
        cmdFkeyNextnum.bind(MtfConstants.VK_FKEY_NEXTNUM);

        // Create FKeyCompleteWork Command.
        cmdFkeyCompleteWork = new FkeyCompleteWorkCommand();
        cmdFkeyCompleteWork.setVisible(true);
        frmMain.bind(cmdFkeyCompleteWork);
        cmdFkeyCompleteWork.bind(WMDConstants.VK_FKEY_COMPLETEWORK);

        // Create FKeyReceiptDisplay Command.
        cmdFkeyReceiptDisplay = new FkeyReceiptDisplayCommand();
        cmdFkeyReceiptDisplay.setVisible(false);
        frmMain.bind(cmdFkeyReceiptDisplay);
        cmdFkeyReceiptDisplay.bind(WMDConstants.VK_FKEY_RECEIPTDSP);

        // Shared helper taken from the session's global object map under "WMDMTF"; form entry uses
        // it to set the operation code. If the map has no such entry the field is null.
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
        // Get global devcod, userid, wh_id interface variables and assign to
        // instance variables.
        whId = display.getVariable("global.wh_id");
        usrId = display.getVariable("global.usr_id");
        devCod = display.getVariable("global.devcod");

        log.trace("Succesfully instantiated [" + getClass().getName()
            + "] form class.");
    }

    /**************************************************************************
     * Doubles single quotes so entered text stays a literal in a query.
     *************************************************************************/
    private static String escapeQuotes(String text)
    {
        // Example: the text A'B becomes A''B, so the quote cannot end the literal early inside the
        // command string; a null argument is returned as null.
        return text == null ? null : text.replace("'", "''");
    }

    /**************************************************************************
     * inventory ID and check to see if it is a valid load
     * @throws Exception
     *************************************************************************/
    private boolean processInvtIdValidate()
        throws Exception
    {
        // Local variable declarations.
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        String expFlgTmp = null;
        String rcvDckFlgTmp = null;
        String asnFlgTmp = null;
        boolean isAsnLoad = false;
        AFormLogic newFrm = null;
        String invTrknum = null;

        // Cleared on each call so a decline given for an earlier scan does not make the caller
        // reprompt for this one.
        rePromptLodnum =  false;
        // Get expflg and rcv_dck_flg for load check
        try
        {
            rs = null;
            retStatus = 0;
            // Finds the area of the location holding the scanned inventory, where that location is
            // a master receipt's truck number; the scan may match lodnum, loducc, subnum or
            // dtlnum. Because min() runs over all matching rows, a flag is non-zero only when no
            // matching row has 0: rows with expflg 1 and 0 give 0.
            rs = session
                .executeDSQL("[select min(aremst.expflg) expflg, "
                    + "        min(aremst.rcv_dck_flg)              rcv_dck_flg"
                    + ",         min(rcvtrk.trknum) trknum "
                    + "   from invlod, "
                    + "        invsub, "
                    + "        invdtl, "
                    + "        locmst, "
                    + "        aremst, "
                    + "        rcvtrk "
                    + "   left outer join trlr "
                    + "     on rcvtrk.trlr_id = trlr.trlr_id "
                    + "    and trlr.trlr_id = '" + efTrlrId.getText() + "'"
                    + "  where invlod.stoloc = rcvtrk.trknum "
                    + "    and invlod.wh_id = locmst.wh_id "
                    + "    and invlod.stoloc = locmst.stoloc "
                    + "    and invlod.lodnum = invsub.lodnum "
                    + "    and invlod.stoloc = locmst.stoloc "
                    + "    and invsub.subnum = invdtl.subnum "
                    + "    and locmst.wh_id = aremst.wh_id "
                    + "    and locmst.arecod = aremst.arecod "
                    + "    and aremst.wh_id = '"
                    + whId
                    + "'"
                    + "    and (invlod.lodnum = '"
                    + escapeQuotes(efInvtId.getText())
                    + "'"
                    + "         or invlod.loducc = '"
                    + escapeQuotes(efInvtId.getText())
                    + "' "
                    + "         or invsub.subnum = '"
                    + escapeQuotes(efInvtId.getText())
                    + "' "
                    + "         or invdtl.dtlnum = '"
                    + escapeQuotes(efInvtId.getText())
                    + "' "
                    + " )]");
            // With no row both flags stay null, which later sends an ASN load to the
            // errLoadNotOnTrlr branch. A row also supplies the truck number the inventory
            // currently sits on.
            if (rs.next())
            {
                int expflg = rs.getInt("expflg");
                // Any non-zero value is normalised to "1", so the tests below only need to compare
                // with "0" and "1".
                expFlgTmp = (expflg == 0) ? "0" : "1";
                int rcvdckflg = rs.getInt("rcv_dck_flg");
                rcvDckFlgTmp = (rcvdckflg == 0) ? "0" : "1";
                invTrknum = rs.getString("trknum");
            }
        }
        catch (MocaException e)
        {
            // A failed lookup records its error code; a non-zero code skips the ASN checks
            // entirely, and the method then returns false.
            retStatus = e.getErrorCode();
        }
        if (retStatus == 0)
        {
            // Validate that the load is an asn
            try
            {
                rs = null;
                asnFlgTmp = "0";
                // Second lookup over the same four identifier columns takes min(asnflg) across the
                // matching details, so the inventory counts as ASN only when no matching detail
                // has asnflg 0.
                rs = session
                    .executeDSQL("[select min(invdtl.asnflg) asnflg "
                        + "  from invlod, "
                        + "        invsub, "
                        + "        invdtl "
                        + "  where invlod.lodnum = "
                        + "          invsub.lodnum "
                        + "    and invsub.subnum = "
                        + "          invdtl.subnum "
                        + "    and invlod.wh_id = '"
                        + whId
                        + "'"
                        + "    and (invlod.lodnum = '"
                        + escapeQuotes(efInvtId.getText())
                        + "' "
                        + "         or invlod.loducc = '"
                        + escapeQuotes(efInvtId.getText())
                        + "' "
                        + "         or invsub.subnum = '"
                        + escapeQuotes(efInvtId.getText())
                        + "' "
                        + "         or invdtl.dtlnum = '"
                        + escapeQuotes(efInvtId.getText())
                        + "' " + " )]");
                rs.next();
                int asnflg = rs.getInt("asnflg");
                asnFlgTmp = (asnflg == 0) ? "0" : "1";
                rs.close();
                rs = null;
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                if (asnFlgTmp == "1")
                {
                    isAsnLoad = true;
                    if (expFlgTmp != null && rcvDckFlgTmp != null)
                    {
                        // Both flags 0: the inventory's area is flagged neither as expected nor as
                        // receive dock, so the operator is told the load is not on the trailer and
                        // a fresh UNDIR_IDENTIFY form is started. The method still returns true
                        // when that form returns.
                        if (expFlgTmp.equals("0") && rcvDckFlgTmp.equals("0"))
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errLoadNotOnTrlr");
                            newFrm = display.createFormLogic("UNDIR_IDENTIFY");
                            newFrm.run();
                        }
                        else if (expFlgTmp.equals("1") || rcvDckFlgTmp.equals("1")) {
                            /*
                             * if the load belongs to another master receipt, the user will be
                             * prompted to see if they wish to remove the ASN for this load,
                             * if selects no then reprompt for this load id.
                             */
                            if (!invTrknum.equals(efTrkNum.getText())) {
                                // The ASN inventory sits on a different master receipt than the
                                // truck number on screen. An answer of 1 removes the ASN from that
                                // receipt; any other answer sets rePromptLodnum.
                                if (frmMain.promptMessageYN("dlgAsnOnDifferentMasterReceipt") == 1) {
                                    // Remove ASN
                                    try {
                                        rs = null;
                                        asnFlgTmp = "0";
                                        // Removes the ASN from the other receipt, using its truck
                                        // number and the current trailer id. On success the
                                        // inventory is no longer treated as ASN, so the caller
                                        // continues with its bar-code or non-ASN path instead.
                                        rs = session.executeDSQL("remove asn inventory "
                                            + " where trknum = '" + invTrknum + "' "
                                            + " and identifier = '" + escapeQuotes(efInvtId.getText()) + "' "
                                            + " and trlr_id = '" + efTrlrId.getText() + "' "
                                            + " and usr_id = '" + usrId + "' "
                                            + " and wh_id = '" + whId + "'"
                                            );
                                        isAsnLoad = false;
                                    } catch (MocaException e) {
                                        // A removal failure shows the command's own message and
                                        // restarts the form, while isAsnLoad stays true.
                                        display.beep();
                                        frmMain.promptMessageAnyKey(e.getMessage());
                                        newFrm = display.createFormLogic("UNDIR_IDENTIFY");
                                        newFrm.run();
                                    }
                                } else {
                                    rePromptLodnum = true;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Reached when the inventory is ASN but the first lookup returned no row,
                        // so it is not on any master receipt location.
                        display.beep();
                        frmMain.promptMessageAnyKey("errLoadNotOnTrlr");
                        newFrm = display.createFormLogic("UNDIR_IDENTIFY");
                        newFrm.run();
                    }
                }
            }
        }
        // True means the scanned inventory is ASN and stays on this receipt. The inventory-id exit
        // then creates trailer activity and flows to IDENTIFY_LOAD, unless rePromptLodnum was set.
        return isAsnLoad;
    }

    /**************************************************************************
     * Check that the invoice number exists on a receive invoice.
     * @throws Exception
     *************************************************************************/
    private boolean invNumValidate() throws Exception
    {
        // Local variable declarations.
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        boolean invNumFlg = false;
        try
        {
            rs = null;
            // True only when a receive invoice row with this invoice number exists in the
            // warehouse. A MocaException from the lookup gives false, as does a result with no
            // row.
            rs = session.executeDSQL("[ select invnum    "
                + "   from rcvinv  " + " where invnum = '"
                + escapeQuotes(efInvNum.getText()) + "' " + "     and wh_id = '" + whId
                + "' ]");
            if (rs != null && retStatus == 0)
            {
                if (rs.hasNext())
                {
                    rs.next();
                    invNumFlg = true;
                }
            }
            else
            {
                invNumFlg = false;
            }
        }
        catch (MocaException e5)
        {
            invNumFlg = false;
        }
        return invNumFlg;  
    }

    /**************************************************************************
     * Checks to see if the supplier number associated with the current receive
     * invoice has a bar code template associated to it. Null values for the bar
     * code template are not allowed
     *************************************************************************/

    private boolean doSuppliersHaveBarCodeTemplate()
    {
        MocaResults rs = null;
        try
        {
            // Counts invoice rows on the truck whose supplier has a null or blank bar_code_tmpl_id
            // (nvl maps null to a space), and returns true when that count is 0. A truck with no
            // receive invoices also counts 0 and so gives true as well.
            rs = session.executeDSQL(" [ select count(*) sup_wo_bct "
                + "     from rcvtrk m "
                + "    join rcvinv r "
                + "      on m.trknum    = r.trknum "
                + "    join supmst s "
                + "      on s.client_id = r.client_id "
                + "     and s.supnum    = r.supnum "
                + "   where m.trknum    = '" + efTrkNum.getText() + "' "
                + "     and nvl(bar_code_tmpl_id, ' ') = ' ']");
            rs.next();
            
            // return true if zero were found, false otherwise
            return rs.getInt("sup_wo_bct") == 0;
        }
        catch (MocaException e)
        {
            // A failed query shows its error and returns false, so the callers take their
            // IDENTIFY_LOAD or non-bar-code path.
            display.beep();
            frmMain.displayErrorMessage(e);
            return false;
        }
    }

  /**************************************************************************
  * Check the status of the master receipt.
  * This method determines if the master receipt is more that just a receipt
  * for a trailer, or if it is a mapped receipt.
  *************************************************************************/
    private boolean mstRcpAllow()
    {
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        try
        {
            rs = null;
            retStatus = 0;
            // Reads status and receive location of the master receipt for the truck number on
            // screen; a failed read returns false and processRcvId then refuses the entry with a
            // beep.
            rs = session.executeDSQL(" [select rcvtrk_stat, "
                + "         rec_loc "
                + "    from rcvtrk "
                + "   where trknum = '"
                + efTrkNum.getText()
                + "'"
                + "     and wh_id = '"
                + whId
                + "']");
            rs.next();
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
            return false;
        }
        // Copies the status so processRcvId can later test it for "EX" when it opens the
        // destination field.
        efTrkStat.setText(rs.getString("rcvtrk_stat"));
        // A receipt in status "CI" with a non-empty rec_loc already has its destination: the
        // destination field is filled from rec_loc and locked, and focus goes to the inventory id.
        if (efTrkStat.getText().equals("CI")
            && rs.getString("rec_loc") != null
            && (!rs.getString("rec_loc").isEmpty()))
        {
            efTrkRecLoc.setText(rs.getString("rec_loc"));
            efDstLoc.setText(efTrkRecLoc.getText());
            efDstLoc.setEnabled(false);
            efInvtId.setFocus();
            return true;
        }
        else
        {
            try
            {
                rs = null;
                retStatus = 0;
                // Otherwise the method only checks that some master receipt location exists in the
                // warehouse. A no-rows error returns false with errNoAvRcvAStg; any other error,
                // or a result, falls through to true.
                rs = session
                    .executeDSQL(" list rf master receipt locations "
                        + "  where wh_id = '" + whId + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    frmMain.displayMessage("errNoAvRcvAStg");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks to see that the trailer is ready for check-in and then creates the
     * trailer activity and directs the user into either IDENTIFY_LOAD or 
     * SCAN_BARCODE, depending on whether the client id has a bar code 
     * template associated to it.
     * 
     * @throws Exception
     */
    private boolean checkInTrailer() throws Exception
    {
        // Declare local variables
        AFormLogic newFrm = null;
        // Only a receipt flagged for check-in by processRcvId, InvNumActions or TrkNumActions is
        // processed; otherwise the method returns true at once. An empty dock stops the check-in
        // with errInvalidRcvdck.
        MocaResults rs = session.getGlobalMocaResults();
        
        // If the trailer needs to be checked in
        if (efNeedToCheckin.getText().equals("1"))
        {
            // A receive dock is required for check-in
            if (efRcvDck.getText().isEmpty())
            {
                frmMain.promptMessageAnyKey("errInvalidRcvdck");
                return false;
            }

            // Validate that entered receive dock is available
            try
            {
                // The raw dock text is copied first and then replaced by the translated location.
                // The translated value is what the check-in command receives as yard_loc, while
                // the input value is kept separately.
                efRcvDckTranslated.setText(efRcvDck.getText());
                rs = null;
                rs = session.executeDSQL("get translated storage location "
                    + "    where inpval = '" + efRcvDck.getText() + "'"
                    + "      and wh_id  = '" + whId + "'");
                rs.next();

                efRcvDckInpVal.setText(rs.getString("inpval"));
                efRcvDckTranslated.setText(rs.getString("actloc"));
            }
            catch (MocaException e)
            {
                frmMain.promptMessageAnyKey("errInvalidLocnum");
                return false;
            }

            // Check-In Trailer
            try
            {
                rs = null;
                // Checks the trailer in at the dock and refreshes the receipt, trailer and dock
                // fields from the returned row; the dock is then locked so it cannot be changed
                // after check-in.
                rs = session.executeDSQL("process rf trailer check in for identify "
                    + "    where trlr_id  = '" + efTrlrId.getText() + "'"
                    + "      and yard_loc = '" + efRcvDckTranslated.getText()
                    + "'" + "      and devcod   = '" + devCod + "'"
                    + "      and wh_id    = '" + whId + "'");
                rs.next();
                efRcvId.setText(rs.getString("rcv_id"));
                efTrkNum.setText(rs.getString("trknum"));
                efLblFlg.setText(rs.getString("lblflg"));
                efTrlrStat.setText(rs.getString("trlr_stat"));
                efTrlrId.setText(rs.getString("trlr_id"));
                efTrlrNum.setText(rs.getString("trlr_num"));
                efRcvDck.setText(rs.getString("yard_loc"));
                efRcvDck.setEnabled(false);

                efTrlrCod.setText(rs.getString("trlr_cod"));

                // The close date is formatted only when the column holds text, since sdf needs an
                // actual date value.
                if (rs.getString("clsdte") != null 
                    && rs.getString("clsdte").length() > 0)
                {
                    efClsDte.setText(sdf.format(rs
                        .getDateTime("clsdte")));
                }
            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.displayErrorMessage(e);
                return false;
            }

            // Flow into GET_SERVICES to create the trailer activity
            display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
            // GET_SERVICES runs twice for the same trailer, first with exit point TRLRCHECKIN and
            // then TRLRTODOCK. Each run needs its four variables set just before the form is
            // created.
            display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
            display.setVariable("GET_SERVICES.exitpnt_typ",
                "SERVICE-NONINVENTORY");
            display.setVariable("GET_SERVICES.exitpnt", "TRLRCHECKIN");
            newFrm = display.createFormLogic("GET_SERVICES",
                MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            display.setVariable("GET_SERVICES.non_invtid", efTrlrId.getText());
            display.setVariable("GET_SERVICES.non_invtyp", "TRLR");
            display.setVariable("GET_SERVICES.exitpnt_typ",
                "SERVICE-NONINVENTORY");
            display.setVariable("GET_SERVICES.exitpnt", "TRLRTODOCK");
            newFrm = display.createFormLogic("GET_SERVICES",
                MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
            // If the policy is set to allow un-invoiced vendor receiving.
            if (display.getVariable("INIT_POLICIES.invrcv").equals("N"))
            {
                // Is the receipt fully mapped?
                String sqlBuffer = "[select trknum "
                    + "   from rcvinv  " + " where trknum    = '"
                    + efTrkNum.getText() + "'" + "    and wh_id     = '"
                    + whId + "' ";

                // Builds the mapped-receipt query for the truck and warehouse, adding a client
                // filter only when a client is on screen; each branch closes the bracket, giving
                // for example a query ending in "and client_id = 'C1']" or simply "]".
                if (!efClientId.getText().isEmpty())
                {
                    sqlBuffer = sqlBuffer + "and client_id = '"
                        + efClientId.getText() + "']";
                }
                else
                {
                    sqlBuffer = sqlBuffer + "]";
                }

                try
                {
                    // The result is not read; only whether the command succeeds matters, and a
                    // failure skips the forward flow.
                    rs = session.executeDSQL(sqlBuffer);

                    // User entered an inventory number with check in, go to IDENTIFY_LOAD or SCAN_BARCODE
                    if (efInvtId.getText().length() > 0)
                    {
                        // With an inventory id already typed, bar-code templates send the operator
                        // to SCAN_BARCODE with client, truck, supplier and inventory id; otherwise
                        // trailer activity is created and IDENTIFY_LOAD follows.
                        if (doSuppliersHaveBarCodeTemplate())
                        {
                            // Flow into SCAN_BARCODE
                            display.setVariable("SCAN_BARCODE.prev_form", 
                                "UNDIR_IDENTIFY");
                            display.setVariable("SCAN_BARCODE.client_id", 
                                efClientId.getText());;
                            display.setVariable("SCAN_BARCODE.trknum", 
                                efTrkNum.getText());
                            display.setVariable("SCAN_BARCODE.supnum", 
                                efSupNum.getText());
                            display.setVariable("SCAN_BARCODE.invtid", 
                                efInvtId.getText());

                            newFrm = display.createFormLogic("SCAN_BARCODE");
                        }
                        else
                        {
                            // Flow into IDENTIFY_LOAD
                            FormUtils.createTrailerActivity(session, 
                                efTrlrId.getText(), usrId, devCod, whId,
                                "Receive");
                            display.setVariable("IDENTIFY_LOAD.prev_form", 
                                "UNDIR_IDENTIFY");

                            newFrm = display.createFormLogic("IDENTIFY_LOAD");
                        }

                        newFrm.run();
                    }
                }
                catch (MocaException e)
                {
                    // The receipt is not fully mapped. 
                    // Allow them to continue
                }
            }
            
            try
            {
              // Incomplete trailer services keep the operator here: the fields are reset for a new
              // receive id and the check-in counts as failed, so the dock exit is refused.
              if (CNonInventoryWrkflw.checkIncompleteTrlrServices(frmMain,
                  display, session, efTrlrId.getText(), whId))
              {
                return true;
              }
              else
              {
                resetEntryFields();
                return false;
              }
            }
            catch (MocaException e)
            {
              frmMain.displayErrorMessage(e);
              resetEntryFields();
              return false;
            }
        }
        // Reached when no check-in was needed; the dock exit then succeeds without doing anything.
        return true;
    }
    
    /**************************************************************************
     * Calls the get rf receiving trailer information moca command to determine
     * if the trailer is checked-in.
     *************************************************************************/
    private boolean processRcvId()
        throws MocaException, NullPointerException, ClassNotFoundException,
        XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest
    {
     // Local variable definitions
        AFormLogic newFrm = null;
        // Results are held in one variable that is reassigned by each command below, so each step
        // reads only its own result.
        MocaResults rs = session.getGlobalMocaResults();
        boolean ret_status = false;
        
        // Capture assets when inventory asset categories are enabled
        if (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").
            equals("1"))
        {
            efCaptureAsset.setText("1");
        }
        
        // Defaults the translated id to the typed text, so an empty entry stays empty and a failed
        // translation keeps the raw value for the lookups below.
        efRcvIdTranslated.setText(efRcvId.getText());
        if (efRcvId.getText().length() > 0)
        {
            // attempt to translate the receive lane
          try
          {
            rs = null;
            // Translates the entry as a storage location; when that works the location is also
            // validated for this action, and a validation error stops the method. A translation
            // error is ignored and the raw text stays as the translated id.
            rs = session.executeDSQL("get translated storage location "
                + "    where inpval = '" + escapeQuotes(efRcvId.getText()) + "'"
                + "      and wh_id  = '" + whId + "'");
            rs.next();
            
          // Verify that the entered location is valid for the action
            efRcvIdInpVal.setText(rs.getString("inpval"));
            efRcvIdTranslated.setText(rs.getString("actloc"));
            
            try
            {              
            session.executeDSQL("validate rf translated location "
                + "    where inpval = '" + escapeQuotes(efRcvId.getText()) + "'"
                + "      and wh_id  = '" + whId + "'");          
            }
            catch (MocaException e)
            {
              display.beep();
              frmMain.displayErrorMessage(e);
              return false;
            }
          }
          catch(MocaException e)
          {
            efRcvIdTranslated.setText(efRcvId.getText());
          }
        }
        
        try
        {
            rs = null;
            // Fetches receiving trailer information for the translated id; it may return several
            // receipts. A failure moves to the catch block, which tries the entry as a PO or
            // offers to add a truck.
            rs = session.executeDSQL("get rf receiving trailer information "
                + "    where rcv_id = '" + escapeQuotes(efRcvIdTranslated.getText()) + "'"
                + "      and wh_id  = '" + whId + "'");
            rs.next();         
          // process results
            int trailerCount = 0;
            int locationCount = 0;
            int trailerMatch = 0;
            boolean isTrailer = false;

            // With several rows, each is classed as a trailer row (no rec_loc) or a location row,
            // and rows whose trlr_num equals the translated id are counted. Example: three rows,
            // one without rec_loc and one matching trlr_num, give trailerCount 1 and trailerMatch
            // 1.
            if (rs.getRowCount() > 1)
            {
              for(int i = 0; i < rs.getRowCount(); i++)
              {
                if ((rs.getString("rec_loc")) == null)
                {
                  trailerCount++;
                }
                else
                {
                  locationCount++;
                }
                
                if(efRcvIdTranslated.getText()
                    .equals(rs.getString("trlr_num")))
                {
                  trailerMatch++;
                }
                
                rs.next();                
              }
              
              // if trailer matched
              if(trailerMatch == rs.getRowCount())
              {
                // The entry counts as a trailer when every row matched its trailer number or at
                // least one row lacks rec_loc; this only chooses which error text is shown below.
                isTrailer = true;
              }
              else
              {
                if(trailerCount >= 1)
                {
                  isTrailer = true;
                }
              }
            }
            
          // if there is more than one master receipt with this verification code 
            if(rs.getRowCount() > 1 && trailerCount != 1)
            {
              // Several rows are accepted only when exactly one is a trailer row. Two location
              // rows with no trailer-number match give trailerCount 0 and errMulReceiptsAtLoc; one
              // trailer row plus one location row passes on.
              log.error("Multiple master receipts exist " 
                  + "with the verification code " + 
                  efRcvIdTranslated.getText() + ".");

              display.beep();
              
              if(!isTrailer)
              {
                frmMain.promptMessageAnyKey("errMulReceiptsAtLoc");
              }
              else
              {             
                frmMain.promptMessageAnyKey("errMulReceipts");
              }
              return false;          
            }
                        
            // The counting loop moved the cursor past the rows, so it is rewound to the first row
            // before values are read.
            rs.reset();
            rs.next();
            
            // Skips location rows until the first row without rec_loc; after the check above that
            // is the single trailer row, so a trailer receipt wins over lane receipts sharing the
            // same id.
            if (rs.getRowCount() > 1)
            {
                // Check all records for populated rec lane - end when match is found
                while (rs.getString("rec_loc") != null)
                {
                    rs.next();
                }
            }
              
            
            // Receipt at a receive location: fields come from the row, the truck number is locked,
            // and the trailer code and delivery flag are forced to "RCV" and "0" so the later
            // trailer-code test passes.
            if ((rs.getString("rec_loc")) != null)
            {
                lblStoloc.setVisible(true);
                efRcvId.setText(rs.getString("rcv_id"));
                efRcvId.setEnabled(true);
                efTrkNum.setText(rs.getString("trknum"));
                efTrkNum.setEnabled(false);
                efLblFlg.setText(rs.getString("lblflg"));
                efRcvDck.setText(rs.getString("rec_loc"));
                efTrkRecLoc.setText(rs.getString("rec_loc"));
                efRcvDck.setEnabled(false);
                efTrlrCod.setText("RCV");
                efDelvFlg.setText("0");
            }
            else
            {
            // Master receipt found where the receipt exists on a trailer instead
            // of a location.
              efRcvId.setText(rs.getString("rcv_id"));
              efRcvId.setEnabled(true);
              efTrkNum.setText(rs.getString("trknum"));
              efTrkNum.setEnabled(false);
              efLblFlg.setText(rs.getString("lblflg"));
              // Trailer receipt: trailer id, number, status, code and delivery flag all come from
              // the row, and the yard location fills the locked dock field.
              efTrlrStat.setText(rs.getString("trlr_stat"));
              efTrlrId.setText(rs.getString("trlr_id"));
              efTrlrNum.setText(rs.getString("trlr_num"));
              efRcvDck.setText(rs.getString("yard_loc"));
              efRcvDck.setEnabled(false);
              efTrlrCod.setText(rs.getString("trlr_cod"));
              efDelvFlg.setText(rs.getString("delv_flg"));
            }
            
            // No trailer code and no receive location: the receipt is not on a trailer, so
            // mstRcpAllow decides whether it may be used at all, and the check-in policy decides
            // whether the operator may check it in here.
            if (efTrlrCod.getText().isEmpty()
              && rs.getString("rec_loc") == null)
            {
                if (!mstRcpAllow())
                {
                    display.beep();
                    return false;
                }

              // Ok to Identify on Truck or Trailer?
                if (efAllowTrlrChkin.getText().equals("1"))
                {
                    // An answer of 0 cancels. Otherwise check-in is flagged, the dock is hidden
                    // and no longer required, and the destination becomes visible and required; it
                    // is also made editable and focused only when the receipt status is "EX".
                    if (frmMain.promptMessageYN(DLG_CHECK_IN_TRK) == 0)
                    {
                        return false;
                    }
                    else
                    {
                      // Set need checkin for truck
                        efNeedToCheckin.setText("1");
                        efRcvDck.setEnabled(false);
                        efRcvDck.setEntryRequired(false);
                        efRcvDck.setVisible(false);
                        if (efTrkStat.getText().equals("EX"))
                        {
                            efDstLoc.setEnabled(true);
                            efDstLoc.setFocus();
                        }
                        efDstLoc.setVisible(true);
                        efDstLoc.setEntryRequired(true);
                        return true;
                    }
                }
                else
                {
                    // With check-in not allowed by policy, the receipt is refused and the receipt
                    // fields cleared.
                    frmMain.promptMessageAnyKey(DLG_TRK_EX_OK_TO_ID);
                    clearEntryFields();
                    return false;
                }
            }
            else
            {
                // The close date is taken here only for trailer rows; a lane receipt's closure is
                // checked later against rcvtrk.
                if (rs.getString("clsdte") != null 
                  && rs.getString("clsdte").length() > 0
                  && rs.getString("rec_loc") == null)
                {
                    efClsDte.setText(sdf.format(rs.getDateTime("clsdte")));
                }
                
                // A trailer in status "D" is refused and the fields are cleared.
                if (efTrlrStat.getText().equals("D"))
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errTrlrDispatched");
                    clearEntryFields();
                    return false;
                }
            }
            rs = null;
            // Counts distinct invoices, clients and suppliers on the truck's receive invoices,
            // with max() giving the value when there is one. Example: inv_count 1 fills and locks
            // the invoice; cli_count 2 enables and shows the client field; a count of 0 leaves a
            // field as it was.
            rs = session.executeDSQL("[ select count(distinct invnum) inv_count, 		"
                + "         count(distinct client_id) cli_count, 		"
                + "         count(distinct supnum) sup_count, 			"
                + "         max(invnum) invnum, 						"
                + "         max(client_id) client_id, 					"
                + "         max(supnum) supnum 							"
                + "    from rcvinv  " 
                + " where trknum = '"
                + efTrkNum.getText() + "'" + "     and wh_id  = '" + whId + "' "
                + "]");
            rs.next();
            // ret_status becomes true only on this success path, so the dock and trailer-state
            // checks after the catch run only for receipts found by the trailer lookup.
            ret_status = true;
            if (rs.getInt("cli_count") == 1)
            {
                efClientId.setText(rs.getString("client_id"));
                efClientId.setEnabled(false);
            }
            else if (rs.getInt("cli_count") > 1)
            {
                efClientId.setEnabled(true);
                efClientId.setVisible(true);
            }
            if (rs.getInt("inv_count") == 1)
            {
                efInvNum.setText(rs.getString("invnum"));
                efInvNum.setEnabled(false);
            }
            else
            {
                efInvNum.setEnabled(true);
            }
            if (rs.getInt("sup_count") == 1)
            {
                efSupNum.setText(rs.getString("supnum"));
                efSupNum.setEnabled(false);
            }
        }
        catch (MocaException e)
        {
            // Dummy the received Truck entry
            int invCount = 0;
            // origInvCount keeps the rimhdr row count because invCount is reused by the receipt
            // searches below; only an origInvCount of 1 permits the dummy-PO path.
            int origInvCount = 0;
            try
            {
                rs = null;
                // Checks whether the entry is an invoice number in rimhdr, which is what the
                // receipt searches below match as po_num. No match leaves invCount 0 and leads to
                // the add-truck policy.
                rs = session.executeDSQL("[ select distinct invnum "
                    + "   from rimhdr " + "  where invnum = '"
                    + escapeQuotes(efRcvId.getText()) + "' " + "     and wh_id = '" + whId
                    + "' ]");
                rs.next();
                invCount = rs.getRowCount();
                origInvCount = invCount;      
            }
            catch (MocaException e5) {}
            if (invCount > 0)
            {
              // if they entered the PO number this should find it
                try
                {
                    invCount = 0;
                    rs = null;
                    // Looks for open receipts (status not "C") made from this PO, first among
                    // system-generated ones. A NotFoundException retries among
                    // non-system-generated ones; other errors from this first search leave the
                    // method, since only NotFoundException is caught.
                    rs = session.executeDSQL("[ select * "
                        + "    from rcvinv  "
                        + "  join rimhdr  "
                        + "    on rcvinv.po_num = rimhdr.invnum "
                        + "  join rcvtrk  "
                        + "    on rcvtrk.trknum = rcvinv.trknum "
                        + "where rcvinv.po_num = '" + escapeQuotes(efRcvId.getText()) + "'"
                        + "    and rcvtrk.rcvtrk_stat <> '" + "C" + "'"
                        + "    and rcvtrk.sys_gen_flg = 1 "
                        + "    and rcvinv.wh_id = '" + whId + "' ]");
                    rs.next();
                    invCount = rs.getRowCount();
                }
                catch (NotFoundException e2)
                {
                try
                {
                    invCount = 0;
                    rs = null;
                    rs = session.executeDSQL("[ select * "
                        + "    from rcvinv  "
                        + "  join rimhdr  "
                        + "    on rcvinv.po_num = rimhdr.invnum "
                        + "  join rcvtrk  "
                        + "    on rcvtrk.trknum = rcvinv.trknum "
                        + " where rcvinv.po_num = '" + escapeQuotes(efRcvId.getText()) + "'"
                        + "   and rcvtrk.rcvtrk_stat <> '" + "C" + "'"
                        + "   and rcvtrk.sys_gen_flg = 0 "
                        + "   and rcvinv.wh_id = '" + whId + "' ]");
                    rs.next();
                    invCount = rs.getRowCount();
                }
                catch (MocaException e3)
                {
                  // Check for a dummy PO
                    if (origInvCount == 1)
                    {
                      // Dummied PO's must have a destination lane
                        efDstLoc.setEnabled(true);
                        // Neither search found a receipt and the PO exists once, so the
                        // destination is opened and the PO id remembered; DstLocActions later
                        // creates and checks in a receipt for it.
                        isCreateFromPOValue = efRcvId.getText();

                      // if this is create from PO then there is no system generated default
                      // To Location so we try the alternate default
                        try
                        {
                            rs = null;
                            // The destination is defaulted from policy RCVTRKOPR / MISCELLANEOUS /
                            // DEF-RCV-LOC, column rtstr1; without that policy row the method
                            // returns false.
                            rs = session.executeDSQL(" list policies "
                                + "   where polcod = 'RCVTRKOPR' "
                                + "    and polvar = 'MISCELLANEOUS' "
                                + "    and polval = 'DEF-RCV-LOC' "
                                + "    and wh_id  = '" + whId + "'");
                            rs.next();
                            efDstLoc.setText(rs.getString("rtstr1"));
                            efDstLoc.setFocus();
                            return true;
                        }
                        catch (MocaException e4)
                        {
                            return false;
                        }
                    }
                    return false;
                }
                }
                // Several open receipts for the PO cannot be told apart, so the operator must name
                // a specific receipt; the first row's sys_gen_flg picks which message is shown.
                if (invCount > 1)
                {
                    if (rs.getInt("sys_gen_flg") == 1)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errSpecRcpReq");
                        return false;
                    }
                    else if (rs.getInt("sys_gen_flg") == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errSpecMstRcpReq");
                        return false;
                    }
                }
                else
                {
                    // Received Truck was created from PO
                    if (rs.getString("rcvtrk_stat").equals("CI") && rs.getString("rec_loc") != null && !rs.getString("rec_loc").isEmpty())
                    {
                        // A single receipt in status "CI" with a receive location is used
                        // directly: its truck, invoice, client and supplier fill the form, and the
                        // destination shows its locked rec_loc.
                        efTrkNum.setText(rs.getString("trknum"));
                        efInvNum.setText(rs.getString("invnum"));
                        efClientId.setText(rs.getString("client_id"));
                        efSupNum.setText(rs.getString("supnum"));
                        efDstLoc.setEnabled(false);
                        efDstLoc.setVisible(true);
                        efDstLoc.setText(rs.getString("rec_loc"));
                        efInvtId.setFocus();
                        return true;
                    }
                    else // Received truck is not checked in or add trailer
                    {
                        // Otherwise the receipt still needs check-in; an answer other than 0 fills
                        // the same fields and opens the destination for entry.
                        if (frmMain.promptMessageYN(DLG_CHECK_IN_TRK) == 0)
                        {
                            return false;
                        }
                        else
                        {
                            efTrkNum.setText(rs.getString("trknum"));
                            efInvNum.setText(rs.getString("invnum"));
                            efClientId.setText(rs.getString("client_id"));
                            efSupNum.setText(rs.getString("supnum"));
                            efRcvDck.setEnabled(false);
                            efDstLoc.setEnabled(true);
                            efDstLoc.setFocus();
                            return true;
                        }
                    }
                }
            }
            else
            {
                // Not a PO: when policy addtrk is "Y" the operator may add a new truck whose
                // number is the typed receive id and whose trailer status takes policy addsts.
                // InvNumActions later recognises that status and skips invoice validation.
                if (display.getVariable("INIT_POLICIES.addtrk").equals("Y"))
                {
                    if (frmMain.promptMessageYN(DLG_ADD_TRUCK) == 0)
                    {
                        return false;
                    }
                    else
                    {
                        efTrkNum.setText(efRcvId.getText());
                        efTrlrStat.setText(display
                            .getVariable("INIT_POLICIES.addsts"));
                        efRcvDck.setEnabled(true);
                        efRcvDck.setVisible(true);
                        efRcvDck.setEntryRequired(false);
                        efLblFlg.setEntryRequired(false);
                        // Dock and label flag are cleared and made optional so the new truck takes
                        // whatever the operator enters; ret_status stays false, so the checks
                        // below are skipped for it.
                        efRcvDck.clear();
                        efLblFlg.clear();
                    }
                }
                else
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidRcvtrk");
                    return false;
                }
            }
        }
        // Runs only when the trailer lookup succeeded; receipts from the PO and add-truck paths
        // skip these checks.
        if (ret_status)
        {
            // With no supplier yet, a single default invoice supplies it; several default invoices
            // leave it blank for the operator.
            if (efSupNum.getText().isEmpty())
            {
                try
                {
                    rs = null;
                    rs = session
                        .executeDSQL("get rf default invoice "
                            + "    where trknum    = '" + efTrkNum.getText()
                            + "'" + "      and wh_id     = '" + whId + "'");
                    rs.next();
                    if (rs.getRowCount() > 1)
                    {
                        log
                            .trace("More than one default invoice exists. Clearing input field(s) on form ["
                                + frmMain.getIdentifier() + "]");
                        efSupNum.clear();
                    }
                    else
                    {
                        efSupNum.setText(rs.getString("supnum"));
                    }
                }
                catch (MocaException e)
                {
                    // continue
                }
            }
            try
            {
                // Looks for a trailer in status "CI" whose yard location is the dock, or one in
                // "SUSP" there. Finding a row is the refusal case; the normal path is the catch,
                // where no row lets the remaining checks run.
                session.executeDSQL("[select 'x' "
                    + "   from locmst, "
                    + "        trlr "
                    + "  where locmst.stoloc     = '" + efRcvDck.getText() + "'"
                    + "    and locmst.wh_id      = '" + whId + "'"
                    + "    and trlr.stoloc_wh_id = locmst.wh_id "
                    + "    and locmst.stoloc     = trlr.yard_loc "
                    + "    and trlr.trlr_stat    = '"
                    + "CI"
                    + "' "
                    + "UNION "
                    + " select 'x' "
                    + "   from trlr "
                    + "  where stoloc_wh_id      = '" + whId + "'"
                    + "    and yard_loc          = '" + efRcvDck.getText() + "'"
                    + "    and trlr_stat         = '"
                    + "SUSP" + "']");
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidTrlrStat");
                clearEntryFields();
                return false;
            }
            catch (MocaException e)
            {
                // A trailer whose code is not "RCV" and whose delivery flag is "0" is refused.
                if (!efTrlrCod.getText().equals("RCV")
                    && efDelvFlg.getText().equals("0"))
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_RCV_TRK_TURN_FOR_SHIP);
                    clearEntryFields();
                    return false;
                }
                // A closed trailer is refused; the message appears only when
                // CLOSE_RCV_TRLR.trlrmsgsts is "0", but the fields are cleared either way.
                if (efClsDte.getText().length() > 0)
                {
                    display.beep();
                    if (display.getVariable("CLOSE_RCV_TRLR.trlrmsgsts")
                        .equals("0"))
                    {
                        frmMain
                            .promptMessageAnyKey(DLG_TRLR_HAS_BEEN_CLOSED);
                    }
                    clearEntryFields();
                    return false;
                }
                else
                {
                    // Check to see if the master receipt is closed
                    try
                    {
                        // For a lane receipt (no trailer id, a rec_loc) in status "C", the close
                        // date is read so the test below refuses it; no row leaves the date empty
                        // and the receipt usable.
                        rs = null;
                        rs = session.executeDSQL("[select * "
                            + "   from rcvtrk" + "  where trlr_id is null"
                            + "    and trknum ='" + efTrkNum.getText() + "'"
                            + "    and rcvtrk_stat='"
                            + "C" + "' "
                            + "    and rec_loc is not null"
                            + "    and wh_id = '" + whId + "']");
                        rs.next();
                        if (rs.getString("clsdte") != null 
                          && rs.getString("clsdte").length() > 0)
                        {
                            efClsDte
                                .setText(sdf.format(rs.getDateTime("clsdte")));
                        }
                    }
                    catch (MocaException e1) {}

                    // Master receipt has been closed.
                    if (efClsDte.getText().length() > 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey
                        (DLG_MASTER_RECEIPT_HAS_BEEN_CLOSED);
                        clearEntryFields();
                        return false;
                    }
                }
                // Cleared before the status test so a flag left by an earlier receipt does not ask
                // for a check-in.
                efNeedToCheckin.setText("0");

                // A trailer in status "EX" needs check-in: allowed by policy, an answer other than
                // 0 flags it; without the policy the receipt is refused and cleared.
                if (efTrlrStat.getText().equals("EX"))
                {
                    if (efAllowTrlrChkin.getText().equals("1"))
                    {
                        if (frmMain.promptMessageYN("dlgTrailerNotCheckedIn") == 0)
                        {
                            return false;
                        }
                        else
                        {
                          // Set need checkin for truck 
                            efNeedToCheckin.setText("1");
                        }
                    }
                    else
                    {
                        frmMain.promptMessageAnyKey(DLG_TRLR_EX_OK_TO_ID);
                        clearEntryFields();
                        return false;
                    }
                }

                // If valid, continue in the flow.
                if (display.getVariable("INIT_POLICIES.invrcv").equals("N"))
                {
                // Is the receipt fully mapped?
                    String sqlBuffer = "[select trknum "
                        + "   from rcvinv  " + " where trknum    = '"
                        + efTrkNum.getText() + "'"
                        + "    and wh_id     = '" + whId
                        + "' ";

                    if (!efClientId.getText().isEmpty())
                    {
                        sqlBuffer = sqlBuffer + "and client_id = '"
                            + efClientId.getText() + "']";
                    }
                    else
                    {
                        sqlBuffer = sqlBuffer + "]";
                    }

                    try
                    {
                        // Success of the mapped-receipt query, with no check-in pending and an
                        // inventory id already typed, flows straight on; a failure leaves the
                        // operator on this form.
                        session.executeDSQL(sqlBuffer);
                        // Is the receipt fully mapped?
                        if (efNeedToCheckin.getText().equals("0"))
                        {
                            // User entered an inventory number with check in, go to IDENTIFY_LOAD
                            if (efInvtId.getText().length() > 0)
                            {
                                if (doSuppliersHaveBarCodeTemplate())
                                {
                                    // Flow into SCAN_BARCODE
                                    display.setVariable("SCAN_BARCODE.prev_form", 
                                        "UNDIR_IDENTIFY");
                                    display.setVariable("SCAN_BARCODE.client_id", 
                                        efClientId.getText());;
                                    display.setVariable("SCAN_BARCODE.trknum", 
                                        efTrkNum.getText());
                                    display.setVariable("SCAN_BARCODE.supnum", 
                                        efSupNum.getText());
                                    display.setVariable("SCAN_BARCODE.invtid", 
                                        efInvtId.getText());
    
                                    newFrm = display.createFormLogic("SCAN_BARCODE");
                                }
                                else
                                {
                                    // Flow into IDENTIFY_LOAD
                                    display.setVariable("IDENTIFY_LOAD.prev_form", 
                                        "UNDIR_IDENTIFY");
    
                                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                                }
                                        
                                newFrm.run();
                            }
                        }
                    }
                    catch (MocaException e1)
                    {
                        // Do nothing
                    }
                }
                // After a successful lookup the dock is shown but locked, and it is reopened only
                // when check-in is pending so the dock exit can run checkInTrailer.
                efRcvDck.setEnabled(false);
                efRcvDck.setVisible(true);
                efRcvDck.setEntryRequired(false);
                if (efNeedToCheckin.getText().equals("1"))
                {
                    efRcvDck.setEnabled(true);
                    efRcvDck.setVisible(true);
                    efRcvDck.setEntryRequired(false);
                }
            }
        }
        // A receive id naming a production line is replaced by that line's single work order
        // number. Example: a count of "2" refuses with errMultWkoOnSamePrdlin, while "1" reads the
        // wkonum and substitutes it.
        if (!efRcvId.getText().isEmpty())
        {
            try
            {
                String prdLine;
                rs = null;
                rs = session.executeDSQL("list production lines "
                    + "  where prdlin = '" + escapeQuotes(efRcvIdTranslated.getText())
                    + "'" + "    and wh_id  = '" + whId + "'");
                if (rs != null && rs.next())
                {
                    prdLine = "";
                    prdLine = rs.getString("prdlin");
                    if (prdLine != null && !prdLine.isEmpty())
                    {
                        try
                        {
                            rs = null;
                            rs = session.executeDSQL(" [select count('x') numbers "
                                + "    from wkohdr  " + "  where prdlin = '"
                                + prdLine + "' " + "     and  wh_id = '" + whId
                                + "']");
                            if (rs != null && rs.next())
                            {
                                efNumbers.setText(rs.getString("numbers"));
                            }
                        }
                        catch (MocaException e) {}
    
                        if (!efNumbers.getText().equals("1"))
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errMultWkoOnSamePrdlin");
    
                            return false;
                        }
                        else
                        {
                            try
                            {
                                rs = null;
                                rs = session.executeDSQL("[select wkonum "
                                    + "   from wkohdr  "
                                    + " where prdlin = '" + prdLine
                                    + "' "
                                    + "    and  wh_id = '" + whId
                                    + "']");
                                if (rs != null && rs.next())
                                {
                                    efWkonum.setText(rs.getString("wkonum"));
                                }
                            }
                            catch (MocaException e) {}
                            // Both the shown and the translated receive id become the work order
                            // number, so later lookups use it.
                            efRcvId.setText(efWkonum.getText());
                            efRcvIdTranslated.setText(efRcvId.getText());
                        }
                    }
                }
            }
            catch (MocaException e)
            {
                // No rows means the id is not a production line and nothing changes; other errors
                // show a message and clear the receive id.
                if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    efRcvId.clear();
                }
                else
                {
                    // not a production line nothing to do
                }
            }
        }
        // An empty translated id offers putaway from staging; accepting sets the receive id to
        // "ISTG" and the trailer status to "R", then flows to SCAN_BARCODE or IDENTIFY_LOAD.
        if (efRcvIdTranslated.getText().isEmpty())
        {
            if (frmMain.promptMessageYN("dlgOkToPutawayFromStaging") == 0)
            {
                return false;
            }
            else
            {
                efRcvId.setText("ISTG");
                efRcvIdTranslated.setText(efRcvId.getText());
                efTrlrStat.setText("R");
                
             // Is Receipt Fully Mapped?
                if (doSuppliersHaveBarCodeTemplate())
                {
                    // Flow into SCAN_BARCODE
                    display.setVariable("SCAN_BARCODE.prev_form", "UNDIR_IDENTIFY");
                    display.setVariable("SCAN_BARCODE.client_id", efClientId.getText());;
                    display.setVariable("SCAN_BARCODE.trknum", efTrkNum.getText());
                    display.setVariable("SCAN_BARCODE.supnum", efSupNum.getText());
                    display.setVariable("SCAN_BARCODE.invtid", efInvtId.getText());

                    newFrm = display.createFormLogic("SCAN_BARCODE");
                }
                else
                {
                    // Flow into IDENTIFY_LOAD
                    display.setVariable("IDENTIFY_LOAD.prev_form", "UNDIR_IDENTIFY");

                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                }
                newFrm.run();
                
            }
        }

        // check for incomplete trailer check-in activity
        if (!efTrlrId.getText().isEmpty())
        {
            // Incomplete trailer services reset the form and refuse the entry; when
            // global.directed_mode is "1", LOOK_WORK is started first.
            try
            {
                if(!CNonInventoryWrkflw.
                  checkIncompleteTrlrServices(frmMain, display, session, 
                      efTrlrId.getText(), whId))
                {
                  resetEntryFields();                  
                  
                  if(display.getVariable("global.directed_mode").equals("1"))
                  {
                    newFrm = display.createFormLogic("LOOK_WORK");
                    newFrm.run();
                  }

                  return false;
                }
            }
            catch (MocaException e)
            {
              frmMain.displayErrorMessage(e);
              resetEntryFields();
              return false;
            }
        }
        
        try
        {
          rs = null;
          // Counts distributions with timing MRC whose trknum equals the receive id text; a
          // positive count is announced with the count as a parameter, e.g. "distro_cnt=3". The
          // notice does not change the result.
          rs = session.executeDSQL("[select count(distro_id) distro_cnt "
              + "  from distro, "
              + "       distro_typ "
              + " where distro.trknum = '" + escapeQuotes(efRcvId.getText())
              + "' " + "    and distro_typ.distro_typ = distro.distro_typ "
              + "    and distro_typ.distro_timing = '"
              + "MRC"
              + "'] ");

          rs.next();
          int distroCount = rs.getInt("distro_cnt");

          if (distroCount > 0)
          {
              frmMain.promptMessageWParms("dlgDistrosFoundOnMasterReceipt", 
                  "distro_cnt="+distroCount);
          }

        }
        catch (NotFoundException e)
        {
          // nothing found no distros to process
        }
        // End of validation success flow
        return true;
    }

    /**************************************************************************
     * Reset entry fields (force user to begin again)
     *************************************************************************/
    private void resetEntryFields()
    {
      
        // Clearing alone is not enough, because processRcvId and the handlers lock or hide the
        // dock and change the label flag; these are put back to their constructor states, apart
        // from the dock's required flag, and focus returns to the receive id.
        clearEntryFields();
      
        efRcvDck.setEnabled(true);
        efRcvDck.setVisible(true);
        efRcvId.setEntryRequired(true);
        efRcvId.setFocus();

        efLblFlg.setEnabled(true);
        efLblFlg.setVisible(false);
        efLblFlg.setEntryRequired(true);
    }  

    /**************************************************************************
     * Clear entry fields 
     *************************************************************************/

    private void clearEntryFields()
    {
        // Clears receipt and trailer fields but not the inventory id, client id, destination,
        // check-in flag or invoice flag, so those survive a refused receipt.
        efRcvId.clear();
        efTrkNum.clear();
        efClsDte.clear();
        efTrlrCod.clear();
        efTrkStat.clear();
        efTrlrId.clear();
        efTrlrNum.clear();
        efTrlrStat.clear();
        efRcvDck.clear();
        efLblFlg.clear();
        efDelvFlg.clear();
        efSupNum.clear();
        efInvNum.clear();
    }
    
    /**************************************************************************
     * check in master receipt
     *************************************************************************/
    private boolean mstRcpCheckin()
        throws Exception
    {
        // Local variable declaration.
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;

        // Check in the master receipt
        try
        {
            rs = null;
            retStatus = 0;
            // Checks the master receipt in at the destination. The unable-to-unload error shows
            // its own message; other errors show errInvalidTrknum and clear the truck number.
            // Success records the destination as the receipt's receive location and focuses the
            // inventory id.
            rs = session.executeDSQL(
                " check in master receipt     where trknum = '" 
                + efTrkNum.getText() + "'" 
                + "      and stoloc = '"
                + efDstLoc.getText() + "'" 
                + "      and wh_id = '" + whId + "'");
        }
        catch (MocaException e)
        {
            retStatus = e.getErrorCode();
            // 11602 cannot unload master receipt.
            if (e.getErrorCode() == WMDErrors.eINT_UNABLE_TO_UNLOAD_MASTER_RECEIPT)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errUnableUnloadMstrRcpt");
                return false;
            }
        }
        if (rs != null && retStatus == 0)
        {
            efTrkRecLoc.setText(efDstLoc.getText());
            efInvtId.setFocus();
        }

        if (retStatus != 0)
        {
            display.beep();
            frmMain.promptMessageAnyKey("errInvalidTrknum");
            efTrkNum.clear();

        }
        // Returns false on each path; its one caller, DstLocActions, does not use the result.
        return false;
    }

    /**************************************************************************
     * Implementation of IForm Interface per form flow requirements.
     * 
     * Runs the interaction of the main form.
     *************************************************************************/
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        // Hands the form to the framework's interaction loop; the handlers registered in the
        // constructor do the work from there.
        frmMain.interact();

        return;
    }

    /**************************************************************************
     * Class used to handle the onFormEntry and onFormExit action events by
     * default.
     *************************************************************************/
    private class UndirIdentifyFormActions extends CWidgetActionAdapter
    {

        /**************************************************************************
         * This method is the most significant piece of validation for this form.
         * As the user navigates through the form, this validation intercepts and
         * flows the user forward and backwards depending on all of the entered
         * data values.
         *************************************************************************/
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // Log trace message.
            log.trace("Starting onFormEntry action of form ["
                + frmMain.getIdentifier() + "]");

            // Records this form under INIT_POLICIES.prvfrm on each entry.
            display.setVariable("INIT_POLICIES.prvfrm", "UNDIR_IDENTIFY");

            // The capture-asset flag survives only a return from SCAN_BARCODE.
            if (!efPrevForm.getText().equals("SCAN_BARCODE"))
            {
              efCaptureAsset.setText("0");
            }
            
            // Initialize the clear variables when clearing on user confirmation
            if (display.getVariable("INIT_POLICIES.clsStrategy")
                .equals("THIS-TRUCK-ONLY")
                && (display.getVariable("INIT_POLICIES.clsOnRfUsrConf")
                    .equals("1")))
            {
                // Seeds the clear flag to "0" when it is unset, so the test further down compares
                // against a defined value.
                if (display.getVariable("global.clear_undir_identify").isEmpty())
                {
                    display.setVariable("global.clear_undir_identify", "0");
                }
        
                if (display.getVariable("global.asn_rf_identified_count").isEmpty())
                {
                    display.setVariable("global.asn_rf_identified_count", "");
                }
            }

            lblStoloc.setVisible(false);
            // If previous form was scan barcode flow to IDENTIFY_LOAD.
            if (efPrevForm.getText().equals("SCAN_BARCODE"))
            {
              
              
              // A return from SCAN_BARCODE goes straight on to IDENTIFY_LOAD, telling it the scan
              // came from SCAN_BARCODE.
              AFormLogic newFrm = null;
                display.setVariable("IDENTIFY_LOAD.prev_form", "SCAN_BARCODE");
                newFrm = display.createFormLogic("IDENTIFY_LOAD");
                newFrm.run();
            }

            // A fresh entry, not a return from IDENTIFY_LOAD, SCAN_BARCODE or CLOSE_RCV_TRLR,
            // clears the form; a return from DEPOSIT_A instead keeps the receipt and asks for the
            // next inventory id.
            if (!efPrevForm.getText().equals("IDENTIFY_LOAD")
                && !efPrevForm.getText().equals("SCAN_BARCODE")
                && !efPrevForm.getText().equals("CLOSE_RCV_TRLR"))
            {
                // If the prev_form is DEPOSIT_A then clear and prompt for
                // invtid
                if (efPrevForm.getText().equals("DEPOSIT_A"))
                {
                    // if ready to clear master receipt but asn inventory exists
                    if (!display.getVariable("global.asn_rf_identified_count")
                        .isEmpty())
                    {
                        display.setVariable("global.asn_rf_identified_count",
                            "");
                    }
                    efInvtId.setFocus();
                    // Clears IDENTIFY_LOAD.asnflg_tmp so it does not carry over to the next scan.
                    display.clearField("IDENTIFY_LOAD.asnflg_tmp");
                }
                else
                {
                    frmMain.clearForm();
                    efInvNum.setEnabled(true);
                }
            }
            else
            {
                if (efTrkNum == null)
                {
                    efInvtId.clear();
                    efInvtId.setFocus();
                }
                else
                {
                    try
                    {
                        MocaResults rs = null;
                        rs = null;
                        // On a return, a system-generated receipt for this truck in status "C"
                        // clears the form and shows the dock; when there is no such row only the
                        // inventory id is cleared and focused.
                        rs = session.executeDSQL(" [select rcvtrk_stat "
                            + "    from rcvtrk " + "   where trknum = '"
                            + efTrkNum.getText() + "'"
                            + "     and rcvtrk_stat = '"
                            + "C" + "'"
                            + "     and sys_gen_flg = 1 " + "     and wh_id = '"
                            + whId + "']");
                        rs.next();
                        if (rs.getString("rcvtrk_stat") != null)
                        {
                            frmMain.clearForm();
                            efRcvDck.setVisible(true);
                        }
                    }
                    catch (MocaException e)
                    {
                        efInvtId.clear();
                        efInvtId.setFocus();
                    }
                }
            }

            // Check policy for clear functionality for identifing undirected
            // load
            if (display.getVariable("global.clear_undir_identify").equals("1"))
            {
                // A clear flag of "1" empties the form once and focuses the receive id, then the
                // flag is set back to "0".
                frmMain.clearForm();
                efInvNum.setEnabled(true);
                efRcvId.setFocus();
                display.setVariable("global.clear_undir_identify", "0");
            }

            // In directed mode ("Y") the receive id comes from DIR_RECEIVE.trknum, is locked, and
            // processRcvId runs at once without its result being checked; the close-trailer
            // message status is then reset to "0".
            if (display.getVariable("global.directed_mode").equals("Y"))
            {
                // Assume the default received id from DIR_RECEIVE to skip
                // user input.
                efRcvId.setText(display.getVariable("DIR_RECEIVE.trknum"));
                efRcvId.setEnabled(false);
              
                // Call processRcvId command when in directed mode.
                processRcvId();
                  
                display.setVariable("CLOSE_RCV_TRLR.trlrmsgsts", "0");
            }
            else
            {
                efRcvId.setEnabled(true);
            }

            // If user entered client ID on previous screen, keep the value,
            // otherwise default it from the policy.
            if (efClientId.getText().length() == 0)
            {
                efClientId.setText(display
                    .getVariable("INIT_POLICIES.client_id"));
                efClientId.setEnabled(true);
            }
            // The client field is hidden unless policy is3plinstalled is "Y"; its value, defaulted
            // from policy when empty, is still used in lookups.
            if (!display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y"))
            {
                efClientId.setVisible(false);
            }

            // Sets the operation code "UID" on the shared helper's dekit object on each entry.
            wmdMtf.getDekit().setOprCod("UID");

            // Defaults check-in permission to "0" and raises it to "1" for any policy value other
            // than "0".
            efAllowTrlrChkin.setText("0");
            if (!display.getVariable("INIT_POLICIES.allowrcvtrlrchkin")
                .equals("0"))
            {
                efAllowTrlrChkin.setText("1");
            }

            if (!display.getVariable(
                "INIT_POLICIES.inventory_asset_cat_enabled").equals("1"))
            {
                cmdFkeyAstIdentify.setEnabled(false);
            }

            // Disable Close Receive Trailer fkey
            cmdFkeyCloseRcvTrlr.setEnabled(false);

            return true;
        }

        /**************************************************************************
         * Returns false on form exit.
         *************************************************************************/
        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }

    /**************************************************************************
     * 
     * Process Inbound Quality function key.
     */
    private class FkeyInbQltCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyInbQltCommand()
        {
            super("cmdFkeyInbqlt", "FkeyInbqlt", "lblFkeyInbQlt", '1');
        }
        
        @Override
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Local variables
            AFormLogic newFrm = null;

            // Only non-empty values are passed, so an empty field does not overwrite an
            // UNDIR_INBOUND_QUALITY variable with a blank.
            if (efClientId.getText().length() > 0)
            {
                display.setVariable("UNDIR_INBOUND_QUALITY.client_id", 
                    efClientId.getText());
            }
            if (efTrkNum.getText().length() > 0)
            {
                display.setVariable("UNDIR_INBOUND_QUALITY.trknum", 
                    efTrkNum.getText());
            }
            if (efInvNum.getText().length() > 0)
            {
                display.setVariable("UNDIR_INBOUND_QUALITY.invnum", 
                    efInvNum.getText());
            }
            if (efSupNum.getText().length() > 0)
            {
                display.setVariable("UNDIR_INBOUND_QUALITY.supnum", 
                    efSupNum.getText());
            }
            
            // Flow to UNDIR_INBOUND_QUALITY
            newFrm = display.createFormLogic("UNDIR_INBOUND_QUALITY");
            newFrm.run();            
        }
    }
    /**************************************************************************
     * 
     * Process HOLD function key.
     */
    private class FkeyHoldCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand()
        {
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }
        
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            // Passes the inventory id and opens HOLD_DETAIL with SHOW_FORM, marked by the trailing
            // comment as continuing with this form afterwards.
            display.setVariable("HOLD_DETAIL.invtid", efInvtId.getText());

            // Flow to HOLD_DETAIL
            newFrm = display.createFormLogic("HOLD_DETAIL",
                MtfConstants.EFlow.SHOW_FORM); //Continue with prev form
            newFrm.run();
        }
    }
    
    // Implement FkeyDone Command.
    /**************************************************************************
     * 
     * Process Done function key.
     */
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            try
            {
                // Looks for a load number saved in device_context for this device. A row goes on
                // to the second step; a no-rows error checks for loads stored at the device itself
                // (invlod.stoloc equal to the device code) and runs DEPOSIT_A before continuing;
                // other errors are rethrown.
                session.executeDSQL(" [select 'x' "
                    + "    from device_context  " + "  where dev_varnam = 'lodnum' "
                    + "     and devcod = '" + devCod + "'"
                    + "     and wh_id = '" + whId + "']");
              }  
            catch (MocaException e)
            {
                if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) 
                {
                    throw e;
                }
                try 
                {
                    session.executeCommand(" [select 'x' "
                        + "    from invlod" + "    where stoloc = '" + devCod + "'"
                        + "     and wh_id = '" + whId + "']");
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                }
                catch (MocaException ex)
                {
                    if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) 
                    {
                        throw e; 
                    }
                    // When the device holds no load, the command ends here without leaving the
                    // form.
                    return;
                }
            
            }

            try  
            {   
            // A saved load number not found in invmov creates trailer activity, clears
            // IDENTIFY_LOAD.lodnum and starts PUTAWAY_LOAD; a no-rows result runs DEPOSIT_A
            // instead, and other errors are rethrown.
            session.executeDSQL(" [select 'x' "
                + "    from device_context  "
                + "  where dev_varnam = 'lodnum' "
                + "     and devcod = '" + devCod + "'"
                + "     and wh_id = '" + whId + "'"
                + "     and value not in (select lodnum "
                + "                         from invmov "
                + "                        where wh_id = '" + whId + "')]");
                FormUtils.createTrailerActivity(session, efTrlrId.getText(),
                    usrId, devCod, whId, "Receive");
                display.setVariable("IDENTIFY_LOAD.lodnum", "");

                newFrm = display.createFormLogic("PUTAWAY_LOAD");
                newFrm.run();
            }
            catch (MocaException e)
            {
                if (e.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED) {throw e;}
                
                newFrm = display.createFormLogic("DEPOSIT_A");
                newFrm.run();
            }
            return;
        }
    }

    // Implement FkeyBack Command.
    /**************************************************************************
     * 
     * Process Back function key.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) throws MocaException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest
        {
            // When global.receiveFromPoFlow is "1" (set by the PO path in DstLocActions), the
            // truck on screen is read, and a system-generated one is closed; close errors are
            // ignored and the flag is set back to "0".
            MocaResults res = null;           
          
            // Close the system generated receive truck created from a PO
            if (display.getVariable("global.receiveFromPoFlow").equals("1") && 
                efTrkNum.getText() != null)
            {
              res = session.executeDSQL("  [select rcvtrk.sys_gen_flg,  "
                  + "         rcvtrk.rcvtrk_stat "
                  + "      from rcvtrk " + "                "
                  + "  where rcvtrk.trknum = '"
                  + efTrkNum.getText() + "'"
                  + "      and rcvtrk.wh_id = '"
                  + whId + "']"
                  + "catch(-1403)");
              if (res.next())
              {
                  if (res.getInt("sys_gen_flg") == 1)
                  {
                      try
                      {
                          res = null;
                           res = session
                              .executeDSQL(" close receive truck " + "   where trknum = '"
                                  + efTrkNum.getText() + "'" + "     and wh_id = '"
                                  + whId + "' ");
                      }
                      catch (MocaException e)
                      {
                          //nothing
                      }
                      display.setVariable("global.receiveFromPoFlow", "0");
                  }
              }
            }

            // Removes the trailer activity and the device's saved load number; an error while
            // deleting the device context is ignored.
            FormUtils.removeTrailerActivity(session, efTrlrId.getText(),
                usrId, devCod, whId);
            try
            {
            session.executeDSQL(
                "[delete "
              + "   from device_context " 
              + "  where devcod = '" + display.getVariable("global.devcod") + "'"
              + "   and wh_id    = '" + display.getVariable("global.wh_id") + "'"
              + "   and dev_varnam = 'lodnum']");
            }
            catch(MocaException e) {} // Ignore errors when there is no device context to delete.
            
            // The form is cleared before leaving. When the form below this one on the stack is
            // IDENTIFY_LOAD or PUTAWAY_LOAD, UNDIR_MENU runs first; formBack follows either way.
            frmMain.clearForm();
            AFormLogic newFrm = null;

            // If the previous form is 'IDENTIFY_LOAD' OR'PUTAWAY_LOAD' then flow to rf menu
            if (display.getPreviousFormOnStack().getIdentifier()
                .equals("IDENTIFY_LOAD")
                || display.getPreviousFormOnStack().getIdentifier()
                    .equals("PUTAWAY_LOAD"))
            {
                // Flow into UNDIR_MENU
                newFrm = display.createFormLogic("UNDIR_MENU");
                newFrm.run();
            }

            frmMain.formBack();
        }
    }

    // Implement FkeyNextnum Command.
    /**************************************************************************
     * 
     * Process Create Next Number function key.
     */
    private class FkeyNextNumCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyNextNumCommand()
        {
            super("cmdFkeyNextNum", "FKeyNextnum", "lblFkeyNextNum", '3');
        }
        
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic frmErrLogOut = null;
            MocaResults rs = null;
            String numcod = "";

            // The numbering code follows the menu entry: CASE_IDENTIFY draws a subnum, anything
            // else a lodnum, and the generated number fills the inventory id. A generation failure
            // ends in ERROR_LOGOUT.
            if (display.getVariable("UNDIR_MENU.exec_parm").equals(
                "CASE_IDENTIFY"))
            {
                numcod = "subnum";
            }
            else
            {
                numcod = "lodnum";
            }

            try
            {
                rs = null;
                rs = session.executeDSQL("generate next number "
                    + "   where numcod = '" + numcod + "' ");
                rs.next();
                efInvtId.setText(rs.getString("nxtnum"));
            }
            catch (MocaException e)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errGeneratingLoadNumber");
                frmErrLogOut = display.createFormLogic("ERROR_LOGOUT");
                frmErrLogOut.run();
            }
        }
    }

    // Implement FKeyCompleteWork Command.
    /**************************************************************************
     * 
     * Process complete work for a directed task.
     */
    private class FkeyCompleteWorkCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyCompleteWorkCommand()
        {
            super("cmdFKeyCompleteWork", "FkeyCompleteWork",
                "lblFkeyCompleteWork", '6');
        }

        @Override
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {

            // Local variable declarations.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            String reqnum = null;
            String prcmod = null;  

            // Return to the undirected menu when not in directed mode.
            if (!display.getVariable("global.directed_mode").equals("1"))
            {
                // Flow into UNDIR_MENU
                newFrm = display.createFormLogic("UNDIR_MENU");
                // UNDIR_MENU runs here outside directed mode ("1"), and when it returns the method
                // still continues into the work handling below.
                newFrm.run();
            }

            // Get the direct request number from the work table.
            try
            {
                rs = null;
                // Finds the RCV work request acknowledged by this device for the truck on screen;
                // without a match reqnum keeps its null value.
                rs = session.executeDSQL("list work " + "  where oprcod = 'RCV'"
                    + "    and ackdevcod = '" + devCod + "'" + "    and refloc = '"
                    + efTrkNum.getText() + "'" + "    and wh_id = '" + whId
                    + "'");

                rs.next();

                reqnum = rs.getString("reqnum");

            }
            catch (MocaException e)
            {
                // Nothing to do.
            }

            // Prompt for receiving complete
            if (frmMain.promptMessageYN("dlgIsReceivingComplete") == 1)
            {
                // A yes completes the request with prcmod "nomove"; otherwise the request goes
                // back to PEND with device and user acknowledgement removed. Either failure stores
                // its message id in ERROR_LOGOUT.errstr and runs ERROR_LOGOUT, and LOOK_WORK
                // follows.
                prcmod = "nomove";

                try
                {
                    rs = null;
                    rs = session.executeDSQL("complete work "
                        + "    where reqnum = '" + reqnum + "'"
                        + "      and prcmod = '" + prcmod + "'"
                        + "      and usr_id = '" + usrId + "'"
                        + "      and devcod = '" + devCod + "'"
                        + "      and wh_id = '" + whId + "'");
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errCompleteWrkreq");
                    display.setVariable("ERROR_LOGOUT.errstr", "errCompleteWrkreq");

                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
            }
            else
            {
                try
                {
                    rs = null;
                    rs = session.executeDSQL("[update wrkque "
                        + "    set wrksts = 'PEND', " + " ackdevcod = null,"
                        + "  ack_usr_id = null" + "   where reqnum = '"
                        + reqnum + "'" + "    and asg_usr_id = '" + usrId
                        + "']");
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errDeassignWrkreq");
                    display.setVariable("ERROR_LOGOUT.errstr", "errDeassignWrkreq");

                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
            }
            // Flow into LOOK_WORK
            newFrm = display.createFormLogic("LOOK_WORK");
            newFrm.run();
        }
    }

    // Implement FkeyCloseRcvTrlr Command.
    /**************************************************************************
     * 
     * Process Close Receive Trailer function key.
     */
    private class FkeyCloseRcvTrlrCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyCloseRcvTrlrCommand()
        {
            super("cmdFkeyCloseRcvTrlr", "FkeyCloseTrlr", "lblFkeyCloseRcvTrlr",
                '9');
        }

        public void execute(IContainer _container) throws XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, NullPointerException,
            ClassNotFoundException, MocaException, XFormAlreadyOnStack
        {
            // Declare Local variables
            AFormLogic closeRcvTrlrForm = null;

            // To pass variables to the CLOSE_RCV_TRLR menu, the 2 fields that
            // need data put into them prior to executing that form are:
            // CLOSE_RCV_TRLR.trknum
            // CLOSE_RCV_TRLR.prev_form
            // Check to be sure the UNDIR_IDENTIFY.rcv_id is not empty. If so,
            // display an error.
            if (display.getVariable("UNDIR_IDENTIFY.rcv_id").length() <= 0)
            {
                // An empty UNDIR_IDENTIFY.rcv_id shows errRcvIdIsRequired; the method still goes
                // on to CLOSE_RCV_TRLR with prev_form set.
                display.beep();
                frmMain
                    .promptMessageAnyKey("errRcvIdIsRequired");
            }
            // If efRcvId.getText() != efTrkNum.getText condition satisfies
            else if (!efRcvId.getText().equals(efTrkNum.getText()))
            {
                // When the receive id differs from the truck number, the truck number on screen is
                // passed as is.
                if (efTrkNum.getText().length() > 0)
                {
                    display.setVariable("CLOSE_RCV_TRLR.trknum", efTrkNum
                            .getText());
                }
            }
            // The receive id equals the truck number, process the receive id
            else
            {
                // When they match, processRcvId resolves the id first: success passes the resolved
                // truck number, failure passes the receive id text.
                if (processRcvId())
                {
                    if (efTrkNum.getText().length() > 0)
                    {
                        display.setVariable("CLOSE_RCV_TRLR.trknum", efTrkNum
                            .getText());
                    }

                }
                else
                {
                    display.setVariable("CLOSE_RCV_TRLR.trknum", efRcvId
                            .getText());
                }
            }

            display.setVariable("CLOSE_RCV_TRLR.prev_form", "UNDIR_IDENTIFY");

            closeRcvTrlrForm = display.createFormLogic("CLOSE_RCV_TRLR");
            closeRcvTrlrForm.run();
        }
    }

    // Implement FkeyReceiptDisplay Command.
    /**************************************************************************
     * 
     * Process Receipt Display function key.
     */
    private class FkeyReceiptDisplayCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyReceiptDisplayCommand()
        {
            super("cmdFkeyReceiptDisplay", "FkeyReceiptDisplay",
                "lblFkeyReceiptDsp", '5');
        }

        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;

            display.setVariable("RECEIPT_DSP.prevform", "UNDIR_IDENTIFY");
            // RECEIPT_DSP receives the truck number as its rcv_id together with the invoice
            // number.
            display.setVariable("RECEIPT_DSP.rcv_id", efTrkNum.getText());
            display.setVariable("RECEIPT_DSP.invnum", efInvNum.getText());

            // Flow to RECEIPT_DSP
            newFrm = display.createFormLogic("RECEIPT_DSP");
            newFrm.run();
        }
    }

    // Implement FkeyAstIdentify Command.
    /**************************************************************************
     * 
     * Process Asset Identify function key.
     */
    private class FkeyAstIdentifyCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyAstIdentifyCommand()
        {
            super("cmdFkeyAstIdentify", "FkeyAstIdentify",
                "lblFkeyAssetIdentify", '8');
        }

        public void execute(IContainer _container) throws XFormAlreadyOnStack,
            NullPointerException, ClassNotFoundException, XInvalidState,
            XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
        {
            // Declare Local Variables
            AFormLogic newFrm = null;

            // Validate the open truck
            if (efTrkNum.getText().length() > 0)
            {
                try
                {
                    // Validates the truck for this user; a failure logs and shows the error, then
                    // throws XFormAlreadyOnStack with EXECUTE_FORM to return to this form, as the
                    // log text says.
                    session.executeDSQL("validate truck "
                        + "    where trknum = '" + efTrkNum.getText() + "'"
                        + "      and wh_id  = '" + whId + "'" 
                        + "      and usr_id = '" + usrId + "'");
                }
                catch (MocaException e)
                {
                    log.error("Validate truck failed! Displaying error "
                        + "message to the user and reentering the form [" + 
                        frmMain.getIdentifier() + "]...", e);
                    frmMain.displayErrorMessage(e);
                    throw new XFormAlreadyOnStack(frmMain.getIdentifier(), 
                        MtfConstants.EFlow.EXECUTE_FORM);
                }
                // All fields are filled in, flow to ASSET_IDENTIFY.
                if (efInvNum.getText().length() > 0 &&
                        efSupNum.getText().length() > 0 &&
                        efClientId.getText().length() > 0) 
                {
                    // Invoice, supplier and client all set: ASSET_IDENTIFY runs in mode "EA".
                    display.setVariable("ASSET_IDENTIFY.mode", "EA");
                    newFrm = display.createFormLogic("ASSET_IDENTIFY");
                    newFrm.run();
                }

            }

            // Cannot pass necessary validation
            frmMain.displayMessage("errMissingValue");
            // Reached after ASSET_IDENTIFY returns as well as when a value is missing, so in both
            // cases the key ends with errMissingValue and the same exception.
            throw new XFormAlreadyOnStack(frmMain.getIdentifier(), 
                MtfConstants.EFlow.EXECUTE_FORM);
        }
    }

    /**************************************************************************
     * Centralizing the onFieldEntry and onFieldExit functionality pertaining
     * to entering a receive id.
     *************************************************************************/
    private class RcvIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
          // Clear the trailer activity on entry to this field.
            if(efRcvId.getText().length() > 0)
            {                
                // Re-entering a filled receive id removes the trailer activity created for it on
                // the last exit.
                if (FormUtils.trailerActivityExists(session, efRcvId.getText(), 
                    usrId, devCod, whId))
                {
                    FormUtils.removeTrailerActivity(session, efRcvId
                        .getText(), usrId, devCod, whId);
                }
                // Unless returning from IDENTIFY_LOAD, invoice and supplier are cleared and the
                // client reset to the policy default and locked, so a new receipt does not inherit
                // them.
                if(!efPrevForm.getText().equals("IDENTIFY_LOAD"))
                {
                  efInvNum.clear();
                  efSupNum.clear();
                  efClientId.setText(
                    display.getVariable("INIT_POLICIES.client_id"));
                  efClientId.setEnabled(false);
                }
            }
            
            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Create trailer activity for the entered receive id.
            FormUtils.createTrailerActivity(session, efRcvId.getText(), usrId,
                devCod, whId, "Receive");
            
            // Trailer activity is created for the receive id text before it is resolved, and
            // processRcvId's result becomes the exit's result.
            return processRcvId();
        }
    }

    /**************************************************************************
     * Centralizing the onFieldExit functionality pertaining
     * to entering a receive dock.
     *************************************************************************/
    private class RcvDckActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Runs the check-in at the dock; on success the close-trailer key is enabled when a
            // trailer number is known, and a false result refuses the exit.
            if (checkInTrailer())
            {
                if (!efTrlrNum.getText().isEmpty())
                {
                    // Enable close receive trailer form
                    cmdFkeyCloseRcvTrlr.setEnabled(true);
                }
                return true;
            }
            
            return false;
        }
    }
    
    /**************************************************************************
     * Centralizing the onFieldEntry and onFieldExit functionality pertaining
     * to entering a client id.
     *************************************************************************/
    private class ClientIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            MocaResults rs = session.getGlobalMocaResults();

            // An empty client takes client and supplier from a single default invoice for the
            // truck and invoice; several default invoices clear the supplier instead.
            if (efClientId.getText().isEmpty())
            {
                //check for default invoice
                try
                {
                    rs = null;
                    rs = session
                        .executeDSQL("get rf default invoice "
                            + "    where trknum = '" 
                                + efTrkNum.getText() + "' " 
                            + "      and invnum = '"
                                + escapeQuotes(efInvNum.getText()) + "' "                                                 
                            + "      and wh_id  = '" 
                                + whId + "'");
                    rs.next();
                    
                    if (rs.getRowCount() > 1)
                    {
                        log.trace("More than one default invoice exists. "
                            + "Clearing input field(s) on "
                            + "form [" + frmMain.getIdentifier() + "]");
                        efSupNum.clear();                   
                    }
                    else
                    {
                        efClientId.setText(rs.getString("client_id"));
                        efClientId.setEnabled(false);
                        efSupNum.setText(rs.getString("supnum"));
                        efClientId.setEnabled(false);
                    }
                }
                catch (MocaException e)
                {
                    // Nothing
                }
            }
            else if (efClientId.getText().length() > 0)
            {
                // A client already set fetches the invoice info for that client; a failure clears
                // the supplier.
                try
                {
                    rs = null;
                    rs = session
                        .executeDSQL("get rf receive invoice info "
                            + "    where trknum    = '" + efTrkNum.getText()
                            + "'" + "      and invnum    = '"
                            + escapeQuotes(efInvNum.getText()) + "'"
                            + "      and client_id = '" + efClientId.getText()
                            + "'" + "      and wh_id     = '" + whId + "'");
                    rs.next();
                    efInvFlg.setText(rs.getString("invflg"));
                    efSupNum.setText(rs.getString("supnum"));
                }
                catch (MocaException e)
                {
                    efSupNum.clear();
                }
            }
            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();

            // Works only when an invoice number is set. A valid invoice refreshes the invoice flag
            // and supplier for the chosen client; no rows means the client does not fit and
            // errInvalidClientId is shown.
            if (!efInvNum.getText().equals(""))
            {
                if (invNumValidate())
                {
                    try
                    {
                        rs = null;
                        rs = session
                            .executeDSQL("get rf receive invoice info "
                                + "    where trknum    = '"
                                + efTrkNum.getText() + "'"
                                + "      and invnum    = '"
                                + escapeQuotes(efInvNum.getText()) + "'"
                                + "      and client_id = '"
                                + efClientId.getText() + "'"
                                + "      and wh_id     = '" + whId
                                + "'");
                        rs.next();
                        efInvFlg.setText(rs.getString("invflg"));
                        
                        efSupNum.setText(rs.getString("supnum"));
                    }
                    catch (MocaException e)
                    {
                        // Error
                        if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            display.beep();
                            frmMain
                                .promptMessageAnyKey("errInvalidClientId");
                        }
                        else
                        {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                        }
                        return false;
                    }
                }

                // The invoice is set up, flow forward.
                if (efInvFlg.getText().equals("1"))
                {
                    // With the invoice set up, SCAN_BARCODE may run first; trailer activity is
                    // then created and IDENTIFY_LOAD runs in the same exit.
                    if (doSuppliersHaveBarCodeTemplate())
                    {
                        // Flow into SCAN_BARCODE
                        display.setVariable("SCAN_BARCODE.prev_form", 
                            "UNDIR_IDENTIFY");
                        display.setVariable("SCAN_BARCODE.client_id", 
                            efClientId.getText());;
                        display.setVariable("SCAN_BARCODE.trknum", 
                            efTrkNum.getText());;
                        display.setVariable("SCAN_BARCODE.supnum", 
                            efSupNum.getText());
                        display.setVariable("SCAN_BARCODE.invtid", 
                            efInvtId.getText());
                        
                        newFrm = display.createFormLogic("SCAN_BARCODE");
                        newFrm.run();
                    }
                    FormUtils.createTrailerActivity(session, efTrlrId
                        .getText(), usrId, devCod, whId, "Receive");
                    display.setVariable("IDENTIFY_LOAD.prev_form",
                        "UNDIR_IDENTIFY");

                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                    newFrm.run();
                }

                // Create the receive invoice from the master receipt
                if (efSupNum.getText().length() > 0)
                {
                    // A known supplier creates the receive invoice from the master receipt for
                    // this truck, invoice, client and supplier, and marks the invoice flag "1".
                    try
                    {
                        session.executeDSQL("create receive invoice from master "
                            + "    where trknum    = '"
                            + efTrkNum.getText() + "'"
                            + "      and invnum    = '"
                            + escapeQuotes(efInvNum.getText()) + "'"
                            + "      and client_id = '"
                            + efClientId.getText() + "'"
                            + "      and supnum    = '"
                            + efSupNum.getText() + "'" 
                            + "      and wh_id     = '"
                            + whId + "'");
                        efInvFlg.setText("1");
                    }
                    catch (MocaException e)
                    {
                        log.error("Could not create receive invoice "
                            + "from master.", e);
                        if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            display.beep();
                            frmMain
                                .promptMessageAnyKey("errInvalidClientId");
                        }
                        else
                        {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                        }
                        return false;
                    }
                }

                // The supplier field is locked when filled and made required when empty.
                if (efSupNum.getText().length() > 0)
                {
                    efSupNum.setEnabled(false);
                    efSupNum.setVisible(true);
                    efSupNum.setEntryRequired(false);
                }
                else
                {
                    efSupNum.setEnabled(true);
                    efSupNum.setVisible(true);
                    efSupNum.setEntryRequired(true);
                }

                // The invoice is set up, flow forward.
                if (efInvFlg.getText().equals("1"))
                {
                    // Flows forward once more, choosing SCAN_BARCODE when every supplier has a
                    // bar-code template and IDENTIFY_LOAD otherwise.
                    if (doSuppliersHaveBarCodeTemplate())
                    {
                        // Flow into SCAN_BARCODE
                        display.setVariable("SCAN_BARCODE.prev_form", 
                            "UNDIR_IDENTIFY");
                        display.setVariable("SCAN_BARCODE.client_id", 
                            efClientId.getText());;
                        display.setVariable("SCAN_BARCODE.trknum", 
                            efTrkNum.getText());;
                        display.setVariable("SCAN_BARCODE.supnum", 
                            efSupNum.getText());
                        display.setVariable("SCAN_BARCODE.invtid", 
                            efInvtId.getText());
                        
                        newFrm = display.createFormLogic("SCAN_BARCODE");
                    }
                    else
                    {
                        // Flow into IDENTIFY_LOAD
                        display.setVariable("IDENTIFY_LOAD.prev_form", 
                            "UNDIR_IDENTIFY");
                        newFrm = display.createFormLogic("IDENTIFY_LOAD");
                    }
                    
                    newFrm.run();
                }
            }
            return true;
        }
    }

    /**************************************************************************
     * Centralizing the onFieldEntry and onFieldExit functionality pertaining
     * to entering an invoice number.
     *************************************************************************/
    private class InvNumActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            MocaResults rs = session.getGlobalMocaResults();

            // Empty invoice: default invoice lookup for the truck, and for the client when one is
            // set. A single row fills client, supplier and invoice; several rows clear invoice and
            // supplier, and the client too when policy is3plinstalled is "Y".
            if (efInvNum.getText().isEmpty())
            {
                // check for default invoice
              String sqlBuffer = "get rf default invoice "
                  + "    where trknum    = '" + efTrkNum.getText()
                  + "'" 
                  + "      and wh_id     = '" + whId + "'";
              // If client id passed from the work table then add it to the mtc call
              if (efClientId.getText().length() > 0)
              {
                sqlBuffer = sqlBuffer + "  and client_id = '"
                  + efClientId.getText() + "'";
              }
                try
                {
                    rs = null;
                    rs = session
                        .executeDSQL(sqlBuffer);
                    rs.next();

                    if (rs.getRowCount() > 1)
                    {
                        log.trace("More than one default invoice exists. "
                            + "Clearing input fields on "
                            + "form [" + frmMain.getIdentifier() + "]");
                        efInvNum.clear();
                        efSupNum.clear();
                        if (display.getVariable("INIT_POLICIES.is3plinstalled")
                            .equals("Y"))
                        {
                            efClientId.clear();         
                        }
                    }
                    else
                    {
                        efClientId.setText(rs.getString("client_id"));
                        efClientId.setEnabled(false);
                        efSupNum.setText(rs.getString("supnum"));
                        efClientId.setEnabled(false);
                        efInvNum.setText(rs.getString("invnum"));
                        efClientId.setEnabled(false);
                    }
                }
                catch (MocaException e)
                {
                  // No default invoice
                }
            }
            else
            {
                // A return from IDENTIFY_LOAD with no inventory id clears invoice and supplier,
                // moves focus to the inventory id and refuses entry here.
                if (efPrevForm.getText()
                    .equals("IDENTIFY_LOAD")
                    && efInvtId.getText().isEmpty())
                {
                    efInvNum.clear();
                    efSupNum.clear();
                    efInvtId.setFocus();
                    return false;
                }
                else
                {
                    // Look up the invoice information
                    if (efInvNum.getText().length() > 0)
                    {
                        // Otherwise a valid invoice refreshes flag, client and supplier from the
                        // invoice info; a lookup failure clears the invoice.
                        if (invNumValidate())
                        {
                          // Add wh id to ending of query string
                          String sqlBuffer = "get rf receive invoice info "
                              + "    where trknum    = '" + efTrkNum.getText() + "'" 
                              + "      and invnum    = '" + escapeQuotes(efInvNum.getText()) + "'" 
                              + "      and wh_id     = '" + whId + "'";
                          // If client id passed from the work table then add it to the mtc call
                          if (efClientId.getText().length() > 0)
                          {
                            sqlBuffer = sqlBuffer + " and client_id = '"
                              + efClientId.getText() + "'";
                          }
                            try
                            {
                                rs = null;
                                rs = session
                                    .executeDSQL(sqlBuffer);
                                
                                rs.next();
                                efInvFlg.setText(rs.getString("invflg"));
                                efClientId.setText(rs.getString("client_id"));
                                efSupNum.setText(rs.getString("supnum"));
                                efClientId.setEnabled(false);
                            }
                            catch (MocaException e)
                            {
                                efInvNum.clear();
                            }
                        }
                    }
                }
            }

            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            String areaCode = null;

            // Invoice checks are skipped for a truck just added by the addtrk policy, whose
            // trailer status equals INIT_POLICIES.addsts.
            if (!(efTrlrStat.getText().equals(display
                .getVariable("INIT_POLICIES.addsts"))))
            {
                // Validate invoice number
                if (!invNumValidate())
                {
                    try
                    {
                        // Check whether the invoice is closed or suspended
                        rs = null;
                        // An unknown invoice that is CLSD or SUSP in rimhdr is refused with
                        // err11434 and cleared; one that is neither continues.
                        rs = session
                            .executeDSQL("[ select 'X' "
                                + "   from rimhdr  "
                                + " where invnum = '"
                                + escapeQuotes(efInvNum.getText()) + "' "
                                + "     and rimsts in ( '"
                                + "CLSD" + "', "
                                + " '" + "SUSP" + "') "
                                + "     and wh_id = '"
                                + whId + "' ]");
                        rs.next();
                        frmMain.promptMessageAnyKey("err11434");
                        efInvNum.clear();
                        return false;
                    }
                    catch (MocaException e) { }
                }
                else
                {
                    // Get invoice info
                    try
                    {
                        // A known invoice takes flag, client and supplier from the invoice info,
                        // limited to the client on screen when there is one; no rows shows
                        // errInvalidInvnum and clears the invoice.
                        String sqlBuffer = "get rf receive invoice info "
                            + "    where trknum    = '"
                            + efTrkNum.getText() + "'" 
                            + "      and invnum    = '"
                            + escapeQuotes(efInvNum.getText()) + "'"
                            + "      and wh_id     = '"
                            + whId + "'";
                        // If a client id is passed from the work table or already 
                        // set in the form then there should be be a 
                        // modification to the mtc call
                        if (efClientId.getText().length() > 0)
                        {
                          sqlBuffer = sqlBuffer + "  and client_id = '"
                              + efClientId.getText() + "'";
                        }
                        rs = null;
                        rs = session.executeDSQL(sqlBuffer);

                        rs.next();
                        efInvFlg.setText(rs.getString("invflg"));
                        efClientId.setText(rs.getString("client_id"));
                        efSupNum.setText(rs.getString("supnum"));
                        
                        // If for some reason the client id is blank, allow it
                        // to remain enabled, must add value or else no load will
                        // be created
                        if (efClientId.getText().isEmpty())
                        {
                            efClientId.setEnabled(true);                           
                        }
                        else
                        {
                            efClientId.setEnabled(false);
                        }
                    }
                    catch (MocaException e)
                    {
                        if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            display.beep();
                            frmMain
                                .promptMessageAnyKey("errInvalidInvnum");
                        }
                        else
                        {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                        }
                        efInvNum.clear();
                        return false;
                    }
                }
                
                // If client id is blank
                if (efClientId.getText().isEmpty())
                {
                    // The client stays editable only while empty, since a load needs a client.
                    efClientId.setEnabled(true);
                }
                else
                {
                    efClientId.setEnabled(false);
                }
            }

            // No receive location means the receipt is on a trailer: the truck's trailer is looked
            // up unless in status "D", and a trailer and receive truck are created when none is
            // found.
            if (efTrkRecLoc.getText().isEmpty())
            {
                try
                {
                    rs = null;
                    // The query carries its own catch clause; whether a trailer exists is then
                    // tested through rs.next() below.
                    rs = session
                        .executeDSQL("[ select 'x' "
                            + "    from trlr "
                            + "   where trlr_id in "
                            + "(select trlr_id "
                            + "    from rcvtrk"
                            + "   where trknum = '"
                            + efTrkNum.getText() + "')"
                            + "     and trlr_stat     <> '"
                            + "D"
                            + "' "
                            + "     and stoloc_wh_id  = '"
                            + whId + "'"
                            + "] catch (-1403)");

                }
                catch (MocaException e)
                {
                    frmMain.displayErrorMessage(e);
                    return false;
                }
                // Check to see if trailer and truck have been created so
                // processing can continue
                if (!rs.next())
                {
                    // Create the trailer and receive truck

                    // Create the trailer
                    try
                    {
                        rs = null;
                        // Creates an "RCV" trailer numbered with the truck number and keeps the
                        // new trailer id for the receive truck.
                        rs = session.executeDSQL("create trailer "
                                + "  where trlr_num     = '"
                                + efTrkNum.getText() + "'"
                                + "    and trlr_cod     = '"
                                + "RCV" + "'"
                                + "    and stoloc_wh_id = '"
                                + whId + "'");
                        rs.next();
                        efTrlrId.setText(rs.getString("trlr_id"));
                    }
                    catch (MocaException e)
                    {
                        log.error("Could not create trailer.", e);
                        display.beep();
                        frmMain.promptMessageAnyKey("errCreatingTrailer");
                        return false;
                    }

                    try
                    {   
                        rs = null;
                        // Finds the building of the dock location, then pipes its bldg_id as
                        // @bldg_id into a second query for an area with expflg 1 and wip_expflg 0
                        // there; the first such area code becomes exp_arecod of the new truck.
                        rs = session.executeDSQL(
                            "[select distinct aremst.bldg_id "
                            + "   from locmst, "
                            + "       aremst "
                            + " where aremst.arecod = locmst.arecod "
                            + "    and stoloc        ='"
                            + efRcvDck.getText() + "'" 
                            + "    and locmst.wh_id  ='"
                            + whId + "']" 
                            + "|" 
                            + "[select arecod "
                            + "   from aremst "
                            + "  where bldg_id    = @bldg_id "
                            + "    and expflg     = 1 "
                            + "    and wip_expflg = 0 "
                            + "    and wh_id      = '" + whId + "']");
                        rs.next();
                        areaCode = rs.getString("arecod");
                    }
                    catch (MocaException e)
                    {
                        frmMain.displayErrorMessage(e);
                        return false;
                    }
                    
                    try
                    {
                        // Creates the receive truck on the new trailer at the dock. Error code 512
                        // shows ERR_EXP_EXISTS, other errors show ERR_CRE_RCVTRK, and both refuse
                        // the exit.
                        session
                            .executeDSQL("create receive truck "
                                + "    where trknum   = '"
                                + efTrkNum.getText() + "'" 
                                + "      and yard_loc = '"
                                + efRcvDck.getText() + "'" 
                                + "      and trlr_id  = '"
                                + efTrlrId.getText() + "'" 
                                + "      and trlr_num = '"
                                + efTrkNum.getText() + "'" 
                                + "      and lblflg   = '"
                                + efLblFlg.getText() + "'"
                                + "      and exp_arecod = '" 
                                + areaCode + "'"
                                + "      and wh_id    = '" + whId + "'");
                    }
                    catch (MocaException e)
                    {
                        log.error("Could not create receive truck.", e);
                        if (e.getErrorCode() == 512)
                        {
                            // Expected receipt exists
                            display.beep();
                            frmMain.promptMessageAnyKey(ERR_EXP_EXISTS);
                        }
                        else
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey(ERR_CRE_RCVTRK);
                        }
                        return false;
                    }
                }
                
                try
                {
                    rs = null;
                    // Re-reads trailer and truck data, so existing and newly created trailers fill
                    // the same fields; a yard location also locks the dock.
                    rs = session
                        .executeDSQL("[select trlr.trlr_id, "
                            + "        trlr.trlr_stat, "
                            + "        trlr.trlr_num, "
                            + "        rcvtrk.trkref, "
                            + "        rcvtrk.numpal, "
                            + "        rcvtrk.numcas, "
                            + "        trlr.yard_loc, "
                            + "        rcvtrk.lblflg "
                            + "   from rcvtrk, "
                            + "        trlr "
                            + "  where rcvtrk.trlr_id = trlr.trlr_id "
                            + "    and rcvtrk.trknum  = '"
                            + efTrkNum.getText() + "'"
                            + "    and rcvtrk.wh_id   = '"
                            + whId + "']");
                    rs.next();
                    efTrlrId.setText(rs.getString("trlr_id"));
                    efTrlrNum.setText(rs.getString("trlr_num"));
                    efTrlrStat.setText(rs.getString("trlr_stat"));
                    if (rs.getString("yard_loc") != null 
                        && rs.getString("yard_loc").length() > 0)
                    {
                        efRcvDck.setText(rs.getString("yard_loc"));
                        efRcvDck.setEnabled(false);
                    }
                    efLblFlg.setText(rs.getString("lblflg"));
                }
                catch (MocaException e)
                {
                    frmMain.displayErrorMessage(e);
                    return false;
                }

                // The supplier field is locked when filled and made required when empty.
                if (efSupNum.getText().length() > 0)
                {
                    efSupNum.setEnabled(false);
                    efSupNum.setVisible(true);
                    efSupNum.setEntryRequired(false);
                }
                else
                {
                    efSupNum.setEnabled(true);
                    efSupNum.setVisible(true);
                    efSupNum.setEntryRequired(true);
                }

                // A trailer in status "EX" is refused unless check-in is allowed and confirmed;
                // with a dock already entered the check-in runs here, otherwise the dock exit does
                // it later.
                if (efTrlrStat.getText().equals("EX"))
                {
                    if (!efAllowTrlrChkin.getText().equals("1"))
                    {
                        frmMain.promptMessageAnyKey(DLG_TRLR_EX_OK_TO_ID);
                        return false;
                    }
                    
                    if (frmMain.promptMessageYN("dlgTrailerNotCheckedIn") == 0)
                    {
                        return false;
                    }
                    else
                    {
                        efNeedToCheckin.setText("1");
                        if(efRcvDck.getText().length() > 0)
                        {
                          if (!checkInTrailer())
                          {
                              return false;
                          }
                        }
                    }
                }

                // An invoice not yet set up but with client and supplier known is created from the
                // master receipt now.
                if (efInvFlg.getText().equals("0") &&
                        efClientId.getText().length() > 0 &&
                        efSupNum.getText().length() > 0) 
                {   
                        try
                        {
                            session.executeDSQL("create receive invoice from master "
                                + "    where trknum    = '"
                                + efTrkNum.getText() + "'"
                                + "      and invnum    = '"
                                + escapeQuotes(efInvNum.getText()) + "'"
                                + "      and client_id = '"
                                + efClientId.getText() + "'"
                                + "      and supnum    = '"
                                + efSupNum.getText() + "'" 
                                + "      and wh_id     = '"
                                + whId + "'");
                            efInvFlg.setText("1");
                        }
                        catch (MocaException e)
                        {
                            // Error
                            if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                            {
                                display.beep();
                                frmMain
                                    .promptMessageAnyKey("errInvalidClientId");
                            }
                            else
                            {
                                display.beep();
                                frmMain.displayErrorMessage(e);
                            }
                            return false;
                        }
                }
            }

            // The invoice is set up, flow forward.
            if (efInvFlg.getText().equals("1"))
            {
                // With the invoice set up, SCAN_BARCODE or IDENTIFY_LOAD follows, chosen by
                // bar-code templates.
                if (doSuppliersHaveBarCodeTemplate())
                {
                    // Flow into SCAN_BARCODE
                    display.setVariable("SCAN_BARCODE.prev_form", 
                        "UNDIR_IDENTIFY");
                    display.setVariable("SCAN_BARCODE.client_id", 
                        efClientId.getText());;
                    display.setVariable("SCAN_BARCODE.trknum", efTrkNum.getText());;
                    display.setVariable("SCAN_BARCODE.supnum", efSupNum.getText());
                    display.setVariable("SCAN_BARCODE.invtid", efInvtId.getText());
                    
                    newFrm = display.createFormLogic("SCAN_BARCODE");
                }
                else
                {
                    // Flow into IDENTIFY_LOAD
                    display.setVariable("IDENTIFY_LOAD.prev_form", 
                        "UNDIR_IDENTIFY");
                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                }
                    
                newFrm.run();
            }
            
            // A destination or dock enables the close-trailer key.
            if (efDstLoc.getText().length() > 0  ||
                efRcvDck.getText().length() > 0)
            {
                cmdFkeyCloseRcvTrlr.setEnabled(true);
            }
            
            return true;
        }
    }
    

    /**************************************************************************
     * Centralizing the onFieldEntry and onFieldExit functionality pertaining
     * to entering a supplier number.
     *************************************************************************/
    private class SupNumActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            MocaResults rs = session.getGlobalMocaResults();

            // Empty supplier: a single default invoice for truck, invoice and client fills it;
            // several leave it empty.
            if (efSupNum.getText().isEmpty())
            {
                // check for default invoice
                try
                    
                {
                    rs = null;
                    rs = session
                        .executeDSQL("get rf default invoice "
                            + "    where trknum    = '"
                            + efTrkNum.getText() + "'" 
                            + "      and invnum    = '"
                            + escapeQuotes(efInvNum.getText()) + "'"
                            + "      and client_id = '"
                            + efClientId.getText() + "'"
                            + "      and wh_id     = '"
                            + whId + "'");
                    rs.next();

                    if (rs.getRowCount() > 1)
                    {
                        log.trace("More than one default invoice exists. "
                            + "Clearing input field(s) on "
                            + "form [" + frmMain.getIdentifier() + "]");
                        efSupNum.clear(); 
                    }
                    else
                    {
                        efSupNum.setText(rs.getString("supnum"));
                    }
                }
                catch (MocaException e) {
                  // No default invoice
                  }
            }
            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();

            // A valid invoice is checked together with the supplier; no rows shows ERR_INV_SUPNUM
            // and refuses the exit.
            if (invNumValidate())
            {
                try
                {
                    rs = null;
                    rs = session
                        .executeDSQL(" get rf receive invoice info "
                            + "    where trknum     = '"
                            + efTrkNum.getText()
                            + "'"
                            + "       and invnum    = '"
                            + escapeQuotes(efInvNum.getText())
                            + "'"
                            + "       and client_id = '"
                            + efClientId.getText()
                            + "'"
                            + "       and supnum    = '"
                            + efSupNum.getText()
                            + "'"
                            + "       and wh_id     = '"
                            + whId + "'");
                    rs.next();
                    efInvFlg.setText(rs.getString("invflg"));
                }
                catch (MocaException e)
                {
                    if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey(ERR_INV_SUPNUM);
                    }
                    else
                    {
                        display.beep();
                        frmMain.displayErrorMessage(e);
                    }
                    return false;
                }
            }

            // The invoice is set up, flow forward.
            if (efInvFlg.getText().equals("1"))
            {
                // An invoice already set up flows forward before the create step below.
                if (doSuppliersHaveBarCodeTemplate())
                {
                    // Flow into SCAN_BARCODE
                    display.setVariable("SCAN_BARCODE.prev_form", 
                        "UNDIR_IDENTIFY");
                    display.setVariable("SCAN_BARCODE.client_id", 
                        efClientId.getText());;
                    display.setVariable("SCAN_BARCODE.trknum", efTrkNum.getText());;
                    display.setVariable("SCAN_BARCODE.supnum", efSupNum.getText());
                    display.setVariable("SCAN_BARCODE.invtid", efInvtId.getText());
                    
                    newFrm = display.createFormLogic("SCAN_BARCODE");
                }
                else
                {
                    // Flow into IDENTIFY_LOAD
                    display.setVariable("IDENTIFY_LOAD.prev_form", 
                        "UNDIR_IDENTIFY");
                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                }
               
                newFrm.run();
            }

            try
            {
                // The receive invoice is then created from the master for this supplier; on
                // success the flag becomes "1" and the flow runs again. A no-rows failure shows
                // ERR_INV_SUPNUM, other failures only beep.
                session.executeDSQL("create receive invoice from master "
                    + "    where trknum    = '"
                    + efTrkNum.getText() + "'" 
                    + "      and invnum    = '"
                    + escapeQuotes(efInvNum.getText()) + "'"
                    + "      and client_id = '"
                    + efClientId.getText() + "'"
                    + "      and supnum    = '"
                    + efSupNum.getText() + "'" 
                    + "      and wh_id     = '"
                    + whId + "'");
                efInvFlg.setText("1");
            }
            catch (MocaException e)
            {
                if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_INV_SUPNUM);
                }
                else
                {
                    display.beep();
                }
                return false;
            }

            if (efInvFlg.getText().equals("1"))
            {
                if (doSuppliersHaveBarCodeTemplate())
                {
                    // Flow into SCAN_BARCODE
                    display.setVariable("SCAN_BARCODE.prev_form", 
                        "UNDIR_IDENTIFY");
                    display.setVariable("SCAN_BARCODE.client_id", 
                        efClientId.getText());;
                    display.setVariable("SCAN_BARCODE.trknum", efTrkNum.getText());;
                    display.setVariable("SCAN_BARCODE.supnum", efSupNum.getText());
                    display.setVariable("SCAN_BARCODE.invtid", efInvtId.getText());
                    
                    newFrm = display.createFormLogic("SCAN_BARCODE");
                }
                else
                {
                    // Flow into IDENTIFY_LOAD
                    display.setVariable("IDENTIFY_LOAD.prev_form", 
                        "UNDIR_IDENTIFY");
                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                }
                    
                newFrm.run();
            }
            return true;
        }
    }
    
    /**************************************************************************
     * Checks to make sure the entered inventory id meets the load policy.
     *************************************************************************/
    private class InvtIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            // enable next num key
            cmdFkeyNextnum.setEnabled(true);
            // The inventory id becomes required once focused; close-trailer is enabled when a dock
            // or destination is known and a trailer number is set.
            efInvtId.setEntryRequired(true);
            
            if (efDstLoc.getText().length() > 0  ||
                efRcvDck.getText().length() > 0)
            {
                if (!efTrlrNum.getText().isEmpty())
                {
                    cmdFkeyCloseRcvTrlr.setEnabled(true);
                }
            }    
              
            return true;
        }
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            AFormLogic newFrm = null;
            // disable next num key
            cmdFkeyNextnum.setEnabled(false);
            
            if (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled").
                equals("1"))
            {
                efCaptureAsset.setText("1");
            }
            
            // Validates the id as a new load number: strictly for LOAD_IDENTIFY, with
            // skip_validation 1 otherwise; a failure refuses the exit.
            if (display.getVariable("UNDIR_MENU.exec_parm").equals(
                "LOAD_IDENTIFY"))
            {
                try
                {
                    session.executeDSQL("validate new load number "
                        + "    where lodnum='" + escapeQuotes(efInvtId.getText()) + "'"
                        + "      and wh_id = '"
                        + display.getVariable("global.wh_id")
                        + "'");
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
            }
            else
            {
                try
                {
                    session.executeDSQL("validate new load number "
                        + "    where lodnum='" + escapeQuotes(efInvtId.getText()) + "'"
                        + "      and skip_validation = 1 "
                        + "      and wh_id = '"
                        + display.getVariable("global.wh_id")
                        + "'");
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }

            }
             // Default client id and invoice number
            try
            {
              MocaResults rs = null;
              // Fills client, supplier and invoice from the invoice matching this inventory on the
              // truck, limited to the client on screen when set; no match keeps current values.
              String sqlBuffer = "get rf invoice for inventory "
                + "    where trknum    = '"
                 + efTrkNum.getText() + "' " 
                 + " and invtid = '"
                 + escapeQuotes(efInvtId.getText()) + "' "
                 + " and wh_id     = '"
                 + whId + "'";
                // If a client id is passed from the work table or already 
                // set in the form 
              // then there should be be a modification to the mtc call
              if (efClientId.getText().length() > 0)
              {
                sqlBuffer = sqlBuffer + " and client_id = '"
                  + efClientId.getText() + "' ";
              }
              
                rs = session
                    .executeDSQL(sqlBuffer);
                
                rs.next();
                efClientId.setText(rs.getString("client_id"));
                efClientId.setEnabled(false);
                efSupNum.setText(rs.getString("supnum"));
                efClientId.setEnabled(false);
                efInvNum.setText(rs.getString("invnum"));
                efClientId.setEnabled(false);
            }
            catch (MocaException e)
            {
                log.trace("Could not determine default invoice keep the old "
                    + "values on form [" 
                    + frmMain.getIdentifier() + "]");
            }
            
            // With invoice and supplier known, both become required and the ASN check decides
            // first: ASN inventory goes to IDENTIFY_LOAD after trailer activity is created,
            // otherwise SCAN_BARCODE when templates exist, otherwise IDENTIFY_LOAD.
            if (efInvNum.getText().length() > 0 &&
                    efSupNum.getText().length() > 0)
            {
                efInvNum.setEntryRequired(true);
                efSupNum.setEntryRequired(true);
                efRcvDck.setEntryRequired(true);
                // Perform more validation before creating a new load.
                if (processInvtIdValidate())
                {
                  // The operator declined removing the ASN from another receipt, so the exit is
                  // refused and the inventory id asked again.
                  if(rePromptLodnum)
                  {
                    return false;
                  }
                    FormUtils
                        .createTrailerActivity(session, efTrlrId.getText(), 
                                usrId, devCod, whId, "Receive");
                    display.setVariable("IDENTIFY_LOAD.prev_form", 
                        "UNDIR_IDENTIFY");

                    newFrm = display.createFormLogic("IDENTIFY_LOAD");
                }
                // If the suppliers have bar code templates, flow to SCAN_BARCODE.
                else if (doSuppliersHaveBarCodeTemplate())
                {
                    // Flow into SCAN_BARCODE
                    display.setVariable("SCAN_BARCODE.prev_form", 
                        "UNDIR_IDENTIFY");
                    display.setVariable("SCAN_BARCODE.client_id", 
                        efClientId.getText());;
                    display.setVariable("SCAN_BARCODE.trknum", efTrkNum.getText());;
                    display.setVariable("SCAN_BARCODE.supnum", efSupNum.getText());
                    display.setVariable("SCAN_BARCODE.invtid", efInvtId.getText());
                    
                    newFrm = display.createFormLogic("SCAN_BARCODE");
                }
                else
                {
                    // Flow back into the IDENTIFY_LOAD form.
                    // Create a trailer for this inventory to record trlr activity
                    FormUtils.createTrailerActivity(session, efTrlrId
                        .getText(), usrId, devCod, whId, "Receive");
                    
                    // Check how many invoices are on the master receipt.
                    MocaResults rs = null;
                    try
                    {
                        // Reads the truck's receive invoices only for their row count, which
                        // decides whether to stay here.
                        rs = session
                            .executeDSQL(" [select * "
                                + "    from rcvinv "
                                + "   where trknum ='"
                                + efTrkNum.getText() + "' "
                                + "     and wh_id = '"
                                + display.getVariable(
                                    "global.wh_id") + "']");   
                    }
                    catch (MocaException e)
                    {
                        frmMain.displayErrorMessage();
                        return false;
                    }

                    // If previous form is Identify_Load, remain on the current form
                    if ((rs.getRowCount() > 1) &&
                        (efPrevForm.getText().equals("IDENTIFY_LOAD")))
                    {
                        // Several invoices on a form returning from IDENTIFY_LOAD keep the
                        // operator here with the invoice editable.
                        efInvNum.setEnabled(true);
                        return true;
                    }
                    else
                    {
                        display.setVariable("IDENTIFY_LOAD.prev_form", 
                            "UNDIR_IDENTIFY");

                        newFrm = display.createFormLogic("IDENTIFY_LOAD");                        
                    }
                }

                newFrm.run();
            }
            else
            {
                // Without invoice or supplier, policy invrcv "N" takes the invoice of the first
                // receive line not fully identified (idnqty below expqty, or expqty 0); e.g.
                // idnqty 4 and expqty 10 qualifies. With no pending check-in and an inventory id,
                // the flow moves on.
                if (display.getVariable("INIT_POLICIES.invrcv").equals("N"))
                {
                    String sqlBuffer = "[select invnum "
                        + "   from rcvlin  " + " where trknum    = '"
                        + efTrkNum.getText() + "'"
                        + "    and wh_id     = '" + whId + "' "
                        + "    and (idnqty < expqty or expqty = 0) "
                        + "    and invnum is not null ";

                    if (!efClientId.getText().isEmpty())
                    {
                        sqlBuffer = sqlBuffer + "and client_id = '"
                            + efClientId.getText() + "']";
                    }
                    else
                    {
                        sqlBuffer = sqlBuffer + "]";
                    }

                    try
                    {
                        MocaResults rs = null;
                        rs = session.executeDSQL(sqlBuffer);
                        rs.next();
                        efInvNum.setText(rs.getString("invnum"));
                        // If a user entered a non-null value for inventory
                        // id process it.
                        if (efNeedToCheckin.getText().equals("0"))
                        {
                            if (efInvtId.getText().length() > 0)
                            {
                                if (doSuppliersHaveBarCodeTemplate())
                                {
                                    // Flow into SCAN_BARCODE
                                    display.setVariable("SCAN_BARCODE.prev_form", 
                                        "UNDIR_IDENTIFY");
                                    display.setVariable("SCAN_BARCODE.client_id", 
                                        efClientId.getText());;
                                    display.setVariable("SCAN_BARCODE.trknum", 
                                        efTrkNum.getText());;
                                    display.setVariable("SCAN_BARCODE.supnum", 
                                        efSupNum.getText());
                                    display.setVariable("SCAN_BARCODE.invtid", 
                                        efInvtId.getText());
                                    
                                    newFrm = 
                                        display.createFormLogic("SCAN_BARCODE");
                                }
                                else
                                {
                                    // display the identify load form
                                    display.setVariable(
                                        "IDENTIFY_LOAD.prev_form",
                                        "UNDIR_IDENTIFY");
    
                                    newFrm = display
                                        .createFormLogic("IDENTIFY_LOAD");
                                }
                                newFrm.run();
                            }
                        }

                    }
                    catch (MocaException e) {
                      // No open receive line found.
                    }
                }
            }
            return true;
        }
    }
    
    /**************************************************************************
     * Validates the entered destination location.
     *************************************************************************/
    private class DstLocActions extends CWidgetActionAdapter
    {
        /**
         * rs and retStatus belong to this handler object and persist between exits, so each step
         * resets them before its command.
         */
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;
        
        public boolean onFormEntry(IForm _frm) throws Exception
        {
                  
            return true;
        }
        
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
              // An empty destination refuses the exit.
              if (efDstLoc.getText().isEmpty()) {return false;}
          
            try
            {
                // Validate that the location exists
                rs = null;
                retStatus = 0;
                // Checks the destination exists; a failure ends in errInvalidLocnum and a cleared
                // field.
                rs = session.executeDSQL("list locations " + "  where wh_id = '"
                    + whId + "'" + "    and stoloc = '" + efDstLoc.getText()
                    + "'");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
          
                // if the location is not a valid master receipt storage
                // location it must be a non-system generated receipt if not it is not ok to put
                // away this way
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Checks the destination against master receipt locations; only a no-rows
                    // result leads to the location checks below.
                    rs = session
                        .executeDSQL("list rf master receipt locations " + "  where wh_id = '"
                            + whId + "'  " + " and stoloc = '" + efDstLoc.getText() + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                {
                    // Check to see if put away is permissible
                    try
                    {
                            //check if receive lane is full or not (locsts = 'F' indicates full)
                            // check receive lane is enabled for master receipt or not
                            rs = null;
                            retStatus = 0;
                            // For a location not listed, reads its status and rcv_stgflg.
                            rs = session
                                .executeDSQL("[select locmst.locsts, "
                                    + "               aremst.rcv_stgflg "
                                    + "       from locmst "
                                    + "                  join aremst on aremst.arecod = locmst.arecod "
                                    + "   and aremst.wh_id = locmst.wh_id "
                                    + "  where aremst.wh_id  = '" + whId + "'" 
                                    + "    and locmst.stoloc = '" + efDstLoc.getText() + "']"); 
                            rs.next();                      
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // Status "F" refuses, a false staging flag refuses, and a retStatus other than
                    // no-rows refuses as an invalid location.
                    if (rs != null && rs.getString("locsts").equals("F"))
                    {
                        frmMain.promptMessageAnyKey("errLocFullErr");
                        efDstLoc.clear();
                        return false;
                    }
                    else if (rs != null && rs.getBoolean("rcv_stgflg") == false)
                    {
                        frmMain.promptMessageAnyKey("errMstrRcptFlgErr");
                        efDstLoc.clear();
                        return false;
                    }
                    else if (retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidLocnum");
                        efDstLoc.clear();
                        return false;
                    }
                    else
                    {
                        // A no-rows result shows errNoAvRcvAStg and clears the field, but
                        // processing continues.
                        frmMain.promptMessageAnyKey("errNoAvRcvAStg");
                        efDstLoc.clear();
                    }
                }
                String supnum = "";
                String clientId = "";
                try
                {
                    // Get the supplier and client of the PO
                    rs = null;
                    // Reads supplier and client of the PO matching the receive id; no match leaves
                    // both empty for the create command below.
                    rs = session
                        .executeDSQL("[ select distinct "
                            + "invnum, " + "        supnum, "
                            + "         client_id "
                            + "    from rimhdr "
                            + "   where rimhdr.invnum = '" + escapeQuotes(efRcvId.getText())
                            + "' " + "     and wh_id = '" + whId + "' ]");
                    rs.next();
                    supnum = rs.getString("supnum");
                    clientId = rs.getString("client_id");               
                }
                catch (MocaException e2)
                {
                }
                // If the PO number has been previously entered then show a the
                // truck number and allow them to enter the destination
                if (isCreateFromPOValue.equals(efRcvId.getText()))
                {
                    // The PO path applies when processRcvId recorded this receive id as a PO
                    // without an open receipt.
                    try
                    {
                        rs = null;
                        // Looks for an open receipt made from that PO.
                        rs = session
                            .executeDSQL("  [select rcvtrk.rec_loc "
                                + "     from rcvinv, "
                                + "          rcvtrk"
                                + "     where rcvinv.po_num = '" + escapeQuotes(efRcvId.getText()) + "'"
                                + "      and rcvinv.trknum = rcvtrk.trknum "
                                + "      and rcvtrk.rcvtrk_stat != '" + "C" + "'"
                                + "      and rcvtrk.wh_id = rcvinv.wh_id "
                                + "      and rcvinv.wh_id = '" + whId + "'] ");
                        rs.next();
                        if (rs.getString("rec_loc") != null)
                        {
                            // A receipt with a receive location is reused: the invoice field takes
                            // the truck number text and focus goes to the inventory id.
                            efInvNum.setText(efTrkNum.getText());
                            efDstLoc.setText(rs.getString("rec_loc"));
                            efInvtId.setFocus();
                        }
                        else
                        {
                            // if master receipt hasn't been checked in yet, then check it in for the user
                            // Check in master receipt
                            try
                            {
                                // A receipt without a location is checked in at this destination,
                                // errors ignored, and the receipt fields are locked.
                                rs = null;
                                rs = session
                                    .executeDSQL(" check in master receipt " + "    where trknum = '"
                                        + efTrkNum.getText() + "'" + "      and stoloc = '"
                                        + efDstLoc.getText() + "'" + "      and wh_id = '" + whId
                                        + "'");
                            }
                            catch (MocaException e)
                            { // Keep on processing the form flow
                            }
                            efDstLoc.setEnabled(false);
                            efRcvId.setEnabled(false);
                            efInvNum.setEnabled(false);
                            efRcvDck.setEnabled(false);
                            efTrkNum.setEnabled(false);
                            efSupNum.setEnabled(false);
                            efClientId.setEnabled(false);
                            efInvtId.setFocus();
                        }
                    }
                    catch (MocaException e)
                    {
                        // Create the receive truck from the PO and check it in
                        if (frmMain.promptMessageYN(DLG_ADD_PO_TRUCK) == 0) 
                        { 
                          return false;
                        }
                        else
                        {
                            // No open receipt: after a confirmed prompt the flag lets the back key
                            // later close the system-generated truck; the receipt is created from
                            // the PO and checked in here, with errors in either step ignored, and
                            // the fields locked.
                            display.setVariable("global.receiveFromPoFlow", "1");
                            
                            // Creates master receipt
                            try
                            {
                                rs = null;
                                rs = session
                                    .executeDSQL("  create receive invoice from master "
                                        + "    where invnum = '" + escapeQuotes(efRcvId.getText()) + "'"
                                        + "      and supnum = '" + supnum + "'"
                                        + "      and client_id = '" + clientId + "'"
                                        + "      and wh_id = '" + whId + "' ");
                                rs.next();
                                efTrkNum.setText(rs.getString("trknum"));
                                efInvNum.setText(rs.getString("invnum"));
                                efClientId.setText(rs.getString("client_id"));
                                efSupNum.setText(rs.getString("supnum"));
                            }
                            catch (MocaException ex)
                            {
                              // Continue without the created receipt.
                            }

                            // Check in master receipt
                            try
                            {
                                rs = null;
                                rs = session
                                    .executeDSQL(" check in master receipt " + "    where trknum = '"
                                        + efTrkNum.getText() + "'" + "      and stoloc = '"
                                        + efDstLoc.getText() + "'" + "      and wh_id = '" + whId
                                        + "'");
                            }
                            catch (MocaException ef)
                            { // Keep on processing the form flow
                            }
                            efDstLoc.setEnabled(false);
                            efRcvId.setEnabled(false);
                            efInvNum.setEnabled(false);
                            efRcvDck.setEnabled(false);
                            efTrkNum.setEnabled(false);
                            efSupNum.setEnabled(false);
                            efClientId.setEnabled(false);
                            efInvtId.setFocus();
                        }
                    }
                }
                else
                {
                    // Verify that the truck is not checked in (if so, we can ignore this)
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Non-PO path: a receipt already at this rec_loc needs nothing more.
                        rs = session
                            .executeDSQL("[select rcvtrk_stat "
                                + "   from rcvtrk     "
                                + "   where wh_id  = '" + whId
                                + "'" + "    and rec_loc = '"
                                + efDstLoc.getText() + "'"
                                + "    and trknum = '"
                                + efTrkNum.getText() + "']");

                        rs.next();
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();                      
                    }
                    // No row means the receipt is not there yet, so mstRcpCheckin checks it in
                    // now.
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        // wasn't checked in - therefore check in now (does validations as well)
                        mstRcpCheckin();
                    }
                }
            }
            else
            {
                // An unknown location is refused and cleared.
                frmMain.promptMessageAnyKey("errInvalidLocnum");
                efDstLoc.clear();
                return false;
            }
            // Enable close receive trailer form
            cmdFkeyCloseRcvTrlr.setEnabled(true);
            return true;
        }
    }
    
    /**************************************************************************
     * Validates the entered truck number.
     *************************************************************************/
    private class TrkNumActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // Local variable declarations.
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            try
            {
                rs = null;
                // Resolves the typed truck number through the receiving trailer lookup; more than
                // one row refuses the exit without a message.
                rs = session.executeDSQL("get rf receiving trailer information "
                    + "    where rcv_id = '" + efTrkNum.getText() + "'"
                    + "      and wh_id  = '" + whId + "'");
                rs.next();
                // if there is more than one master receipt with this verification code 
                if (rs.getRowCount() > 1)
                {
                    log.error("Multiple master receipts exist " 
                        + "with the verification code " + 
                        efRcvIdTranslated.getText() + ".");
                    return false;
                }
                // A single row fills receipt, trailer and dock fields, locking the dock.
                efRcvId.setText(rs.getString("rcv_id"));
                efTrkNum.setText(rs.getString("trknum"));
                efLblFlg.setText(rs.getString("lblflg"));
                efTrlrStat.setText(rs.getString("trlr_stat"));
                efTrlrId.setText(rs.getString("trlr_id"));
                efTrlrNum.setText(rs.getString("trlr_num"));
                efRcvDck.setText(rs.getString("yard_loc"));
                efRcvDck.setEnabled(false);
                efTrlrCod.setText(rs.getString("trlr_cod"));
                efDelvFlg.setText(rs.getString("delv_flg"));
                // An open trailer has no close date
                if (rs.getDateTime("clsdte") != null)
                {
                    // The close date is formatted only when present; its text later refuses a
                    // closed trailer.
                    Object query_dte = sdf.format(rs.getDateTime("clsdte"));
                    efClsDte.setText(query_dte.toString());
                }
            }
            catch (MocaException e)
            {
                // Dummy the received Truck entry
                if (display.getVariable("INIT_POLICIES.addtrk").equals("Y"))
                {
                    // A lookup failure with addtrk "Y" prompts; an answer other than 0 takes the
                    // truck number from the receive id text, the trailer status from addsts, and
                    // opens the dock.
                    if (frmMain.promptMessageYN(DLG_ADD_TRUCK) == 0)
                    {
                        return false;
                    }
                    else
                    {
                        efTrkNum.setText(efRcvId.getText());
                        efTrlrStat.setText(display
                            .getVariable("INIT_POLICIES.addsts"));
                        efRcvDck.setEnabled(true);
                        efRcvDck.setVisible(true);
                        efRcvDck.setEntryRequired(false);
                        efRcvDck.clear();
                        efLblFlg.clear();
                    }
                }
                else
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidRcvtrk");
                    return false;
                }
            }

            // With no supplier, a single default invoice supplies it; several leave it blank.
            if (efSupNum.getText().isEmpty())
            {
                try
                {
                    rs = null;
                    rs = session
                        .executeDSQL("get rf default invoice "
                            + "    where trknum    = '"
                            + efTrkNum.getText() + "'" 
                            + "      and wh_id     = '"
                            + whId + "'");
                    rs.next();

                    if (rs.getRowCount() > 1)
                    {
                        log.trace("More than one default invoice exists. "
                            + "Clearing input field(s) on "
                            + "form ["
                            + frmMain.getIdentifier() + "]");
                        efSupNum.clear();
                    }
                    else
                    {
                        efSupNum.setText(rs.getString("supnum"));
                    }
                }
                catch (MocaException e) {
                  // No default invoice
                  }
            }

            try
            {
                // Same dock check as processRcvId: a row found refuses and clears the receipt and
                // trailer fields; no row continues in the catch.
                session.executeDSQL("[select 'x' "
                    + "   from locmst, " + "        trlr "
                    + "  where locmst.stoloc     = '" + efRcvDck.getText() + "'"
                    + "    and locmst.wh_id      = '" + whId + "'"
                    + "    and trlr.stoloc_wh_id = locmst.wh_id "
                    + "    and locmst.stoloc     = trlr.yard_loc "
                    + "    and trlr.trlr_stat    = '"
                    + "CI" + "' " + "UNION "
                    + " select 'x' " + "   from trlr "
                    + "  where stoloc_wh_id      = '" + whId + "'"
                    + "    and yard_loc          = '" + efRcvDck.getText() + "'"
                    + "    and trlr_stat         = '"
                    + "SUSP" + "']");
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidTrlrStat");
                efRcvId.clear();
                efTrkNum.clear();
                efClsDte.clear();
                efTrlrCod.clear();
                efTrlrId.clear();
                efTrlrNum.clear();
                efTrlrStat.clear();
                efRcvDck.clear();
                efLblFlg.clear();
                return false;
            }
            catch (MocaException e)
            {
                // Refusal rules match processRcvId, but here the closed-trailer message is shown
                // without checking CLOSE_RCV_TRLR.trlrmsgsts.
                if (!efTrlrCod.getText().equals("RCV")
                    && efDelvFlg.getText().equals("0"))
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(ERR_RCV_TRK_TURN_FOR_SHIP);
                    efRcvId.clear();
                    efTrkNum.clear();
                    efClsDte.clear();
                    efTrlrCod.clear();
                    efTrlrId.clear();
                    efTrlrNum.clear();
                    efTrlrStat.clear();
                    efRcvDck.clear();
                    efLblFlg.clear();
                    return false;
                }
                if (efClsDte.getText().length() > 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(DLG_TRLR_HAS_BEEN_CLOSED);
                    efRcvId.clear();
                    efTrkNum.clear();
                    efClsDte.clear();
                    efTrlrCod.clear();
                    efTrlrId.clear();
                    efTrlrNum.clear();
                    efTrlrStat.clear();
                    efRcvDck.clear();
                    efLblFlg.clear();
                    return false;
                }
                // Cleared first; a trailer in status "EX" is refused unless check-in is allowed
                // and confirmed, which sets it to "1".
                efNeedToCheckin.setText("0");
                if (efTrlrStat.getText().equals("EX"))
                {
                    if (!efAllowTrlrChkin.getText().equals("1"))
                    {
                        frmMain.promptMessageAnyKey(DLG_TRLR_EX_OK_TO_ID);
                        return false;
                    }
                    if (frmMain.promptMessageYN("dlgTrailerNotCheckedIn") == 0)
                    {
                        return false;
                    }
                    else
                    {
                        efNeedToCheckin.setText("1");
                    }
                }

                // If valid, continue in the flow.
                if (display.getVariable("INIT_POLICIES.invrcv").equals("N"))
                {
                    // Is the receipt fully mapped?
                    String sqlBuffer = "[select trknum "
                        + "   from rcvinv  " + " where trknum    = '"
                        + efTrkNum.getText() + "'"
                        + "    and wh_id     = '" + whId
                        + "' ";

                    if (!efClientId.getText().isEmpty())
                    {
                        sqlBuffer = sqlBuffer + "and client_id = '"
                            + efClientId.getText() + "']";
                    }
                    else
                    {
                        sqlBuffer = sqlBuffer + "]";
                    }

                    try
                    {
                        // A mapped receipt with no pending check-in creates trailer activity and
                        // goes to IDENTIFY_LOAD directly, without the bar-code template check.
                        session.executeDSQL(sqlBuffer);
                    
                        if (efNeedToCheckin.getText().equals("0"))
                        {
                            // Create a trailer activity before continuing to receive
                            FormUtils.createTrailerActivity(session,
                                efTrlrId.getText(), usrId, devCod, whId,
                                "Receive");

                            display.setVariable("IDENTIFY_LOAD.prev_form",
                                "UNDIR_IDENTIFY");

                            newFrm = display
                                .createFormLogic("IDENTIFY_LOAD");

                            newFrm.run();
                        }
                    }
                    catch (MocaException e1) {
                      // The receipt is not fully mapped.
                      }
                }
                // The dock is shown but locked, and reopened only when check-in is pending.
                efRcvDck.setEnabled(false);
                efRcvDck.setVisible(true);
                efRcvDck.setEntryRequired(false);
                if (efNeedToCheckin.getText().equals("1"))
                {
                    efRcvDck.setEnabled(true);
                    efRcvDck.setVisible(true);
                    efRcvDck.setEntryRequired(false);
                }
                // Check and see if a production line exists for the receive id
                if (!efRcvId.getText().isEmpty())
                {
                    // A receive id naming a production line with exactly one work order is
                    // replaced by that work order number; other counts refuse with
                    // errMultWkoOnSamePrdlin.
                    try
                    {
                        String prdLine;
                        rs = null;
                        rs = session
                            .executeDSQL("list production lines "
                                + "  where prdlin = '"
                                + escapeQuotes(efRcvIdTranslated.getText()) + "'"
                                + "    and wh_id  = '" + whId + "'");
                        if (rs != null && rs.next())
                        {
                            prdLine = "";
                            prdLine = rs.getString("prdlin");
                            // If master_rcv_id has a prdlin, then proceed
                            if (prdLine != null && !prdLine.isEmpty())
                            {
                                // check the number of work orders for this production line to see if there are multiple
                                try
                                {
                                    rs = null;
                                    rs = session
                                        .executeDSQL("[select count('x') numbers "
                                            + "  from wkohdr  "
                                            + " where prdlin = '"
                                            + prdLine
                                            + "' "
                                            + "    and  wh_id = '"
                                            + whId
                                            + "']");
                                    if (rs != null && rs.next())
                                    {
                                        efNumbers.setText(rs
                                            .getString("numbers"));
                                    }
                                }
                                catch (MocaException e1) {}
                                
                                // If the number of work orders equals 1 then proceed
                                if (!efNumbers.getText().equals("1"))
                                {
                                    // Multiple work orders on the same production line block putaway
                                    display.beep();
                                    frmMain.promptMessageAnyKey("errMultWkoOnSamePrdlin");

                                    return false;
                                }
                                else
                                {
                                    try
                                    {
                                        // For the number of work orders of the current lane
                                        // pull the work order number so it can be used as the
                                        // new efRcvIdTranslated
                                        rs = null;
                                        rs = session
                                            .executeDSQL("[select wkonum "
                                                + "   from wkohdr  "
                                                + " where prdlin = '"
                                                + prdLine
                                                + "' "
                                                + "    and wh_id  = '" 
                                                + whId 
                                                + "']");
                                        if (rs != null && rs.next())
                                        {
                                            efWkonum.setText(rs.getString("wkonum"));
                                        }
                                    }
                                    catch (MocaException e1) {}
                                    efRcvId.setText(efWkonum.getText());
                                    efRcvIdTranslated.setText(efRcvId.getText());
                                }
                            }
                        }
                    }
                    catch (MocaException e1)
                    {
                        // If no production line is mapped to the lane do nothing.
                        // If the error is something else, then just display an error
                        if (e1.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            display.beep();
                            frmMain.displayErrorMessage();
                            efRcvId.clear();
                        }
                        else
                        {
                            // not a production line nothing to do
                        }
                    }
                }
                // Could not determine entered value to be a master receipt, trailer, lane, or production line
                if (efRcvIdTranslated.getText().isEmpty())
                {
                    // An empty translated id offers putaway from staging, setting "ISTG" and
                    // trailer status "R" before flowing on.
                    if (frmMain.promptMessageYN("dlgOkToPutawayFromStaging") == 0)
                    {
                        return false;
                    }
                    else
                    {
                        efRcvId.setText("ISTG");
                        efRcvIdTranslated.setText(efRcvId.getText());
                        efTrlrStat.setText("R");
                        // Check to see if the suppliers on this receipt have a bar code template
                        if (doSuppliersHaveBarCodeTemplate())
                        {
                            // Flow into SCAN_BARCODE
                            display.setVariable("SCAN_BARCODE.prev_form", 
                                "UNDIR_IDENTIFY");
                            display.setVariable("SCAN_BARCODE.client_id", 
                                efClientId.getText());;
                            display.setVariable("SCAN_BARCODE.trknum", 
                                efTrkNum.getText());;
                            display.setVariable("SCAN_BARCODE.supnum", 
                                efSupNum.getText());
                            display.setVariable("SCAN_BARCODE.invtid", 
                                efInvtId.getText());
                            
                            newFrm = display.createFormLogic("SCAN_BARCODE");
                        }
                        else
                        {
                            // Flow into IDENTIFY_LOAD
                            display.setVariable("IDENTIFY_LOAD.prev_form", 
                                "UNDIR_IDENTIFY");
    
                            newFrm = display.createFormLogic("IDENTIFY_LOAD");
                        }
                        
                        newFrm.run();
                    }
                }
            }
            // Reached when every check passed or the operator stayed on the form after a flow
            // returned.
            return true;
        }
    }
}
