/*
 * Runs serial number capture through a form whose fields are all hidden. On the first entry it
 * runs one MOCA lookup, chosen by the direct-receive, adjust and add flags and by which of the
 * load, subload, detail and part fields are filled. It then bookmarks the result and runs
 * GET_SERIAL_NUMBER. Each later entry restores that bookmark, reads from it and runs
 * GET_SERIAL_NUMBER again, until restoring or reading returns a non-zero status. The hidden field
 * initialRun picks the entry path, prev_dtlnum keeps processBox from running twice for one detail,
 * and captureIndex and captureMax feed the counter label. When reading ends it writes a SERNUMCAP
 * daily transaction, passes the cancel flag to PRCS_SER_NUM_CAP and returns; with an ASN
 * reduction, unscanned details are deleted at the last capture.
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
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class PrcsSerNumCapDtl extends AFormLogic
{
	/**
	 * Registered on the form in the constructor; its onFormEntry callback carries all of the
	 * capture logic.
	 */
	public IWidgetActionValidator actPrcsSerNumCapDtl;
	public IFormSegment			segDef;
	/**
	 * All of these fields are created invisible in the constructor and serve as per-form state,
	 * for example initialRun, prev_dtlnum and cancel_flg.
	 */
	public IEntryField efCancelFlg;
	public IEntryField efCatchQty;
	public IEntryField efClientId;
	public IEntryField efDirrcv;
	public IEntryField efDtlCatchQty;
	public IEntryField efDtlnum;
	public IEntryField efInitialrun;
	public IEntryField efJunk;
	public IEntryField efLodLvl;
	public IEntryField efLodnum;
	public IEntryField efNewdst;
	public IEntryField efPrcdtl;
	public IEntryField efAsnRedQty;
	public IEntryField efPrevDtlnum;
	public IEntryField efPrtClientId;
	public IEntryField efPrtnum;
	public IEntryField efRcvqty;
	public IEntryField efSeradd;
	public IEntryField efSeradj;
	public IEntryField efSeradjId;
	public IEntryField efSubnum;
	public IEntryField efSupnum;
	public IEntryField efUntpak;
	public IEntryField efWrkuntcas;

	/**
	 * Taken from the session's global object map under WMDMTF and used only for processBox calls.
	 */
	public CWmdMtfUtil wmdMtf;
  /**
   * Number of serial numbers to capture: the lookup's row count minus asnRedQty when that field
   * has text. For example, 10 rows with asnRedQty 3 give 7.
   */
  private int captureMax;
  /**
   * One-based position shown in the counter label; set to 1 on the first entry and raised by one
   * on each later successful read.
   */
  private int captureIndex;

	/**
	 * Static, so it is shared by every instance. It holds the wrkuntcas text saved on the first
	 * subload-level entry and is the divisor for subload-level catch quantity on direct receive.
	 */
	private static String untCas;
	/**
	 * Static guard for the one-time save into untCas; it is set to 0 at that save and nothing here
	 * sets it back to 1.
	 */
	private static int initCall=1;
	
	public PrcsSerNumCapDtl(IDisplay _display) throws Exception
	{
		super(_display);
    // The cast accepts a null from the map, so a missing WMDMTF entry only shows up later, when
    // processBox is called.
    wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

		frmMain = display.createForm("PRCS_SER_NUM_CAP_DTL");

		// The actions object must be added before the form interacts, because its onFormEntry does
		// all the work.
		actPrcsSerNumCapDtl = new PrcsSerNumCapDtlActions();
		frmMain.addWidgetAction(actPrcsSerNumCapDtl);
		
		segDef = frmMain.createSegment("segDef", false);
		
		efDtlnum = segDef.createEntryField("dtlnum");  
		efDtlnum.setVisible(false);
		efLodnum = segDef.createEntryField("lodnum");  
		efLodnum.setVisible(false);
		efLodLvl = segDef.createEntryField("lod_lvl");  
		efLodLvl.setVisible(false);
		efWrkuntcas = segDef.createEntryField("wrkuntcas");  
		efWrkuntcas.setVisible(false);
		efInitialrun = segDef.createEntryField("initialRun");
		efInitialrun.setVisible(false);
		efPrtClientId = segDef.createEntryField("prt_client_id");
		efPrtClientId.setVisible(false);
		efJunk = segDef.createEntryField("junk");  
		efJunk.setVisible(false);
		efDirrcv = segDef.createEntryField("dirrcv");  
		efDirrcv.setVisible(false);
		efNewdst = segDef.createEntryField("newdst");  
		efNewdst.setVisible(false);
		efCancelFlg = segDef.createEntryField("cancel_flg");  
		efCancelFlg.setVisible(false);
		efDtlCatchQty = segDef.createEntryField("dtl_catch_qty");  
		efDtlCatchQty.setVisible(false);
		efSeradd = segDef.createEntryField("seradd");  
		efSeradd.setVisible(false);
		efCatchQty = segDef.createEntryField("catch_qty");  
		efCatchQty.setVisible(false);
		efUntpak = segDef.createEntryField("untpak");  
		efUntpak.setVisible(false);
		efRcvqty = segDef.createEntryField("rcvqty");  
		efRcvqty.setVisible(false);
		efPrtnum = segDef.createEntryField("prtnum");  
		efPrtnum.setVisible(false);
		efSeradjId = segDef.createEntryField("seradj_id");  
		efSeradjId.setVisible(false);
		efSubnum = segDef.createEntryField("subnum");  
		efSubnum.setVisible(false);
		efSeradj = segDef.createEntryField("seradj");  
		efSeradj.setVisible(false);
		efPrcdtl = segDef.createEntryField("prcdtl");
		efPrcdtl.setVisible(false);
		efPrevDtlnum = segDef.createEntryField("prev_dtlnum");
		efPrevDtlnum.setVisible(false);
		efClientId = segDef.createEntryField("client_id");  
		efClientId.setVisible(false);
		efSupnum = segDef.createEntryField("supnum");  
		efSupnum.setVisible(false);
		efAsnRedQty = segDef.createEntryField("asnRedQty");
		efAsnRedQty.setVisible(false);
		
		// The form's tools command is unbound from this form.
		frmMain.unbind(frmMain.getToolsCommand());
	}

	/**
	 * Only starts interaction; every step of the capture happens in the onFormEntry callback of
	 * the registered actions.
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
	XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}
	
	/**
	 * Widget callbacks for the form; onFormEntry reads and writes the outer class's hidden fields,
	 * capture counters and the shared bookmark ser_num_dtl_bm.
	 */
	private class PrcsSerNumCapDtlActions extends CWidgetActionAdapter
	{
		/**
		 * Two paths, switched by initialRun. With "1" it runs the lookup, sets the counters and
		 * bookmarks the rows. With "0" it restores the bookmark and reads on. Both paths set the
		 * invtid1 and invtid_display variables by load level, may call processBox for a new
		 * detail, run GET_SERIAL_NUMBER and re-enter this form. Any non-zero status ends the form
		 * with formReturn.
		 */
		@Override
		public boolean onFormEntry(IForm _frm) throws Exception
		{
		  AFormLogic newFrm = null;
		  
		  // Both start as the session's current global results. If no lookup branch below runs, rs
		  // keeps that value with retStatus 0, and the code goes on with those results.
		  MocaResults rs = session.getGlobalMocaResults();
		  MocaResults res = session.getGlobalMocaResults();
		  int retStatus = 0;
		  String whereClause = "";
      String cmdInClause = "";

		  // These supnum and client_id filters are appended to the list-for-capture queries only;
		  // the generate and rf_invadj commands do not use whereClause.
		  if (CMtfUtil.length(efSupnum) == 1 && CMtfUtil.length(efClientId) == 1)
      {
        whereClause += " and supnum = '" + sqlLiteral(efSupnum.getText()) + "'" +
                       " and client_id = '" + sqlLiteral(efClientId.getText()) + "'";
      }
		  // First entry: choose and run the lookup.
		  if (CMtfUtil.verify(efInitialrun.getText(), "1") == 1)
      {
		    display.setVariable("INIT_POLICIES.prvfrm", "PRCS_SER_NUM_CAP_DTL");
      if (CMtfUtil.verify(efDirrcv.getText(), "1") == 1)
      {
        try
        {
          retStatus = 0;
          // Direct receive generates detail numbers from the receive quantity, unit pack, subload
          // and part. The INTO list binds the result columns in order to display variables, and
          // junk takes the unused ones.
          rs = session.executeDSQL("generate rf detail numbers into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl " +
                    "where rcvqty = '" + sqlLiteral(efRcvqty.getText()) + "' and untpak = '" + sqlLiteral(efUntpak.getText()) + "' and subnum = '" + sqlLiteral(efSubnum.getText()) + "' and prtnum = '" + sqlLiteral(efPrtnum.getText()) + "' and prt_client_id = '" + sqlLiteral(efPrtClientId.getText()) + "' and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "'");
        }
        catch (MocaException e)
        {
          // A MOCA error keeps its code and clears rs, so reading is skipped and the form returns
          // at the status check below.
          retStatus = e.getErrorCode();
          rs = null;
        }
      }
		    else if (CMtfUtil.verify(efDirrcv.getText(), "1") == 0)
        {
		      display.setVariable("INIT_POLICIES.prvfrm", "PRCS_SER_NUM_CAP_DTL");
          // A fresh capture starts with the cancel flag cleared.
          efCancelFlg.setText("0");
        if (CMtfUtil.length(efLodnum) == 1)
        {
        if (CMtfUtil.verify(efSeradj.getText(), "1") == 1)
        {
          try
          {
            retStatus = 0;
            // The adjust path limits the rows by the adjustment's scanned quantity. That value is
            // inserted unquoted, so it must be numeric text.
            rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl where lodnum = '" + sqlLiteral(efLodnum.getText()) + "' and prtnum = '" + sqlLiteral(efPrtnum.getText()) + "' and prt_client_id = '" + sqlLiteral(efPrtClientId.getText()) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "' and seradj = '" + sqlLiteral(efSeradj.getText()) + "' and devcod = '" + sqlLiteral(display.getVariable("global.devcod")) + "' and scanned_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty") + " and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
            rs = null;
          }
        }
		         else if (CMtfUtil.verify(efSeradj.getText(), "1") == 0)
          {
		          // The add path takes the scanned quantity from IDENTIFY_SUB.totqty instead, and
		          // only adds a subnum filter when a subload is given.
		          if (CMtfUtil.verify(efSeradd.getText(), "1") == 1)
          {
		              if (CMtfUtil.length(efSubnum) == 1)
            {
              try
              {
                retStatus = 0;
                rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl where lodnum = '" + sqlLiteral(efLodnum.getText()) + "' and subnum = '" + sqlLiteral(efSubnum.getText()) + "' and prtnum = '" + sqlLiteral(efPrtnum.getText()) + "' and prt_client_id = '" + sqlLiteral(efPrtClientId.getText()) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "' and seradd = '" + sqlLiteral(efSeradd.getText()) + "' and devcod = '" + sqlLiteral(display.getVariable("global.devcod")) + "' and scanned_qty = " + display.getVariable("IDENTIFY_SUB.totqty") + " and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
                rs = null;
              }
            }
              else if (CMtfUtil.length(efSubnum) == 0)
            {
              try
              {
                retStatus = 0;
                rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl where lodnum = '" + sqlLiteral(efLodnum.getText()) + "' and prtnum = '" + sqlLiteral(efPrtnum.getText()) + "' and prt_client_id = '" + sqlLiteral(efPrtClientId.getText()) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "' and seradd = '" + sqlLiteral(efSeradd.getText()) + "' and devcod = '" + sqlLiteral(display.getVariable("global.devcod")) + "' and scanned_qty = " + display.getVariable("IDENTIFY_SUB.totqty") + " and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
                rs = null;
              }
            }
          }
              else if (CMtfUtil.verify(efSeradd.getText(), "1") == 0)
          {
		            // With neither the adjust nor the add flag set, the query drops the part and
		            // scanned-quantity filters and relies on the optional subnum, dtlnum and ASN
		            // filters built here.
		            try
		            {
		              retStatus = 0;

		              if (efSubnum.getText().length() > 0)
		                whereClause = whereClause + " and subnum = '" +
		                sqlLiteral(efSubnum.getText()) + "'";
		              if (efDtlnum.getText().length() > 0)
		                whereClause = whereClause + " and dtlnum = '" +
		                sqlLiteral(efDtlnum.getText()) + "'";
		              // For ASN receipts the query is limited to asn_flg '1', and cmdInClause adds
		              // asnflg to the INTO list before the where clause.
		              if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
            {
		                whereClause = whereClause + " and asn_flg = '1'";
		                cmdInClause += " , :GET_SERIAL_NUMBER.asnflg ";
            }
		              rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl, :lod_lvl " + cmdInClause + "where lodnum = '" +  sqlLiteral(efLodnum.getText()) + "' and newdst = '" + 
                      sqlLiteral(efNewdst.getText()) + "' and seradj = '" + 
                      sqlLiteral(efSeradj.getText()) + "' and devcod = '" + 
                      sqlLiteral(display.getVariable("global.devcod")) + "' and wh_id = '" + 
                      sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
		            }
		            catch (MocaException e)
		            {
		              retStatus = e.getErrorCode();
		              rs = null;
		            }
		          }
        }
		          // Load-based lookups identify the inventory by the load number.
		          display.setVariable("GET_SERIAL_NUMBER.invtid1", efLodnum.getText());
      }
      else if (CMtfUtil.length(efLodnum) == 0 && CMtfUtil.length(efSubnum) == 1)
        {
          if (CMtfUtil.length(efDtlnum) == 1)
        {
            if (CMtfUtil.length(efPrtnum) == 1)
            {
              try
              {
                retStatus = 0;
                rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl where subnum = '" + sqlLiteral(efSubnum.getText()) + "' and dtlnum = '" + sqlLiteral(efDtlnum.getText()) + "' and prtnum = '" + sqlLiteral(efPrtnum.getText()) + "' and prt_client_id = '" + sqlLiteral(efPrtClientId.getText()) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "' and seradj = '" + sqlLiteral(efSeradj.getText()) + "' and seradd = '" + sqlLiteral(efSeradd.getText()) + "' and devcod = '" + sqlLiteral(display.getVariable("global.devcod")) + "' and scanned_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty") + " and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
                rs = null;
              }
            }
            else if (CMtfUtil.length(efPrtnum) == 0)
            {
              try
              {
                retStatus = 0;
                rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl where subnum = '" + sqlLiteral(efSubnum.getText()) + "' and dtlnum = '" + sqlLiteral(efDtlnum.getText()) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "' and seradj = '" + sqlLiteral(efSeradj.getText()) + "' and devcod = '" + sqlLiteral(display.getVariable("global.devcod")) + "' and scanned_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty") + " and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
                rs = null;
              }
            }
            // When a detail number is given, it becomes the identifier passed on.
            display.setVariable("GET_SERIAL_NUMBER.invtid1", efDtlnum.getText());
          }
          else if (CMtfUtil.length(efDtlnum) == 0)
          {
              if (CMtfUtil.length(efPrtnum) == 1)
            {
              try
              {
                retStatus = 0;
                rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl where subnum = '" + sqlLiteral(efSubnum.getText()) + "' and prtnum = '" + sqlLiteral(efPrtnum.getText()) + "' and prt_client_id = '" + sqlLiteral(efPrtClientId.getText()) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "' and seradj = '" + sqlLiteral(efSeradj.getText()) + "' and seradd = '" + sqlLiteral(efSeradd.getText()) + "' and devcod = '" + sqlLiteral(display.getVariable("global.devcod")) + "' and scanned_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty") + " and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
                rs = null;
              }
            }
              else if (CMtfUtil.length(efPrtnum) == 0)
            {
              try
              {
                retStatus = 0;
                rs = session.executeDSQL("list serial numbers for capture into :junk, :junk, :junk, :junk, :junk, :GET_SERIAL_NUMBER.invtid, :GET_SERIAL_NUMBER.prtnum, :GET_SERIAL_NUMBER.prt_client_id, :GET_SERIAL_NUMBER.ser_num_typ_id, :GET_SERIAL_NUMBER.ser_msk, :junk, :GET_SERIAL_NUMBER.ser_lvl :lod_lvl where subnum = '" + sqlLiteral(efSubnum.getText()) + "' and newdst = '" + sqlLiteral(efNewdst.getText()) + "' and seradj = '" + sqlLiteral(efSeradj.getText()) + "' and devcod = '" + sqlLiteral(display.getVariable("global.devcod")) + "' and scanned_qty = " + display.getVariable("INV_ADJUSTMENT_DTL.scanned_qty") + " and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'" + whereClause);
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
                rs = null;
              }
            }
            // Without a detail number, the subload becomes the identifier passed on.
            display.setVariable("GET_SERIAL_NUMBER.invtid1", efSubnum.getText());
		          }
		        }
		      }
		      // getResults returns a status that replaces retStatus, and rs is re-read from the
		      // session so the bookmark below holds the current results.
		      if (rs != null && retStatus == 0)
        {
		        retStatus = CMtfUtil.getResults(display);
		        rs = session.getGlobalMocaResults();
        }

		      // Any failure, including a failed getResults, clears the form and leaves without
		      // running GET_SERIAL_NUMBER.
		      if (retStatus != 0)
		      {
		        frmMain.clearForm();
		        frmMain.formReturn();
        }
		      else if (retStatus == 0)
		      {
            // A non-numeric asnRedQty makes parseInt throw here, and nothing in this method
            // catches it.
            if(efAsnRedQty != null && ! efAsnRedQty.getText().isEmpty())
            {
              captureMax = rs.getRowCount() - Integer.parseInt(efAsnRedQty.getText());
            }
            else
            {
              captureMax = rs.getRowCount();
            }
            captureIndex = 1;
            String captureLbl = captureCountLabel(captureIndex, captureMax);
            display.setVariable("GET_SERIAL_NUMBER.capture_count", captureLbl);
		          // The later entries restore this bookmark, so it must be stored before
		          // GET_SERIAL_NUMBER runs.
		          session.addBookMark("ser_num_dtl_bm", rs);
            
            // Setting initialRun to "0" sends every later entry down the restore path.
            efInitialrun.setText("0");
            display.clearField("GET_SERIAL_NUMBER.invtid_list");
            // For a load-level capture with no subload given, the subload is looked up from
            // rf_invadj by load number; a failure here only sets retStatus.
            if(CMtfUtil.verify(efLodLvl.getText(), "L") == 1 && CMtfUtil.length(efSubnum) == 0)
            {
              try
              {
                retStatus = 0;
                res = session.executeDSQL("[select subnum into :subnum from rf_invadj where lodnum = '"+ sqlLiteral(efLodnum.getText()) +"']");
              }
              catch (MocaException e)
              {
                retStatus = e.getErrorCode();
                res = null;
              }
              if (res != null && retStatus == 0)
              {
                retStatus = CMtfUtil.getResults(display);
                res = session.getGlobalMocaResults();
              }
            }
            // The identifier shown depends on load level: L uses the load, S the subload and D the
            // current invtid. Any other level keeps the value set earlier, and the check below
            // falls back to the load.
            if (CMtfUtil.verify(efLodLvl.getText(),"L") == 1)
            {
              display.setVariable("GET_SERIAL_NUMBER.invtid1", efLodnum.getText());
              display.setVariable("GET_SERIAL_NUMBER.invtid_display", efLodnum.getText());  
            }
            else if (CMtfUtil.verify(efLodLvl.getText(),"S") == 1)
            {
              display.setVariable("GET_SERIAL_NUMBER.invtid1", efSubnum.getText());
              display.setVariable("GET_SERIAL_NUMBER.invtid_display", efSubnum.getText());
              
              // On the first subload-level entry the unit-case value is saved in untCas and the
              // field set to "0". Later subload-level divisions therefore use untCas, not the
              // field.
              if(initCall == 1)
              {
                untCas = efWrkuntcas.getText();
                efWrkuntcas.setText("0");
                initCall = 0;
              }
            }
            else if (CMtfUtil.verify(efLodLvl.getText(),"D") == 1)
            {
              display.setVariable("GET_SERIAL_NUMBER.invtid1", display.getVariable("GET_SERIAL_NUMBER.invtid"));  
              display.setVariable("GET_SERIAL_NUMBER.invtid_display", display.getVariable("GET_SERIAL_NUMBER.invtid"));
            }
            
            if (CMtfUtil.length(display.getEntryField("GET_SERIAL_NUMBER.invtid1")) == 0)
            {
              display.setVariable("GET_SERIAL_NUMBER.invtid1",efLodnum.getText());
            }


        // On direct receive, the detail number comes from the current invtid, and processBox runs
        // only when it differs from prev_dtlnum.
        if (CMtfUtil.verify(efDirrcv.getText(), "1") == 1)
        {
            efPrcdtl.setText("1");
	          efDtlnum.setText(display.getVariable("GET_SERIAL_NUMBER.invtid"));
          if(CMtfUtil.verify(efPrevDtlnum.getText(),efDtlnum.getText()) == 0)
          {
            // The detail catch quantity is the catch quantity divided by the units per case. For
            // example, catch_qty "12" and wrkuntcas "4" give "3.0".
            if(CMtfUtil.compare(efCatchQty.getText(),"0") == 1)
            {
              try
              {
                if(efLodLvl.getText().equals("S"))
		            {
                  // If no subload-level first entry has saved untCas, parseInt(null) throws
                  // NumberFormatException, and the catch below sets the detail quantity to "0".
                  double dtl_catch_qty = (Double.parseDouble(efCatchQty.getText()))/(Integer.parseInt(untCas));
  	              efDtlCatchQty.setText(Double.toString(dtl_catch_qty));
                }
                else
                {
  	              if(!efWrkuntcas.getText().equals("0"))
                  {                          
                    double dtl_catch_qty = (Double.parseDouble(efCatchQty.getText()))/(Integer.parseInt(efWrkuntcas.getText()));
                    efDtlCatchQty.setText(Double.toString(dtl_catch_qty));
                  }
                  else
                  {
                    efDtlCatchQty.setText("0");
                  }
                }
              }
              catch(Exception e)
              {
                // Any parse failure leaves the detail catch quantity at "0" rather than stopping
                // the capture.
                efDtlCatchQty.setText("0");
              }
            }
						try
						{
							retStatus = 0;
							// The prcdtl and wrkuntcas fields themselves are passed, not their
							// text.
							wmdMtf.processBox(efSubnum.getText(), efDtlnum.getText(),
							 efPrcdtl, efWrkuntcas, efDtlCatchQty.getText());
						}
						catch (MocaException e)
						{
							retStatus = e.getErrorCode();
						}
            // A failed processBox beeps, shows errInvalidSubload and re-enters this form.
            if(retStatus != 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey("errInvalidSubload");
              CMtfUtil.reenter(frmMain.getIdentifier());
            }
            // prev_dtlnum is updated even after a failure, so the same detail is not processed
            // again on the next entry.
            efPrevDtlnum.setText(efDtlnum.getText());
          }
        }
        else if (CMtfUtil.verify(efDirrcv.getText(), "1") == 0 && 
        CMtfUtil.verify(efSeradd.getText(), "1") == 1)
        {
          // Without direct receive, only subload-level captures with the add flag process boxes,
          // always dividing by the wrkuntcas field.
          if (efLodLvl.getText().equals("S"))
          {
  	          efPrcdtl.setText("1");
  	          efDtlnum.setText(display.getVariable("GET_SERIAL_NUMBER.invtid"));
            if(CMtfUtil.verify(efPrevDtlnum.getText(),efDtlnum.getText()) == 0)
            {
              if(CMtfUtil.compare(efCatchQty.getText(),"0") == 1)
              {
                try
	              {
  	              if(!efWrkuntcas.getText().equals("0"))
                  {                          
                    double dtl_catch_qty = (Double.parseDouble(efCatchQty.getText()))/(Integer.parseInt(efWrkuntcas.getText()));
                    efDtlCatchQty.setText(Double.toString(dtl_catch_qty));
                  }
                  else
                  {
                    efDtlCatchQty.setText("0");
                  }
                }
                catch(Exception e)
                {
                  efDtlCatchQty.setText("0");
                }
              }
							try
							{
								retStatus = 0;
								wmdMtf.processBox(efSubnum.getText(), efDtlnum.getText(),
								 efPrcdtl, efWrkuntcas, efDtlCatchQty.getText());
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
              if(retStatus != 0)
              {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidSubload");
                CMtfUtil.reenter(frmMain.getIdentifier());
              }
              efPrevDtlnum.setText(efDtlnum.getText());
            }
          }
        }

         	      // The serial number form runs once per capture, and this form is re-entered
         	      // after it.
         	      newFrm = display.createFormLogic("GET_SERIAL_NUMBER",
        		 			MtfConstants.EFlow.SHOW_FORM);
        		newFrm.run();

            CMtfUtil.reenter(frmMain.getIdentifier());
        	  }
      }
      else if (CMtfUtil.verify(efInitialrun.getText(), "1") == 0)
      {
		    display.setVariable("INIT_POLICIES.prvfrm", "PRCS_SER_NUM_CAP_DTL");
        // A non-zero status from restoring or from reading the bookmark ends the capture below.
        retStatus = CMtfUtil.restoreBookMark(display, "ser_num_dtl_bm");
        rs = session.getGlobalMocaResults();

        if (rs != null && retStatus == 0)
        {
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }

        // At the last capture of an ASN receipt with a reduced quantity, unscanned details are
        // deleted. For example, captureIndex 7 with captureMax 7. That method returns the form
        // itself, but execution still continues here.
        if(captureIndex == captureMax &&
            display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1") &&
            efAsnRedQty != null &&
            ! efAsnRedQty.getText().isEmpty())
        {
          deleteReducedAsnQuantity();
        }

		    // When reading ends, a SERNUMCAP daily transaction is written for the load; its result
		    // and any error code are not used further.
		    if (retStatus != 0)
		    {
          try
          {
            retStatus = 0;
            rs = session.executeDSQL(" write daily transaction " +
                                     "    where oprcod = 'SERNUMCAP' " +
                                     "      and lodnum = '" + sqlLiteral(efLodnum.getText()) + "'" +
                                     "       and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
            rs = null;
          }
          // The cancel flag is passed to PRCS_SER_NUM_CAP and written back after clearForm, so the
          // flag is still "1" after the clear.
          if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 1)
          {
            display.setVariable("PRCS_SER_NUM_CAP.cancel_flg", "1");
	          frmMain.clearForm();
	          efCancelFlg.setText("1");
          }
          else if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 0)
          {
	          frmMain.clearForm();
          }
		      frmMain.formReturn();
		    }
		    else if (retStatus == 0)
		    {
          // A cancel after a successful read returns at once, without processBox, the daily
          // transaction or another serial number prompt.
          if (CMtfUtil.verify(efCancelFlg.getText(), "1") == 1)
          {
            display.setVariable("PRCS_SER_NUM_CAP.cancel_flg", "1");
	          frmMain.clearForm();
	          efCancelFlg.setText("1");
            frmMain.formReturn();
            return true;
          }

          if (CMtfUtil.verify(efLodLvl.getText(),"L") == 1)
          {
            display.setVariable("GET_SERIAL_NUMBER.invtid1", efLodnum.getText());
            display.setVariable("GET_SERIAL_NUMBER.invtid_display", efLodnum.getText());
          }
          else if (CMtfUtil.verify(efLodLvl.getText(),"S") == 1)
          {
            display.setVariable("GET_SERIAL_NUMBER.invtid1", efSubnum.getText());
            display.setVariable("GET_SERIAL_NUMBER.invtid_display", efSubnum.getText());
          }
          else if (CMtfUtil.verify(efLodLvl.getText(),"D") == 1)
          {
            display.setVariable("GET_SERIAL_NUMBER.invtid1", display.getVariable("GET_SERIAL_NUMBER.invtid"));  
            display.setVariable("GET_SERIAL_NUMBER.invtid_display", display.getVariable("GET_SERIAL_NUMBER.invtid"));
          }
          
          if (CMtfUtil.length(display.getEntryField("GET_SERIAL_NUMBER.invtid1")) == 0)
          {
            display.setVariable("GET_SERIAL_NUMBER.invtid1",efLodnum.getText());
          }
        // Unlike the first entry, prcdtl is not set to "1" before processBox here; "1" is added to
        // it with addString after a new detail is processed.
        if (CMtfUtil.verify(efDirrcv.getText(), "1") == 1)
        {
	          efDtlnum.setText(display.getVariable("GET_SERIAL_NUMBER.invtid"));
          if(CMtfUtil.verify(efPrevDtlnum.getText(),efDtlnum.getText()) == 0)
          {
            if(CMtfUtil.compare(efCatchQty.getText(),"0") == 1)
            {
              try
              {
                if(efLodLvl.getText().equals("S"))
		              {
                  double dtl_catch_qty = (Double.parseDouble(efCatchQty.getText()))/(Integer.parseInt(untCas));
                  efDtlCatchQty.setText(Double.toString(dtl_catch_qty));
                }
                else
                {
  	              if(!efWrkuntcas.getText().equals("0"))
                  {                          
                    double dtl_catch_qty = (Double.parseDouble(efCatchQty.getText()))/(Integer.parseInt(efWrkuntcas.getText()));
                    efDtlCatchQty.setText(Double.toString(dtl_catch_qty));
                  }
                  else
                  {
                    efDtlCatchQty.setText("0");
                  }
                }
              }
              catch(Exception e)
              {
                efDtlCatchQty.setText("0");
              }
            }
							try
							{
								retStatus = 0;
								wmdMtf.processBox(efSubnum.getText(), efDtlnum.getText(),
								 efPrcdtl, efWrkuntcas, efDtlCatchQty.getText());
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
              
              if(retStatus != 0)
              {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidSubload");
                CMtfUtil.reenter(frmMain.getIdentifier());
              }
              efPrevDtlnum.setText(efDtlnum.getText());
              efPrcdtl.addString("1");
          }

        }
        else if (CMtfUtil.verify(efDirrcv.getText(), "1") == 0 && 
        CMtfUtil.verify(efSeradd.getText(), "1") == 1)
        {
          if (efLodLvl.getText().equals("S"))
          {
  	          efPrcdtl.setText("1");
            efDtlnum.setText(display.getVariable("GET_SERIAL_NUMBER.invtid"));
            if(CMtfUtil.verify(efPrevDtlnum.getText(),efDtlnum.getText()) == 0)
            {
              if(CMtfUtil.compare(efCatchQty.getText(),"0") == 1)
              {
                try
	              {
  	              if(!efWrkuntcas.getText().equals("0"))
                  {                          
                    double dtl_catch_qty = (Double.parseDouble(efCatchQty.getText()))/(Integer.parseInt(efWrkuntcas.getText()));
                    efDtlCatchQty.setText(Double.toString(dtl_catch_qty));
                  }
                  else
                  {
                    efDtlCatchQty.setText("0");
                  }
                }
                catch(Exception e)
                {
                  efDtlCatchQty.setText("0");
                }
              }
							try
							{
								retStatus = 0;
								wmdMtf.processBox(efSubnum.getText(), efDtlnum.getText(),
								 efPrcdtl, efWrkuntcas, efDtlCatchQty.getText());
							}
							catch (MocaException e)
							{
								retStatus = e.getErrorCode();
							}
              if(retStatus != 0)
              {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidSubload");
                CMtfUtil.reenter(frmMain.getIdentifier());
              }
              efPrevDtlnum.setText(efDtlnum.getText());
            }
          }
        }
        // For example, going from 1 to 2 of 7 gives the label "2", the lblOf catalog text, then
        // "7".
        ++captureIndex;

          String captureLbl = captureCountLabel(captureIndex, captureMax);
          display.setVariable("GET_SERIAL_NUMBER.capture_count", captureLbl);
		      // The bookmark is stored again with the current rows, so the next entry restores
		      // from this point.
		      session.addBookMark("ser_num_dtl_bm", rs);
  		  newFrm = display.createFormLogic("GET_SERIAL_NUMBER",
	  		 			MtfConstants.EFlow.SHOW_FORM);
          newFrm.run();

          CMtfUtil.reenter(frmMain.getIdentifier());
		    }
	    }

	   return true;
	 } 



	   /**
	    * Returns false on every exit and does nothing else.
	    */
	   public boolean onFormExit(IForm _frm) throws Exception
	   {
		return false;
	   }

	   /**
	    * Formats count and max around the catalog entry lblOf. For example, 3 and 10 give "3", the
	    * lblOf text, then "10", separated by spaces.
	    */
	   private String captureCountLabel(int count, int max) 
     {
	       return String.format("%d %s %d",
	               count,
	               session.getMlsCatalogEntry("lblOf"),
	               max);
	   }
 	}
	

  // Removes received details of the load that were not scanned, logs the transaction and leaves the form.
  public void deleteReducedAsnQuantity() throws Exception
  {
    // A comma-separated list of the scanned detail ids. If it is null, sqlLiteral returns null and
    // replaceAll throws NullPointerException.
    String serialNumberList =  display.getVariable("LIST_SERIAL_NUMBERS_SCANNED.invtid_list");
    // Turns A,B,C into A','B','C, which the surrounding quotes in the command make into
    // ('A','B','C').
    serialNumberList = sqlLiteral(serialNumberList).replaceAll(",","','");

    // Selects this part's details on the load and receive key that are not in the scanned list.
    // Each selected dtlnum is then piped into the block that deletes the invdtl row and its
    // inv_ser_num rows. catch(-1403) absorbs the no-rows status, and @? = 0 guards each delete.
    String cmd = "[select invdtl.dtlnum " +
                 "   from invdtl,invsub,invlod " + 
                 " where invlod.lodnum = invsub.lodnum " +
                 "   and invdtl.subnum = invsub.subnum " +
                 "    and prtnum= '"+ sqlLiteral(efPrtnum.getText()) + "' "+
                 "    and invdtl.rcvkey= '"+ sqlLiteral(display.getVariable("IDENTIFY_LOAD.rcvkey")) +"'"+
                 "   and invlod.lodnum='"+ sqlLiteral(efLodnum.getText()) +"'"+
                 "    and invdtl.dtlnum not in ('" + serialNumberList + "')" +
                 " ] catch(-1403)" + 
                 " | " +
                 " if(@? = 0) " +
                 " { " +
                 "     [delete" +
                 "        from invdtl" + 
                 "       where dtlnum = @dtlnum]catch(-1403)" +
                 "     |" +
                 "     if(@? = 0)" + 
                 "     {" +
                 "         [delete" +
                 "            from inv_ser_num" +
                 "           where invtid = @dtlnum] catch(-1403)" + 
                 "     }" +
                 " }";

    // Failures of the delete are ignored, and the transaction write and form return still run.
    try
    {
      session.executeDSQL(cmd);
    }
    catch (MocaException e) {}

    // The same SERNUMCAP transaction as in the end-of-capture path.
    try
    {
      session.executeDSQL(" write daily transaction " +
                          "    where oprcod = 'SERNUMCAP' " +
                          "      and lodnum = '" + sqlLiteral(efLodnum.getText()) + "'" +
                          "       and wh_id = '" + sqlLiteral(display.getVariable("global.wh_id")) + "'");
    }
    catch (MocaException e) {}

    // A cancel flag of "1" is passed on and written back after clearForm. Any value other than "1"
    // or "0" leaves the form uncleared before returning.
    if(efCancelFlg.getText().equals("1"))
    {
      display.setVariable("PRCS_SER_NUM_CAP.cancel_flg", "1");
      frmMain.clearForm();
      efCancelFlg.setText("1");
    }
    else if(efCancelFlg.getText().equals("0"))
    {
      frmMain.clearForm();
    }
    frmMain.formReturn();
  }

  // Doubles single quotes so that a value stays inside its quoted literal.
  private static String sqlLiteral(String value)
  {
    // For example, A'B becomes A''B; null stays null.
    return value == null ? null : value.replace("'", "''");
  }
}


//end of class
