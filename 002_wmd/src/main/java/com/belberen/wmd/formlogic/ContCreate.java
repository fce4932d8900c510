/*
 * Runs the CONT_CREATE terminal form, whose only visible field is a required lodnum; the work
 * happens in the exit handler. On exit the handler may first run ASSET_IDENTIFY to pick an asset
 * type. It then queries the distinct subnums found for the DEPOSIT_A.lodnum value at the device
 * location and loops over them: the first is moved with newdst = 1 and its resulting dstlod is
 * kept in the hidden templod field, and each later one is moved onto that templod. The hidden
 * CurSubRow and SubRowCount fields serve as loop counter and limit, and a session bookmark named
 * sub_bm carries the result cursor between passes. Finally it hands lodnum to SLOT_DEPOSIT and
 * runs DEPOSIT_A.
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
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

public class ContCreate extends AFormLogic{

    public IWidgetActionValidator actContCreate;
    public IFormSegment segDef;
    /**
     * Counter of processed subnums, kept as text; onFormExit resets it to "0", and a value of "0"
     * selects the first-subnum branch of the move loop.
     */
    public IEntryField efCursubrow;
    /**
     * Row count of the subnum query, kept as text; the move loop ends when CurSubRow's text equals
     * this text.
     */
    public IEntryField efSubrowcount;
    public IEntryField efAssetTyp;
    public IEntryField efLodnum;
    public IEntryField efSubnum;
    /**
     * Receives the dstlod returned by the first move; every later move passes it as dstlod, so all
     * subnums are gathered onto that one load.
     */
    public IEntryField efTemplod;
