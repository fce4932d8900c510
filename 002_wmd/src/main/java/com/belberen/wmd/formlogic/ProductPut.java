/*
 * Runs the put step of an RF list pick on the PRODUCT_PUT form: it shows the item, quantity and
 * default to id, has the operator confirm the to id, and posts the moves when the form is left.
 * Input arrives through display variables set by earlier forms (PICKUP_A, PICKUP_B,
 * UNDIR_LIST_PICK, INIT_POLICIES, global). Results leave through the variables read by the serial
 * capture, catch quantity, service, count and deposit forms it launches. onFormEntry loads the
 * list rows into the shared rs1 and picks one list and quantity. onFormExit walks rs1 from its
 * current row, posting a carton pick, a plain move or serial-level moves per row, and reruns
 * PRODUCT_PUT when every row succeeds.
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
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * All state lives in the instance fields below, which the form callbacks in the inner action
 * classes read and change between the entry and exit of the form.
 */
public class ProductPut extends AFormLogic {
    public boolean formReturn;

    /**
     * Form-level handler: its onFormEntry fills the screen from the list rows and its onFormExit
     * posts the moves for them.
     */
    public IWidgetActionValidator actProductPut;

    public IFormSegment segDef;

    public IEntryField efAppqty;

    public IEntryField efAssetId;

    public IEntryField efBackForm;

    /**
     * Hidden; when it holds "1" the serial path of onFormExit skips the per-detail moves and only
     * reduces movqty by the whole quantity and stamps the to id.
     */
    public IEntryField efCnfrmSer;

    /**
     * Sent to the serial capture form and used as cur_frm_typ in the serial capture check, so both
     * see the same form type.
     */
    public IEntryField efCurFrmTyp;

    /**
     * Set during a carton pick: "N" when listing inventory for the displayed to id as a subload
     * succeeds, "Y" when that listing fails; sent as crekit to the carton pick command.
     */
    public IEntryField efCrekit;

    /**
     * Sent as asset_typ to every move and carton pick command built here.
     */
    public IEntryField efDstAssetTyp;

    /**
     * Sent as dstsub of the plain and serial inventory moves.
     */
    public IEntryField efDestSub;

    public IEntryField efListGrpId;

    public IEntryField efListId;

    public IEntryField efListIdList;

    /**
     * Filled on entry from pckwrk_hdr.pos_id of the current work reference; ToIdActions accepts a
     * scan of this value in place of the list's mapped to id.
     */
    public IEntryField efPosId;

    public IWidgetActionValidator actPosId;

    /**
     * Made visible and required on entry only for items found with catch_cod 'S'; its text is
     * added to pck_catch_qty and sent as src_catch_qty in the moves.
     */
    public IEntryField efCatchQty;

    public IWidgetActionValidator actCatchQty;

    /**
     * The field the operator keys; entry is required and ToIdActions decides on field exit whether
     * the value is accepted.
     */
    public IEntryField efToId;

    public IWidgetActionValidator actToId;

    /**
     * Work reference of the current pick row; it keys the pckwrk_hdr updates, the asset reset and
     * the services.
     */
    public IEntryField efWrkref;

    public IEntryField efWrktyp;

    public IEntryField efAssettyp;

    public IEntryField efCtnCod;

    public IEntryField efDspSrcQty;

    /**
     * Hidden running quantity still to place. onFormEntry caps qtyToMove with it and onFormExit
     * reduces it after each move and stops at 0; it is parsed with Integer.parseInt, so it must
     * hold a whole number.
     */
    public IEntryField efMovqty;

    public IEntryField efDspUom;

    /**
     * Default to id shown to the operator: the list's mapped to id, or the carton number when the
     * current row has one.
     */
    public IEntryField efDspToId;

    public IEntryField efDspPrt;

    public IEntryField efDspPrtClientId;

    public IEntryField efDspfld;

    /**
     * Filled by checkSerailCapRequired; "S" makes the serial path move whole subloads and "D"
     * single details.
     */
    public IEntryField efSerLvl;

    public IEntryField efSernumSublmov;

    public IEntryField efSernumOutcap;

    /**
     * Holds the list's mapped to id; used as lodnum of the carton pick and of the count-near-zero
     * check.
     */
    public IEntryField efLodnum;

    /**
     * Receives prf_cnt_flg from the count-near-zero check; the text "true" leads to the cycle
     * count form.
     */
    private IEntryField efPrfCntFlg;

    public ICommand cmdFkeyBack;

    public ICommand cmdFkeyDone;

    /**
     * Helper object taken from the session's global object map under "WMDMTF"; field initializers
     * run after the superclass constructor returns, so the session is reached from there. It
     * supplies the list-to-id map and the work queue's operation code.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap()
            .get("WMDMTF");

    /**
     * Sent as ign_restrict in the inventory moves; setIgnRestrictFlag rebuilds it before each
     * plain or serial move.
     */
    private String ignRestrict = "";

    /**
     * Quantity of the current step. On entry it is the smaller of the list total and movqty; on
     * exit it is the smaller of the row's pckqty and movqty, e.g. movqty 10 and pckqty 4 give 4,
     * movqty 3 and pckqty 4 give 3.
     */
    private Integer qtyToMove = 0;

    /**
     * Load id kept from an earlier pick: filled from PICKUP_A.movlod when empty, cleared before
     * control goes to another form on entry, and rows of this load are skipped in the serial
     * detail loop.
     */
    private String oldLod = "";

    /**
     * List id chosen on entry; onFormExit only posts rows of this list and stops at a carton row
     * of another list.
     */
    private String currList = "";

    /**
     * Set true just before the serial capture form runs. While true, a successful carton or plain
     * move deletes the device's serial context and a failed one rolls the capture back, after
     * which it is set false so the rollback is not repeated.
     */
    private Boolean serialCaptured = false;

    /**
     * List pick rows shared by all methods: onFormEntry replaces them with the 'get rf list
     * details' result and leaves the cursor on the first row. onFormExit walks them, and the
     * helpers and catch quantity action read prtnum, prt_client_id, srcloc and ftpcod from the
     * current row. Until onFormEntry runs it is the session's global results.
     */
    MocaResults rs1 = session.getGlobalMocaResults();

    /**
     * Warehouse id read once in the constructor; the pckwrk_hdr flag lookup and the serial
     * inventory query use this copy, while the other commands read global.wh_id again each time.
     */
    private String whId;
    /**
     * Constructor
     * 
     * @param _display
     * @throws Exception
     */
    public ProductPut(IDisplay _display) throws Exception {
        // Builds the form once: hidden fields that carry values into the commands come first, then
        // the title, then the visible fields. All visible fields but to id start disabled; catch
        // quantity starts hidden and is turned on by onFormEntry when the item needs it.
        super(_display);
        frmMain = display.createForm("PRODUCT_PUT");

        // set up widget action methods
        actProductPut = new ProductPutActions();
        // Registering the form action is what makes onFormEntry and onFormExit fire while the form
        // interacts.
        frmMain.addWidgetAction(actProductPut);

        segDef = frmMain.createSegment("segDef", false);

	    efListId = segDef.createEntryField("list_id");
		efListId.setVisible(false);
        
		efSernumOutcap = segDef.createEntryField("sernum_outcap");
        efSernumOutcap.setVisible(false);
        
        efSernumSublmov = segDef.createEntryField("sernum_sublmov");        
        efSernumSublmov.setVisible(false);
        
        efDestSub = segDef.createEntryField("dest_sub");        
        efDestSub.setVisible(false);
        
        efAppqty = segDef.createEntryField("appqty");        
        efAppqty.setVisible(false);
        
        efWrkref = segDef.createEntryField("wrkref");	        
        efWrkref.setVisible(false);
        
        efBackForm = segDef.createEntryField("back_form");
        efBackForm.setVisible(false);
        
        efListIdList = segDef.createEntryField("list_id_list");
        efListIdList.setVisible(false);
        
        efListGrpId = segDef.createEntryField("list_grp_id");
        efListGrpId.setVisible(false);
        
        efWrktyp = segDef.createEntryField("wrktyp");
        efWrktyp.setVisible(false);
        
        efAssetId = segDef.createEntryField("asset_id");
        efAssetId.setVisible(false);
        
        efDstAssetTyp = segDef.createEntryField("dst_asset_typ");
        efDstAssetTyp.setVisible(false);
        
        efSerLvl = segDef.createEntryField("ser_lvl");
        efSerLvl.setVisible(false);
        
        efCurFrmTyp = segDef.createEntryField("cur_frm_typ");
        efCurFrmTyp.setVisible(false);
        
        efCnfrmSer = segDef.createEntryField("cnfrm_ser");
        efCnfrmSer.setVisible(false);
        
        efCrekit = segDef.createEntryField("crekit");
        efCrekit.setVisible(false);
     
        
        frmMain.setTitle("ttlProductPut");
        
        efDspToId = segDef.createEntryField("dsp_to_id", "LblDspToId");
        efDspToId.setEnabled(false);
        efDspToId.setVisible(true);
        
        efDspPrt = segDef.createEntryField("dspprt", "LblDspprt");
        efDspPrt.setVisible(true);
        efDspPrt.setEnabled(false);
        
        efDspPrtClientId = segDef.createEntryField("dspprt_client_id",
                "LblDspPrtClientId");
        efDspPrtClientId.setVisible(true);
        efDspPrtClientId.setEnabled(false);

        efDspfld = segDef.createEntryField("dspfld");
        efDspfld.setVisible(true);
        efDspfld.setEnabled(false);

        efPosId = segDef.createEntryField("pos_id", "LblPosId");
        efPosId.setEnabled(false);
        efPosId.setVisible(true);
        
        // Catch quantity starts hidden, disabled and optional; its field entry action opens the
        // catch quantity capture form.
        efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        efCatchQty.setEnabled(false);
        efCatchQty.setVisible(false);
        actCatchQty = new CatchQtyActions();
        efCatchQty.addWidgetAction(actCatchQty);
        efCatchQty.setEntryRequired(false);

        efDspSrcQty = segDef.createEntryField("dspsrcqty", "LblDspSrcQty");
        efDspSrcQty.setVisible(true);
        efDspSrcQty.setEnabled(false);

        efMovqty = segDef.createEntryField("movqty");
        efMovqty.setVisible(false);
        efMovqty.setEnabled(false);

        efDspUom = segDef.createEntryField("dspuom");
        efDspUom.setVisible(true);
        efDspUom.setEnabled(false);
         
        // To id is the one input field; it is required and checked by ToIdActions on field exit.
        efToId = segDef.createEntryField("to_id", "LblToId");
        efToId.setEnabled(true);
    	efToId.setVisible(true);
        efToId.setEntryRequired(true);
        actToId = new ToIdActions();
        efToId.addWidgetAction(actToId);

        efAssettyp = segDef.createEntryField("asset_typ");
        efAssettyp.setVisible(false);
        
    	efLodnum = segDef.createEntryField("lodnum");
        efLodnum.setEnabled(false);
        efLodnum.setVisible(false);
        
        efPrfCntFlg = segDef.createEntryField("prf_cnt_flg");
        efPrfCntFlg.setVisible(false);
        
        // Get warehouse ID
        whId = display.getVariable("global.wh_id");
   
    }

    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, XFormAlreadyOnStack {
        // Hands control to the form; the widget actions run from inside this call as the operator
        // enters and leaves the form and its fields.
        frmMain.interact();

    }
    // Helper methods
    private MocaResults getInventoryForPickInLocation(String lodNum,
            String stoLoc, String wareId) throws MocaException {
        // Returns one row per inventory detail of the given load at the given location and
        // warehouse, with load, subload and detail ids and the detail's unit quantity. The serial
        // path walks these rows to move subloads or details one at a time.
        return session.executeCommand(
                "[select invlod.lodnum,"
                        + "         invsub.subnum,"
                        + "         invdtl.dtlnum,"
                        + "         invdtl.untqty"
                        + "    from  invsub,"
                        + "        invlod,"
                        + "        invdtl"
                        + "   where invlod.lodnum = invsub.lodnum"
                        + "     and invsub.subnum = invdtl.subnum"
                        + "     and invlod.stoloc = '"
                        + stoLoc
                        + "'"
                        + "    and invlod.lodnum = '"
                        + lodNum
                        + "'"
                        + "    and invlod.wh_id  = '"
                        + wareId + "']");
    }

