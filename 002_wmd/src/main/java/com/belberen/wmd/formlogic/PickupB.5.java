package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.wmd.mtfutil.CProductPutUtil;
import com.belberen.wmd.mtfutil.CValidateAssetsUtil;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Pick-up form logic. Its actions handle the form exit, which runs the
 * follow-on forms and the pick transactions.
 */
public class PickupB extends AFormLogic {

    /* Field Definitions */
    public IEntryField efCurpckrow; 
    public IEntryField efPckrowcount; 
    public IEntryField efAssetId; 
    // variables not provided in form
    private String cmpwrk = ""; 
    private String destCol = ""; 
    private String destLoc = ""; 
    private String destLod = ""; 
    private String destSub = ""; 
    public IEntryField efDstAssetTyp; 
    private String ignRestrict = ""; 
    private String invtid = ""; 
    private String movnewdst = ""; 
    private String movqty = ""; 
    private String oubServAllowed = ""; 
    private String resDtlnum = ""; 
    private String rfdestflg = ""; 
    public IEntryField efSernumOutcap; 
    public IEntryField efSernumPrtlmov; 
    public IEntryField efSernumSublmov; 
    public IEntryField efListId; 
    public IEntryField efWrktyp; 
    public IEntryField efFndpos; 
    public IEntryField efRpltyp; 
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
    private Boolean serialCaptured = false;
    private final ArrayList<PageField> pfArray;

    private class PickupBActions extends CWidgetActionAdapter {

        public boolean onFormExit( IForm _frm ) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
            String buffer = "noop";

            if (scrollPage(true)) {
                newFrm = display.createFormLogic("PICKUP_B");
                newFrm.run();
            }

            String cplxflg = display.getVariable( "PICKUP_A.cplxflg" );

            // Get inventory attributes
            boolean inv_attr = (cplxflg.equals("1"));
            String attr_clause = "";
            String id;
            Object value;
            for (PageField pf : pfArray) {
                // only visible page fields that are not on all pages
                if (pf.isOnAllPages || !pf.vis_flg) {
                    continue;
                }
                id = pf.ef.getIdentifier();
                if (id.startsWith("inv_attr_") && !id.equals("untqty")
                        && !id.equals("uomcod") && !id.equals("catch_qty")
                        && !id.equals("dstlod")) {
                    value = pf.ef.getText();
                    if (value == null || value.toString().trim().isEmpty()) {
                        continue;
                    }
                    // The first two conditionals allow standard date formatting
                    if (id.equals("mandte") || id.equals("expire_dte") || id.startsWith("inv_attr_dte")){ 
                        value = (Object)wmdMtf.getDateInStandardFormat(id, (String)value, "PICKUP_B");
                    }
                    // numeric attributes are not quoted
                    if (id.startsWith("inv_attr_int") || id.startsWith("inv_attr_flt")) {
                    	attr_clause += " and " + id + " = " + value.toString();
                    }
                    else {
                    	attr_clause += " and " + id + " = '" + value.toString() + "'";
                    }
                }
            }
            
            // add spaces to make sure clauses do not try to run together
            attr_clause += " ";

            // process inventory attribute change only when attributes were entered
            if ( inv_attr && attr_clause.length() > 1 ) {
                buffer = "process inventory attribute change for pick where wrkref = '" + display.getVariable("PICKUP_A.wrkref") + "' and wh_id = '" + display.getVariable("global.wh_id") + "'";
                if ( display.getVariable("PICKUP_A.lodnum").length() > 0 ) {
                    buffer = buffer + " and invtid = '" + display.getVariable("PICKUP_A.lodnum") + "'";
                }
                if ( display.getVariable("PICKUP_A.lotnum").length() > 0 ) {
                    buffer = buffer + " and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'";
                }

                buffer = buffer + attr_clause;
            }

            if ( CMtfUtil.verify(display.getVariable("PICKUP_A.refloc"), "") == 0 ) {
                display.setVariable("PICKUP_A.dsploc", display.getVariable("PICKUP_A.savloc"));
            }

            if ( CMtfUtil.verify(display.getVariable("PICKUP_A.dsploc"), "") == 0 ) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL( "change rf device where devcod = '" + display.getVariable("global.devcod") + "' and curstoloc = '" + display.getVariable("PICKUP_A.dsploc") + "' and wh_id = '" + display.getVariable("global.wh_id") + "' " );
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            if (CMtfUtil.verify( display.getVariable( "PICKUP_A.cntbck_flg" ), "1" ) == 1) {
                display.setVariable( "COUNT_BACK.prvfrm", "PICKUP_B" );

                frmMain.resetMessageLine();

                newFrm = display.createFormLogic( "COUNT_BACK", MtfConstants.EFlow.SHOW_FORM );
                newFrm.run();
            }