//**************************************************

    public ContCreate(IDisplay _display) throws Exception
    {
        super(_display);
        // The form must exist first, because the segment, the action and every field below are
        // created through frmMain.
        frmMain = display.createForm("CONT_CREATE");
        actContCreate = new ContCreateActions();
        frmMain.addWidgetAction(actContCreate);
        segDef = frmMain.createSegment("segDef",false);
        efCursubrow = segDef.createEntryField("CurSubRow");
        // The hidden fields carry state between onFormEntry and onFormExit rather than user input.
        efCursubrow.setVisible(false);
        efTemplod = segDef.createEntryField("templod");
        efTemplod.setVisible(false);
        efAssetTyp = segDef.createEntryField("asset_typ");
        efAssetTyp.setVisible(false);
        efSubrowcount = segDef.createEntryField("SubRowCount");
        efSubrowcount.setVisible(false);
        efSubnum = segDef.createEntryField("subnum");
        efSubnum.setVisible(false);
        frmMain.setTitle("ttlContCreate");
        // lodnum is the only field the user sees, and it is marked entry required.
        efLodnum = segDef.createEntryField("lodnum","LblLodnum");
        efLodnum.setEnabled(true);
        efLodnum.setVisible(true);
        efLodnum.setEntryRequired(true);
    }
    @Override
    public void run()
       throws XInvalidState, XInvalidRequest, XInvalidArg, 
              XFailedRequest, XFormAlreadyOnStack
    {
        // Hands control to the form; the entry and exit callbacks registered in the constructor
        // are driven from this call.
        frmMain.interact();   
    }

    /**
     * Doubles each single quote so the value can sit inside the quoted literals of the command
     * strings, for example O'Neil becomes O''Neil; null gives null, which string concatenation
     * writes as the text null.
     */
    private static String quoteValue(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private class ContCreateActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception 
        {
            // Clears values left from an earlier pass each time the form is entered; the two
            // counters are reset in onFormExit instead.
            efLodnum.clear();
            efAssetTyp.clear();
            efTemplod.clear();
            efSubnum.clear();
            return true;
        }
        public boolean onFormExit(IForm _frm) throws Exception
        {
            /***local values
             *               MocaResults rs       /top level mocaresults table
             *               int retStatus        /return status of the last command
            */
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Asset identification runs in mode AA only when the inventory_asset_cat_enabled
            // policy equals "1"; its asset_typ is copied to the hidden field, and its four output
            // variables are then cleared so a later run does not see stale values.
            if (CMtfUtil.verify(display.getVariable(
                    "INIT_POLICIES.inventory_asset_cat_enabled"), "1") == 1)
            {
                display.setVariable("ASSET_IDENTIFY.mode", "AA");
                newFrm = display.createFormLogic("ASSET_IDENTIFY",
                       MtfConstants.EFlow.SHOW_FORM);
                newFrm.run();
                efAssetTyp.setText(display.getVariable(
                        "ASSET_IDENTIFY.asset_typ"));
                display.clearField("ASSET_IDENTIFY.asset_typ");
                display.clearField("ASSET_IDENTIFY.asset_stat");
                display.clearField("ASSET_IDENTIFY.client_id");
                display.clearField("ASSET_IDENTIFY.idnqty");
            }


            /******Get the number of subrowcount *******/
            efSubrowcount.setText("0");
            // Both counters start at "0", which makes the first pass of the loop take the
            // first-subnum branch.
            efCursubrow.setText("0");
            try
            {
            rs = null;
            retStatus = 0;
            // Finds distinct subnums whose load, subnum or detail number matches the
            // DEPOSIT_A.lodnum value, limited to loads at the device location global.devcod, areas
            // with bto_kit_dep_flg = 1, pick work of type K with a slot, and rows where appqty is
            // at least pckqty.
            rs = session.executeDSQL (
                  " [select distinct pckwrk_view.subnum "+
                  "    from invlod "+
                  "    join invsub "+
                  "      on (invlod.lodnum = invsub.lodnum) "+
                  "    join invdtl "+
                  "      on (invsub.subnum = invdtl.subnum) "+
                  "    join pckwrk_view "+
                  "      on (invsub.subnum = pckwrk_view.subnum) "+
                  "    join aremst "+
                  "      on (invdtl.lst_arecod = aremst.arecod) "+
                  "   where (invlod.lodnum = '"+
                          quoteValue(display.getVariable("DEPOSIT_A.lodnum")) + "'"+
                  "      or invsub.subnum = '"+
                          quoteValue(display.getVariable("DEPOSIT_A.lodnum")) + "'"+
                  "      or invdtl.dtlnum = '"+
                          quoteValue(display.getVariable("DEPOSIT_A.lodnum")) + "')"+
                  "     and invlod.stoloc = '"+
                          quoteValue(display.getVariable("global.devcod")) + "'"+
                  "     and aremst.bto_kit_dep_flg = 1 "+
                  "     and pckwrk_view.wrktyp = '"+
                          "K" + "' "+
                  "     and pckwrk_view.slot is not null "+
                  "     and pckwrk_view.appqty >= pckwrk_view.pckqty] ");
            }
            catch (MocaException e)
            {
                // Errors become a status code instead of propagating; a non-zero status skips the
                // whole move loop and goes straight to DEPOSIT_A.
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                if (rs != null && retStatus == 0)
                {
                    // Positions on the first row so that its subnum drives the first move.
                    rs.next();
                    efSubnum.setText(rs.getString("subnum"));
                }
                if (rs != null)
                {
                    // The row count becomes the loop limit; three subnums, for example, give the
                    // limit "3".
                    efSubrowcount.setText(Integer.toString(rs.getRowCount()));
                }
                else
                {
                efSubrowcount.setText(Integer.toString(0));
                }
                // Saves the cursor, now on row one, under sub_bm so later passes resume from it.
                session.addBookMark("sub_bm", rs);
            // Each pass moves one subnum; the first pass creates the destination load, later
            // passes add to it, and any failure leaves the loop with break.
            do
            {
                if (CMtfUtil.verify(efCursubrow.getText(), "0") == 1)
                {
                    /************ For the 1st subnum *****/
                   //Moving the subnum to the supply lpn
                   try
                   {
                   rs = null;
                   retStatus = 0;
                   // Moves the first subnum onto itself at the device location with the chosen
                   // asset type and newdst = 1; no dstlod is given, so the load it lands on is
                   // read from the results below.
                   rs = session.executeDSQL(
                                          "move inventory where "+
                                          "srcsub = '"+quoteValue(efSubnum.getText())+"' and "+
                                          "dstsub = '"+quoteValue(efSubnum.getText())+"' and "+
                                          "dstloc = '"+
                                              quoteValue(display.getVariable("global.devcod"))+"' and "+
                                          "wh_id = '"+
                                              quoteValue(display.getVariable("global.wh_id"))+
                                          "' and asset_typ = '" + quoteValue(efAssetTyp.getText()) +
                                          "' and newdst = 1");
                   }
                   catch (MocaException e)
                   {
                       retStatus = e.getErrorCode();
                   }
                   if (retStatus == 0)
                   {
                       if (rs != null && retStatus == 0)
                       {
                           // getResults loads the command's results into the session's global
                           // results, which are then reread into rs.
                           retStatus = CMtfUtil.getResults(display);
                           rs = session.getGlobalMocaResults();
                       }
                       if (retStatus != 0)
                       {
                           break;
                       }
                       // Stores the new load number for all later moves; this line is reached only
                       // when both the move and getResults returned status 0.
                       efTemplod.setText(
                               CMtfUtil.getValue(rs, "dstlod"));
                   }
                   else
                   {
                       break;
                   }
                }

                /***** Moved the other subnums into the supply lpn *****/

                else if (CMtfUtil.verify(efCursubrow.getText(), "0") == 0)
                {
                    // Restores the cursor saved under sub_bm, and getResults then advances it to
                    // the next row; any non-zero status sets CurSubRow equal to SubRowCount and
                    // leaves the loop.
                    retStatus = CMtfUtil.restoreBookMark(display, "sub_bm");
                    rs = session.getGlobalMocaResults();

                    if (rs != null && retStatus == 0)
                    {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                    }

                    if (retStatus == 0)
                    {
                        efSubnum.setText(rs.getString("subnum"));
                        // Re-saves the cursor at its new position so the next pass reads the
                        // following row.
                        session.addBookMark("sub_bm", rs);
                    }
                    else if (retStatus != 0)
                    {
                       efCursubrow.setText(efSubrowcount.getText());
                       break;
                    }

                    /************* moved the lpn into a supply lpn ***/
                    try
                    {
                    rs = null;
                    retStatus = 0;
                    // Moves this subnum onto the templod load captured in the first pass, at the
                    // same location and with the same asset type.
                    rs = session.executeDSQL("move inventory where "+
                                              "srcsub = '"+quoteValue(efSubnum.getText())+"' and "+
                                              "dstlod = '"+quoteValue(efTemplod.getText())+"' and "+
                                              "dstsub = '"+quoteValue(efSubnum.getText())+"' and "+
                                              "dstloc = '"+
                                                  quoteValue(display.getVariable("global.devcod"))+"' and "+
                                              "wh_id = '"+
                                                  quoteValue(display.getVariable("global.wh_id"))+
                                              "' and asset_typ = '" + quoteValue(efAssetTyp.getText()) +
                                              "'");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        break;
                    }
                }
                // The loop condition compares the counter and limit as text, not as numbers.
                efCursubrow.addString("1");
            }while(!efCursubrow.getText().equals(efSubrowcount.getText()));
        }
                // Runs whether the moves succeeded or not: the entered lodnum goes to SLOT_DEPOSIT
                // and DEPOSIT_A is started.
                display.setVariable("SLOT_DEPOSIT.lodnum",efLodnum.getText());
                newFrm = display.createFormLogic("DEPOSIT_A");
                newFrm.run();
            return false;
        }
    }
}