    // Inline Count Required
    private void processInlineCountRequired(String nxtForm) throws Exception {
        // Runs the count-near-zero check for the location, item and load just picked. When
        // prf_cnt_flg comes back "true" it looks up the operation code of count type 'Z' and
        // checks the user against it, then runs CNT_NEAR_ZERO with nxtForm as the form to continue
        // to. An error from the first command ends the method with nothing shown.
        MocaResults rs = null;
        MocaResults oprcodRs = null;
        AFormLogic newFrm = null;         
            try {
                 rs = null;        
            rs = session.executeDSQL(" get count near zero status     "
                    + " where stoloc = '"
                    + display.getVariable("PICKUP_A.dsploc")
                    + "' and prtnum = '"                   
                    + efDspPrt.getText()
                    + "' and prt_client_id = '"                    
                    + efDspPrtClientId.getText()
                    + "' and lodnum = '"                    
                    + efLodnum.getText()
                    + "' and wh_id ='"
                    + display.getVariable("global.wh_id")
                    + "'");
            // Only the first row is read; its prf_cnt_flg goes into the hidden field, and the
            // comparison below is against the exact text "true".
            rs.next();             
            efPrfCntFlg.setText(rs.getString("prf_cnt_flg"));            
           if (efPrfCntFlg.getText().equals("true")) {
                try {
                     oprcodRs = null;
                     // The operation code read here is the one the user is checked against next.
                     oprcodRs = session.executeDSQL("[select oprcod" +
                      "    from cnttyp" +
                      "   where cnttyp = 'Z']");                                    
                     oprcodRs.next();
                       try {                           
                       rs = null;                     
            
            rs = session.executeDSQL(" validate user for operation code "
                    + "   where wh_id = '"
                    + display.getVariable("global.wh_id")
                    + "' and devcod = '"
                    + display.getVariable("global.devcod")
                    + "' and usr_id = '"
                    + display.getVariable("global.usr_id")
                    + "' and oprcod = '"
                    + oprcodRs.getString("oprcod")         
                    + "'");         
                      // The cycle count prompt is shown only when the user validation returns
                      // without error; an error there is caught and the prompt is skipped, but
                      // CNT_NEAR_ZERO still runs.
                      frmMain.promptMessageAnyKey("stsCycleCountRequired");
        } catch (MocaException e) {           
       }
                } catch (MocaException e) {
                // An error from the operation code lookup beeps and shows the error, after which
                // the count form still runs.
                display.beep();
                frmMain.displayErrorMessage();                    
                }                           
         // The caller's form name is handed on through PICKUP_A.nxtcntfrm; onFormExit passes
         // "PRODUCT_PUT".
         display.setVariable("PICKUP_A.nxtcntfrm", nxtForm);

        newFrm = display.createFormLogic("CNT_NEAR_ZERO");

        newFrm.run();       

        }
            } catch (MocaException e) {           
           }            
    }
    private boolean checkSerailCapRequired() throws MocaException {
        // Asks whether serial numbers must be captured for the current rs1 item, warehouse and
        // form type. Success of the command is the yes answer: ser_lvl is stored in efSerLvl and
        // true is returned. Any error code gives false, and rs was nulled first so a thrown
        // command leaves it null.
        MocaResults rs = session.getGlobalMocaResults();
        int retStatus = 0;

        try {
            rs = null;
            retStatus = 0;

            rs = session.executeDSQL("check serial number capture required "
                    + "where prtnum = '" + rs1.getString("prtnum")
                    + "' and prt_client_id = '"
                    + rs1.getString("prt_client_id") + "' and wh_id = '"
                    + display.getVariable("global.wh_id")
                    + "' and cur_frm_typ = '" + efCurFrmTyp.getText() + "'");

            rs.next();

        } catch (MocaException e) {
            retStatus = e.getErrorCode();
        }

        if ((rs != null) && (retStatus == 0)) {
            // Store Serial Capture Level
            efSerLvl.setText(rs.getString("ser_lvl"));
            return true;
        } else
            return false;

    }

    /**
     * Posts one serial-level move in a single piped command: resets the asset type for the pick on
     * the given load, then updates pck_catch_qty with the keyed catch quantity while it still
     * equals app_catch_qty. catch(-1403) keeps that error code of the update from failing the
     * pipe. The inventory move to the device location follows, with the given source and quantity.
     */
    private boolean serialCapInvMov(String moveLoad, String movSub,
            String movDtl, int movQty) {
        try {
            session.executeDSQL(
                    "reset asset type for pick "
                    		+ "    where wrkref = '"
                            + efWrkref.getText()
                            + "'"
                            + "      and lodnum = '"
                            + moveLoad
                            + "'"
                            + "      and wh_id = '"
                            + display.getVariable("global.wh_id")
                            + "'"
                    		+ "|"
                    		+"[update pckwrk_hdr"
                            + "    set pck_catch_qty = pck_catch_qty + '"
                            + efCatchQty.getText()
                            + "'"                    		                        
                            + "  where wrkref = '"
                            + efWrkref.getText()
                            + "'"
                            + "    and pck_catch_qty = app_catch_qty] catch(-1403)"
                            + "| "
                            + "process inventory move "
                            + "    where srcloc = '"
                            + rs1.getString("srcloc")
                            + "'"
                            + "      and srclod = '"
                            + moveLoad
                            + "'"
                            + "      and srcsub = '"
                            + movSub
                            + "'"
                            + "      and srcdtl = '"
                            + movDtl
                            + "'"
                            + "      and prtnum = '"
                            + rs1.getString("prtnum")
                            + "'"
                            + "      and prt_client_id  = '"
                            + rs1.getString("prt_client_id")
                            + "'"
                            + "      and srcqty = '"
                            + movQty
                            + "'"
                            + "      and src_catch_qty = '"
                            + efCatchQty.getText()
                            + "'"
                            + "      and dstloc = '"
                            + display.getVariable("global.devcod") + "'"
                            + "      and dstlod = '" + efToId.getText() + "'"
                            + "      and dstsub = '" + efDestSub.getText() + "'"
                            + "      and newdst = '"
                            + display.getVariable("PICKUP_A.movnewdst") + "'"
                            + "      and untcas = '"
                            + display.getVariable("PICKUP_A.untcas") + "'"
                            + "      and untpak = '"
                            + display.getVariable("PICKUP_A.dspuntpak") + "'"
                            + "      and srcref = '" + efWrkref.getText() + "'"
                            + "      and usr_id = '"
                            + display.getVariable("global.usr_id") + "'"
                            + "      and devcod = '"
                            + display.getVariable("global.devcod") + "'"
                            + "      and actcod = '"
                            + display.getVariable("INIT_POLICIES.active_actcod")
                            + "'" + "      and oprcod = '"
                            + wmdMtf.getWrkQue().getOprCod() + "'"
                            + "      and sernum_outcap = '"
                            + efSernumOutcap.getText() + "'"
                            + "      and sernum_sublmov = '"
                            + efSernumSublmov.getText() + "'"
                            + "      and wh_id = '"
                            + display.getVariable("global.wh_id") + "'"
                            + "      and asset_typ = '"
                            + efDstAssetTyp.getText() + "'"
                            + "      and ign_restrict = '" + ignRestrict + "'"
                            + "      and lotnum = '"
                            + display.getVariable("PICKUP_A.lotnum") + "'"
                            + "      and uomcod = '" + efDspUom.getText() + "'"
                            + "      and ftpcod = '"
                            + display.getVariable("PICKUP_A.dspftp") + "'");

        } catch (MocaException e) {
            // On any error the message is shown and false returned; the serial path then clears
            // pos_id, rolls back the serial capture and stops.
            frmMain.displayErrorMessage(e);
            return false;
        }

        return true;
    }
    /**
     * Set the value of the ignRestrict flag
     * 
     * @throws MocaException
     */
    private void setIgnRestrictFlag() throws MocaException {
        // Initialize the flag
        ignRestrict = "0";

        // If we're in RF directed mode, we don't care about restrict arcs for
        // store/pick moves
        if (display.getVariable("global.directed_mode").equals("Y")) {
            // In directed mode ignRestrict stays "0" and no area lookup is made.
            return;
        }

        // Reads stgflg of the area that holds PICKUP_A.dsploc in this warehouse; catch (-1403)
        // stops that error code from being thrown here.
        String cmd = String
                .format("[select aremst.stgflg "
                        + "  from aremst "
                        + "  join locmst "
                        + "    on locmst.arecod = aremst.arecod "
                        + "   and locmst.wh_id = aremst.wh_id "
                        + " where locmst.stoloc = '%s' "
                        + "   and locmst.wh_id = '%s'] catch (-1403)",
                        display.getVariable("PICKUP_A.dsploc"),
                        display.getVariable("global.wh_id"));
        MocaResults rs = session.executeDSQL(cmd);
        // When no row is read, ignRestrict keeps the "0" set above; otherwise the area's stgflg is
        // used as is.
        if (rs.next()) {
            // The area's stgflg value is passed as the ign_restrict
            // parameter of the inventory move.
            ignRestrict = rs.getString("stgflg");
        }
        // If the select query doesn't return results, then catch it.
        rs.close();
    }