            display.setVariable( "PRCS_UOM.mode", "0" );
            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();

            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", display.getVariable( "PICKUP_A.dspprt"));
            display.setVariable("PRCS_UOM.prt_client_id", display.getVariable("PICKUP_A.dspprtcli"));
            display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));
            display.setVariable("PRCS_UOM.untqty", getText("untqty"));
            display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
            
            if (getText("untqty").equals("") || getText("untqty").equals("0")) {
                display.setVariable("PRCS_UOM.untqty", getText("dspqty"));
                display.setVariable("PRCS_UOM.uomcod", getText("dspuom"));
            }

            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();

            movqty = display.getVariable( "PRCS_UOM.untqty" );

            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("[select lodflg, subflg, dtlflg, lodlvl, wrktyp " +
                    "  into :PRCS_SER_NUM_CAP.lodflg, :PRCS_SER_NUM_CAP.subflg, " +
                    "       :PRCS_SER_NUM_CAP.dtlflg, :PRCS_SER_NUM_CAP.pcklvl, " +
                    "       :wrktyp " +
                    "   from pckwrk_hdr where wrkref= '" + getText("wrkref") + "']");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if ( rs != null && retStatus == 0 ) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            
            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("validate rf pickup lodnum " +
                    "   where dsplod = '" + display.getVariable("PICKUP_A.dsplod") + "'" +
                    "      and lodid = '" + display.getVariable("PICKUP_A.lodnum") + "'" +
                    "      and wrkref = '" + getText("wrkref") + "'" +
                    "      and dsploc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                    "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                    "     into :PRCS_SER_NUM_CAP.lodnum," +
                    "          :PRCS_SER_NUM_CAP.subnum," +
                    "          :PRCS_SER_NUM_CAP.dtlnum," +
                    "          :junk, :junk, :junk, :junk, :junk, :junk, :junk," +
                    "          :junk, :junk, :junk, :junk, :junk");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if ( rs != null && retStatus == 0 ) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            
            if ( CMtfUtil.length(getText("wrkref")) == 1 ) {
                efRpltyp.setText("MRTGED");
                efFndpos.setText(Integer.toString(efRpltyp.getText().indexOf(efWrktyp.getText()) + 1 ));
                if ( CMtfUtil.verify(efFndpos.getText(), "0") == 0 ) {
                    display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "TRANSFER");
                } else if ( CMtfUtil.verify(efFndpos.getText(), "0") == 1 ) {
                    display.setVariable("PRCS_SER_NUM_CAP.cur_frm_typ", "OUTBOUND");
                }
            }
            

            display.setVariable("PRCS_SER_NUM_CAP.prtnum", display.getVariable("PICKUP_A.dspprt"));
            display.setVariable("PRCS_SER_NUM_CAP.prt_client_id", display.getVariable("PICKUP_A.dspprtcli"));
            display.setVariable("PRCS_SER_NUM_CAP.lotnum", display.getVariable("PICKUP_A.lotnum"));
            display.setVariable("PRCS_SER_NUM_CAP.orgcod", getText("orgcod"));
            display.setVariable("PRCS_SER_NUM_CAP.revlvl", getText("revlvl"));
            display.setVariable("PRCS_SER_NUM_CAP.sup_lotnum", getText("sup_lotnum"));
            display.setVariable("PRCS_SER_NUM_CAP.invsts", display.getVariable("PICKUP_A.dspsts"));
            display.setVariable("PRCS_SER_NUM_CAP.untcas", display.getVariable("PICKUP_A.dspuntcas"));
            display.setVariable("PRCS_SER_NUM_CAP.untpak", display.getVariable("PICKUP_A.dspuntpak"));
            display.setVariable("PRCS_SER_NUM_CAP.wrkref", getText("wrkref"));
            display.setVariable("PRCS_SER_NUM_CAP.dstlod", display.getVariable("PICKUP_A.dstlod"));
            display.setVariable("PRCS_SER_NUM_CAP.newdst", display.getVariable("PICKUP_A.movnewdst"));
            display.setVariable("PRCS_SER_NUM_CAP.srcloc", display.getVariable("PICKUP_A.dsploc"));
            display.setVariable("PRCS_SER_NUM_CAP.cmpwrk", cmpwrk);
            display.setVariable("PRCS_SER_NUM_CAP.catch_qty", getText("catch_qty"));
            display.setVariable("PICKUP_A.sernum_cancel_flg", "0");
            efSernumPrtlmov.setText("0");
            efSernumOutcap.setText("0");
            efSernumSublmov.setText("0");
            display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_B");

            if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1) {
                display.setVariable("PRCS_SER_NUM_CAP.subnum", display.getVariable("UNDIR_CASE_CONFIRM.subnum"));
            }
            else if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 0) {
                if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1) {
                    display.setVariable("PRCS_SER_NUM_CAP.subnum", display.getVariable("UNDIR_CLUSTER_PICK.subnum"));
                }
            }

            display.setVariable( "PRCS_UOM.mode", "0" );
            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();		
            
            display.setVariable("PRCS_UOM.mode", "1");
            display.setVariable("PRCS_UOM.prtnum", display.getVariable( "PICKUP_A.dspprt"));
            display.setVariable("PRCS_UOM.prt_client_id", display.getVariable("PICKUP_A.dspprtcli"));
            display.setVariable("PRCS_UOM.wrkref", getText("wrkref"));

            newFrm = display.createFormLogic( "PRCS_UOM", MtfConstants.EFlow.SHOW_FORM );
            newFrm.run();
            if (CMtfUtil.compare(getText("dspqty"), "0") == 1) {
            	display.setVariable("PRCS_UOM.untqty", getText("dspqty"));
            	display.setVariable("PRCS_UOM.uomcod", getText("dspuom"));
            }
            else {
                display.setVariable("PRCS_UOM.untqty", getText("untqty"));
                display.setVariable("PRCS_UOM.uomcod", getText("uomcod"));
            }
            
            
            display.setVariable("PRCS_SER_NUM_CAP.pckqty", movqty);
            
            if (CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.subflg"), "1") == 1)  {
                    
            	if (CMtfUtil.verify(display.getVariable("PICKUP_A.movqty"), "0") == 1) {
            		if (CMtfUtil.compare(display.getVariable("PRCS_SER_NUM_CAP.pckqty"), display.getVariable("PICKUP_A.dspuntcas")) == 0) {
                        display.setVariable("PRCS_SER_NUM_CAP.pckqty", display.getVariable("PICKUP_A.dspuntcas"));
                    }
            		else if (CMtfUtil.compare(display.getVariable("PRCS_SER_NUM_CAP.pckqty"), display.getVariable("PICKUP_A.dspuntcas")) == 1)
                        display.setVariable("PRCS_SER_NUM_CAP.pckqty", display.getVariable("PICKUP_A.dspuntcas"));      
    			}
            	else if (CMtfUtil.verify(display.getVariable("PICKUP_A.movqty"), "0") == 0) {
            		display.setVariable("PRCS_SER_NUM_CAP.pckqty", movqty);
            	}
            }

            if (CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.dtlflg"), "1") == 1){
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", "1");
            }

            if ( CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.subflg"), "0") == 1 && CMtfUtil.verify(display.getVariable("PRCS_SER_NUM_CAP.dtlflg"), "0") == 1)
            {
                display.setVariable("PRCS_SER_NUM_CAP.pckqty", movqty);
            }

            // check for an existing confirm inventory record
            try {
                session.executeDSQL("check for confirm subucc" +
                "     where wrkref = '" + getText("wrkref") + "'" +
                "      and wh_id  = '" + display.getVariable("global.wh_id") +"'" +
                "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                "      and prtnum = '" + display.getVariable("PICKUP_A.dspprt") + "'");

                display.setVariable("SUBUCC_CONFIRM.wrkref", getText("wrkref"));
                display.setVariable("SUBUCC_CONFIRM.lodnum", display.getVariable("PICKUP_A.lodnum"));
                display.setVariable("SUBUCC_CONFIRM.dsplod", display.getVariable("PICKUP_A.dsplod"));
                display.setVariable("SUBUCC_CONFIRM.prtnum", display.getVariable("PICKUP_A.dspprt"));
                display.setVariable("SUBUCC_CONFIRM.list_id", display.getVariable("UNDIR_LIST_PICK.list_id"));
                display.setVariable("SUBUCC_CONFIRM.list_grp_id", getListGroupId());
                display.setVariable("SUBUCC_CONFIRM.srcloc", display.getVariable("PICKUP_A.dsploc"));
                display.setVariable("SUBUCC_CONFIRM.untqty", getText("untqty"));
                display.setVariable("SUBUCC_CONFIRM.uomcod", getText("uomcod"));
                newFrm = display.createFormLogic("SUBUCC_CONFIRM", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();

            } catch (NotFoundException nfEx) {
                log.trace("NotFoundException with code: " + nfEx.getErrorCode() + " and message: " + nfEx.getMessage());
            }


            if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0 && 
                display.getVariable("PICKUP_A.clusterListPckFlg").equals("0")) {

                serialCaptured = true;
                newFrm = display.createFormLogic("PRCS_SER_NUM_CAP", MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
            }



            if (CMtfUtil.verify(display.getVariable("SLOT_DEPOSIT.slotdep_flg"), "1") == 1) {

                efPckrowcount.setText("0");
                efCurpckrow.setText("0");
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get combined pick information    into :SLOT_DEPOSIT.wrkref   where wrkref = '" + getText("wrkref") + "'");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0) {
                    if ( rs != null && retStatus == 0 ) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }
                    if (rs != null) {
                        efPckrowcount.setText(Integer.toString(rs.getRowCount()));
                    } else {
                        efPckrowcount.setText(Integer.toString(0));
                    }
                    session.addBookMark("pck_bm",rs);
                    while (true) {
                        if (CMtfUtil.verify(efCurpckrow.getText(), "0") == 0) {
                            retStatus = CMtfUtil.restoreBookMark(display, "pck_bm");
                            rs = session.getGlobalMocaResults();
                            if ( rs != null && retStatus == 0 ) {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            if (retStatus == 0) {
                                session.addBookMark("pck_bm", rs);
                            } else if (retStatus != 0) {
                                efCurpckrow.setText(efPckrowcount.getText());
                            }
                        }
                        newFrm = display.createFormLogic("SLOT_DEPOSIT", MtfConstants.EFlow.SHOW_FORM);
                        newFrm.run();

                        efCurpckrow.addString("1");
                        if (efCurpckrow.getText().equals(efPckrowcount.getText())) {
                            break;
                        }
                    }
                }

                // slot from the current pick work
                destLod = "";
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get slot subload" +
                        "    where wrkref = '" + getText("wrkref") + "'" +
                        "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "      and is_pickup = 1");
                } catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if ( rs != null && retStatus == 0 ) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0) {
                    destSub = rs.getString("subnum");
                    movnewdst = rs.getString("newsub_flg");
                }
            }

            frmMain.displayMessage("stsProcessing");
            
        	if (CMtfUtil.verify(display.getVariable("PICKUP_A.sernum_cancel_flg"),"1") == 1) {
        		newFrm = display.createFormLogic("PICKUP_A");
        		newFrm.run();
        	}

            // validate RF outbound services have been processed or not
            String invoprcod = "";
            if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0 ||
                display.getVariable("DIR_LIST_PICK.list_id").length() > 0){
                invoprcod = "LPCK";
            }
            else    //Non list pick.
            {
                invoprcod = wmdMtf.getWrkQue().getOprCod();
            }

            oubServAllowed = "0";
            rs = session.executeDSQL(String.format(
                    "validate rf outbound service allowed " +
                    "   where oprcod = '%s' " +
                    "     and wrkref = '%s' catch(-1403)",
                    invoprcod,
                    getText("wrkref")));
            if (rs.next()) {
                oubServAllowed = rs.getString("oub_serv_allowed");
            }

            // invtid to confirm the pick against
            if (CMtfUtil.length(display.getEntryField("PICKUP_A.movlod")) == 1) {
                invtid = display.getVariable("PICKUP_A.movlod");
            } else if (CMtfUtil.length(display.getEntryField("PICKUP_A.movlod")) == 0) {
                if (CMtfUtil.length(display.getEntryField("PICKUP_A.movsub")) == 1) {
                    invtid = display.getVariable("PICKUP_A.movsub");
                } else if (CMtfUtil.length(display.getEntryField("PICKUP_A.movsub")) == 0) {
                    invtid = getText("wrkref");
                }
            }

            // confirm that picking is not complete, via wrapup logic
            if (!cmpwrk.equals("1")) {

                // check for carton
                if (CMtfUtil.length(display.getEntryField("CASE_CONFIRM.subnum")) == 1) {

                    // wip PM applied (if one exists)
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1) {

                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprt")) == 0) {
                            display.setVariable("PICKUP_A.movprt", display.getVariable("PICKUP_A.dspprt"));
                        }
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprtcli")) == 0) {
                            display.setVariable("PICKUP_A.movprtcli", display.getVariable("PICKUP_A.dspprtcli"));
                        }

                        try{
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(buffer + " catch(@?);" +

                            // wip PM initiated here
                            "process carton pick" +
                            "    where crekit = '" + display.getVariable("CASE_CONFIRM.crekit") + "'" +
                            "      and crelod = '" + display.getVariable("CASE_CONFIRM.crekit") + "'" +
                            "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                            "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                            "      and stoloc = '" + display.getVariable("global.devcod") + "'" +
                            "      and lodnum = '" + display.getVariable("CASE_CONFIRM.lodnum") + "'" +
                            "      and kitnum = '" + display.getVariable("CASE_CONFIRM.subnum") + "'" +
                            "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                            "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                            "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                            "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                            "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                            "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                            "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                            "      and orgcod = '" + getText("orgcod") + "'" +
                            "      and revlvl = '" + getText("revlvl") + "'" +
                            "      and sup_lotnum = '" + getText("sup_lotnum") + "'" +
                            "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                            "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                            "      and srcqty = '" + movqty + "'" +
                            "      and src_catch_qty = '" + getText("catch_qty") + "'" +
                            "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                            "      and dstsub = '" + display.getVariable("CASE_CONFIRM.subnum") + "'" +
                            "      and untcas = '" + display.getVariable("PICKUP_A.dspuntcas") + "'" +
                            "      and wrkref = '" + getText("wrkref") + "'" +
                            "      and usr_id= '" + display.getVariable("global.usr_id" )+ "'" +
                            "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                            "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                            "      and sernum_sublmov = '" + efSernumSublmov.getText()+ "'"+
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                            "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                            "      and load_attr1_flg = '" + display.getVariable("PICKUP_A.load_attr1_flg") + "'" +
                            "      and load_attr2_flg = '" + display.getVariable("PICKUP_A.load_attr2_flg") + "'" +
                            "      and load_attr3_flg = '" + display.getVariable("PICKUP_A.load_attr3_flg") + "'" +
                            "      and load_attr4_flg = '" + display.getVariable("PICKUP_A.load_attr4_flg") + "'" +
                            "      and load_attr5_flg = '" + display.getVariable("PICKUP_A.load_attr5_flg") + "'" +
                            attr_clause);
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            if (serialCaptured) {
                                CWmdMtfUtil.rollbackOubSerialCapture(display,
                                        display.getVariable("PICKUP_A.dsploc"), "",
                                        display.getVariable("PICKUP_A.movsub"),
                                        display.getVariable("PICKUP_A.movlod"),
                                        display.getVariable("PICKUP_A.lodnumP"),
                                        display.getVariable("PICKUP_A.fndPos"),
                                        display.getVariable("PICKUP_A.dspprt"),
                                        display.getVariable("PICKUP_A.dspprtcli"),
                                        display.getVariable("PICKUP_A.dspsts"),
                                        display.getVariable("PICKUP_A.dsplot"),
                                        getText("orgcod"), getText("revlvl"),
                                        display.getVariable("PICKUP_A.supnum"),
                                        display.getVariable("PICKUP_A.dspuntcas"),
                                        display.getVariable("PICKUP_A.dspuntpak"));
                                serialCaptured = false;
                            }
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                    }

                    // associate the asset, if any
                    if (CMtfUtil.length(efAssetId) == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("process asset for pick" +
                                    "    where asset_id = '" + efAssetId.getText() + "'" +
                                    "      and newlod   = '" + getText("dstlod") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if ( retStatus != 0) {
                            frmMain.displayErrorMessage();
                        }
                    }
                    
                    // Loading a starter pallet, new pallet_id should be assigned.
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "[update pckwrk_hdr" +
                                "    set pck_to_id = '" + getText("dstlod") + "'" +
                                " where pcksts  = '" + "R" + "' " +
                                "   and list_id = '" + efListId.getText() + "'" +
                                "   and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                "   and wrkref  = '" + getText("wrkref") + "']");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    performCountNearZero("CASE_CONFIRM");
                    newFrm = display.createFormLogic("CASE_CONFIRM");
                    newFrm.run();
                }

                // check for undir carton pick confirm
                if (CMtfUtil.length(display.getEntryField("UNDIR_CASE_CONFIRM.subnum")) == 1) {

                    // wip PM applied (if one exists)
                    if (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1) {

                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprt")) == 0) {
                            display.setVariable("PICKUP_A.movprt", display.getVariable("PICKUP_A.dspprt"));
                        }
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprtcli")) == 0) {
                            display.setVariable("PICKUP_A.movprtcli", display.getVariable("PICKUP_A.dspprtcli"));
                        }

                        try{
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(buffer + ";" +

                                // wip PM initiated here
                                "process carton pick" +
                                "    where crekit = '" + display.getVariable("UNDIR_CASE_CONFIRM.crekit") + "'" +
                                "      and crelod = '" + display.getVariable("UNDIR_CASE_CONFIRM.crekit") + "'" +
                                "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                "      and stoloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and lodnum = '" + display.getVariable("UNDIR_CASE_CONFIRM.lodnum") + "'" +
                                "      and kitnum = '" + display.getVariable("UNDIR_CASE_CONFIRM.subnum") + "'" +
                                "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                                "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                                "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                                "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                                "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                                "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                                "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                                "      and orgcod = '" + getText("orgcod") + "'" +
                                "      and revlvl = '" + getText("revlvl") + "'" +
                                "      and sup_lotnum = '" + getText("sup_lotnum") + "'" +
                                "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                                "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                                "      and srcqty = '" + movqty + "'" +
                                "      and src_catch_qty = '" + getText("catch_qty") + "'" +
                                "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and dstsub =  '" + display.getVariable("UNDIR_CASE_CONFIRM.subnum") + "'" +
                                "      and untcas = '" + display.getVariable("PICKUP_A.dspuntcas") + "'" +
                                "      and wrkref = '" + getText("wrkref") + "'" +
                                "      and usr_id= '" + display.getVariable("global.usr_id" )+ "'" +
                                "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                                "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                                "      and sernum_sublmov = '" + efSernumSublmov.getText()+ "'" +
                                "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                                "      and load_attr1_flg = '" + display.getVariable("PICKUP_A.load_attr1_flg") + "'" +
                                "      and load_attr2_flg = '" + display.getVariable("PICKUP_A.load_attr2_flg") + "'" +
                                "      and load_attr3_flg = '" + display.getVariable("PICKUP_A.load_attr3_flg") + "'" +
                                "      and load_attr4_flg = '" + display.getVariable("PICKUP_A.load_attr4_flg") + "'" +
                                "      and load_attr5_flg = '" + display.getVariable("PICKUP_A.load_attr5_flg") + "'" +
                                attr_clause);
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            if (serialCaptured){
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    display.getVariable("PICKUP_A.dsploc"), "",
                                    display.getVariable("PICKUP_A.movsub"),
                                    display.getVariable("PICKUP_A.movlod"),
                                    display.getVariable("PICKUP_A.lodnumP"),
                                    display.getVariable("PICKUP_A.fndPos"),
                                    display.getVariable("PICKUP_A.dspprt"),
                                    display.getVariable("PICKUP_A.dspprtcli"),
                                    display.getVariable("PICKUP_A.dspsts"),
                                    display.getVariable("PICKUP_A.dsplot"),
                                    getText("orgcod"), getText("revlvl"),
                                    display.getVariable("PICKUP_A.supnum"),
                                    display.getVariable("PICKUP_A.dspuntcas"),
                                    display.getVariable("PICKUP_A.dspuntpak"));
                            serialCaptured = false;
                        }
                            newFrm = display.createFormLogic("PICKUP_B");
                            newFrm.run();
                        }
                    }

                    // associate the asset, if any
                    if (CMtfUtil.length(efAssetId) == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "process asset for pick" +
                                    "    where asset_id = '" + efAssetId.getText() + "'" +
                                    "      and newlod   = '" + getText("dstlod") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if ( retStatus != 0) {
                            frmMain.displayErrorMessage();
                        }
                    }
                    
                    // Loading a starter pallet, new pallet_id should be assigned.
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "[update pckwrk_hdr" +
                                "     set pck_to_id = '" + getText("dstlod") + "'" +
                                "  where pcksts  = '" + "R" + "' " +
                                "    and list_id = '" + efListId.getText() + "'" +
                                "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                "    and wrkref  = '" + getText("wrkref") + "']");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }        

                    efDstAssetTyp.clear();
                    efAssetId.clear();

                    performCountNearZero("UNDIR_CASE_CONFIRM");
                    newFrm = display.createFormLogic("UNDIR_CASE_CONFIRM");
                    newFrm.run();
                }

                // check for undir cluster pick
                if ( (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1) &&
                           (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1)
                        ) {

                    if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0) {
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprt")) == 0) {
                            display.setVariable("PICKUP_A.movprt", display.getVariable("PICKUP_A.dspprt"));
                        }
                        if (CMtfUtil.length(display.getEntryField("PICKUP_A.movprtcli")) == 0) {
                            display.setVariable("PICKUP_A.movprtcli", display.getVariable("PICKUP_A.dspprtcli"));
                        }

                        try{
                            rs = null;
                            retStatus = 0;
                            display.setVariable("INIT_POLICIES.active_actcod", "KITPCK");
                            rs = session.executeDSQL(
                                buffer + ";" +
                                "process carton pick" +
                                "    where crelod = '" + display.getVariable("UNDIR_CLUSTER_PICK.crelod") + "'" +
                                "      and crekit = '" + display.getVariable("UNDIR_CLUSTER_PICK.crekit") + "'" +
                                "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                                "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                                "      and stoloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and lodnum = '" + display.getVariable("UNDIR_CLUSTER_PICK.lodnum") + "'" +
                                "      and kitnum = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                "      and srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                                "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                                "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                                "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                                "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                                "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                                "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                                "      and orgcod = '" + getText("orgcod") + "'" +
                                "      and revlvl = '" + getText("revlvl") + "'" +
                                "      and sup_lotnum = '" + getText("sup_lotnum") + "'" +
                                "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                                "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                                "      and srcqty = '" + movqty + "'" +
                                "      and src_catch_qty = '" + getText("catch_qty") + "'" +
                                "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                                "      and dstsub = '" + display.getVariable("UNDIR_CLUSTER_PICK.subnum") + "'" +
                                "      and untcas = '" + display.getVariable("PICKUP_A.dspuntcas") + "'" +
                                "      and wrkref = '" + getText("wrkref") + "'" +
                                "      and usr_id= '" + display.getVariable("global.usr_id" )+ "'" +
                                "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                                "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                                "      and sernum_sublmov = '" + efSernumSublmov.getText()+ "'" +
                                "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                                "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                                "      and load_attr1_flg = '" + display.getVariable("PICKUP_A.load_attr1_flg") + "'" +
                                "      and load_attr2_flg = '" + display.getVariable("PICKUP_A.load_attr2_flg") + "'" +
                                "      and load_attr3_flg = '" + display.getVariable("PICKUP_A.load_attr3_flg") + "'" +
                                "      and load_attr4_flg = '" + display.getVariable("PICKUP_A.load_attr4_flg") + "'" +
                                "      and load_attr5_flg = '" + display.getVariable("PICKUP_A.load_attr5_flg") + "'" +
                                attr_clause);

                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus != 0) {
                            frmMain.displayErrorMessage();
                            if (serialCaptured){
                            CWmdMtfUtil.rollbackOubSerialCapture(display,
                                    display.getVariable("PICKUP_A.dsploc"), "",
                                    display.getVariable("PICKUP_A.movsub"),
                                    display.getVariable("PICKUP_A.movlod"),
                                    display.getVariable("PICKUP_A.lodnumP"),
                                    display.getVariable("PICKUP_A.fndPos"),
                                    display.getVariable("PICKUP_A.dspprt"),
                                    display.getVariable("PICKUP_A.dspprtcli"),
                                    display.getVariable("PICKUP_A.dspsts"),
                                    display.getVariable("PICKUP_A.dsplot"),
                                    getText("orgcod"), getText("revlvl"),
                                    display.getVariable("PICKUP_A.supnum"),
                                    display.getVariable("PICKUP_A.dspuntcas"),
                                    display.getVariable("PICKUP_A.dspuntpak"));
                            serialCaptured = false;
                        }
                            newFrm = display.createFormLogic("PICKUP_B");
                            newFrm.run();
                        }

                        if (CMtfUtil.length(efAssetId) == 1) {
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("process asset for pick                                             where asset_id = '"
                                        + efAssetId.getText()
                                        + "'                                              and newlod   = '"
                                        + destLod + "'");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if ( retStatus != 0) {
                                frmMain.displayErrorMessage();
                            }
                        }
                    
                        // Loading a starter pallet, new pallet_id should be assigned.
                        if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "[update pckwrk_hdr" +
                                    "     set pck_to_id = '" + getText("dstlod") + "'" +
                                    "  where pcksts  = '" + "R" + "' " +
                                    "    and list_id = '" + efListId.getText() + "'" +
                                    "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                    "    and wrkref  = '" + getText("wrkref") + "']");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                        }
                        efDstAssetTyp.clear();
                        efAssetId.clear();
                        performCountNearZero("UNDIR_CLUSTER_PICK");
                    }
                    else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1) {
                        display.setVariable("BULK_PICK_ENT.wrkref", display.getVariable("PICKUP_A.wrkref"));
                        display.setVariable("BULK_PICK_ENT.dsploc", display.getVariable("PICKUP_A.dsploc"));
                        display.setVariable("BULK_PICK_ENT.movlod", display.getVariable("PICKUP_A.movlod"));
                        display.setVariable("BULK_PICK_ENT.movsub", display.getVariable("PICKUP_A.movsub"));
                        display.setVariable("BULK_PICK_ENT.movdtl", display.getVariable("PICKUP_A.movdtl"));
                        display.setVariable("BULK_PICK_ENT.movprt", display.getVariable("PICKUP_A.movprt"));
                        display.setVariable("BULK_PICK_ENT.movprtcli", display.getVariable("PICKUP_A.movprtcli"));
                        display.setVariable("BULK_PICK_ENT.catch_qty", getText("catch_qty"));
                    }

                    frmMain.clearForm();

                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }

                // check for RF pre/post pick service requirement
                if (oubServAllowed.equals("1") &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprepick"), "1") == 1) {

                    display.setVariable("GET_SERVICES.invtid", invtid);
                    display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                    display.setVariable("GET_SERVICES.untqty", movqty);
                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("list confirm inventory services" + 
                            "    where invtid = '" + invtid + "'" +
                            "      and serv_req_flg = 1" + 
                            "      and cmpflg = 0" +
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0) {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                }

                // check for serialized picking
                if (CMtfUtil.verify(efSernumPrtlmov.getText(),"0") == 1) {
                    setIgnRestrictFlag();

                    try {
                        rs = null;
                        rs = session.executeDSQL(
                            "[select 'x' " +
                            "  from pckwrk_view " +
                            " where wrkref = '" + getText("wrkref") + "'" +
                            "   and start_pal_flg = 1 " +
                            "   and list_id is not null " +   
                            "   and wh_id = '" + display.getVariable("global.wh_id") + "']");
                    }
                    catch (MocaException ee) {
                        if(display.getVariable("PICKUP_A.clusterListPckFlg").equals("1")){
                            try {
                                rs = null;
                                rs = session.executeCommand("[select list_id " +
                                    "   from pckwrk_hdr " +
                                    "  where wrkref = '" + display.getVariable("PICKUP_A.wrkref") + "']");
                            }    
                            catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            rs.next();

                            display.setVariable("PRODUCT_PUT.list_id", rs.getString("list_id"));
                            display.setVariable("PRODUCT_PUT.srcloc", display.getVariable("PICKUP_A.dsploc"));
                                                        
                            if(!isAutoPopulate(rs.getString("list_id"))){
                                display.setVariable("PRODUCT_PUT.movqty", movqty);
                                newFrm = display.createFormLogic("PRODUCT_PUT");
                                newFrm.run();
                            } else {
                                display.setVariable("PRODUCT_PUT.cur_frm_typ", "OUTBOUND");
                                CProductPutUtil pUtil = new CProductPutUtil(frmMain, display, "PICKUP_B", wmdMtf.getToIdMap(rs.getString("list_id")), Integer.parseInt(movqty));      
                                if (pUtil.processListPick()){
                                    String theNextForm = "UNDIR_LIST_PICK";
                                    if (CWmdMtfUtil.isMorePickWorkToPerform(display, display.getVariable("global.wh_id"), display.getVariable("UNDIR_LIST_PICK.list_grp_id"))){
                                        display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                        display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                                    }
                                    else{
                                        theNextForm = "DEPOSIT_A";
                                        String thePreviousForm = "UNDIR_LIST_PICK";
                                        if ("Y".equals(display.getVariable("global.directed_mode"))) {
                                            thePreviousForm = "LOOK_WORK";
                                        }
                                        display.setVariable("INIT_POLICIES.prvfrm", thePreviousForm);
                                    }

                                    newFrm = display.createFormLogic(theNextForm);
                                    newFrm.run();
                                }
                                else if (display.getVariable("PICKUP_A.sernum_cancel_flg").equals("1")) {
                                    newFrm = display.createFormLogic("PICKUP_A");
                                    newFrm.run();
                                }
                            }
                        }  
                    }

                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(buffer + ";" +

                        "reset asset type for pick" +
                        "    where wrkref = '" + getText("wrkref") + "'" +
                        "      and lodnum = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "| " +

                        "[update pckwrk_hdr" +
                        "    set pck_catch_qty = pck_catch_qty + '" + getText("catch_qty") + "'" +
                        "  where wrkref = '" + getText("wrkref") + "'" +
                        "    and pck_catch_qty = app_catch_qty] catch(-1403)" +
                        "| " +

                        "process inventory move" +
                        "    where srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                        "      and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "      and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                        "      and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                        "      and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                        "      and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                        "      and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                        "      and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                        "      and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                        "      and srcqty = '" + movqty + "'" +
                        "      and src_catch_qty = '" + getText("catch_qty") + "'" +
                        "      and dstloc = '" + display.getVariable("global.devcod") + "'" +
                        "      and dstlod = '" + destLod + "'" +
                        "      and dstsub = '" + destSub + "'" +
                        "      and newdst = '" + movnewdst + "'" +
                        "      and srcref = '" + getText("wrkref") + "'" +
                        "      and usr_id = '" + display.getVariable("global.usr_id") + "'" +
                        "      and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "      and actcod = '" + display.getVariable("INIT_POLICIES.active_actcod") + "'" +
                        "      and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "'" +
                        "      and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                        "      and sernum_sublmov = '" + efSernumSublmov.getText() + "'" +
                        "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "      and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                        "      and ign_restrict = '" + ignRestrict + "'" +
                        "      and uomcod = '" + getText("uomcod") + "'" +
                        "      and ftpcod = '" + display.getVariable("PICKUP_A.dspftp") + "'" +
                        attr_clause);
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0) {
                        if (serialCaptured){
                        CWmdMtfUtil.rollbackOubSerialCapture(display,
                                display.getVariable("PICKUP_A.dsploc"),
                                display.getVariable("PICKUP_A.dsplod"),
                                display.getVariable("PICKUP_A.movsub"),
                                display.getVariable("PICKUP_A.movlod"),
                                display.getVariable("PICKUP_A.lodnumP"),
                                display.getVariable("PICKUP_A.fndPos"),
                                display.getVariable("PICKUP_A.dspprt"),
                                display.getVariable("PICKUP_A.dspprtcli"),
                                display.getVariable("PICKUP_A.dspsts"),
                                display.getVariable("PICKUP_A.dsplot"),
                                getText("orgcod"), getText("revlvl"),
                                display.getVariable("PICKUP_A.supnum"),
                                display.getVariable("PICKUP_A.dspuntcas"),
                                display.getVariable("PICKUP_A.dspuntpak"));
                        serialCaptured = false;
                    }
                        frmMain.displayErrorMessage();
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                    else if (display.getVariable("INIT_POLICIES.loadPreparation").equals("P") ||
                            display.getVariable("INIT_POLICIES.loadPreparation").equals("B")) {
                        rs.next();
                        CValidateAssetsUtil.validateAssets(
                                display, display.getVariable("global.wh_id"),
                                    rs.getString("dstlod") != null && !rs.getString("dstlod").isEmpty()
                                    ? rs.getString("dstlod") : rs.getString("lodnum"));
                    }

                    if ( rs != null && retStatus == 0 ) {
                        // current result set
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();

                        // for a list pick, look up the starter pallet load
                        if (display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0 ||
                            display.getVariable("DIR_LIST_PICK.list_id").length() > 0 ){
                            display.setVariable("PICKUP_A.starter_pallet_lod",
                               wmdMtf.getLodnumForStarterPalletList(display.getVariable("PICKUP_A.movprt"),
                                                        display.getVariable("PICKUP_A.movprtcli"),
                                                        getText("wrkref"),
                                                        display.getVariable("UNDIR_LIST_PICK.list_id"),
                                                        display.getVariable("UNDIR_LIST_PICK.list_grp_id")));
                        }

                        if (display.getVariable("PICKUP_A.starter_pallet_lod").length() > 0) {

                            if (CWmdMtfUtil.isMorePickWorkToPerform(display, display.getVariable("global.wh_id"), display.getVariable("UNDIR_LIST_PICK.list_grp_id"))){
                                display.setVariable("UNDIR_CLUSTER_PICK.crelod", "N");
                                display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
                            }

                            wmdMtf.pushLodInHashmapForStarterPallet(display.getVariable("UNDIR_LIST_PICK.list_id"),
                                                        getText("wrkref"), display.getVariable("PICKUP_A.starter_pallet_lod"));
                        }
                    }

                    resDtlnum = rs.getString("dtlnum");
                    destLod = rs.getString("dstlod");

                    // associate the asset, if any
                    if (CMtfUtil.length(efAssetId) == 1) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                    "process asset for pick" +
                                    "    where asset_id = '" + efAssetId.getText() + "'" +
                                    "      and newlod   = '" + destLod + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                        if ( retStatus != 0 ) {
                            frmMain.displayErrorMessage();
                        }
                    }

                    // Loading a starter pallet, new pallet_id should be assigned.
                    if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "[update pckwrk_hdr" +
                                "     set pck_to_id = '" + getText("dstlod") + "'" +
                                "  where pcksts  = '" + "R" + "'" +
                                "    and list_id = '" + efListId.getText() + "'" +
                                "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                "    and wrkref  = '" + getText("wrkref") + "']");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                    
                    efDstAssetTyp.clear();
                    efAssetId.clear();
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("transfer serial numbers" +
                            "    where srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                            "      and dstlod = '" + destLod + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                }

                // check for RF pre/post pick/putaway service requirement
               if (oubServAllowed.equals("1") &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostpick"), "1") == 1) {

                    display.setVariable("GET_SERVICES.invtid", destLod);
                    display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                    display.setVariable("GET_SERVICES.untqty", movqty);
                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();
                }

                wmdMtf.setWorkInProgress("1"); // indicate work is currently in progress

                if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1) {
                    performCountNearZero("UNDIR_CLUSTER_PICK");
                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }

                // get the destination location
                if(rfdestflg.equals("0")){
                    log.trace("Destination Loc: " + destLoc);
                    log.trace("Destination Column: " + destCol);
                    // determine where the product goes, given column context
                    if (destCol.equals("stoloc") && destLoc.length() > 0) {
                        display.setVariable("DEPOSIT_A.dstloc", destLoc);
                        display.setVariable("DEPOSIT_A.dstloc_translated", destLoc);
                    }

                    if (CMtfUtil.length(display.getEntryField("PICKUP_A.lodnum")) == 0) {
                        display.setVariable("DEPOSIT_A.lodnum", resDtlnum);
                    }
                    // keep the original load id when the destination load is on the device
                    else if (CMtfUtil.length(display.getEntryField("PICKUP_A.lodnum")) == 1) {

                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("get translated inventory identifier where id = '" + destLod + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        if (retStatus != 0) {
                            display.beep();
                            frmMain.promptMessageAnyKey("errErrorDeposit");
                            newFrm = display.createFormLogic("PICKUP_A");
                            newFrm.run();
                        }
                        if ( rs != null && retStatus == 0 ) {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }

                        String stoloc = rs.getString("stoloc").trim();
                        String devcod = display.getVariable("global.devcod");
                        
                        if (stoloc.equals(devcod)) {
                        	display.setVariable("DEPOSIT_A.lodnum", display.getVariable("PICKUP_A.lodnum"));
                        } else {
                        	display.setVariable("DEPOSIT_A.lodnum", resDtlnum);
                        }
                    }

                    String mode = display.getVariable("global.directed_mode");
                    String lbllodund;
                    String nxtfrm = "DEPOSIT_A";
                    if (!mode.equals("Y")) {
                        lbllodund = display.getVariable("INIT_POLICIES.lbllodund");
                        if (lbllodund.equals("Y"))
                        nxtfrm = "LABEL_LOAD";
                    }

                    performCountNearZero(nxtfrm);
                    newFrm = display.createFormLogic(nxtfrm);
                    newFrm.run();
                }

                String nxtfrm = "PICKUP_A";
                String wrkref = display.getVariable("UNDIR_LIST_PICK.wrkref");
                if (wrkref.length() > 0)
                {
                    nxtfrm = "UNDIR_LIST_PICK";
                }

                performCountNearZero(nxtfrm);

                if(wrkref.length() > 0)
                {
                	display.setVariable("PICKUP_A.wrkref", "");
                	if((display.getVariable("PICKUP_A.palletctlflg")).equals("0")){
                	        validateVehLodLimit();
                	 }
                    newFrm = display.createFormLogic("UNDIR_LIST_PICK");
                    newFrm.run();
                }
                
                validateVehLodLimit();

                newFrm = display.createFormLogic("PICKUP_A");
                newFrm.run();

            }
            else if (cmpwrk.equals("1")) {

                // check for RF pre/post pick service requirement
                if (oubServAllowed.equals("1") &&
                    CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntprepick"), "1") == 1) {

                    display.setVariable("GET_SERVICES.invtid", invtid);
                    display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                    display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                    display.setVariable("GET_SERVICES.exitpnt", "PRE-PICK");
                    newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                    newFrm.run();

                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL("list confirm inventory services" + 
                            "    where invtid = '" + invtid + "'" +
                            "      and serv_req_flg = 1" + 
                            "      and cmpflg = 0" +
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0) {
                        frmMain.promptMessageAnyKey("errServiceRequired");
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                }

                // check for serialized picking
                if (CMtfUtil.verify(efSernumPrtlmov.getText(), "0") == 1) {
                    setIgnRestrictFlag();
                    try {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(buffer + ";" +

                        "reset asset type for pick" +
                        "    where wrkref = '" + getText("wrkref") + "'" +
                        "      and lodnum = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "      and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "      |" +

                        "      [update pckwrk_hdr" +
                        "          set pck_catch_qty = pck_catch_qty + '" + getText("catch_qty") + "'" +
                        "        where wrkref = '" + getText("wrkref") + "'" +
                        "          and pck_catch_qty = app_catch_qty]catch(-1403)" +
                        "      |" +

                        "      process inventory move" +
                        "          where srcloc = '" + display.getVariable("PICKUP_A.dsploc") + "'" +
                        "            and srclod = '" + display.getVariable("PICKUP_A.movlod") + "'" +
                        "            and srcsub = '" + display.getVariable("PICKUP_A.movsub") + "'" +
                        "            and srcdtl = '" + display.getVariable("PICKUP_A.movdtl") + "'" +
                        "            and prtnum = '" + display.getVariable("PICKUP_A.movprt") + "'" +
                        "            and prt_client_id = '" + display.getVariable("PICKUP_A.movprtcli") + "'" +
                        "            and lotnum = '" + display.getVariable("PICKUP_A.lotnum") + "'" +
                        "            and orgcod = '" + getText("orgcod") + "'" +
                        "            and revlvl = '" + getText("revlvl") + "'" +
                        "            and sup_lotnum = '" + getText("sup_lotnum") + "'" +
                        "            and mandte = '" + wmdMtf.getDateInStandardFormat("mandte", getText("mandte"), "PICKUP_B") + "'" +
                        "            and expire_dte = '" + wmdMtf.getDateInStandardFormat("expire_dte", getText("expire_dte"), "PICKUP_B") + "'" +
                        "            and srcqty = '" + movqty + "'" +
                        "            and src_catch_qty = '" + getText("catch_qty") + "'" +
                        "            and dstloc = '" + display.getVariable("global.devcod") + "'" +
                        "            and dstlod = '" + destLod + "'" +
                        "            and dstsub = '" + destSub + "'" +
                        "            and newdst = '" + movnewdst + "'" +
                        "            and srcref = '" + getText("wrkref") + "'" +
                        "            and usr_id = '" + display.getVariable("global.usr_id") + "'" +
                        "            and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "            and sernum_outcap = '" + efSernumOutcap.getText() + "'" +
                        "            and sernum_sublmov = '" + efSernumSublmov.getText() + "'" +
                        "            and wh_id = '" + display.getVariable("global.wh_id") + "'" +
                        "            and asset_typ = '" + efDstAssetTyp.getText() + "'" +
                        "            and ign_restrict = '" + ignRestrict + "'" +
                        attr_clause + ";" +
                        
                        "      complete work" +
                        "          where reqnum = " + wmdMtf.getWrkQue().getReqNum() + "" +
                        "            and prcmod = '" + "nomove" + "'" +
                        "            and devcod = '" + display.getVariable("global.devcod") + "'" +
                        "            and uomcod = '" + getText("uomcod") + "'" +
                        "            and ftpcod = '" + display.getVariable("PICKUP_A.dspftp") + "'");
                    } catch (MocaException e) {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0) {
                        if (serialCaptured){
                        CWmdMtfUtil.rollbackOubSerialCapture(display,
                                display.getVariable("PICKUP_A.dsploc"),
                                display.getVariable("PICKUP_A.dsplod"),
                                display.getVariable("PICKUP_A.movsub"),
                                display.getVariable("PICKUP_A.movlod"),
                                display.getVariable("PICKUP_A.lodnumP"),
                                display.getVariable("PICKUP_A.fndPos"),
                                display.getVariable("PICKUP_A.dspprt"),
                                display.getVariable("PICKUP_A.dspprtcli"),
                                display.getVariable("PICKUP_A.dspsts"),
                                display.getVariable("PICKUP_A.dsplot"),
                                getText("orgcod"), getText("revlvl"),
                                display.getVariable("PICKUP_A.supnum"),
                                display.getVariable("PICKUP_A.dspuntcas"),
                                display.getVariable("PICKUP_A.dspuntpak"));
                        serialCaptured = false;
                    }
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("remove rf confirm inventory service " +
                                "    where invtid      = '" + invtid + "'" +
                                "      and exitpnt_typ = '" + "SERVICE-OUTBOUND" + "'" +
                                "      and exitpnt     = '" + "PRE-PICK" + "'" +
                                "      and wh_id       = '" + display.getVariable("global.wh_id") + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }

                        frmMain.promptMessageAnyKey("errInvalidLodnum");
                        newFrm = display.createFormLogic("PICKUP_B");
                        newFrm.run();
                    }
                    else if (retStatus == 0) {

                        if (display.getVariable("INIT_POLICIES.loadPreparation").equals("P") ||
                                display.getVariable("INIT_POLICIES.loadPreparation").equals("B")) {
                            rs.next();
                            CValidateAssetsUtil.validateAssets(
                                    display, display.getVariable("global.wh_id"),
                                        rs.getString("dstlod") != null && !rs.getString("dstlod").isEmpty()
                                        ? rs.getString("dstlod") : rs.getString("lodnum"));
                        }

                        // Check if exit post-pick service is required
                        if (oubServAllowed.equals("1") &&
                            CMtfUtil.verify(display.getVariable("INIT_POLICIES.exitpntpostpick"), "1") == 1) {

                            display.setVariable("GET_SERVICES.invtid", invtid);
                            display.setVariable("GET_SERVICES.wrkref", getText("wrkref"));
                            display.setVariable("GET_SERVICES.untqty", movqty);
                            display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                            display.setVariable("GET_SERVICES.exitpnt", "POST-PICK");
                            newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                            newFrm.run();
                        }

                        // associate the asset, if any
                        if (CMtfUtil.length(efAssetId) == 1) {
                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                        "process asset for pick" +
                                        "    where asset_id = '" + efAssetId.getText() + "'" +
                                        "      and newlod   = '" + destLod + "'");

                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                            if ( retStatus != 0) {
                                frmMain.displayErrorMessage();
                            }
                        }
                    
                        // Loading a starter pallet, new pallet_id should be assigned.
                        if (display.getVariable("UNDIR_LIST_PICK.assetPickedFlg").equals("1") ) {

                            try {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "[update pckwrk_hdr" +
                                    "     set pck_to_id = '" + getText("dstlod") + "'" +
                                    "  where pcksts  = '" + "R" + "' " +
                                    "    and list_id = '" + display.getVariable("PICKUP_A.list_id") + "'" +
                                    "    and wh_id   = '" + display.getVariable("global.wh_id") + "'" +
                                    "    and wrkref  = '" + getText("wrkref") + "']");
                            } catch (MocaException e) {
                                retStatus = e.getErrorCode();
                            }
                        }     
                        efDstAssetTyp.clear();
                        efAssetId.clear();
                        try {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL("transfer serial numbers where srclod = '" + display.getVariable("PICKUP_A.movlod") + "' and dstlod = '" + destLod + "'");
                        } catch (MocaException e) {
                            retStatus = e.getErrorCode();
                        }
                    }
                }

            }

            // execute the information in the next form field
            try {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL("get rf work form name where prvfrmnam = '" + display.getVariable("INIT_POLICIES.prvfrm") + "' and oprcod = '" + wmdMtf.getWrkQue().getOprCod() + "' and wh_id = '" + display.getVariable("global.wh_id") + "' into :INIT_POLICIES.nxtfrm");
            } catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if ( rs != null && retStatus == 0 ) {
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }
            if (retStatus == 0 )  {
                String nxtfrm = display.getVariable("INIT_POLICIES.nxtfrm");
                if (nxtfrm.length() > 0) {
                    performCountNearZero( nxtfrm );
                    newFrm = display.createFormLogic( nxtfrm );
                    newFrm.run();
                }
            }

            else if ( retStatus != 0 ) {
                frmMain.promptMessageAnyKey("errExeFormEntry");
                display.setVariable("ERROR_LOGOUT.errstr", "errExeFormEntry");
                newFrm = display.createFormLogic("ERROR_LOGOUT");
                newFrm.run();
            }

            return false;
        }
    }

    private static final Logger log = Logger.getLogger(PickupB.class);
}
