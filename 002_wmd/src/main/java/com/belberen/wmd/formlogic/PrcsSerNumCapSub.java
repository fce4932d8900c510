/*
 * Runs a serial-number capture loop for a load or sub-load from a form whose thirteen entry fields
 * are all hidden. On a first entry (initialRun "1"), onFormEntry picks one of eight "list serial
 * numbers for capture" commands based on whether lodnum is present and on newdst and seradd. It
 * then bookmarks the result set and runs the GET_SERIAL_NUMBER form logic. On later entries
 * (initialRun "0") it restores that bookmark and calls getResults; status 0 means another
 * GET_SERIAL_NUMBER round, and a nonzero status writes the SERNUMCAP daily transaction and
 * returns. captureIndex and captureMax stay on the instance between entries and only feed the "n
 * of m" label.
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

/**
 * Process Serial Number Capture (Subroutine)
 */
 
 
public class PrcsSerNumCapSub extends AFormLogic 
{
    /**
     * Adapter registered on frmMain in the constructor; its onFormEntry holds the whole capture
     * loop, so this field only keeps the reference.
     */
    public IWidgetActionValidator       actPrcsSerNumCapSub;
    /**
     * Only segment on the form; every field in it is hidden, so onFormEntry uses it to carry
     * values rather than to take keyed input.
     */
    public IFormSegment                 segDef;
    /**
     * Set to "0" at the start of a first run. On later entries a value of "1" is copied into
     * PRCS_SER_NUM_CAP.cancel_flg and ends the loop instead of starting another GET_SERIAL_NUMBER
     * round.
     */
    public IEntryField                  efCancelFlg;        // cancel_flg
    public IEntryField                  efClientId;         // client_id
    /**
     * Chooses the path through onFormEntry: "1" runs the query and starts the loop, and "0"
     * resumes from the bookmark. It is switched to "0" just before the first GET_SERIAL_NUMBER
     * run.
     */
    public IEntryField                  efInitialrun;       // initialRun
    public IEntryField                  efJunk;             // junk
    /**
     * Whether CMtfUtil.length reports 1 or 0 picks between the queries that filter on lodnum and
     * those that filter only on subnum. The same field keys the SERNUMCAP daily transaction.
     */
    public IEntryField                  efLodnum;           // lodnum
    public IEntryField                  efLodLvl;           // lod_lvl
    /**
     * Together with seradd, picks one of four query variants inside each lodnum branch; if
     * CMtfUtil.verify reports neither 1 nor 0, no query runs.
     */
    public IEntryField                  efNewdst;           // newdst
    public IEntryField                  efPrtClientId;      // prt_client_id
    public IEntryField                  efPrtnum;           // prtnum
    /**
     * Used as a filter only in the seradd "1" variants. When both newdst and seradd verify as "0",
     * the queries filter on seradj instead.
     */
    public IEntryField                  efSeradd;           // seradd
    public IEntryField                  efSeradj;           // seradj
    public IEntryField                  efSubnum;           // subnum
    /**
     * Used only together with client_id to build the optional supnum filter in onFormEntry.
     */
    public IEntryField                  efSupnum;           // supnum
    
    /**
     * Row count of the first-run result, kept across re-entries; it only appears in the capture
     * count label and never ends the loop.
     */
    private int                         captureMax;
    /**
     * Starts at 1 on a first run and goes up by one on each resumed entry that reaches
     * GET_SERIAL_NUMBER; e.g. after a 3-row query, two resumed rounds show 2 and then 3 of 3.
     */
    private int                         captureIndex;