    // Actions performed on product put form
    private class ProductPutActions extends CWidgetActionAdapter {

        /**
         * Runs each time the form opens: loads the list rows into rs1 and chooses the list, work
         * reference and quantity to show. When nothing is left to move it hands control to the
         * list pick or deposit form. It then fills the to id, catch quantity, position, unit of
         * measure and display fields for the chosen row; it always returns true.
         */
        @Override
        /**
         * Form Entry Action
         *
         */
        public boolean onFormEntry(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0; 
            Integer totalqty = 0;
            String currWrkref = "";
            efToId.clear();
    		// currList is reset so the loop below picks the first list it meets.
    		currList = "";
    		
    		// get a list to work
            try {
            	// Rows come from the list group of UNDIR_LIST_PICK for the location and item of
            	// PICKUP_A. An error leaves rs1 as it was and only sets retStatus, which is not
            	// read again before being reset.
            	rs1 = session.executeDSQL(String.format(
            			" get rf list details " +
            	        "       where list_grp_id  = '%s' " +
            	        "       and wh_id        = '%s' " +
            	        "       and srcloc       = '%s' " +
            	        "       and prtnum       = '%s' ", 
            	        display.getVariable("UNDIR_LIST_PICK.list_grp_id"),
            	        display.getVariable("global.wh_id"),
            	        display.getVariable("PICKUP_A.dsploc"),
            	        display.getVariable("PICKUP_A.dspprt")));
            } catch (MocaException e) {
                retStatus = e.getErrorCode();

            }
            // Rows without a carton number add up the pckqty of the first list met and skip other
            // lists. A carton row is taken alone and ends the loop. Example: rows A/3, B/5, A/2
            // with no carton give currList A and total 5.
            while (rs1 != null && (rs1.next())) {
            	if (rs1.getString("ctnnum") == null || rs1.getString("ctnnum").isEmpty()) {
	            	if (currList.equals("")) {
	            		currList = rs1.getString("list_id");
	            		currWrkref = rs1.getString("wrkref");
	            	} else if (!currList.equals(rs1.getString("list_id"))) {
	            		// Rows of other lists are skipped, so they add nothing to the total.
	            		continue;
	            	}
	            	totalqty += rs1.getInt("pckqty");
            	} else {
            		// operating on carton
            		if (currList != null && !currList.equals("") && 
            				!currList.equals(rs1.getString("list_id"))) {
            			// reset rewinds the cursor so the later reset and next land on the first
            			// row again.
            			rs1.reset();
            			break;
            		}
            		currList = rs1.getString("list_id");
            		currWrkref = rs1.getString("wrkref");
            		totalqty += rs1.getInt("pckqty");
            		// A carton row is picked alone: crelod and pckmod are set for the list pick
            		// form and the scan stops after this row.
            		display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
            		display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
            		break;
            	}
            }
            // if totalqty is greater than mov qty set it to move qty
            if (totalqty > Integer.parseInt(efMovqty.getText())) {
            	qtyToMove = Integer.parseInt(efMovqty.getText());
            } else {
            qtyToMove = totalqty; 
            }
            // The cursor is put back on the first row, and the rest of this method reads prtnum,
            // srcloc and ctnnum from that row.
            rs1.reset();
            rs1.next();
            // Zero quantity means nothing of this list is left to put, so control goes to another
            // form instead of showing this one.
            if (qtyToMove == 0) {
            	try {
                    rs = null;
                    retStatus = 0;
                    // Looks for any P or B pick in the list group with pckqty above appqty, either
                    // directly or through a kit whose subnum is the pick's ctnnum. The union
                    // returns 'x' per match.
                    rs= session.executeDSQL(
                           " [select 'x' "                       
                            + "    from pckwrk_view pick "
                            + "   where list_grp_id  = '"
                            + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "'"
                            + "     and wrktyp in ('"
                            + "P"
                            + "','"
                            + "B"
                            + "')"
                            + "     and pick.pckqty > pick.appqty "
                            + "     and wh_id = '"
                            + display.getVariable("global.wh_id") + "'"
                            + "   union "
                            + "  select 'x' "
                            + "    from pckwrk_view kit "
                            + "    join  pckwrk_view  pick"
                            + "      on pick.ctnnum = kit.subnum "
                            + "     and pick.wrktyp in('"
                            + "P"
                            + "','"
                            + "B"
                            + "')"
                            + "     and pick.pckqty > pick.appqty"
                            + "     and kit.list_grp_id = '"
                            + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "' ]");
                    
            	} catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
	            // A return without an error code is taken as open picks remaining, so the operator
	            // goes back to list pick with the same crelod and pckmod values as for a carton
	            // row.
	            if (rs != null && retStatus == 0) {
	            	// open picks remain in the list group, return to list pick
                    display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                    display.setVariable("UNDIR_LIST_PICK.pckmod", "1");                    
                    oldLod="";
                    // The called form runs inside this call; when it returns, the rest of this
                    // method still fills the fields.
                    newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                    newFrm.run();
                }else if (display.getVariable("global.directed_mode").equals(
                        "Y")) {
                    // go back to directed
                    display.setVariable("INIT_POLICIES.prvfrm", "LOOK_WORK");
                    oldLod="";
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                } else {
                    display.setVariable("INIT_POLICIES.prvfrm",
                            "UNDIR_LIST_PICK");
                    oldLod="";
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                }
            }
            // The chosen list and work reference go into the hidden fields that onFormExit and the
            // commands read.
            efListId.setText(currList);
            efWrkref.setText(currWrkref);          
            efToId.setVisible(true);
            efToId.setEntryRequired(true);
            // The default to id and lodnum both come from the helper's map keyed by list id.
            efDspToId.setText(wmdMtf.getToIdMap(currList));
            efLodnum.setText(wmdMtf.getToIdMap(currList));                         
                    
            // For a carton row the carton number is shown as to id, while lodnum keeps the mapped
            // id used to build the load.
            if (rs1.getString("ctnnum") != null && !rs1.getString("ctnnum").equals("")) {
            	// set the to id
            	efDspToId.setText(rs1.getString("ctnnum"));
            	efLodnum.setText(wmdMtf.getToIdMap(currList));

            }
            log.trace("GOT TOID:"+efDspToId.getText());
           
            // Only when PICKUP_A.catchqtyBP is "0" is the item checked for catch_cod 'S'; any
            // other value hides and clears catch quantity.
            if (display.getVariable("PICKUP_A.catchqtyBP").equals("0")) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session
                            .executeDSQL("[select 'x' "
                                    + "   from prtmst "
                                    + "  where prtnum = '"
                                    + rs1.getString("prtnum")
                                    + "'"
                                    + "    and prt_client_id = '"
                                    + rs1.getString("prt_client_id")
                                    + "'"
                                    + "    and catch_cod = '"
                                    + "S"
                                    + "' "
                                    + "]");
                    rs.next();
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();

                }
                // A return without an error code enables catch quantity and makes it required, so
                // its entry action opens the capture form.
                if (rs != null && retStatus == 0) {
                    efCatchQty.setEnabled(true);
                    efCatchQty.setVisible(true);
                    efCatchQty.setEntryRequired(true);
                }
            } else {
                efCatchQty.clear();
                efCatchQty.setVisible(false);
            }

