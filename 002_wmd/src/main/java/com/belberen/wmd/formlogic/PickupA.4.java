package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

public class PickupA extends AFormLogic
{
  private static final Logger log = Logger.getLogger(PickupA.class);

  public IEntryField efCatchqtybp;
  public IEntryField efDestLoc;
  public IEntryField efDspdtl;
  public IEntryField efDspftp;
  public IEntryField efDsploc;
  public IEntryField efDsplod;
  public IEntryField efDsplot;
  public IEntryField efDsplvl;
  public IEntryField efDspprt;
  public IEntryField efDspprtcli;
  public IEntryField efDspqty;
  public IEntryField efDspsts;
  public IEntryField efDspsub;
  public IEntryField efDspuntcas;
  public IEntryField efDspuntpak;
  public IEntryField efDspuom;
  public IEntryField efDstlod;
  public IEntryField efDstlodbp;
  public IEntryField efDstlodp;
  public IEntryField efDtlflgpro;
  public IEntryField efInvstsPrg;
  public IEntryField efLblbat;
  public IEntryField efListId;
  public IEntryField efLodnum;
  public IEntryField efLodnump;
  public IEntryField efLotnum;
  public IEntryField efLotnumbp;
  public IEntryField efNxtpckfrm;
  public IEntryField efOrgcodbp;
  public IEntryField efPckCatchQty;
  public IEntryField efPrtClientId;
  public IEntryField efPrtflgpro;
  public IEntryField efPrtlotflg;
  public IEntryField efRefloc;
  public IEntryField efRevlvlbp;
  public IEntryField efSupLotnumbp;
  public IEntryField efStolocp;
  public IEntryField efSubflgpro;
  public IEntryField efSupnumbp;
  public IEntryField efTotPckqty;
  public IEntryField efUntqty;
  public IEntryField efUntqtybp;
  public IEntryField efUntqtyp;
  public IEntryField efWrkref;
  public IEntryField efClusterListPckFlg;
  
  public IEntryField efCplx_flg;
  public IEntryField efMandte_flg;
  public IEntryField efExpire_dte_flg;
  public IEntryField efRttnId_flg;

  public ICommand cmdFkeyEnaToId;

  public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

  private String whId;
  private String devCode;
  private String usrId;
  private String strDstlodTemp = "";
  private Boolean UseSrcWrkAreFlg = true;

  private boolean isCartonInListGroup;
  private boolean isMultiplePicks;

  private boolean wrkZoneChangCnfirm = false;
  private String  preForm ="";