    public PrcsSerNumCapSub(IDisplay _display) throws Exception
    {
        // display and frmMain, used from here on, are not declared in this class and come from
        // AFormLogic.
        super(_display);

        // The same form name is written to INIT_POLICIES.prvfrm on both the first and the resumed
        // path of onFormEntry.
        frmMain = display.createForm("PRCS_SER_NUM_CAP_SUB");
        actPrcsSerNumCapSub = new PrcsSerNumCapSubActions();
        // Registering the adapter ties onFormEntry and onFormExit below to this form, so the
        // capture logic runs once run() starts interact.
        frmMain.addWidgetAction(actPrcsSerNumCapSub);

        segDef              = frmMain.createSegment("segDef", false);
        efLodnum            = segDef.createEntryField("lodnum");
        // All thirteen fields are hidden the same way. Some of their names, such as lod_lvl and
        // junk, also appear as bind names in the into lists of the capture queries.
        efLodnum.setVisible(false);
        efLodLvl            = segDef.createEntryField("lod_lvl");
        efLodLvl.setVisible(false);
        efSeradd            = segDef.createEntryField("seradd");
        efSeradd.setVisible(false);
        efInitialrun        = segDef.createEntryField("initialRun");
        efInitialrun.setVisible(false);
        efPrtClientId       = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);
        efJunk              = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        efNewdst            = segDef.createEntryField("newdst");
        efNewdst.setVisible(false);
        efCancelFlg         = segDef.createEntryField("cancel_flg");
        efCancelFlg.setVisible(false);
        efPrtnum            = segDef.createEntryField("prtnum");
        efPrtnum.setVisible(false);
        efSubnum            = segDef.createEntryField("subnum");
        efSubnum.setVisible(false);
        efSeradj            = segDef.createEntryField("seradj");
        efSeradj.setVisible(false);
        efClientId          = segDef.createEntryField("client_id");
        efClientId.setVisible(false);
        efSupnum            = segDef.createEntryField("supnum");
        efSupnum.setVisible(false);

