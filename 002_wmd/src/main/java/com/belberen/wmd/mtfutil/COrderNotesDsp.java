package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.session.IFrameworkSession;

/**
 * 
 * General methods for order note behavior.
 *         
 */

public class COrderNotesDsp {

    /** Key name of order note display flag */
    public static final String KEY_ORD_NOTES_DSP_FLG = "ord_notes_dsp_flg";

    
    /**
     * Displays the order note form
     * 
     * @param frmMain The TMA form.
     * @param display The TMA display object.
     * @param session The TMA session object.
     * @param repExitList The exit point list.
     * @param invtId The inventory ID.
     * @param wrkRef The work reference.
     * @param stoLoc The storage location.
     * @param ship_id The shipment ID.
     * @param trlr_id The trailer ID.
     *  
     */
    public static void showOrderNotDsp(IForm frmMain, IDisplay display, IFrameworkSession session
                                        , String repExitList, String invtId, String wrkRef, String stoLoc
                                        , String ship_id, String trlr_id) throws       NullPointerException
                                        , ClassNotFoundException, XFormAlreadyOnStack, XInvalidState
                                        , XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
        AFormLogic newFrm = null;
        newFrm = display.createFormLogic("ORD_NOTES_DSP");
                  
        // The form is created first and its ORD_NOTES_DSP variables are set before run(), so the
        // values are in place when it starts.
        display.setVariable("ORD_NOTES_DSP.exitpnt_lst", repExitList);
        display.setVariable("ORD_NOTES_DSP.invtid", invtId);
        display.setVariable("ORD_NOTES_DSP.wrkref", wrkRef);
        display.setVariable("ORD_NOTES_DSP.stoloc", stoLoc); 
        display.setVariable("ORD_NOTES_DSP.ship_id", ship_id); 
        display.setVariable("ORD_NOTES_DSP.trlr_id", trlr_id);
        newFrm.run();
        
    }
    
    /**
     * Displays the order note form
     * 
     * @param frmMain The TMA form.
     * @param display The TMA display object.
     * @param session The TMA session object.
     * @param repExitList The exit point list.
     * @param list_id The list ID.
     * @param list_grp_id The list group ID.
     *  
     */
    public static void showOrderNotDsp(IForm frmMain, IDisplay display, IFrameworkSession session
                                        , String repExitList, String list_id, String list_grp_id) throws       NullPointerException
                                        , ClassNotFoundException, XFormAlreadyOnStack, XInvalidState
                                        , XInvalidRequest, XInvalidArg, XFailedRequest, MocaException {
        AFormLogic newFrm = null;
        newFrm = display.createFormLogic("ORD_NOTES_DSP");
                  
        // The same order applies here: create, set variables, then run.
        display.setVariable("ORD_NOTES_DSP.exitpnt_lst", repExitList);
        display.setVariable("ORD_NOTES_DSP.list_id", list_id);
        display.setVariable("ORD_NOTES_DSP.list_grp_id", list_grp_id);
        newFrm.run();
        
    }
    
    /**
     * Checks if the order note form is configured
     * 
     * @param frmMain The TMA form.
     * @param display The TMA display object.
     * @param session The TMA session object.
     * @param repExitList The exit point list.
     * @param invtId The inventory ID.
     * @param wrkRef The work reference.
     * @param stoLoc The storage location.
     * @param ship_id The shipment ID.
     * @param trlr_id The trailer ID.
     *  
     */
    public static boolean checkOrderNotConfig(IForm frmMain, IDisplay display, IFrameworkSession session
                                        , String repExitList, String invtId, String wrkRef, String stoLoc
                                        , String ship_id, String trlr_id) throws Exception {
       
        MocaResults rs = null;
        try {
            // A null ID is escaped to null and then concatenated as the text null inside its
            // quotes.
            rs = session.executeCommand(
                    "check order notes for inventory" +
                    "     where exitpnt_lst = " + repExitList +
                    "      and invtid     = '" + escapeQuotes(invtId) + "'" +
                    "      and wrkref     = '" + escapeQuotes(wrkRef) + "'" +
                    "      and stoloc     = '" + escapeQuotes(stoLoc) + "'" +
                    "      and ship_id    = '" + escapeQuotes(ship_id) + "'" +
                    "      and trlr_id    = '" + escapeQuotes(trlr_id) + "'" +
                    "      and wh_id      = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            
            // No result or no row means not configured. Only a row with notes_avail 1 leads to
            // true.
            if (rs == null || !rs.next()) {
                return false;
            }
            
            // Add result into bookmark
            session.addBookMark("ordnoteschk_bm", rs); 
            // The bookmark is saved before notes_avail is tested, so it holds the latest row even
            // when this returns false.
            if (rs.getInt("notes_avail") != 1) {
                return false;
            }
        }
        catch (MocaException e) {
            // A MocaException from the command is reported as not configured, while any other
            // exception propagates.
            return false;
        }
                
        return true;
    }
    
    /**
     * Checks if the order note form is configured
     * 
     * @param frmMain The TMA form.
     * @param display The TMA display object.
     * @param session The TMA session object.
     * @param repExitList The exit point list.
     * @param list_id The list ID.
     * @param list_grp_id The list group ID.
     *  
     */
    public static boolean checkOrderNotConfig(IForm frmMain, IDisplay display, IFrameworkSession session
                                        , String repExitList, String list_id, String list_grp_id) throws Exception {
       
        MocaResults rs = null;
        try {
            rs = session.executeCommand(
                    "check order notes for inventory" +
                    "   where exitpnt_lst = " + repExitList +
                    "    and list_id    = '" + escapeQuotes(list_id) + "'" +
                    "    and list_grp_id    = '" + escapeQuotes(list_grp_id) + "'" +                  
                    "    and wh_id      = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
            
            if (rs == null || !rs.next()) {
                return false;
            }
    
            // Add result into bookmark
            session.addBookMark("ordnoteschk_bm", rs);
            
            if (rs.getInt("notes_avail") != 1) {
                return false;
            }
        }
        catch (MocaException e) {
            return false;
        }
                
        return true;
    }
    
    public static void autoShowOrderNotDsp(IForm frmMain, IDisplay display, IFrameworkSession session
                                           , String repExitList, String invtId, String wrkRef, String stoLoc
                                           , String ship_id, String trlr_id) throws Exception{

        if(checkOrderNotConfig(frmMain, display, session, repExitList, invtId, wrkRef, stoLoc, ship_id, trlr_id)) {
            //only show notes once
            boolean isDisplayed = false;
            // Get global
            String ordNotesDspFlg = session.getGlobalVar(KEY_ORD_NOTES_DSP_FLG);
            // Any value other than true, ignoring case, counts as not yet displayed; so does a
            // missing global.
            if(ordNotesDspFlg != null && ordNotesDspFlg.equalsIgnoreCase("true")) {
                isDisplayed = true;
            }
            
            MocaResults rs = session.getBookMark("ordnoteschk_bm");
            // Auto display requires the bookmarked row to carry dsp_auto_flg 1 and the shown-once
            // flag to be unset. The bookmark is the one saved by the check call above.
            if(!isDisplayed && rs != null && rs.getInt("dsp_auto_flg") == 1) {
                // Set global...
            	if (trlr_id.length() > 0) {
                    session.setGlobalVar(KEY_ORD_NOTES_DSP_FLG, "true");
                }
            	
                // When dspcstinfo is Y and the work reference is non-empty, the order details form
                // runs before the notes form.
                if(display.getVariable("INIT_POLICIES.dspcstinfo").equals("Y")) {            	            	

                    if (   wrkRef != null
                        && wrkRef.length() > 0) {
                    	display.setVariable("ORD_DTLS_DSP.indicator", "*");
                        showOrderDtlsDsp(display, repExitList, invtId, wrkRef, stoLoc, ship_id, trlr_id);
                    }
                }

                showOrderNotDsp(frmMain, display, session, repExitList, invtId, wrkRef, stoLoc, ship_id, trlr_id); 
            }
            
        }
    }
    
    public static void autoShowOrderNotDsp(IForm frmMain, IDisplay display, IFrameworkSession session
                                           , String repExitList, String list_id, String list_grp_id) throws Exception{

        if(checkOrderNotConfig(frmMain, display, session, repExitList, list_id, list_grp_id)) {
            // This reads back the row the check call bookmarked; auto display requires
            // dsp_auto_flg 1. Unlike the inventory variant, no shown-once flag is consulted here.
            MocaResults rs = session.getBookMark("ordnoteschk_bm");
            if(rs != null && rs.getInt("dsp_auto_flg") == 1) {
                // Only one of the two IDs is passed on, with list_id taking precedence when
                // non-empty. The other is sent as an empty string.
                if(list_id.length() > 0) {
                    showOrderNotDsp(frmMain, display, session, repExitList, list_id, "");
                }
                else {
                    showOrderNotDsp(frmMain, display, session, repExitList, "", list_grp_id);
                }
            }
        }
    }
    
    private static void showOrderDtlsDsp(IDisplay display, String repExitList, String invtId, String wrkRef, String stoLoc, String ship_id, String trlr_id)
    throws Exception {
        AFormLogic newFrm = null;
        newFrm = display.createFormLogic("ORD_DTLS_DSP");
               
        // The details form follows the same order: create, set its ORD_DTLS_DSP variables, then
        // run.
        display.setVariable("ORD_DTLS_DSP.exitpnt_lst", repExitList);
        display.setVariable("ORD_DTLS_DSP.invtid", invtId);
        display.setVariable("ORD_DTLS_DSP.wrkref", wrkRef);
        display.setVariable("ORD_DTLS_DSP.stoloc", stoLoc); 
        display.setVariable("ORD_DTLS_DSP.ship_id", ship_id); 
        display.setVariable("ORD_DTLS_DSP.trlr_id", trlr_id);
        
        newFrm.run();
    }
    
    /*
     * Doubles single quotes so a value stays inside its quoted literal.
     */
    private static String escapeQuotes(String value) {
        // Null passes through unchanged; for example, ab'c becomes ab''c.
        return value == null ? null : value.replace("'", "''");
    }
    
}