            // Get default position id

            try {
                // Default position comes from the pck_work header of the chosen work reference;
                // only the first row is read.
                rs = null;
                retStatus = 0;
                rs = session
                        .executeDSQL("[select distinct pos_id "
                                + "  from pckwrk_hdr "
                                + " where wrkref ='"
                                + efWrkref.getText() + "'" 
                                + " and wh_id     = '"
                                + display
                                        .getVariable("global.wh_id")
                                + "'"
                                + "]");

            } catch (MocaException e) {
                retStatus = e.getErrorCode();

            }
            if (rs != null && retStatus == 0) {
                rs.next();
                efPosId.setText(rs.getString("pos_id"));

            }
            
            try {
                rs = null;
                retStatus = 0;
               // Converts qtyToMove into the picking unit of measure for the item at the row's
               // source location.
               rs = session.executeDSQL(
                    "get quantity for picking uom" 
                    + "    where prtnum = '" 
                    + rs1.getString("prtnum") 
                    + "' "
                    + "     and prt_client_id = '" 
                    + rs1.getString("prt_client_id") 
                    + "' "
                    + "     and stoloc = '" 
                    + rs1.getString("srcloc") 
                    + "' "
                    + "     and untqty = '" 
                    + qtyToMove 
                    + "' "
                    + "     and wh_id = '" 
                    + display.getVariable("global.wh_id")
                    + "' ");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            } 
            
            // On success the converted unit and quantity are shown; on an error the screen falls
            // back to unit "EA" and the raw quantity, e.g. "EA" and 4.
            if ((rs != null) && (retStatus == 0)) {
                rs.next();
                efDspUom.setText(rs.getString("uomcod"));
                efDspSrcQty.setText(rs.getString("uomqty"));
            } else {
                efDspUom.setText("EA");
                efDspSrcQty.setText(""+qtyToMove);
            }
            
            // Item, client and dspfld come straight from PICKUP_A variables, not from rs1.
            efDspPrt.setText(display.getVariable("PICKUP_A.dspprt"));
            efDspPrt.setEnabled(false);
            
            efDspPrtClientId.setText(display.getVariable("PICKUP_A.prt_client_id"));
            