        frmMain.unbind(frmMain.getToolsCommand());
    }
    
    
    
    /*
     * run: start the form logic.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
                             XFormAlreadyOnStack
    {
        // All the work happens in the adapter's onFormEntry; run only starts the form.
        frmMain.interact();
    }



    /*
     * WidgetAction Class
     */
    private class PrcsSerNumCapSubActions extends CWidgetActionAdapter
    {

        /*
         * onFormEntry - event occurs prior to form interact method is called.
         */
        @Override
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // rs starts as the session's global results, so if no query branch runs it keeps that
            // value into the checks below.
            MocaResults   rs = null;
            int           retStatus;
            AFormLogic    newFrm = null;
            String        whereClause;

            rs = session.getGlobalMocaResults();
            // Holds either a MOCA error code from a failed command or the status from a CMtfUtil
            // helper; zero means the loop continues.
            retStatus = 0;
            // Empty unless the supnum filter applies. Every query appends it last, so it must
            // begin with " and ".
            whereClause = "";
            /*-------------------------------------------------------------------------
             * Check if we need a where clause for the supnum
             *-------------------------------------------------------------------------
             */
            if (CMtfUtil.length(efSupnum) == 1 && CMtfUtil.length(efClientId) == 1)
            {
               // Example: supnum SUP1 and client_id C1 give " and supnum = 'SUP1' and client_id =
               // 'C1'"; both values pass through literal, so any quote inside them is doubled.
               whereClause = whereClause +
                             " and supnum = '" + literal(efSupnum.getText()) + "'" +
                             " and client_id = '" + literal(efClientId.getText()) + "'";
            }
            /*-------------------------------------------------------------------------
             * First run: query the serial numbers to capture
             *-------------------------------------------------------------------------
             */
            if (CMtfUtil.verify(efInitialrun.getText(),"1") == 1)
            {
               // Set before any query or form call, on the first-run path here and again on the
               // resumed path.
               display.setVariable("INIT_POLICIES.prvfrm","PRCS_SER_NUM_CAP_SUB");
               /*-------------------------------------------------------------------------
                * Clear the cancel flag
                *-------------------------------------------------------------------------
                */
               efCancelFlg.setText("0");
            
               /*-------------------------------------------------------------------------
                * Get the list of serial numbers to capture for the load or sub-load
                *-------------------------------------------------------------------------
                */
               if (CMtfUtil.length(efLodnum) == 1)
               {
                  // Load branch: its four variants differ only in their where clauses and all bind
                  // the same into list of GET_SERIAL_NUMBER variables plus :lod_lvl.
                  if (CMtfUtil.verify(efNewdst.getText(),"1") == 1)
                  {
                     // With newdst "1" and seradd "1", this variant filters on lodnum and subnum
                     // together, plus seradd, the device code, and IDENTIFY_SUB.totqty as
                     // scanned_qty.
                     if (CMtfUtil.verify(efSeradd.getText(),"1") == 1)
                     {
                        try
                        {
                           // rs and retStatus are reset before each command, so a thrown
                           // MocaException leaves rs null and only the error code in retStatus.
                           rs = null;
                           retStatus = 0;
                           rs = session.executeDSQL("list serial numbers for capture " +
                                                    "into :junk, :junk, :junk, :junk, " +
                                                    ":GET_SERIAL_NUMBER.invtid, :junk, " +
                                                    ":GET_SERIAL_NUMBER.prtnum, " + 
                                                    ":GET_SERIAL_NUMBER.prt_client_id, " +
                                                    ":GET_SERIAL_NUMBER.ser_num_typ_id, " + 
                                                    ":GET_SERIAL_NUMBER.ser_msk, :junk, " + 
                                                    ":GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + 
                                                    "where prtnum = '" + literal(efPrtnum.getText()) + "'" +
                                                    " and prt_client_id = '" + literal(efPrtClientId.getText()) + "'" +
                                                    " and lodnum = '" + literal(efLodnum.getText()) + "'" +
                                                    " and subnum = '" + literal(efSubnum.getText()) + "'" +
                                                    " and newdst = '" + literal(efNewdst.getText()) + "'" +
                                                    " and seradd = '" + literal(efSeradd.getText()) + "'" +
                                                    " and devcod = '" + literal(display.getVariable("global.devcod")) + "'" +
                                                    " and scanned_qty = '" + literal(display.getVariable("IDENTIFY_SUB.totqty")) + "'" +
                                                    " and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
                                                    whereClause);
                        }
                        catch (MocaException e)
                        {
                           // The error code is kept rather than rethrown; a nonzero value later
                           // makes the form return without reaching GET_SERIAL_NUMBER.
                           retStatus = e.getErrorCode();
                        }
                     }
                     else if (CMtfUtil.verify(efSeradd.getText(),"1") == 0)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           // With newdst "1" and seradd not "1", this variant has no seradd,
                           // devcod or scanned_qty filter: only part, part client, load, sub-load,
                           // newdst and warehouse.
                           rs = session.executeDSQL("list serial numbers for capture " +
                                                    "into :junk, :junk, :junk, :junk, " +
                                                    ":GET_SERIAL_NUMBER.invtid, :junk, " +
                                                    ":GET_SERIAL_NUMBER.prtnum, " + 
                                                    ":GET_SERIAL_NUMBER.prt_client_id, " +
                                                    ":GET_SERIAL_NUMBER.ser_num_typ_id, " + 
                                                    ":GET_SERIAL_NUMBER.ser_msk, :junk, " + 
                                                    ":GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + 
                                                    "where prtnum = '" + literal(efPrtnum.getText()) + "'" +
                                                    " and prt_client_id = '" + literal(efPrtClientId.getText()) + "'" +
                                                    " and lodnum = '" + literal(efLodnum.getText()) + "'" +
                                                    " and subnum = '" + literal(efSubnum.getText()) + "'" +
                                                    " and newdst = '" + literal(efNewdst.getText()) + "'" +
                                                    " and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
                                                    whereClause);
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                  }
                  else if (CMtfUtil.verify(efNewdst.getText(),"1") == 0)
                  {
                     // With newdst verifying as "0", seradd chooses between the
                     // seradd/IDENTIFY_SUB.totqty variant and the
                     // seradj/INV_ADJUSTMENT_DTL.scanned_qty variant.
                     if (CMtfUtil.verify(efSeradd.getText(),"1") == 1)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           
                           // Built with String.format, and unlike the newdst "1" variant it has no
                           // subnum filter. The first eight %s slots take the literal-escaped
                           // values in order, and the ninth takes whereClause as built above.
                           String cmd = String.format(
                                 "list serial numbers for capture " +
                                 "  into :junk, :junk, :junk, :junk, " +
                                 "  :GET_SERIAL_NUMBER.invtid, :junk, " +
                                 "  :GET_SERIAL_NUMBER.prtnum, " +
                                 "  :GET_SERIAL_NUMBER.prt_client_id, " +
                                 "  :GET_SERIAL_NUMBER.ser_num_typ_id, " +
                                 "  :GET_SERIAL_NUMBER.ser_msk, :junk, " +
                                 "  :GET_SERIAL_NUMBER.ser_lvl, " +
                                 "  :lod_lvl where prtnum = '%s' " +
                                 "  and prt_client_id = '%s' " +
                                 "  and lodnum = '%s' " +
                                 "  and newdst = '%s' " +
                                 "  and seradd = '%s' " +
                                 "  and devcod = '%s' " +
                                 "  and scanned_qty = '%s' " +
                                 "  and wh_id = '%s' " +
                                 " %s ",
                                 literal(efPrtnum.getText()),
                                 literal(efPrtClientId.getText()),
                                 literal(efLodnum.getText()),
                                 literal(efNewdst.getText()),
                                 literal(efSeradd.getText()),
                                 literal(display.getVariable("global.devcod")),
                                 literal(display.getVariable("IDENTIFY_SUB.totqty")),
                                 literal(display.getVariable("global.wh_id")),
                                 whereClause);
                              // String.format substitutes its arguments as plain text, so a %
                              // inside a field value is not read as a format directive.
                              rs = session.executeDSQL(cmd);
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                     else if (CMtfUtil.verify(efSeradd.getText(),"1") == 0)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           // Adjustment variant: filters on seradj and takes scanned_qty from
                           // INV_ADJUSTMENT_DTL.scanned_qty rather than IDENTIFY_SUB.totqty.
                           rs = session.executeDSQL("list serial numbers for capture " +
                                                    "into :junk, :junk, :junk, :junk, " +
                                                    ":GET_SERIAL_NUMBER.invtid, :junk, " +
                                                    ":GET_SERIAL_NUMBER.prtnum, " + 
                                                    ":GET_SERIAL_NUMBER.prt_client_id, " +
                                                    ":GET_SERIAL_NUMBER.ser_num_typ_id, " + 
                                                    ":GET_SERIAL_NUMBER.ser_msk, :junk, " + 
                                                    ":GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + 
                                                    "where prtnum = '" + literal(efPrtnum.getText()) + "'" +
                                                    " and prt_client_id = '" + literal(efPrtClientId.getText()) + "'" +
                                                    " and lodnum = '" + literal(efLodnum.getText()) + "'" +
                                                    " and newdst = '" + literal(efNewdst.getText()) + "'" +
                                                    " and seradj = '" + literal(efSeradj.getText()) + "'" +
                                                    " and devcod = '" + literal(display.getVariable("global.devcod")) + "'" +
                                                    " and scanned_qty = '" + literal(display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty")) + "'" +
                                                    " and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
                                                    whereClause);
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                  }
                  // Runs after the load branch whether or not a query ran or succeeded; the
                  // resumed path recomputes invtid1 from lodnum or subnum on each entry.
                  display.setVariable("GET_SERIAL_NUMBER.invtid1",efLodnum.getText());
               }
               else if (CMtfUtil.length(efLodnum) == 0)
               {
                  // Sub-load branch: the same four-way split with no lodnum filter. Its newdst "1"
                  // variants also omit devcod.
                  if (CMtfUtil.verify(efNewdst.getText(),"1") == 1)
                  {
                     if (CMtfUtil.verify(efSeradd.getText(),"1") == 1)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           rs = session.executeDSQL("list serial numbers for capture " +
                                                    "into :junk, :junk, :junk, :junk, " +
                                                    ":GET_SERIAL_NUMBER.invtid, :junk, " +
                                                    ":GET_SERIAL_NUMBER.prtnum, " + 
                                                    ":GET_SERIAL_NUMBER.prt_client_id, " +
                                                    ":GET_SERIAL_NUMBER.ser_num_typ_id, " + 
                                                    ":GET_SERIAL_NUMBER.ser_msk, :junk, " + 
                                                    ":GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + 
                                                    "where prtnum = '" + literal(efPrtnum.getText()) + "'" +
                                                    " and prt_client_id = '" + literal(efPrtClientId.getText()) + "'" +
                                                    " and subnum = '" + literal(efSubnum.getText()) + "'" +
                                                    " and seradd = '" + literal(efSeradd.getText()) + "'" +
                                                    " and newdst = '" + literal(efNewdst.getText()) + "'" +
                                                    " and scanned_qty = '" + literal(display.getVariable("IDENTIFY_SUB.totqty")) + "'" +
                                                    " and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
                                                    whereClause);
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                     else if (CMtfUtil.verify(efSeradd.getText(),"1") == 0)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           // Narrowest filter set: part, part client, sub-load, newdst and
                           // warehouse only.
                           rs = session.executeDSQL("list serial numbers for capture " +
                                                    "into :junk, :junk, :junk, :junk, " +
                                                    ":GET_SERIAL_NUMBER.invtid, :junk, " +
                                                    ":GET_SERIAL_NUMBER.prtnum, " + 
                                                    ":GET_SERIAL_NUMBER.prt_client_id, " +
                                                    ":GET_SERIAL_NUMBER.ser_num_typ_id, " + 
                                                    ":GET_SERIAL_NUMBER.ser_msk, :junk, " + 
                                                    ":GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + 
                                                    "where prtnum = '" + literal(efPrtnum.getText()) + "'" +
                                                    " and prt_client_id = '" + literal(efPrtClientId.getText()) + "'" +
                                                    " and subnum = '" + literal(efSubnum.getText()) + "'" +
                                                    " and newdst = '" + literal(efNewdst.getText()) + "'" +
                                                    " and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
                                                    whereClause);
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                  }
                  else if (CMtfUtil.verify(efNewdst.getText(),"1") == 0)
                  {
                     if (CMtfUtil.verify(efSeradd.getText(),"1") == 1)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           // Matches the load-branch seradd variant except that subnum replaces
                           // lodnum.
                           rs = session.executeDSQL("list serial numbers for capture " +
                                                    "into :junk, :junk, :junk, :junk, " +
                                                    ":GET_SERIAL_NUMBER.invtid, :junk, " +
                                                    ":GET_SERIAL_NUMBER.prtnum, " + 
                                                    ":GET_SERIAL_NUMBER.prt_client_id, " +
                                                    ":GET_SERIAL_NUMBER.ser_num_typ_id, " + 
                                                    ":GET_SERIAL_NUMBER.ser_msk, :junk, " + 
                                                    ":GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + 
                                                    "where prtnum = '" + literal(efPrtnum.getText()) + "'" +
                                                    " and prt_client_id = '" + literal(efPrtClientId.getText()) + "'" +
                                                    " and subnum = '" + literal(efSubnum.getText()) + "'" +
                                                    " and newdst = '" + literal(efNewdst.getText()) + "'" +
                                                    " and seradd = '" + literal(efSeradd.getText()) + "'" +
                                                    " and devcod = '" + literal(display.getVariable("global.devcod")) + "'" +
                                                    " and scanned_qty = '" + literal(display.getVariable("IDENTIFY_SUB.totqty")) + "'" +
                                                    " and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
                                                    whereClause);
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                     else if (CMtfUtil.verify(efSeradd.getText(),"1") == 0)
                     {
                        try
                        {
                           rs = null;
                           retStatus = 0;
                           // Adjustment variant for a sub-load, mirroring the load-branch one with
                           // subnum in place of lodnum.
                           rs = session.executeDSQL("list serial numbers for capture " +
                                                    "into :junk, :junk, :junk, :junk, " +
                                                    ":GET_SERIAL_NUMBER.invtid, :junk, " +
                                                    ":GET_SERIAL_NUMBER.prtnum, " + 
                                                    ":GET_SERIAL_NUMBER.prt_client_id, " +
                                                    ":GET_SERIAL_NUMBER.ser_num_typ_id, " + 
                                                    ":GET_SERIAL_NUMBER.ser_msk, :junk, " + 
                                                    ":GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + 
                                                    "where prtnum = '" + literal(efPrtnum.getText()) + "'" +
                                                    " and prt_client_id = '" + literal(efPrtClientId.getText()) + "'" +
                                                    " and subnum = '" + literal(efSubnum.getText()) + "'" +
                                                    " and newdst = '" + literal(efNewdst.getText()) + "'" +
                                                    " and seradj = '" + literal(efSeradj.getText()) + "'" +
                                                    " and devcod = '" + literal(display.getVariable("global.devcod")) + "'" +
                                                    " and scanned_qty = '" + literal(display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty")) + "'" +
                                                    " and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'" +
                                                    whereClause);
                        }
                        catch (MocaException e)
                        {
                           retStatus = e.getErrorCode();
                        }
                     }
                  }
                  // Sub-load runs store subnum as invtid1 instead of lodnum.
                  display.setVariable("GET_SERIAL_NUMBER.invtid1",efSubnum.getText());
               }
               // getResults runs only when a command produced results. Its status replaces
               // retStatus, and rs is re-read from the global results, which the row count and
               // bookmark below then use.
               if (rs != null && retStatus == 0)
               {
                  retStatus = CMtfUtil.getResults(display);
                  rs = session.getGlobalMocaResults();
               }
               // A nonzero status from either the query or getResults ends here: the form is
               // cleared and returned without any capture round.
               if (retStatus != 0)
               {
                  /*-------------------------------------------------------------------------
                   * Nothing here to capture, no need to display the form
                   *-------------------------------------------------------------------------
                   */
                  frmMain.clearForm();
                  frmMain.formReturn();
               }
               else if (retStatus == 0)
               {
                  /*-------------------------------------------------------------------------
                   * Set up the determination whether or not to keep looping
                   *-------------------------------------------------------------------------
                   */
                  captureMax = rs.getRowCount();
                  // captureMax comes from the row count of rs; e.g. 4 rows give the label "1", the
                  // lblOf catalog text, then "4".
                  captureIndex = 1;

                  /*-------------------------------------------------------------------------
                   * Set up the capture count, store it in a variable, place a bookmark
                   *-------------------------------------------------------------------------
                   */
                  String captureCountLabel = captureCountLabel(captureIndex, captureMax);

                  // Only display text; the loop ends on a nonzero status and never on captureIndex
                  // reaching captureMax.
                  display.setVariable("GET_SERIAL_NUMBER.capture_count",captureCountLabel);
                  // Saves rs under ser_num_sub_bm so the resumed path can restore this result set
                  // by name instead of relying on whatever the session's global results hold by
                  // then.
                  session.addBookMark("ser_num_sub_bm", rs);
                  /*-------------------------------------------------------------------------
                   * Set initial run and continue to form
                   *-------------------------------------------------------------------------
                   */
                  efInitialrun.setText("0");
                  // Cleared once, before the first GET_SERIAL_NUMBER run; the resumed path never
                  // clears it again.
                  display.clearField("GET_SERIAL_NUMBER.invtid_list");
                  // lod_lvl is tested after getResults, and the query into lists end with
                  // :lod_lvl. A value other than L or S leaves invtid_display unchanged.
                  if (CMtfUtil.verify(efLodLvl.getText(),"L") == 1)
                  {
                     display.setVariable("GET_SERIAL_NUMBER.invtid_display",efLodnum.getText());
                  }
                  else if (CMtfUtil.verify(efLodLvl.getText(),"S") == 1)
                  {
                     display.setVariable("GET_SERIAL_NUMBER.invtid_display",efSubnum.getText());
                  }
                  // GET_SERIAL_NUMBER runs with SHOW_FORM, and then reenter is given this form's
                  // identifier; any later entry takes the resumed path because initialRun is now
                  // "0".
                  newFrm = display.createFormLogic("GET_SERIAL_NUMBER",MtfConstants.EFlow.SHOW_FORM);
                  newFrm.run();
                  CMtfUtil.reenter(frmMain.getIdentifier());
               }
            }
            else if (CMtfUtil.verify(efInitialrun.getText(),"1") == 0)
            {
               display.setVariable("INIT_POLICIES.prvfrm","PRCS_SER_NUM_CAP_SUB");
               /*-------------------------------------------------------------------------
                * So that we get the correct one when we return from GET_SERIAL_NUMBER
                *-------------------------------------------------------------------------
                */
               retStatus = CMtfUtil.restoreBookMark(display,"ser_num_sub_bm");
               // The restored set is read back from the global results; getResults is skipped if
               // the restore returned a nonzero status or nothing is there.
               rs = session.getGlobalMocaResults();
               if (rs != null && retStatus == 0)
               {
                  // This status decides between finishing (nonzero) and another GET_SERIAL_NUMBER
                  // round (zero).
                  retStatus = CMtfUtil.getResults(display);
                  rs = session.getGlobalMocaResults();
               }
               /*-------------------------------------------------------------------------
                * Close out the daily transaction
                *-------------------------------------------------------------------------
                */
               if (retStatus != 0)
               {
                  // The SERNUMCAP daily transaction is written only on this finishing path, keyed
                  // by the lodnum field and the warehouse, even on sub-load runs.
                  try
                  {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL(" write daily transaction " +
                                              "    where oprcod = 'SERNUMCAP'" +
                                              " " +
                                              "      and lodnum = '" + literal(efLodnum.getText()) + "'" +
                                              " " +
                                              "      and wh_id = '" + literal(display.getVariable("global.wh_id")) + "'");
                  }
                  catch (MocaException e)
                  {
                     // A failure writing the transaction is recorded in retStatus but changes
                     // nothing after it; the form is cleared and returned either way.
                     retStatus = e.getErrorCode();
                  }
                  // A cancel set during the loop is copied into the PRCS_SER_NUM_CAP.cancel_flg
                  // variable before the form is cleared.
                  if (CMtfUtil.verify(efCancelFlg.getText(),"1") == 1)
                  {
                     /*-------------------------------------------------------------------------
                      * Interrupted capture: flag the cancel and clear the form.
                      *-------------------------------------------------------------------------
                      */
                     display.setVariable("PRCS_SER_NUM_CAP.cancel_flg","1");
                     frmMain.clearForm();
                     efCancelFlg.setText("1");
                  }
                  else if (CMtfUtil.verify(efCancelFlg.getText(),"1") == 0)
                  {
                     frmMain.clearForm();
                  }
                  frmMain.clearForm();
                  frmMain.formReturn();
               }
               else if (retStatus == 0)
               {
                  /*-------------------------------------------------------------------------
                   * Verify the status of the run
                   *-------------------------------------------------------------------------
                   */
                  if (CMtfUtil.verify(efCancelFlg.getText(),"1") == 1)
                  {
                     /*-------------------------------------------------------------------------
                      * Interrupted capture: flag the cancel and return.
                      *-------------------------------------------------------------------------
                      */
                     display.setVariable("PRCS_SER_NUM_CAP.cancel_flg","1");
                     frmMain.clearForm();
                     efCancelFlg.setText("1");
                     frmMain.formReturn();
                     // Returning here skips both the next GET_SERIAL_NUMBER round and the
                     // SERNUMCAP daily transaction written on the finishing path.
                     return true;
                  }
                  /*-------------------------------------------------------------------------
                   * Fill out the GET_SERIAL_NUMBER list and continue to form
                   *-------------------------------------------------------------------------
                   */
                  if (efLodnum.getText() != null && efLodnum.getText().length() > 0)
                  {
                     // Unlike the first run, lodnum is tested directly for non-null and non-empty
                     // rather than with CMtfUtil.length; an empty lodnum falls back to subnum.
                     display.setVariable("GET_SERIAL_NUMBER.invtid1",efLodnum.getText());
                  }
                  else
                  {
                     display.setVariable("GET_SERIAL_NUMBER.invtid1",efSubnum.getText());
                  }
                  if (CMtfUtil.verify(efLodLvl.getText(),"L") == 1)
                  {
                     display.setVariable("GET_SERIAL_NUMBER.invtid_display",efLodnum.getText());
                  }
                  else if (CMtfUtil.verify(efLodLvl.getText(),"S") == 1)
                  {
                     display.setVariable("GET_SERIAL_NUMBER.invtid_display",efSubnum.getText());
                  }
                  // Incremented before the label is built; e.g. the first resumed entry after a
                  // 3-row query gives index 2, shown as "2", the lblOf text, "3".
                  captureIndex++;
                  String captureCountLabel = captureCountLabel(captureIndex, captureMax);

                  display.setVariable("GET_SERIAL_NUMBER.capture_count",captureCountLabel);
                  // Re-saves the bookmark under the same name with the current rs, replacing the
                  // one stored on the previous entry.
                  session.addBookMark("ser_num_sub_bm", rs);
                  newFrm = display.createFormLogic("GET_SERIAL_NUMBER",MtfConstants.EFlow.SHOW_FORM);
                  newFrm.run();
                  // Same hand-off as on the first run: GET_SERIAL_NUMBER runs, then reenter is
                  // given this form's identifier.
                  CMtfUtil.reenter(frmMain.getIdentifier());
               }
            }
            // Reached on every path except the in-loop cancel, which returns true itself.
            return true;
        }



        /*
         * onFormExit - event occurs after the form interact call returns.
         */
        @Override
        public boolean onFormExit(IForm _frm) throws Exception
        {
        /*-------------------------------------------------------------------------
         * No additional processing.
         *-------------------------------------------------------------------------
         */
            return false;
        }
        
        /**
         * Joins the two counts around the session's MLS catalog entry lblOf with single spaces;
         * e.g. (2, 5) gives "2", a space, the catalog text, a space, "5".
         */
        private String captureCountLabel(int _captureIndex, int _captureMax) {
           return String.format("%d %s %d", _captureIndex, 
              session.getMlsCatalogEntry("lblOf"), _captureMax);
        }

        /**
         * Prepares a value for placement between single quotes in the command text by doubling
         * each quote: part'A becomes part''A. String.valueOf turns null into the text "null", so a
         * missing variable reaches the filter as that word.
         */
        private String literal(Object _value) {
           return String.valueOf(_value).replace("'", "''");
        }
    }
}