  /**
   * Doubles every single quote so the value can sit inside a quoted literal in the command text,
   * e.g. ab'c becomes ab''c; String.valueOf turns a null into the text "null".
   */
  private static String quoteEscaped(Object value)
  {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Returns true only when the work reference validates and setupPickupB succeeds; the work
   * reference comes from LOCATION_DISPLAY, from the cluster list lookup, or from whatever efWrkref
   * already holds.
   */
  private boolean areFieldsSetForValidWorkReference()
  {
    MocaResults rs = null;
    int retStatus = 0;
    // Reset on every call so a carton from an earlier pick does not carry over; only a list detail
    // row with a carton sets it again.
    strDstlodTemp = "";
    String loc;

    // A work reference handed back by LOCATION_DISPLAY takes precedence over cluster list picking.
    if(display.getPreviousFormOnStack().toString().equals(
    "LOCATION_DISPLAY") && 
    (display.getVariable("LOCATION_DISPLAY.wrkref").length() > 0))
    {
      efWrkref.setText(display.getVariable("LOCATION_DISPLAY.wrkref"));
      efClusterListPckFlg.setText("0");
    }
    else if(display.getVariable("UNDIR_LIST_PICK.clusterListPckFlg").equals("1"))
    {
      log.trace("We are in Cluster List Picking");

      // let's get all the relevant information from one of the picks from this
      // list pick...
      
      try
      {
        rs = null;
        retStatus = 0; 
        rs = session.executeDSQL("get rf list picks for cluster " +
            "    where list_grp_id = '" + 
            quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'");
        rs.next();
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      
      // retStatus is tested first because rs is still null when the command threw.
      if(retStatus != 0 || rs.getRowCount() < 1)
      {
        efClusterListPckFlg.setText("0");
        return false;
      }
      
      loc = rs.getString("srcloc");
      
      // Runs before efDsploc is overwritten, so the old display location is released as the last
      // location and the list's source becomes the next one.
      releaseLocInWrkque(efDsploc.getText(), loc);
      
      efClusterListPckFlg.setText("1");
      efDsploc.setText(rs.getString("srcloc"));
      efPrtClientId.setText(rs.getString("prt_client_id"));
      efDspprt.setText(rs.getString("prtnum"));
      
      setPrtnumIndicator();
      
      efDspprtcli.setText(rs.getString("prt_client_id"));
      efDsplot.setText(rs.getString("lotnum"));
      efDspftp.setText(rs.getString("ftpcod"));
      efDspsts.setText(rs.getString("invsts"));
      efUntqty.setText(rs.getString("pckqty"));
      
      try
      {
        rs = null;
        retStatus = 0; 
        rs = session.executeDSQL(
            " get rf list details " +
        "   where list_grp_id  = '" + 
        quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id"))  + 
        "'" +
        "   and wh_id        = '" + 
        quoteEscaped(display.getVariable("global.wh_id")) +  
        "'" + 
        "   and prtnum       = '" + 
        quoteEscaped(efDspprt.getText()) + 
        "'" +
        "   and srcloc       = '" + 
        quoteEscaped(efDsploc.getText()) +
        "'");
        rs.next();
        efWrkref.setText(rs.getString("wrkref"));
        efListId.setText(rs.getString("list_id"));


        // A carton means a single pick to a fixed destination, so the To ID key is disabled and
        // the destination load is forced to the carton.
        String cartonNumber  = rs.getString("ctnnum");
        if(cartonNumber != null && !cartonNumber.isEmpty())
        {//We have cartonNumber, this means that destination is fixed
          //and that this is the case of a single pick from this location
          cmdFkeyEnaToId.setEnabled(false);
          efDsplod.setText(cartonNumber);
          efDstlod.setText(cartonNumber);
          strDstlodTemp = cartonNumber;
          isCartonInListGroup=true;
        }
        else
        { //cartonNumber is empty, this means that we have 
          //multiple picks from same source location, then
          //we can change the destination to any other container
          cmdFkeyEnaToId.setEnabled(true);
          efDsplod.clear();
          efDstlod.clear();
          if(rs.getRowCount() >= 2)
          {
            // Nothing in this class sets it back to false, so it stays true for later calls once
            // set.
            isMultiplePicks = true;
          }
        }
      
        //this allow us to choose the carton when the pick is for a load and there are more than
        //one subload on it.
        if(CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.carton")) == 1)
        {
          display.setVariable("UNDIR_CLUSTER_PICK.dspsub", cartonNumber );
          efDstlod.setText(cartonNumber);          
        }

      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
    }
    else
    {
      efClusterListPckFlg.setText("0");
    }
    
    try
    {
      rs = null;
      rs = validateWorkReference(wmdMtf.getWrkQue().getReqNum(),
                                 devCode,
                                 efWrkref.getText(),
                                 whId);

      if (rs == null || !rs.next())
      {
        return false;
      }

      efWrkref.setText(rs.getString("wrkref"));
      
      // For cluster list picks the location and quantity were already set from the list, so only
      // the picking unit quantity is recomputed here.
      if(efClusterListPckFlg.getText().equals("0"))
      {
        efDspqty.setText(rs.getString("pckqty"));
        efUntqty.setText(rs.getString("untqty"));
        efDsplod.setText(rs.getString("lodnum"));
        efDspsub.setText(rs.getString("subnum"));
        efDspdtl.setText(rs.getString("dtlnum"));
        efDsplvl.setText(rs.getString("lodlvl"));
        efDsploc.setText(rs.getString("srcloc"));
        efDspuom.setText(rs.getString("UOMCOD"));
      }
      else
      {
        getQuantityForPickingUom();
      }
      
      efDspuntcas.setText(rs.getString("untcas"));
      efDspuntpak.setText(rs.getString("untpak"));
      efPrtClientId.setText(rs.getString("srcprt_client_id"));
      efDspprt.setText(rs.getString("srcprt"));

      setPrtnumIndicator();

      efDspprtcli.setText(rs.getString("srcprt_client_id"));
      efDsplot.setText(rs.getString("srclot"));
      efDspftp.setText(rs.getString("srcftp"));
      efDspsts.setText(rs.getString("srcsts"));
      efLblbat.setText(rs.getString("lblbat"));
      efStolocp.setText(rs.getString("locflg"));
      efLodnump.setText(rs.getString("lodflg"));
      efSubflgpro.setText(rs.getString("subflg"));
      efDtlflgpro.setText(rs.getString("dtlflg"));
      efPrtflgpro.setText(rs.getString("prtflg"));
      efLotnumbp.setText(rs.getString("lotflg"));
      efOrgcodbp.setText(rs.getString("orgflg"));
      efRevlvlbp.setText(rs.getString("revflg"));
      efSupLotnumbp.setText(rs.getString("sup_lot_flg"));
      efSupnumbp.setText(rs.getString("supflg"));
      efUntqtyp.setText(rs.getString("qtyflg"));
      efUntqtybp.setText(rs.getString("qtyBflg"));
      efDstlodp.setText(rs.getString("dstflg"));
      efDstlodbp.setText(rs.getString("dstBflg"));
      efNxtpckfrm.setText(rs.getString("nxtpckfrm"));
      efRefloc.setText(rs.getString("refloc"));
      efInvstsPrg.setText(rs.getString("invsts_prg"));
      efCatchqtybp.setText(rs.getString("catch_qty_flg"));
      efTotPckqty.setText(rs.getString("tot_pckqty"));
      efPckCatchQty.setText(rs.getString("pck_catch_qty"));
      efPrtlotflg.setText(rs.getString("prt_lotflg"));
      efMandte_flg.setText(rs.getString("mandte_flg"));
      efExpire_dte_flg.setText(rs.getString("expire_dte_flg"));
      efRttnId_flg.setText(rs.getString("rttn_id_flg"));
      efCplx_flg.setText(rs.getString("cplx_flg"));

      // On failure the fields filled above stay populated, but the caller gets false.
      try
      {
        setupPickupB();
      }
      catch (MocaException me)
      {
        return false;
      }
    }
    catch (MocaException e)
    {
      efWrkref.clear();
      return false;
    }
    
    // this is for dircted mode  - since source location is source work area for
    // drop/pick directed mode, release the location so that next pick can come in.
    if (display.getVariable("global.directed_mode").equals("Y"))
    {
      try
      {
        rs = null;
        //get the flag that checks whether to use source work area or not.
        rs = session.executeDSQL(
            "[select use_src_flg " +
            "  from wrkopr_view " + 
            " where oprcod =  '" +
            quoteEscaped(wmdMtf.getWrkQue().getOprCod()) + "' " + 
            "    and wh_id = '" +
            quoteEscaped(whId) +
            "']");
        rs.next();
        // If this lookup fails the flag keeps its earlier value, which is true on the first call.
        UseSrcWrkAreFlg = rs.getBoolean("use_src_flg");
      }
      catch (MocaException e)
      {
      }
      
      if (!UseSrcWrkAreFlg)
      {
        try
        {
          rs = null;
          rs = session.executeDSQL("[select dstloc" +
              "    from wrkque " +
              "  where reqnum =  '" +
              quoteEscaped(wmdMtf.getWrkQue().getReqNum()) + "' " +
              "    and wrkref = '" +
              quoteEscaped(efWrkref.getText()) + "' " +
              "    and wrksts = " +
              " '" +
              "ACK" + "' " +
              "    and wh_id = '" +
              quoteEscaped(whId) + "']");
          rs.next();
          efDestLoc.setText(rs.getString("dstloc"));
        }
        catch(MocaException e)
        {
        }
        
        // When the source work area is not used, the destination of the acknowledged work becomes
        // the next location to release against.
        releaseLocInWrkque(efDsploc.getText(), efDestLoc.getText());
        // Cleared so the looked-up destination is used only for this release.
        efDestLoc.clear();
      }
      else
      {
        releaseLocInWrkque(efDsploc.getText(), efDsploc.getText());
      }
    }
    else
    {
      releaseLocInWrkque(efDsploc.getText(), efDsploc.getText());
    }

    return true;
  }
  
  /**
   * Defaults the lot only when policy defpckattr is Y, efLotnumbp is "0" and no lot is entered
   * yet. The global result set read first is replaced by the query result.
   */
  private void defLotnumForSinglelot()
  {
    MocaResults rs = session.getGlobalMocaResults();
    int retStatus = 0;
    
    //default lotnum if it's single value
		if (display.getVariable("INIT_POLICIES.defpckattr").equals("Y") && 
        efLotnumbp.getText().equals("0") && efLotnum.getText().equals(""))
    {
      try
      {
        rs = null;
        retStatus = 0;
        rs = session.executeDSQL("list rf inventory attributes " +
            " where lodnum = '" + quoteEscaped(efLodnum.getText()) + "'" +
        		" and wh_id = '" +
            quoteEscaped((String)display.getVariable("global.wh_id"))+"'");
        rs.next();
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      
      // Zero or several lots on the load leave the lot blank for the user to enter.
      if (rs != null && retStatus == 0 && rs.getRowCount() == 1)
      {
         efLotnum.setText(rs.getString("lotnum"));
      }
      else
      {
        efLotnum.setText("");
      }
    }
    return; 
	}

  /**
   * Returns true only when the list has the drop-at-work-zone-change rule, the first matching
   * pick's zone differs from the device's current zone, and the list group is already on the
   * device. Any lookup error returns false.
   */
  private boolean needToChangeWrkzone(String listId)
  {

    MocaResults rs = null;
    int retStatus = 0;
    String curDevWrkZon= "";

    // lets check if we have any pick in the list that is not on the current devcie workzone.
    // the picks are in the same list as this pick
    try
    {
      rs = null;
      retStatus = 0; 
      rs = session.executeDSQL("get pick list rule from pick list "+
          "where drop_at_wrkzone_change = 1 " +
          "and list_id = '" + quoteEscaped(listId) + "'");
    }
    catch (MocaException e)
    {
      retStatus = e.getErrorCode();
    }

    // we have list rule "drop at wrkzone"
    if(retStatus == 0)
    {
      // Reset whenever the rule applies so a "1" from an earlier pick cannot force a drop.
      display.setVariable("DEPOSIT_A.drop_at_wrkzon_change","0");

      try
      {
        rs = null;
        retStatus = 0; 
        rs = session.executeDSQL(
            "[select curwrkzon " + 
            "  from rftmst ," +
            "       locmst , " +
            "       aremst " +
            "  where rftmst.devcod = '" + quoteEscaped(devCode) + "'" +
            "   and rftmst.wh_id = '" + quoteEscaped(whId) + "'" +
            "   and rftmst.curstoloc = locmst.stoloc " +
            "   and locmst.arecod = aremst.arecod " +
            "   and aremst.pdflg != 1 " +
            "   and aremst.fwiflg != 0 ] ");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }

      if(retStatus == 0)
      {
        // Stays empty when the device location is not in a qualifying area, which skips the zone
        // lookup.
        if (rs.next())
          curDevWrkZon = rs.getString("curwrkzon");
      }

      //do we have picks for the device warkzon in the list ?
      if(curDevWrkZon.length() > 0)
      {
        try
        {
          rs = null;
          retStatus = 0; 
          
          // Matches kit picks (wrktyp K) through the carton first; if that query throws, the
          // fallback matches pick work by list group directly.
          rs = session.executeDSQL(
              "[select distinct locmst.wrkzon, " + 
              "       pw2.list_grp_id " +
              "   from pckwrk_view pw1, " +
              "       pckwrk_view pw2, " +
              "       locmst " +
              "  where pw1.srcloc = locmst.stoloc " +
              "    and pw1.wh_id  = locmst.wh_id " +
              "    and pw1.srcloc = '" + quoteEscaped(efDsploc.getText()) + "' " +
              "    and pw1.ctnnum = pw2.subnum " +
              "    and pw2.wrktyp = '" + "K" +"'" +
              "    and pw2.list_grp_id = '" + 
              quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
              "    and pw1.wh_id  = '" + 
              quoteEscaped(display.getVariable("global.wh_id")) + 
              "']");
        }
        catch (MocaException e)
        {
          try
          {
            rs = null;
            retStatus = 0; 
            
            rs = session.executeDSQL(
                "[select distinct locmst.wrkzon, " + 
                "       pckwrk_view.list_grp_id " +
                "   from pckwrk_view," +
                "locmst " +
                "  where pckwrk_view.srcloc = locmst.stoloc " +
                "    and pckwrk_view.wh_id  = locmst.wh_id " +
                "    and pckwrk_view.srcloc = '" + quoteEscaped(efDsploc.getText()) + "' " +
                "    and pckwrk_view.list_grp_id = '" + 
                quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
                "    and pckwrk_view.wh_id  = '" + 
                quoteEscaped(display.getVariable("global.wh_id")) + 
            "']");
          }
          catch (MocaException e2)
          {
            retStatus = e2.getErrorCode();
          }
        }
      }// curDevWrkZon

      if(retStatus == 0)
      {
        // Only the first returned zone is compared with the device zone.
        if(rs.next())
        {
          if(!rs.getString("wrkzon").equals(curDevWrkZon))
          {                 
            if(validatePickOnDevice(rs.getString("list_grp_id")))
            {
              display.setVariable("DEPOSIT_A.drop_at_wrkzon_change","1");
              return true;
            }              
            else if(preForm.equals("TOOLS_CANCEL_PICK"))
            {
              frmMain.promptMessageAnyKey("errWorkzoneChange");
              wrkZoneChangCnfirm=true;
              return false;
              
            } // cancel pick
          }

        }//rs.next
      }//retStatus
    }// list_rule on drop at workzone change

    return false;
  }

  /**
   * Only the status matters: the rows are discarded, and any error, including no row found,
   * returns false. The three branches match inventory on the device tied to the list group, a
   * move_cmplt device context naming a load on the device, and kit carton inventory for the list
   * group.
   */
  private boolean validatePickOnDevice(String listGrpId)
  {

    int retStatus = 0;

    //this select statement checks that this list exist not on
    //the forklift fisically or virtually. If it exists
    //it gets retStatus == 0
    try
    {
      retStatus = 0;
      session.executeDSQL("[select 'X' " +
          "  from  invsub," +
          "        invlod," +
          "        invdtl," +
          "        pckwrk_view " +
          "  where invlod.lodnum = invsub.lodnum " +
          "    and invlod.wh_id  = pckwrk_view.wh_id " +
          "    and invsub.subnum = invdtl.subnum " +
          "    and invdtl.wrkref = pckwrk_view.wrkref " +
          "    and invlod.stoloc = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "'" +
          "    and invlod.wh_id  = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) +  "'" +
          "    and pckwrk_view.list_grp_id = '" + 
          quoteEscaped(listGrpId) + "'" +
          " union " +
          " select 'x' " + 
          "   from device_context " +
          "  where devcod = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "'" +
          "   and wh_id = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) + "'" +
          "    and dev_varnam = 'move_cmplt' " +
          "    and value  in " +
          "        (select lodnum " +
          "           from invlod " +
          "           where wh_id = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) + "'" +
          "              and stoloc = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "')" +
          " union " +
          " select 'X' " +
          "   from invsub,"+
          "        invlod,"+
          "        invdtl,"+
          "        pckwrk_view pw1,"+
          "        pckwrk_view pw2 " +
          "  where invlod.lodnum = invsub.lodnum " +
          "    and invlod.wh_id  = pw1.wh_id " +
          "    and invsub.subnum = invdtl.subnum " +
          "    and invdtl.subnum = pw2.subnum " +
          "    and invdtl.subnum = pw1.ctnnum " +
          "    and pw1.ctnnum    = pw2.subnum " +
          "    and pw2.wrktyp    = '" + "K" + "'" +
          "    and invlod.stoloc = '" + 
          quoteEscaped(display.getVariable("global.devcod")) + "'" +
          "    and invlod.wh_id  = '" + 
          quoteEscaped(display.getVariable("global.wh_id")) +  "'" +
          "    and pw2.list_grp_id = '" + 
          quoteEscaped(listGrpId) + 
          "']");
    }
    catch (MocaException e)
    {
      retStatus = e.getErrorCode();
    }

    if (retStatus == 0)
    {
      return true;
    }
    return false;

  }
  
  /**
   * With a list group, the previous location is released only when its picks are processed or it
   * was the last pick skipped, and release is by list_id; without one, release is by label batch;
   * with neither, nothing happens. Errors are swallowed here.
   */
  private void releaseLocInWrkque(String lastLoc, String nextLoc)
  {
    int retStatus = 0;
    if ( display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0 )
    {
      // make sure the picks at the previous location are processed
      try
      {
        retStatus = 0;
        session.executeDSQL(" check pick processed in previous location " +
            "     where list_grp_id = '" + 
            quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
            "       and lastLoc = '" + quoteEscaped(lastLoc) + "'" +
            "       and wh_id   = '" + 
            quoteEscaped(display.getVariable("global.wh_id")) + "'");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      
      // Allow to release location for last pick skipped
      // if retstatus is not 0 then there is chance that location could hve skipped picks
      if (retStatus != 0)
      {
        // Folds the skip check into the same status, 0 allowing the release below.
        retStatus = (lastPickSkip(lastLoc) ? 0 : 1);
      }
      
      if (retStatus == 0)
      {
        try
        {
       // location can be released since picks processed in the previous loc
          retStatus = 0;
          session.executeDSQL(" process wrkque to release last location " +
              "     where list_id = '" + 
              quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_id")) + "'" +
              "       and nextLoc = '" + quoteEscaped(nextLoc) + "'" + 
              "       and devcod = '" + quoteEscaped(display.getVariable("global.devcod")) + "'" +
              "       and wh_id   = '" + 
              quoteEscaped((String)display.getVariable("global.wh_id"))+"'");
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
      }
    }
    else if ( efLblbat.getText().length() > 0)
    {
      try
      {
        retStatus = 0;
        session.executeDSQL(" process wrkque to release last location " +
            "     where lblbat = '" + 
            quoteEscaped((String)efLblbat.getText()) + "'" +
            "       and nextLoc = '" + quoteEscaped(nextLoc) + "'" + 
            "       and devcod = '" + quoteEscaped(display.getVariable("global.devcod")) + "'" +
            "       and wh_id   = '" + 
            quoteEscaped((String)display.getVariable("global.wh_id"))+"'");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }      
    }
  }
  
  // find if last pick was skipped
  private boolean lastPickSkip(String lastLoc)
  {
    try
    {
      session.executeDSQL(" check last location skipped in list " +
          "     where list_grp_id = '" + 
          quoteEscaped(display.getVariable("UNDIR_LIST_PICK.list_grp_id")) + "'" +
          "       and lastLoc = '" + quoteEscaped(lastLoc) + "'" +
          "       and wh_id   = '" + 
          quoteEscaped((String)display.getVariable("global.wh_id"))+"'");
      return true;  // last location of list was skipped
    }
    catch (MocaException e)
    {
      return false; // location not last in list skipped
    }
  }

  /**
   * F8 command that requests the next pick list. It acts only in directed mode while a list id is
   * set on either list pick form.
   */
  private class FkeyRequestNextListIdCommand extends ACommand
  {
    private static final long serialVersionUID = 0;

    public FkeyRequestNextListIdCommand()
    {
      super("cmdFkeyLookListId", "FkeyLookListId", "lblReqNextListId", '8');
    }

    @Override
    public void execute(IContainer _container) throws NullPointerException,
        ClassNotFoundException, XFormAlreadyOnStack, XInvalidState,
        XInvalidRequest, XInvalidArg, XFailedRequest, MocaException
    {
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      AFormLogic newFrm = null;
      
      if (display.getVariable("global.directed_mode").equals("Y"))
      {
        if ((display.getVariable("UNDIR_LIST_PICK.list_id").length() > 0) ||
            (display.getVariable("DIR_LIST_PICK.list_id").length() > 0))
        {
          try
          {
            retStatus = 0;
            rs = null;
            // Any pending work on a pick list that is unassigned or assigned to this user counts
            // as available.
            rs = session.executeDSQL(
                "[select reqnum " + 
                "   from wrkque,pcklst " +
                "  where pcklst.list_id = wrkque.list_id " +
                "    and wrkque.wrksts = 'PEND'" +
                "    and (wrkque.asg_usr_id is null or " +
                "         wrkque.asg_usr_id = '" + quoteEscaped(usrId) + "') " +
                "    and wrkque.wh_id = '" + quoteEscaped(whId) + "' ]");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
  
          // a pending list is available for this user
          if (rs != null && retStatus == 0)
          {
            // Flag and cleared To ID are set before LOOK_WORK runs so that form starts a fresh
            // list.
            wmdMtf.setIsRequestNextListId("Y");
            display.clearField("UNDIR_LIST_PICK.to_id");
            display.setVariable("UNDIR_LIST_PICK.assetPickedFlg", "0");
  
            newFrm = display.createFormLogic("LOOK_WORK");
            newFrm.run();
          }
          
          // The error prompt shows only when the lookup threw.
          if(retStatus != 0)
          {
            frmMain.promptMessageAnyKey("errNoEligiblelist");
          }
          
          log.trace("Clearing ToId ");
          // Cleared again after LOOK_WORK returns, whatever the outcome.
          display.setVariable("UNDIR_LIST_PICK.to_id","");
        }
      }
    }
  }
  
}