            efDspfld.setText(display.getVariable("PICKUP_A.dspfld"));
            return true;
        }

        /**
         * Posts the put when the operator leaves the form. Starting at rs1's current row, each row
         * of currList gets serial capture, then a carton pick, a plain inventory move or
         * serial-level moves, reducing movqty each time. The loop ends at the last row, at movqty
         * 0 or on the first failure. Only when every step succeeds does a new PRODUCT_PUT run; the
         * method always returns false.
         */
        @Override
        /********************************************************************
         * Method Id: onFormExit
         ********************************************************************/
       
        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            MocaResults rs2 = session.getGlobalMocaResults();
            String currCtnnum = "";
            int retStatus = 0;
            boolean moveDone = false;
            boolean serialCapFlag = false;
            boolean success = true;
            // The activity code LSTPCK is stored before any command, since the moves send
            // INIT_POLICIES.active_actcod as actcod.
            display.setVariable("INIT_POLICIES.active_actcod", "LSTPCK");
            // The first pass uses the row the cursor already points to; later passes advance with
            // rs1.next().
            do {
            	// valid list
            		if (rs1.getString("ctnnum") != null && !rs1.getString("ctnnum").isEmpty()) {
            		if (currList != null && !currList.equals("") && 
            				!currList.equals(rs1.getString("list_id"))) {
            			rs1.reset();
            			break;
            		}
            		
                	// The first carton seen becomes current; a row with a new carton number
                	// becomes current but is itself skipped by the continue.
                	if (currCtnnum.equals("")) {
                		// we just came in
                    	currCtnnum = rs1.getString("ctnnum");
                    	
                    } else if ( ! currCtnnum.equals(rs1.getString("ctnnum"))) {
                    	currCtnnum = rs1.getString("ctnnum");
                    	// continue in a do-while jumps to the loop condition, so the cursor moves
                    	// to the next row.
                    	continue;
                    }
                	
            	}
            	// Nothing left to move ends the walk with success still true, so a fresh
            	// PRODUCT_PUT follows.
            	if (Integer.parseInt(efMovqty.getText()) == 0) {
        			break;
        		}                                
            	// Rows of other lists are passed over without posting anything.
            	if (currList.equals(rs1.getString("list_id"))) {
            		
	            	// The row's share is capped by what is left: pckqty 6 with movqty 4 moves 4,
	            	// pckqty 2 with movqty 4 moves 2.
	            	if (rs1.getInt("pckqty") > Integer.parseInt(efMovqty.getText())) {
	                	qtyToMove = Integer.parseInt(efMovqty.getText());
	                } else {
	                	qtyToMove = rs1.getInt("pckqty");
	                }
	            	efListId.setText(rs1.getString("list_id"));          
		                efWrkref.setText(rs1.getString("wrkref"));
		                efToId.setVisible(true);
		                efToId.setEntryRequired(true);
		                efDspToId.setText(wmdMtf.getToIdMap(efListId.getText()));
		                efLodnum.setText(wmdMtf.getToIdMap(efListId.getText()));                         
		                        
		                if (rs1.getString("ctnnum") != null && !rs1.getString("ctnnum").isEmpty()) {
		                	// set the to id
		                	efDspToId.setText(rs1.getString("ctnnum"));
		                	efLodnum.setText(wmdMtf.getToIdMap(efListId.getText()));

		                }                
		                // The prompt appears only when both the to id and the position text are
		                // null.
		                if (efDspToId.getText() == null
		                	&& efPosId.getText() == null) {
		                	frmMain.promptMessageAnyKey("errToPosId");
		                	efDspToId.setFocus();
		                }

		                // oldLod is filled from PICKUP_A.movlod once and then kept for the serial
		                // detail loop.
		                if (oldLod.length() == 0) {
		                    oldLod = display
		                            .getVariable("PICKUP_A.movlod");
		                }
		                // Serial capture is being done and This needs to be passed to
		                // process invmove interface
		                try {
		                    // Reads the load, subload and detail flags, level and work type of
		                    // this work reference for the serial capture form; an error leaves
		                    // those variables as they were.
		                    rs = null;
		                    retStatus = 0;
		                    rs = session
		                            .executeDSQL("[select lodflg,"
		                                    + "         subflg,"
		                                    + "         dtlflg,"
		                                    + "         lodlvl,"
		                                    + "         wrktyp"
		                                    + "     from pckwrk_hdr  "
		                                    + " where wrkref= '"
		                                    + rs1
	                                                .getString("wrkref")
		                                    + "'"
		                                    + "    and wh_id = '"
		                                    + whId
		                                    + "']");

		                } catch (MocaException e) {
		                    retStatus = e.getErrorCode();

		                }
		                if ((rs != null) && (retStatus == 0)) {
		                    rs.next();
		                    // this is being used in proces_ser_num_cap
		                    // form
		                    display.setVariable(
		                            "PRCS_SER_NUM_CAP.lodflg",
		                            rs.getString("lodflg"));
		                    display.setVariable(
		                            "PRCS_SER_NUM_CAP.subflg",
		                            rs.getString("subflg"));
		                    display.setVariable(
		                            "PRCS_SER_NUM_CAP.dtlflg",
		                            rs.getString("dtlflg"));
		                    display.setVariable(
		                            "PRCS_SER_NUM_CAP.lodlvl",
		                            rs.getString("lodlvl"));
		                    display.setVariable(
		                            "PRCS_SER_NUM_CAP.wrktyp",
		                            rs.getString("wrktyp"));
		                }
		                // Quantity, work reference, item, location and load details are copied
		                // into PRCS_SER_NUM_CAP variables before that form runs.
		                display.setVariable("PRCS_SER_NUM_CAP.pckqty",
		                        qtyToMove.toString());
		                display.setVariable("PRCS_SER_NUM_CAP.wrkref",
		                        rs1.getString("wrkref"));
		                display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ",
		                        efCurFrmTyp.getText());
		                display.setVariable("PRCS_SER_NUM_CAP.prtnum",
		                        rs1.getString("prtnum"));
		                display.setVariable("PRCS_SER_NUM_CAP.prt_client_id",
		                        rs1.getString("prt_client_id"));
		                display.setVariable("PRCS_SER_NUM_CAP.srcloc",
		                        rs1.getString("srcloc"));
		                display.setVariable("PRCS_SER_NUM_CAP.invsts",
		                        display.getVariable("PICKUP_A.dspsts"));
		                display.setVariable("PRCS_SER_NUM_CAP.dstlod",
		                        display.getVariable("PICKUP_A.dstlod"));
		                display.setVariable("PRCS_SER_NUM_CAP.cmpwrk",
		                        display.getVariable("PICKUP_A.cmpwrk"));
		                display.setVariable("PRCS_SER_NUM_CAP.movnewdst",
		                        display.getVariable("PICKUP_A.movnewdst"));
		                display.setVariable("PRCS_SER_NUM_CAP.lodnum",
		                        display.getVariable("PICKUP_A.dsplod"));

		                // Marked before the capture form runs, so any later failure of this pass
		                // rolls the capture back.
		                serialCaptured = true;
		                display.setVariable("PRCS_SER_NUM_CAP.dtlnum",
		                        display.getVariable("PICKUP_A.movdtl"));
		                display.setVariable("PRCS_SER_NUM_CAP.untcas",
		                        display.getVariable("PICKUP_A.dspuntcas"));
		                display.setVariable("PRCS_SER_NUM_CAP.untpak",
		                        display.getVariable("PICKUP_A.dspuntpak"));

		                // The serial capture form runs inside this call; processing resumes when
		                // it returns.
		                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP",
		                        MtfConstants.EFlow.SHOW_FORM);
		                newFrm.run();

		                frmMain.displayMessage("stsProcessing");
		                // The captured serial values are taken from PICKUP_A or PICKUP_B according
		                // to INIT_POLICIES.prvfrm; for any other previous form the hidden fields
		                // keep their old text.
		                if (display.getVariable("INIT_POLICIES.prvfrm").equals(
		                        "PICKUP_A")) {
		                    efSernumOutcap.setText(display
		                            .getVariable("PICKUP_A.sernum_outcap"));
		                    efSernumSublmov.setText(display
		                            .getVariable("PICKUP_A.sernum_sublmov"));
		                } else if (display.getVariable(
		                        "INIT_POLICIES.prvfrm").equals("PICKUP_B")) {
		                    efSernumOutcap.setText(display
		                            .getVariable("PICKUP_B.sernum_outcap"));
		                    efSernumSublmov.setText(display
		                            .getVariable("PICKUP_B.sernum_sublmov"));
		                }

		               // Decides between the plain and serial move paths for non-carton rows;
		               // efSerLvl is set when true.
		               serialCapFlag = checkSerailCapRequired();

		               // Carton rows are posted with process carton pick whatever serialCapFlag
		               // says.
		               if (rs1.getString("ctnnum") != null && !rs1.getString("ctnnum").isEmpty()) {
		            	   efCrekit.setText("N");
		            	   try {
		                       rs = null;
		                       retStatus = 0;
		                        // Listing inventory for the displayed to id as a subload decides
		                        // crekit: an error sets "Y".
		                        rs = session
		                                .executeDSQL("  list inventory " + " where invsub.subnum = '" + efDspToId.getText() + "'");
		                    } catch (MocaException e) {
		                          retStatus = e.getErrorCode();
		                          efCrekit.setText("Y");
		                    }
		            	   //see if we have to create the lpn here
		            	   try {
		                       // An existing load for lodnum leads to the crelod '0' carton pick;
		                       // an error from this select leads to the crelod 1 carton pick in
		                       // the outer catch.
		                       rs = session.executeDSQL(
	                                    "[ select 'x' from invlod where lodnum = '"
	                                    + efLodnum.getText() 
	                                    + "']");
	                        try {
	                            rs = null;
	                            retStatus = 0;
	                            // Carton pick onto the existing load; source ids come from
	                            // PICKUP_A, the carton number as kitnum, and dstsub is the
	                            // displayed to id. An error only sets retStatus, which is checked
	                            // below.
	                            rs = session.executeDSQL(
		                                "process carton pick"
		                                + "   where crelod = '0'"
		                                + "    and crekit = '"
		                                + efCrekit.getText() 
		                                + "'"
		                                + "    and actcod = '"
		                                + display.getVariable("INIT_POLICIES.active_actcod")
		                                + "'"
		                                + "    and oprcod = '"
	                                    + wmdMtf.getWrkQue().getOprCod()
		                                + "'"
		                                + "    and stoloc = '"
		                                + display.getVariable("global.devcod")
		                                + "'"
		                                + "    and lodnum = '"
		                                + efLodnum.getText()
		                                + "'"
		                                + "    and kitnum = '"
		                                + rs1.getString("ctnnum")
		                                + "'"
		                                + "    and srcloc = '"
		                                + rs1.getString("srcloc") 
		                                + "'"
		                                + "    and lotnum = '"
		                                + display.getVariable("PICKUP_A.lotnum")
		                                + "'"
		                                + "    and srclod = '"
		                                + display.getVariable("PICKUP_A.movlod") + "'"
		                                + "    and srcsub = '"
		                                + display.getVariable("PICKUP_A.movsub") + "'"
		                                + "    and srcdtl = '"
		                                + display.getVariable("PICKUP_A.movdtl")
		                                + "'"
		                            	+ "    and prtnum = '"
		                            	+ rs1.getString("prtnum")
	                                    + "'"
	                                    + "    and prt_client_id = '"
		                                + rs1.getString("prt_client_id")
		                                + "'"
		                                + "    and srcqty = '"
		                                + qtyToMove
		                                + "'"                            
		                                + "    and src_catch_qty = '"
		                                + display.getVariable("PICKUP_A.catch_qty")
		                                + "'"
		                                + "    and dstloc = '" 
		                                + display.getVariable("global.devcod")
		                                + "'"
	                                    + "    and dstsub = '" 
		                                +  efDspToId.getText()
		                                + "'"		                                
		                                + "    and untcas = '"
		                                + display.getVariable("PICKUP_A.untcas")
		                                + "'"                           
		                                + "    and wrkref = '" + rs1.getString("wrkref") + "'"
		                                + "    and usr_id = '"
		                                + display.getVariable("global.usr_id") + "'"
		                                + "    and devcod = '"
		                                + display.getVariable("global.devcod") + "'"                          
		                                + "    and sernum_outcap = '"
		                                + efSernumOutcap.getText() + "'"
		                                + "    and sernum_sublmov = '"
		                                + efSernumSublmov.getText() + "'"
		                                + "    and wh_id = '"
		                                + display.getVariable("global.wh_id") + "'"
		                                + "    and asset_typ = '"
		                                + efDstAssetTyp.getText() + "'"
		                                + "    and load_attr1_flg = '"
		                                + display.getVariable("PICKUP_A.load_attr1_flg")
		                                + "'" 
		                                + "    and load_attr2_flg = '"
		                                + display.getVariable("PICKUP_A.load_attr2_flg")
		                                + "'"
		                                + "    and load_attr3_flg = '"
		                                + display.getVariable("PICKUP_A.load_attr3_flg")
		                                + "'" 
		                                + "    and load_attr4_flg = '"
		                                + display.getVariable("PICKUP_A.load_attr4_flg")
		                                + "'"
		                                + "    and load_attr5_flg = '"
		                                + display.getVariable("PICKUP_A.load_attr5_flg")
		                                + "'");
	                        } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
	                    } catch (MocaException e) {
	                        try {
                            rs = null;
                            retStatus = 0;
                            // Same carton pick with crelod 1, run when the load select failed; its
                            // error code also goes to retStatus.
                            rs = session.executeDSQL(
                                    "process carton pick"
                                    + "   where crelod = 1 "
                                    + "    and crekit = '"
                                    + efCrekit.getText() 
                                    + "'"
                                    + "    and actcod = '"
                                    + display.getVariable("INIT_POLICIES.active_actcod")
                                    + "'"
                                    + "    and oprcod = '"
                                    + wmdMtf.getWrkQue().getOprCod()
                                    + "'"
                                    + "    and stoloc = '"
                                    + display.getVariable("global.devcod")
                                    + "'"
                                    + "    and lodnum = '"
                                    + efLodnum.getText()
                                    + "'"
                                    + "    and kitnum = '"
                                    + rs1.getString("ctnnum")
                                    + "'"
                                    + "    and srcloc = '"
                                    + rs1.getString("srcloc") 
                                    + "'"
                                    + "    and lotnum = '"
                                    + display.getVariable("PICKUP_A.lotnum")
                                    + "'"
                                    + "    and srclod = '"
                                    + display.getVariable("PICKUP_A.movlod") + "'"
                                    + "    and srcsub = '"
                                    + display.getVariable("PICKUP_A.movsub") + "'"
                                    + "    and srcdtl = '"
                                    + display.getVariable("PICKUP_A.movdtl")
                                    + "'"
                                    + "    and prtnum = '"
                                    + rs1.getString("prtnum")
                                    + "'"
                                    + "    and prt_client_id = '"
                                    + rs1.getString("prt_client_id")
                                    + "'"
                                    + "    and srcqty = '"
                                    + qtyToMove
                                    + "'"                            
                                    + "    and src_catch_qty = '"
                                    + display.getVariable("PICKUP_A.catch_qty")
                                    + "'"
                                    + "    and dstloc = '" 
                                    + display.getVariable("global.devcod")
                                    + "'"
                                    + "    and dstsub = '" 
                                    +  efDspToId.getText()
                                    + "'"
                                    + "    and untcas = '"
                                    + display.getVariable("PICKUP_A.untcas")
                                    + "'"                           
                                    + "    and wrkref = '" + rs1.getString("wrkref") + "'"
                                    + "    and usr_id = '"
                                    + display.getVariable("global.usr_id") + "'"
                                    + "    and devcod = '"
                                    + display.getVariable("global.devcod") + "'"                          
                                    + "    and sernum_outcap = '"
                                    + efSernumOutcap.getText() + "'"
                                    + "    and sernum_sublmov = '"
                                    + efSernumSublmov.getText() + "'"
                                    + "    and wh_id = '"
                                    + display.getVariable("global.wh_id") + "'"
                                    + "    and asset_typ = '"
                                    + efDstAssetTyp.getText() + "'"
                                    + "    and load_attr1_flg = '"
                                    + display.getVariable("PICKUP_A.load_attr1_flg")
                                    + "'" 
                                    + "    and load_attr2_flg = '"
                                    + display.getVariable("PICKUP_A.load_attr2_flg")
                                    + "'"
                                    + "    and load_attr3_flg = '"
                                    + display.getVariable("PICKUP_A.load_attr3_flg")
                                    + "'" 
                                    + "    and load_attr4_flg = '"
                                    + display.getVariable("PICKUP_A.load_attr4_flg")
                                    + "'"
                                    + "    and load_attr5_flg = '"
                                    + display.getVariable("PICKUP_A.load_attr5_flg")
                                    + "'");
                        } catch (MocaException ex) {
                            retStatus = ex.getErrorCode();
                        }	                    
	                }
		            // A successful carton pick clears the partial pick flag and deletes the
		            // device's serial context if serial capture ran.
		            if (retStatus == 0) {
	                    display.setVariable("PICKUP_A.partial_pck_flg", "0");
	                    if (serialCaptured) {
	                        CWmdMtfUtil.deleteDevConOfSerial(display);
	                    }
	                    // if the list has an asset type, set the to id at
	                    // header level.
	                    try {
	                        rs = null;
	                        retStatus = 0;
	                        // When the list has an asset type, pck_to_id is set to the load that
	                        // holds the subload keyed as to id. catch(-1403) together with @? = 0
	                        // limits the update to lists where the select found a row.
	                        rs = session
	                                .executeDSQL("[select 'x' " + "   from pcklst "
	                                        + "  where list_id = '" + efListId.getText()
	                                        + "'" + "    and asset_typ is not null]"
	                                        + " catch(-1403)" + " | "
	                                        + " if (@? = 0) " + " { "
	                                        + "     [select distinct lodnum "
	                                        + "        from  invsub"
	                                        + "       where subnum = '" + efToId.getText()
	                                        + "']" + "      | " + "     [update pckwrk_hdr "
	                                        + "         set pck_to_id = @lodnum"
	                                        + "       where wrkref = '" + efWrkref.getText()
	                                        + "']" + " } ");

	                    } catch (MocaException e) {
	                    	success = false; 
	                    	break;
	                    }
	                }	                              
	            // A failed carton pick shows the error, rolls back serial capture if it ran, and
	            // ends the walk with success false.
	            if (retStatus != 0) {
		                frmMain.displayErrorMessage();
		                // if serial capture happene roll it back. 
		                if (serialCaptured) {
		                    CWmdMtfUtil.rollbackOubSerialCapture(display,
		                            display.getVariable("PICKUP_A.dsploc"),
		                            display.getVariable("PICKUP_A.dsplod"),
		                            display.getVariable("PICKUP_A.movsub"),
		                            display.getVariable("PICKUP_A.movlod"),
		                            display.getVariable("PICKUP_A.lodnumP"),
		                            display.getVariable("PICKUP_A.fndpos"),
		                            rs1.getString("prtnum"),
		                            rs1.getString("prt_client_id"),
		                            display.getVariable("PICKUP_A.dspsts"),
		                            display.getVariable("PICKUP_A.dsplot"),
		                            display.getVariable("PICKUP_B.orgcod"),
		                            display.getVariable("PICKUP_B.revlvl"),
		                            display.getVariable("PICKUP_A.supnum"),
		                            display.getVariable("PICKUP_A.dspuntcas"),
		                            display.getVariable("PICKUP_A.dspuntpak"));
		                    // set this flag to false to not repeate this again.
		                    serialCaptured = false;

		                }
		                success = false;
		                break;
	            }
	            // movqty is reduced by this row's quantity, e.g. 10 minus 4 leaves "6".
	            efMovqty.setText(""+(Integer.parseInt(efMovqty.getText()) - qtyToMove));
	            success = true;
	            
            	} else if (!serialCapFlag) { // normal pick	            	
	            	// ignRestrict is rebuilt from the current location's area before the move.
	            	setIgnRestrictFlag();
		            String moveLoad = "";
	                // Source load is PICKUP_A.movlod when set; otherwise the first available load
	                // for the work reference.
	                if ((display.getVariable("PICKUP_A.movlod") != null)
	                        && !display.getVariable("PICKUP_A.movlod").equals(
	                        "")) {
	                    moveLoad = display.getVariable("PICKUP_A.movlod");
	                } else {                             
			            try {	                              
			                retStatus = 0;
			                // An error is shown and leaves moveLoad empty; the move below still
			                // runs with it.
			                rs = session.executeDSQL(
			                          " list available inventory for pick in location"
			                                + "    where wrkref = '" + efWrkref.getText()
			                                + "'" + "     and wh_id = '"
			                                + display.getVariable("global.wh_id") + "'");
			            } catch (MocaException e) {
			                retStatus = e.getErrorCode();	
			                frmMain.displayErrorMessage(e);
			            }
			            if (retStatus == 0) {
			                rs.next();
			                moveLoad = rs.getString("lodnum");
			            }
	                }
                    try {            	
                        retStatus = 0;
                        // Same three-step pipe as serialCapInvMov, with srcsub and srcdtl from
                        // PICKUP_A and qtyToMove as quantity.
                        rs = session.executeDSQL(
	                                    "reset asset type for pick " 
		                                + "    where wrkref = '" + efWrkref.getText() + "'" 
	                                    + "      and lodnum = '"
	                                    + moveLoad 
	                                    + "'" 
	                                    + "      and wh_id = '"
	                                    + display.getVariable("global.wh_id") 
	                                    + "'"
	                                    + "|"
	                                    + "[update pckwrk_hdr"
	                                    + "    set pck_catch_qty = pck_catch_qty + '"
	                                    + efCatchQty.getText()
	                                    + "'"                    		                        
	                                    + "  where wrkref = '"
	                                    + efWrkref.getText()	                                  
	                                    + "'"
	                                    + "    and pck_catch_qty = app_catch_qty] catch(-1403)"
	                                    + "| " 
	                                    + "process inventory move "
	                                    + "    where srcloc = '" 
	                                    + rs1.getString("srcloc") 
	                                    + "'"
	                                    + "      and srclod = '" 
	                                    + moveLoad 
	                                    + "'"
	                                    + "      and srcsub = '" 
	                                    + display.getVariable("PICKUP_A.movsub") 
	                                    + "'"
	                                    + "      and srcdtl = '"
	                                    + display.getVariable("PICKUP_A.movdtl") 
	                                    + "'"
	                                    + "      and prtnum = '" 
	                                    + rs1.getString("prtnum") 
	                                    + "'"
	                                    + "      and prt_client_id  = '"
	                                    + rs1.getString("prt_client_id") 
	                                    + "'"
	                                    + "      and srcqty = '" 
	                                    + qtyToMove 
	                                    + "'"
	                                    + "      and src_catch_qty = '" 
	                                    + efCatchQty.getText() 
	                                    + "'"
	                                    + "      and dstloc = '"
	                                    + display.getVariable("global.devcod") 
	                                    + "'"
	                                    + "      and dstlod = '" 
	                                    + efToId.getText() 
	                                    + "'"
	                                    + "      and dstsub = '" 
	                                    + efDestSub.getText() 
	                                    + "'"
	                                    + "      and newdst = '"
	                                    + display.getVariable("PICKUP_A.movnewdst") 
	                                    + "'"
	                                    + "      and untcas = '" 
	                                    + display.getVariable("PICKUP_A.untcas") 
	                                    + "'"
	                                    + "      and untpak = '"
	                                    + display.getVariable("PICKUP_A.dspuntpak") 
	                                    + "'"
	                                    + "      and srcref = '" 
	                                    + efWrkref.getText() 
	                                    + "'"
	                                    + "      and usr_id = '"
	                                    + display.getVariable("global.usr_id") 
	                                    + "'"
	                                    + "      and devcod = '"
	                                    + display.getVariable("global.devcod") 
	                                    + "'"
	                                    + "      and actcod = '"
	                                    + display.getVariable("INIT_POLICIES.active_actcod") 
	                                    + "'"
	                                    + "      and oprcod = '" 
	                                    + wmdMtf.getWrkQue().getOprCod() 
	                                    + "'"
	                                    + "      and sernum_outcap = '"
	                                    + efSernumOutcap.getText() 
	                                    + "'"
	                                    + "      and sernum_sublmov = '"
	                                    + efSernumSublmov.getText() 
	                                    + "'"
	                                    + "      and wh_id = '"
	                                    + display.getVariable("global.wh_id") 
	                                    + "'"
	                                    + "      and asset_typ = '"
	                                    + efDstAssetTyp.getText() 
	                                    + "'"
	                                    + "      and ign_restrict = '" 
	                                    + ignRestrict 
	                                    + "'"
	                                    + "      and lotnum = '"
	                                    + display.getVariable("PICKUP_A.lotnum") 
	                                    + "'"
	                                    + "      and uomcod = '" 
	                                    + efDspUom.getText() 
	                                    + "'"
	                                    + "      and ftpcod = '"
	                                    + display.getVariable("PICKUP_A.dspftp") + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                        frmMain.displayErrorMessage(e);
                    }

		            // A failed move clears pos_id on the pck_work header and ends the walk with
		            // success false, whether or not that update succeeds.
		            if (retStatus != 0) {
		    
		                try {
		                  rs = null;
	                      retStatus = 0;              	     
		                  rs = session.executeDSQL(
		                							"[update pckwrk_hdr" 		                	   
							                		+ "    set pos_id = ''" 	
							                		+ "  where wrkref = '"	
							                		+ efWrkref.getText()	
							                		+ "' ]");	

		                } catch (MocaException e) {
		                	success = false;
		                	break;
		                }
		                success = false;
		                break;

		            }
	
		            
                    // On success the partial pick flag is cleared, serial context deleted if
                    // captured, and pck_to_id set to the keyed to id when the list has an asset
                    // type.
                    if (retStatus == 0) {
                        display.setVariable("PICKUP_A.partial_pck_flg", "0");
                        if (serialCaptured) {
                            CWmdMtfUtil.deleteDevConOfSerial(display);
                        }
                        // if the list has an asset type, set the to id at
                        // header level.
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session
                                    .executeDSQL("[select 'x' " + "   from pcklst "
                                            + "  where list_id = '" + efListId.getText()
                                            + "'" + "    and asset_typ is not null]"
                                            + " catch(-1403)" + " | "
                                            + " if (@? = 0) " + " { "
                                            + "     [update pckwrk_hdr "
                                            + "         set pck_to_id = '" + efToId.getText()
                                            + "'" + "       where list_id = '"
                                            + efListId.getText() + "'"
                                            + "         and wrkref = '" + efWrkref.getText()
                                            + "']" + " } ");
                        } catch (MocaException e) {
                        	success = false;
                        	break;
                        }

                    }
                    // Process the asset only if asset functionality is
                    // switched on
                    if (display.getVariable("ASSET_IDENTIFY.ser_flg")
                            .equals("1")) {
                        try {
                            rs = null;
                            retStatus = 0;
                            // With asset handling on, the asset from PICKUP_A is moved onto the
                            // displayed to id.
                            rs = session.executeDSQL(
                                                    " process asset for pick "
                                                    + " where asset_id = '"
                                                    + display.getVariable("PICKUP_A.asset_id") + "'" +
	                                         "   and newlod   = '" + efDspToId.getText() + "'");                            
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        // An asset failure shows the error and returns false at once, so neither
                        // the count check nor a new PRODUCT_PUT follows.
                        if (retStatus != 0) {
                            // Invalid asset id
                            frmMain.displayErrorMessage();
                            return false;
                        }

                    }
                    // movqty is reduced before the count check and services, so
                    // GET_SERVICES.untqty below gets the remaining quantity.
                    efMovqty.setText(""+(Integer.parseInt(efMovqty.getText()) - qtyToMove));
                    
                    // The count form, if it runs, is told to continue with PRODUCT_PUT.
                    processInlineCountRequired("PRODUCT_PUT");
                    
                    // run the outbound post pick services if allowed
                    if ((CMtfUtil.verify(
                            display.getVariable("PICKUP_A.oub_serv_allowed"), "1") == 1)
                            && (CMtfUtil
                                    .verify(
                                            display
                                                    .getVariable("INIT_POLICIES.exitpntpostpick"),
                                            "1") == 1)) {
                        // Post-pick services run only when both PICKUP_A.oub_serv_allowed and
                        // INIT_POLICIES.exitpntpostpick verify as "1". The inventory id is the
                        // keyed to id, or PICKUP_A.invtid when none was keyed.
                        if (efToId.getLength() > 0)
                            display.setVariable("GET_SERVICES.invtid",
                                    efToId.getText());
                        else
                            display.setVariable("GET_SERVICES.invtid",
                                    display.getVariable("PICKUP_A.invtid"));

                        display.setVariable("GET_SERVICES.wrkref",
                                efWrkref.getText());
                        display.setVariable("GET_SERVICES.untqty",
                        		efMovqty.getText());
                        display.setVariable("GET_SERVICES.exitpnt_typ",
                                "SERVICE-OUTBOUND");
                        display.setVariable("GET_SERVICES.exitpnt",
                                "POST-PICK");

                        // The services form runs inside this call, and the checks below follow its
                        // return.
                        newFrm = display.createFormLogic("GET_SERVICES",
                                MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        // All Post Pick Service Exit Point Services Executed
                        // Move from Pick Area service
                        if ((CMtfUtil.verify(
                                display.getVariable("PICKUP_A.wko_pick"), "0") == 1)
                                && (CMtfUtil
                                        .verify(
                                                display
                                                        .getVariable("PICKUP_A.invmov_typ"),
                                                "PICK") == 1)
                                && (CMtfUtil
                                        .verify(
                                                display
                                                        .getVariable("PICKUP_A.invtid"),
                                                display
                                                        .getVariable("PICKUP_A.movdtl")) == 0)) {
                            // if destination stoloc is valid PDA

                            try {
                                // Further services are considered only for work-order-free PICK
                                // moves whose inventory id does not verify against
                                // PICKUP_A.movdtl. They go on only when this validation fails with
                                // error code 1; success leaves retStatus 0 and skips them.
                                rs = null;
                                retStatus = 0;
                                rs = session
                                        .executeDSQL("validate rf processing area for location "
                                                + "    where stoloc = '"
                                                + efToId.getText()
                                                + "' "
                                                + "      and wh_id = '"
                                                + display
                                                        .getVariable("global.wh_id")
                                                + "'");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if (retStatus == 1) {

                                // If Move From Prt service allowed
                                if (CMtfUtil
                                        .verify(display
                                                .getVariable("INIT_POLICIES.exitpntmovfrmprcare"),
                                                "1") == 1) {
                                    // The move-from-processing-area service is run when its policy
                                    // verifies as "1", with the same inventory id rule and
                                    // PICKUP_A.dsploc as location.
                                    if (efToId.getLength() > 0)
                                        display.setVariable(
                                                "GET_SERVICES.invtid",
                                                efToId.getText());
                                    else
                                        display.setVariable(
                                                "GET_SERVICES.invtid",
                                                display.getVariable("PICKUP_A.invtid"));
                                    display.setVariable("GET_SERVICES.stoloc",
                                            display.getVariable("PICKUP_A.dsploc"));
                                    display.setVariable(
                                            "GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display.setVariable("GET_SERVICES.exitpnt",
                                            "MOVEFRMPRCARE");
                                    newFrm = display.createFormLogic(
                                            "GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                                    newFrm.run();

                                }

                                // The move-list-from-processing-order service follows under its
                                // own policy, with the same variables.
                                if (CMtfUtil
                                        .verify(display
                                                .getVariable("INIT_POLICIES.exitpntmvlstfrmprcord"),
                                                "1") == 1) {
                                    if (efToId.getLength() > 0)
                                        display.setVariable(
                                                "GET_SERVICES.invtid",
                                                efToId.getText());
                                    else
                                        display.setVariable(
                                                "GET_SERVICES.invtid",
                                                display.getVariable("PICKUP_A.invtid"));
                                    display.setVariable("GET_SERVICES.stoloc",
                                            display.getVariable("PICKUP_A.dsploc"));
                                    display.setVariable(
                                            "GET_SERVICES.exitpnt_typ",
                                            "SERVICE-OUTBOUND");
                                    display.setVariable("GET_SERVICES.exitpnt",
                                            "MVLSTFRMPRCORD");
                                    newFrm = display.createFormLogic(
                                            "GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                                    newFrm.run();

                                }

                            }// end if

                        }// end if
                    } // end if
                    // A completed plain move keeps success true, so the loop goes on to the next
                    // row.
                    success = true;

	            } else if (serialCapFlag) {
	            	setIgnRestrictFlag();
	                String moveLoad = "";
	                String movSub = "";
	                String movDtl = "";
	                int movQty = 0;
	                // pndQtyMov counts down what this row still needs; details are moved whole, so
	                // it can go below zero.
	                int pndQtyMov = qtyToMove;
	                // Without confirmation, each inventory detail of PICKUP_A.movlod at the row's
	                // source location is moved in turn.
	                if (!efCnfrmSer.getText().equals("1")) {
	                    try {                            	
	                        retStatus = 0;
	                        // An error fetching the details shows it and ends the walk with
	                        // success false.
	                        rs2 = getInventoryForPickInLocation(display
	                                .getVariable("PICKUP_A.movlod"),
		                                rs1.getString("srcloc"), whId);
	                    } catch (MocaException e) {
	                        retStatus = e.getErrorCode();
	                        frmMain.displayErrorMessage(e);

	                    }

	                    if (retStatus != 0) {
	                        success = false;
	                        break;
	                    }
	                    // Stops once pndQtyMov reaches 0 or below. Example: qtyToMove 5 and
	                    // details of 3 and 4 move both, leaving pndQtyMov at -2.
	                    while (rs2.next() ) {
	                    	 if (pndQtyMov <= 0) {
	                    		 break;
	                    	 }
	                    	 /* Skip the load that was already picked */
	                		 if (oldLod.equals(rs2.getString("lodnum"))) {	               
	                			// Rows of oldLod are skipped.
	                			continue;	                         			
	                		}		                		                		                	
	                		
	                		/* 1. serial capture level 'S': move the whole subload */
	                		if (efSerLvl.getText().equals("S")) {
	                			// Level "S" moves the whole subload with an empty detail id.
	                			moveLoad = rs2.getString("lodnum");
	                            movSub = rs2.getString("subnum");
	                            movDtl = "";
	                            movQty = Integer.parseInt(rs2.getString("untqty"));
	                		}	                		                		
	                		
	                		/* 2. serial capture level 'D': move the detail */
	                		else if (efSerLvl.getText().equals("D")) {
	                            // Level "D" moves only this detail; any other level keeps the ids
	                            // and quantity of the previous row, or empty and 0 on the first.
	                            moveLoad = rs2.getString("lodnum");
	                            movSub = rs2.getString("subnum");
	                            movDtl = rs2.getString("dtlnum");
	                            movQty = Integer.parseInt(rs2.getString("untqty"));
	                		}
	                		// Processing Serial Capture Move
                			moveDone = serialCapInvMov(moveLoad, movSub, movDtl, movQty);
                		    // A failed move clears pos_id, rolls back serial capture if it ran and
                		    // sets success false; these breaks leave only the detail loop.
                		    if (!moveDone) {
                		 
				                try {
				                  rs = null;
			                      retStatus = 0;              	     
				                  rs = session.executeDSQL(
				                							"[update pckwrk_hdr" 		                	   
									                		+ "    set pos_id = ''" 	
									                		+ "  where wrkref = '"	
									                		+ efWrkref.getText()	
									                		+ "' ]");	

				                } catch (MocaException e) {
				                	success = false;
				                	break;
				                }
                		    
                		    	// if serial capture happene roll it back. 
                		    	if (serialCaptured) {
                		    			CWmdMtfUtil.rollbackOubSerialCapture(display,
	                		                    display.getVariable("PICKUP_A.dsploc"),
	                		                    display.getVariable("PICKUP_A.dsplod"),
	                		                    display.getVariable("PICKUP_A.movsub"),
	                		                    display.getVariable("PICKUP_A.movlod"),
	                		                    display.getVariable("PICKUP_A.lodnumP"),
	                		                    display.getVariable("PICKUP_A.fndpos"),
	                		                    rs1.getString("prtnum"),
	                		                    rs1.getString("prt_client_id"),
	                		                    display.getVariable("PICKUP_A.dspsts"),
	                		                    display.getVariable("PICKUP_A.dsplot"),
	                		                    display.getVariable("PICKUP_B.orgcod"),
	                		                    display.getVariable("PICKUP_B.revlvl"),
	                		                    display.getVariable("PICKUP_A.supnum"),
	                		                    display.getVariable("PICKUP_A.dspuntcas"),
	                		                    display.getVariable("PICKUP_A.dspuntpak"));
	
	                		                // set this flag to false to not repeate this again.
	                		                serialCaptured = false;
                		    	}
                		    	// This break leaves the detail loop; the check after the loop then
                		    	// ends the walk.
                		    	success = false;
                		    	break;
                		    }
                		 // set the to id on the pick after a successful move
                            if (moveDone) {
        	                        // After each successful move pck_to_id is set to the keyed to
        	                        // id when the list has an asset type.
        	                        try {
        	                            rs = null;
        	                            retStatus = 0;
        	                            rs = session
        	                                    .executeDSQL("[select 'x' " + "   from pcklst "
        	                                            + "  where list_id = '" + efListId.getText()
        	                                            + "'" + "    and asset_typ is not null]"
        	                                            + " catch(-1403)" + " | "
        	                                            + " if (@? = 0) " + " { "
        	                                            + "     [update pckwrk_hdr "
        	                                            + "         set pck_to_id = '" + efToId.getText()
        	                                            + "'" + "       where list_id = '"
        	                                            + efListId.getText() + "'"
        	                                            + "         and wrkref = '" + efWrkref.getText()
        	                                            + "']" + " } ");
        	                        } catch (MocaException e) {
        	                        	success = false;
        	                        	break;
        	                        }

                            }  
                            
                            
	                		// movqty is reduced by the moved quantity but not below zero: 6 minus
	                		// 4 gives "2", 3 minus 4 gives "0".
	                		if (Integer.parseInt(efMovqty.getText()) - movQty > 0) {
	                			efMovqty.setText(""+(Integer.parseInt(efMovqty.getText())-movQty));
	                		} else {
	                			efMovqty.setText("0");
	                		}
	                		pndQtyMov -= movQty;
	                    }
	                    // Carries a failure from the detail loop out of the walk.
	                    if (success == false) {
	                    	break;
	                    }
	                }	
	                
		                /*
		                 * serial numbers confirmed: reduce the move quantity
		                 * by the whole pick quantity
		                 */		                
		                if (efCnfrmSer.getText().equals("1")) {
		                	// Confirmed serials reduce movqty by the whole qtyToMove and only
		                	// stamp the to id, with no moves here.
		                	efMovqty.setText(""+(Integer.parseInt(efMovqty.getText())-qtyToMove));	
		                    try {
		                        rs = null;
		                        retStatus = 0;
		                        rs = session
		                                .executeDSQL("[select 'x' " + "   from pcklst "
		                                        + "  where list_id = '" + efListId.getText()
		                                        + "'" + "    and asset_typ is not null]"
		                                        + " catch(-1403)" + " | "
		                                        + " if (@? = 0) " + " { "
		                                        + "     [update pckwrk_hdr "
		                                        + "         set pck_to_id = '" + efToId.getText()
		                                        + "'" + "       where list_id = '"
		                                        + efListId.getText() + "'"
		                                        + "         and wrkref = '" + efWrkref.getText()
		                                        + "']" + " } ");
		                    } catch (MocaException e) {
		                    	success = false;
		                    	break;
		                    }
		                }
		            } 		
			}
            
        } while (rs1 != null && rs1.next());
        // A new PRODUCT_PUT runs only when the walk ended without failure, including the end of
        // rows or movqty 0.
        if (success == true) {
        	newFrm = display.createFormLogic("PRODUCT_PUT");
        	newFrm.run();
        }
       
        // Always false, whether or not a new PRODUCT_PUT was run.
        return false;

    }
    }
    // Methods used to perform actions on ToIdActions Action
    private class ToIdActions extends CWidgetActionAdapter {

        /**
         * Trims the keyed to id and accepts it in three cases: it equals both the mapped to id and
         * the displayed one, it equals the displayed one ignoring case, or it equals the position
         * id. In the position case the mapped to id replaces it; anything else, or an empty entry,
         * is rejected.
         */
        @Override
        /**
         * Field Exit Action
         *
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            efToId.setText(efToId.getText().trim());
            if (efToId.getText().length() > 0 ) {
            	// if there is a corresponding list/ load
            	if (wmdMtf.getToIdMap(efListId.getText()) != null && wmdMtf.getToIdMap(efListId.getText()).equals(efToId.getText())
            		&& wmdMtf.getToIdMap(efListId.getText()).equals(efDspToId.getText())) {
            		// Keeps the exact mapped value in place of the keyed one.
            		efToId.setText(wmdMtf.getToIdMap(efListId.getText()));
            		return true;
            	}
            	// accept the displayed default to id
            	if (efDspToId.getText().equalsIgnoreCase(efToId.getText())) {
            		// Accepted as keyed, so a case difference from the displayed value stays in
            		// the field.
            		return true;
            	}
            	// if the position id was scanned, use the list's to id
            	if (efToId.getText().equals(efPosId.getText())) {
            		// A scan of the position id is replaced by the list's mapped to id.
            		efToId.setText(wmdMtf.getToIdMap(efListId.getText()));
            		return true;
            	}
            	// else complain
            	frmMain.promptMessageAnyKey("errInvalidToId");
            	return false;
            } 
            return false;
        }

    }

    /** 
     * Field Entry Action
     */
    private class CatchQtyActions extends CWidgetActionAdapter {

		/**
		 * On entry to catch quantity, looks up the units per picking unit for the row's item and
		 * footprint and sends the capture form the expected total. It then runs the catch quantity
		 * capture form and leaves the field disabled and without focus.
		 */
		@Override
		public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {

			AFormLogic newFrm = null;
			MocaResults rs = session.getGlobalMocaResults();

	        // Position and list id are trimmed in place before the lookup.
	        efPosId.setText(efPosId.getText().trim());
	        efListId.setText(efListId.getText().trim());

	        // get catch quantity
	        try {
				// Unit quantity is read from prtftp_dtl for the current rs1 row's item and
				// footprint and the displayed unit of measure.
				rs = session.executeDSQL("[select untqty "
						+ " from prtftp_dtl  " + " where prtnum = '"
						+ rs1.getString("prtnum") + "'"
						+ "     and prt_client_id = '"
						+ rs1.getString("prt_client_id") + "'"
						+ "     and ftpcod = '" + rs1.getString("ftpcod") + "'"
						+ "     and uomcod = '" + efDspUom.getText() + "'"
						+ "     and wh_id = '"
						+ display.getVariable("global.wh_id") + "' ]");
			} catch (MocaException e1) {
				// unknown catch quantity: the field is keyed
				frmMain.displayErrorMessage(e1);
				// On a lookup error the message is shown and true returned, so the capture form is
				// not opened and the field stays open for keying.
				return true;
			}
	        rs.next();
	        
	        
	        // Expected total is displayed quantity times units per picking unit, e.g. 4 cases of
	        // 12 give 48.
	        int totQty = Integer.parseInt(efDspSrcQty.getText()) * rs.getInt("untqty");
	        display.setVariable("CATCH_QTY_CAP.prt_client_id", 
	                             rs1.getString("prt_client_id"));
	        display.setVariable("CATCH_QTY_CAP.prtnum", rs1.getString("prtnum"));
	        display.setVariable("CATCH_QTY_CAP.current_num","1");
	        display.setVariable("CATCH_QTY_CAP.barcod_flg","0");
	        display.setVariable("CATCH_QTY_CAP.untqty", efDspSrcQty.getText());
	        display.setVariable("CATCH_QTY_CAP.capuom", efDspUom.getText());
	        display.setVariable("CATCH_QTY_CAP.totqty", Integer.toString(totQty));
	        display.setVariable("CATCH_QTY_CAP.orig_frm", "PRODUCT_PUT");
	        newFrm = display.createFormLogic("CATCH_QTY_CAP",MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            
            // After capture the PRODUCT_PUT catch quantity field is found by name, loses focus and
            // is disabled, so it cannot be keyed again here.
            String catchQty = "PRODUCT_PUT.catch_qty";                       
            ((IInteractiveWidget)display.getEntryField(catchQty)).loseFocus();
            (display.getEntryField(catchQty)).setEnabled(false);
			return true;
		}
    }

    /**
     * Logger for this class; onFormEntry writes the chosen to id at trace level.
     */
    private static final Logger log = Logger.getLogger(ProductPut.class);
}
