/*
 * Drives an RF terminal screen that manifests one package from a single scanned identifier, using
 * MOCA commands for every lookup and update. When the operator leaves the invtid field,
 * InvtidActions resolves the scan into a load or case number, or failing that into a pick work
 * reference, then checks client access, existing manifests, bundling and pick status, and fills a
 * default weight. Hidden entry fields such as colnam, lodnum, subnum and wrkref carry those
 * results to the form-exit handler. On form exit, UndirParcelManifestActions checks required
 * services and serial capture, creates the package, runs optional exit-point service forms and
 * restarts the screen.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

//##############################################################################
//##
//## Module:      formlogic
//## Description: Defines the form, screen, and field behavior for the
//##              UndirParcelManifest menu choice.
//##
//## This is the main source file for the undirected parcel manifest functionality.
//##
//##############################################################################

//--EndSection File_Import     Do not remove this line.
//--EndSection File_Public     Do not remove this line.
public class UndirParcelManifest
    extends AFormLogic
{

  //--BeginSection File_Private Do not remove this line.
  //##############################################################################
  //## Data
  //##############################################################################

  // ----------------------------------
  // -- Form and screen field attributes
  // ----------------------------------
  public IFormSegment segDef;

  public IEntryField efAppqty;

  /**
   * Ends up holding "lodnum" or "subnum" after InvtidActions normalizes the column that the
   * scanned ID matched; the SQL and exit-point branches key off this value.
   */
  public IEntryField efColnam;

  public IEntryField efInvtid;

  /**
   * Attached to efInvtid in the constructor; its onFieldExit fills the hidden fields that
   * onFormExit later reads.
   */
  public IWidgetActionValidator actInvtid;

  public IEntryField efInvtidMnfst;

  /**
   * Named as the first into target of the pick-identifier translation, ahead of wrkref.
   */
  public IEntryField efJunk;

  /**
   * Filled with the other pck fields by the pckwrk_hdr lookup on the pick path, which rejects any
   * value other than "S".
   */
  public IEntryField efLodlvl;

  public IEntryField efLodnum;

  public IEntryField efPckqty;

  public IEntryField efPrtClientId;

  public IEntryField efPrtnum;

  /**
   * Holds a fixed "*" whose visibility, set in setPrtnumIndicator, marks a part number too long
   * for the efPrtnum field width.
   */
  public IEntryField efPrtnumInd;

  public IEntryField efSubnum;

  public IEntryField efSubucc;

  public IEntryField efWeight;

  /**
   * Its length decides which branch onFormExit takes: a set work reference follows the pick path,
   * an empty one follows the inventory-ID path.
   */
  public IEntryField efWrkref;

  /**
   * Registered on the whole form; handles clearing on entry and the package creation on exit.
   */
  public IWidgetActionValidator actUndirParcelManifest;

  public ICommand cmdFkeyBack;

  public ICommand cmdFkeyItmDtl;

  // ----------------------------------
  // -- Form and screen resource keys
  // ----------------------------------
  public final static String ERR_INV_INVTID = "errInvalidInvtid";

  public final static String ERR_MNFST_PKG = "errManifestPackage";

  public final static String ERR_ID_NOT_PICKED = "errIdNotPicked";

  public final static String ERR_ALREADY_MNFST = "errPackageProcessed";

  public final static String ERR_DEF_MNFST_WGT = "errDefMnfstWgt";

  /**
   * Status prompt shown after the package is created and its results are read without error.
   */
  public final static String STS_PKG_MNFST = "stsPkgManifested";

  //--EndSection File_Private     Do not remove this line.
  //##############################################################################
  //## Public methods
  //##############################################################################

  public UndirParcelManifest(IDisplay _display)
      throws Exception
  {
    // The hidden fields are created first, with no labels, so they can carry lookup results
    // between handlers without being shown.
    super(_display);
    frmMain = display.createForm("UNDIR_PARCEL_MANIFEST");
    actUndirParcelManifest = new UndirParcelManifestActions();
    frmMain.addWidgetAction(actUndirParcelManifest);
    segDef = frmMain.createSegment("segDef",
          false);
    efLodnum = segDef.createEntryField("lodnum");
    efLodnum.setVisible(false);
    efSubucc = segDef.createEntryField("subucc");
    efSubucc.setVisible(false);
    efColnam = segDef.createEntryField("colnam");
    efColnam.setVisible(false);
    efLodlvl = segDef.createEntryField("lodlvl");
    efLodlvl.setVisible(false);
    efJunk = segDef.createEntryField("junk");
    efJunk.setVisible(false);
    efAppqty = segDef.createEntryField("appqty");
    efAppqty.setVisible(false);
    efWrkref = segDef.createEntryField("wrkref");
    efWrkref.setVisible(false);
    efPckqty = segDef.createEntryField("pckqty");
    efPckqty.setVisible(false);
    efInvtidMnfst = segDef.createEntryField("invtid_mnfst");
    efInvtidMnfst.setVisible(false);
    efSubnum = segDef.createEntryField("subnum");
    efSubnum.setVisible(false);
    // Only invtid is required; weight is visible and optional, so it can be left at the default
    // filled in by the field-exit lookup.
    frmMain.setTitle("ttlUndirParcelManifest");
    efInvtid = segDef.createEntryField("invtid",
          "Label2");
    efInvtid.setEnabled(true);
    efInvtid.setVisible(true);
    efInvtid.setEntryRequired(true);
    actInvtid = new InvtidActions();
    efInvtid.addWidgetAction(actInvtid);
    efPrtnum = segDef.createEntryField("prtnum",
          "Prtlbl");
    efPrtnum.setVisible(false);
    efPrtClientId = segDef.createEntryField("prt_client_id",
          "Clilbl");
    efPrtClientId.setVisible(false);
    efWeight = segDef.createEntryField("weight",
          "Label3");
    efWeight.setEnabled(true);
    efWeight.setVisible(true);
    efWeight.setEntryRequired(false);
    // Created disabled and hidden; only its visibility changes after this, via onFormEntry and
    // setPrtnumIndicator.
    efPrtnumInd = segDef.createEntryField("PrtnumInd");
    efPrtnumInd.setEnabled(false);
    efPrtnumInd.setVisible(false);
    efPrtnumInd.setText("*");
    cmdFkeyItmDtl = new FkeyItmDtlCommand();
    // Hidden from the command list but still bound to the item-detail key, so the key works
    // without a visible label.
    cmdFkeyItmDtl.setVisible(false);
    frmMain.bind(cmdFkeyItmDtl);
    cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
    // With the standard cancel unbound, the back key bound below is the only exit, and it goes
    // through formBack.
    frmMain.unbind(frmMain.getCancelCommand());
    cmdFkeyBack = new FkeyBackCommand();
    cmdFkeyBack.setVisible(false);
    frmMain.bind(cmdFkeyBack);
    cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
  }

  public void run()
      throws XInvalidState,
          XInvalidRequest,
          XInvalidArg,
          XFailedRequest,
          XFormAlreadyOnStack
  {
    // Blocks inside the form's interaction loop; the widget actions registered in the constructor
    // run from within this call.
    frmMain.interact();
  }

  /**
   * Back-key command that returns to the previous form on the stack.
   */
  private class FkeyBackCommand
       extends ACommand
  {
    private static final long serialVersionUID = 0L;


    public FkeyBackCommand()
    {
      super("cmdFkeyBack",
          "FkeyBack",
          "lblFkeyBack",
          '1');
    }


    public void execute(IContainer _container)
        throws XFormAlreadyOnStack
    {
      frmMain.formBack();
    }

  }

  /**
   * Item-detail command that opens ITEM_DETAIL for the part and client shown on this screen.
   */
  private class FkeyItmDtlCommand
       extends ACommand
  {
    private static final long serialVersionUID = 0L;


    public FkeyItmDtlCommand()
    {
      super("cmdFkeyItmDtl",
          "FkeyItmDtl",
          "lblFkeyItmDtl",
          '2');
    }


    public void execute(IContainer _container)
        throws NullPointerException,
            ClassNotFoundException,
            XFormAlreadyOnStack,
            XInvalidState,
            XInvalidRequest,
            XInvalidArg,
            XFailedRequest,
            MocaException
    {
      // The form logic is created before the variables are set, but both ITEM_DETAIL variables are
      // set before run, so the child form sees the current part number and client id.
      AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
      display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
      display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
      newForm.run();
    }

  }


  //##############################################################################
  //## Private methods
  //##############################################################################

  private class UndirParcelManifestActions
       extends CWidgetActionAdapter
  {

    //##############################################################################
    //## Event handler methods
    //##############################################################################
    public boolean onFormEntry(IForm _frm)
        throws Exception
    {
      // Clears the previous scan and hides the part and client fields that the pick path makes
      // visible, so each entry starts from the layout the constructor set up.
      frmMain.clearForm();
      // The indicator text is set again here after the form is cleared.
      efPrtnumInd.setText("*");
      efPrtnumInd.setVisible(false);  // reinitialize to current status
      efPrtnum.setVisible(false);
      efPrtClientId.setVisible(false);
      return true;
    }


    /**
     * Runs the manifest steps in order: a service check, a serial-capture check and package
     * creation, then any exit-point service forms, a status prompt and a restart of this screen.
     */
    public boolean onFormExit(IForm _frm)
        throws Exception
    {
      AFormLogic newFrm = null;
      // rs starts as the session's global results, but every MOCA call below resets it to null
      // first, so a failed call leaves it null.
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      // A work reference exists only when the pick path in InvtidActions filled it, because the
      // inventory-ID path clears it.
      if (CMtfUtil.length(efWrkref) == 1)
      {

        try
        {
          rs = null;
          retStatus = 0;
          // Looks up the case for the work reference; the into :subnum target names the same field
          // that the service check below reads.
          rs = session.executeDSQL(
                 "[select subnum from pckwrk_dtl into :subnum where wrkref = '"
            + literal(efWrkref.getText()) + "']");
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        if ((rs != null) && (retStatus == 0))
        {
          // getResults returns a status that replaces retStatus, and the global results are then
          // re-read into rs.
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }
        try
        {
          rs = null;
          retStatus = 0;
          // A zero return code here means the identifier still has a required service pending, so
          // the operator is prompted and sent back to the form.
          rs = session.executeDSQL(
                 "validate rf required service for load where invtid = '"
            + literal(efSubnum.getText()) + "' and wh_id = '"
            + display.getVariable("global.wh_id") + "'");
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        if (retStatus == 0)
        {
          display.beep();
          frmMain.promptMessageAnyKey("errServiceRequired");
          efSubnum.clear();
          CMtfUtil.reenter(frmMain.getIdentifier());
        }
        // Cleared on both outcomes, so the subnum fetched only for this check is not reused later.
        efSubnum.clear();
      }
      else
      {
        // Inventory-ID path: the required-service check uses the scanned invtid text directly,
        // since no work reference was resolved.
        if (CMtfUtil.length(efWrkref) == 0)
        {

          try
          {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL(
                   "validate rf required service for load where invtid = '"
               + literal(efInvtid.getText()) + "' and wh_id = '"
              + display.getVariable("global.wh_id") + "'");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if (retStatus == 0)
          {
            display.beep();
            frmMain.promptMessageAnyKey("errServiceRequired");
            CMtfUtil.reenter(frmMain.getIdentifier());
          }
        }
      }

      try
      {
        rs = null;
        retStatus = 0;
        // Rows found (return code 0) mean serial numbers still need capturing for the scanned ID,
        // so the package is not created and the operator re-enters the form.
        rs = session.executeDSQL(
               " list serial numbers for capture where lodnum = '"
          + literal(efInvtid.getText()) + "'");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      if (retStatus == 0)
      {
        frmMain.promptMessageAnyKey("errSerialNumNotCaptured");
        return CMtfUtil.reenter(frmMain.getIdentifier());
      }

      try
      {
        rs = null;
        retStatus = 0;
        // The scanned id, work reference and weight go through literal before being placed in
        // quotes; the warehouse comes from the global display variable as is.
        rs = session.executeDSQL(
               "create pm package "
            + "    where invtid = '" + literal(efInvtid.getText()) + "'"
            + "      and wh_id = '" + display.getVariable("global.wh_id")
            + "'"
            + "      and wrkref = '" + literal(efWrkref.getText()) + "'"
            + "      and weight = '" + literal(efWeight.getText()) + "'");
      }
      catch (MocaException e)
      {
        retStatus = e.getErrorCode();
      }
      // A failed create shows the MOCA error and re-enters the form, so no exit point or success
      // message runs.
      if (retStatus != 0)
      {
        display.beep();
        frmMain.displayErrorMessage();
        return CMtfUtil.reenter(frmMain.getIdentifier());
      }
      // When the MANFSTCRTN exit-point policy is "1", the GET_SERVICES form runs for the load or
      // case, chosen by colnam, before the status message.
      if (CMtfUtil.verify(
            display.getVariable("INIT_POLICIES.exitpntmanfstcrtn"),
            "1") == 1)
      {
        // Only one of these two checks can match, because colnam holds a single value; if neither
        // matches, GET_SERVICES.invtid keeps whatever it held before.
        if (CMtfUtil.verify(efColnam.getText(),
              "lodnum") == 1)
        {
          display.setVariable("GET_SERVICES.invtid", efLodnum.getText());
        }
        if (CMtfUtil.verify(efColnam.getText(),
              "subnum") == 1)
        {
          display.setVariable("GET_SERVICES.invtid", efSubnum.getText());
        }
        display.setVariable("GET_SERVICES.exitpnt_typ",
            "SERVICE-OUTBOUND");
        display.setVariable("GET_SERVICES.exitpnt", "MANFSTCRTN");
        newFrm = display.createFormLogic(
            "GET_SERVICES",
            MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();
      }
      // Same hand-off as above, for the MNFSTLSTCRTNORD exit point; both exit points can run one
      // after the other.
      if (CMtfUtil.verify(
            display.getVariable("INIT_POLICIES.exitpntmnfstlstcrtnord"),
            "1") == 1)
      {
        if (CMtfUtil.verify(efColnam.getText(),
              "lodnum") == 1)
        {
          display.setVariable("GET_SERVICES.invtid", efLodnum.getText());
        }
        if (CMtfUtil.verify(efColnam.getText(),
              "subnum") == 1)
        {
          display.setVariable("GET_SERVICES.invtid", efSubnum.getText());
        }
        display.setVariable("GET_SERVICES.exitpnt_typ",
            "SERVICE-OUTBOUND");
        display.setVariable("GET_SERVICES.exitpnt", "MNFSTLSTCRTNORD");
        newFrm = display.createFormLogic(
            "GET_SERVICES",
            MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();
      }
      // rs and retStatus still come from the create pm package call, because the exit-point
      // branches do not touch them.
      if ((rs != null) && (retStatus == 0))
      {
        retStatus = CMtfUtil.getResults(display);
        rs = session.getGlobalMocaResults();
      }
      if (retStatus == 0)
      {
        frmMain.promptMessageAnyKey(STS_PKG_MNFST);
      }
      // A fresh instance of this form is created and run so the operator can scan the next
      // package, and the handler then returns false.
      newFrm = display.createFormLogic("UNDIR_PARCEL_MANIFEST");
      newFrm.run();
      return false;
    }

  }

  /**
   * Field-exit handler for invtid; it resolves the scan, validates it and prepares the hidden
   * fields and weight for the form-exit handler.
   */
  private class InvtidActions
       extends CWidgetActionAdapter
  {

    //##############################################################################
    //## Event handler methods
    //##############################################################################
    public boolean onFieldExit(IInteractiveWidget _ef)
        throws Exception
    {
      // stoloc starts empty and is set by either path below; it feeds the change rf device call at
      // the end.
      AFormLogic newFrm = null;
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      String stoloc = "";
      // Nothing runs unless CMtfUtil.length reports 1 for the field; in every other case the
      // method falls through to return true.
      if (CMtfUtil.length(efInvtid) == 1)
      {
        //'call webmoca to get the information for the entered scanned id
        try
        {
          rs = null;
          retStatus = 0;
          // Tries the scan as an inventory identifier first; if no row exists, MOCA reports the
          // failure as an exception and control passes to the pick-identifier branch further down.
          rs = session.executeDSQL(
                 "get translated inventory identifier where id = '"
            + literal(efInvtid.getText()) + "' and wh_id = '"
            + display.getVariable("global.wh_id") + "'");
          // colnam, lodnum, subnum and the client id are copied from the first returned row into
          // hidden fields.
          rs.next();
          efColnam.setText(rs.getString("colnam"));
          efLodnum.setText(rs.getString("lodnum"));
          efSubnum.setText(rs.getString("subnum"));
          efPrtClientId.setText(rs.getString("prt_client_id"));
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        if ((rs != null) && (retStatus == 0))
        {
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }
        // Inventory-ID path: the scan resolved to a known identifier column.
        if (retStatus == 0)
        {
          //'read stoloc from the results
          stoloc = rs.getString("stoloc").trim();
          //'Set prompt or value based on column of the inventory id returned
          if (CMtfUtil.verify(efColnam.getText(),
                "subucc") == 0)
          {
            if (CMtfUtil.verify(efColnam.getText(),
                  "subnum") == 0)
            {
              if (CMtfUtil.verify(efColnam.getText(),
                    "loducc") == 0)
              {
                if (CMtfUtil.verify(efColnam.getText(),
                      "lodnum") == 0)
                {
                  display.beep();
                  frmMain.promptMessageAnyKey(
                      ERR_INV_INVTID);
                  return CMtfUtil.reenter("");
                }
                else
                {
                  if (CMtfUtil.verify(efColnam.getText(),
                        "lodnum") == 1)
                  {
                    efColnam.setText("lodnum");
                    efSubnum.clear();
                  }
                }
              }
              else
              {
                if (CMtfUtil.verify(efColnam.getText(),
                      "loducc") == 1)
                {
                  efColnam.setText("lodnum");
                  efSubnum.clear();
                }
              }
            }
            else
            {
              if (CMtfUtil.verify(efColnam.getText(),
                    "subnum") == 1)
              {
                efColnam.setText("subnum");
                efLodnum.clear();
              }
            }
          }
          else
          {
            if (CMtfUtil.verify(efColnam.getText(),
                  "subucc") == 1)
            {
              efColnam.setText("subnum");
              efLodnum.clear();
            }
          }
          try
          {
            rs = null;
            retStatus = 0;
            // Confirms the logged-in user may work with this inventory's client; a failure shows
            // the MOCA error and keeps the cursor on the field.
            rs = session.executeDSQL(
                   "validate client for user for inventory where id = '"
              + literal(efInvtid.getText()) + "' and wh_id = '"
              + display.getVariable("global.wh_id")
              + "' and usr_id = '"
              + display.getVariable("global.usr_id") + "'");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if (retStatus != 0)
          {
            //'moca error msg
            frmMain.displayErrorMessage();
            return CMtfUtil.reenter("");
          }

          try
          {
            rs = null;
            retStatus = 0;
            // The manifest check runs a column named by colnam against the text of both subnum and
            // lodnum, and also checks any manifest on the case's parent load; any row returned
            // means the package is already manifested.
            rs = session.executeDSQL(
                   "[select subnum from manfst where "
              + efColnam.getText() + " = '"
              + literal(efSubnum.getText()) + "' or "
              + efColnam.getText() + " = '"
              + literal(efLodnum.getText())
              + "' or lodnum = (select lodnum from invsub where subnum = '"
              + literal(efSubnum.getText()) + "')]");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if (retStatus == 0)
          {
            display.beep();
            frmMain.promptMessageAnyKey(
                ERR_ALREADY_MNFST);
            return CMtfUtil.reenter("");
          }

          // Runs the IDENTMANFSTCRTN exit point right after identification, before the bundling
          // and pick checks.
          if (CMtfUtil.verify(
                display.getVariable(
                  "INIT_POLICIES.exitpntidentmanfstcrtn"),
                "1") == 1)
          {
            if (CMtfUtil.verify(efColnam.getText(),
                  "lodnum") == 1)
            {
              display.setVariable("GET_SERVICES.invtid",
                  efLodnum.getText());
            }
            if (CMtfUtil.verify(efColnam.getText(),
                  "subnum") == 1)
            {
              display.setVariable("GET_SERVICES.invtid",
                  efSubnum.getText());
            }
            display.setVariable("GET_SERVICES.exitpnt_typ",
                "SERVICE-OUTBOUND");
            display.setVariable("GET_SERVICES.exitpnt",
                "IDENTMANFSTCRTN");
            newFrm = display.createFormLogic(
                "GET_SERVICES",
                MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
          }

          try
          {
            rs = null;
            retStatus = 0;
            // Called with lookup '1'; any non-zero return code is reported with the same
            // not-bundled message as the bundled-load check below.
            rs = session.executeDSQL(
                   "get pm lookup information"
              + "     where lookup = '1'"
              + "       and invtid = '"
              + literal(efInvtid.getText()) + "'"
              + "      and wh_id = '"
              + display.getVariable("global.wh_id") + "'"
              + "      and wrkref = '"
              + literal(efWrkref.getText()) + "'"
              + "      and weight = '"
              + literal(efWeight.getText()) + "'");
          }
          catch (MocaException e)
          {
            retStatus = e.getErrorCode();
          }
          if (retStatus != 0)
          {
            display.beep();
            frmMain.promptMessageAnyKey(
                "errLoadNotBundled");
            return CMtfUtil.reenter("");
          }
          // A load is accepted only when invlod has bundled_flg = 1 for it; no row means the load
          // is rejected.
          if (CMtfUtil.verify(efColnam.getText(),
                "lodnum") == 1)
          {

            try
            {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL("[select * from invlod "
                     + "where lodnum = '" + literal(efLodnum.getText()) + "' "
                + "and bundled_flg = 1]");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  "errLoadNotBundled");
              return CMtfUtil.reenter("");
            }
          }
          // The opposite rule applies to cases: a case whose parent load is bundled is rejected,
          // so a bundled load is manifested only as a whole.
          if (CMtfUtil.verify(efColnam.getText(),
                "subnum") == 1)
          {

            try
            {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL("[select * from invlod, invsub "
                     + "where invlod.lodnum = invsub.lodnum "
                + "and invsub.subnum = '" + literal(efSubnum.getText()) + "' "
                + "and invlod.bundled_flg = 1]");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  "errCaseOnBundledLoad");
              return CMtfUtil.reenter("");
            }
          }
          // Rows with a null ship_line_id mean some inventory on the case is not yet tied to a
          // shipment line, which is treated as not picked.
          if (CMtfUtil.verify(efColnam.getText(),
                "subnum") == 1)
          {

            try
            {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL(
                     "list inventory where subnum = '"
                + literal(efSubnum.getText())
                + "' and ship_line_id is null");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_ID_NOT_PICKED);
              return CMtfUtil.reenter("");
            }
          }
          // The same not-picked check, applied to every inventory row on the load.
          if (CMtfUtil.verify(efColnam.getText(),
                "lodnum") == 1)
          {

            try
            {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL(
                     "list inventory where lodnum = '"
                + literal(efLodnum.getText())
                + "' and ship_line_id is null");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_ID_NOT_PICKED);
              return CMtfUtil.reenter("");
            }
          }
          // Clearing the work reference makes onFormExit take the inventory-ID branch and sends an
          // empty wrkref to create pm package.
          efWrkref.clear();
          //'set the variables for simple managed/non-managed cases
          if (CMtfUtil.verify(efColnam.getText(),
                "subnum") == 1)
          {
            // invtid_mnfst receives the case or load number, whichever colnam selected.
            efInvtidMnfst.setText(efSubnum.getText());
          }
          if (CMtfUtil.verify(efColnam.getText(),
                "lodnum") == 1)
          {
            efInvtidMnfst.setText(efLodnum.getText());
          }
          //'end of simple cases
        }
        else
        {
          //'have to check to see if it is a pick identifier
          if (retStatus != 0)
          {

            try
            {
              rs = null;
              retStatus = 0;
              // Its into clause names junk and wrkref, the hidden fields that the queries below
              // read.
              rs = session.executeDSQL(
                     "get translated pick identifier into :junk, :wrkref"
                + " where inpval = '"
                + literal(efInvtid.getText())
                + "' and wh_id='"
                + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0))
            {
              retStatus = CMtfUtil.getResults(display);
              rs = session.getGlobalMocaResults();
            }
            if (retStatus != 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_INV_INVTID);
              return CMtfUtil.reenter("");
            }

            try
            {
              rs = null;
              retStatus = 0;
              // Finds the storage location by joining the work reference's detail to its case and
              // then to its load, within the current warehouse.
              rs = session.executeDSQL(
                     "[select l.stoloc from invlod l, invsub s, invdtl d "
                + "where d.wrkref = '" + literal(efWrkref.getText()) + "' "
                + "and d.subnum = s.subnum "
                + "and s.lodnum = l.lodnum "
                + "and l.wh_id = '"
                + display.getVariable("global.wh_id") + "']");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_INV_INVTID);
              return CMtfUtil.reenter("");
            }
            if ((rs != null) && (retStatus == 0))
            {
              retStatus = CMtfUtil.getResults(display);
              rs = session.getGlobalMocaResults();
            }
            // Read from the global results of the location query.
            stoloc = rs.getString("stoloc").trim();

            try
            {
              rs = null;
              retStatus = 0;
              // Its into clause names lodlvl, prtnum, prt_client_id, appqty and pckqty, which the
              // level and quantity checks below read.
              rs = session.executeDSQL("[select lodlvl, prtnum, "
                     + "prt_client_id, appqty, pckqty from pckwrk_hdr into :lodlvl, :prtnum, :prt_client_id, :appqty, :pckqty "
                + "where wrkref = '" + literal(efWrkref.getText()) + "' ]");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0))
            {
              retStatus = CMtfUtil.getResults(display);
              rs = session.getGlobalMocaResults();
            }
            if (retStatus != 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_INV_INVTID);
              return CMtfUtil.reenter("");
            }

            try
            {
              rs = null;
              retStatus = 0;
              // Validates the client named in efPrtClientId against the user and warehouse; a
              // failure shows the MOCA error.
              rs = session.executeDSQL(
                     "validate client for user where client_id='"
                + literal(efPrtClientId.getText())
                + "' and wh_id='"
                + display.getVariable("global.wh_id")
                + "' and usr_id='"
                + display.getVariable("global.usr_id") + "'");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus != 0)
            {
              //'moca error msg
              frmMain.displayErrorMessage();
              return CMtfUtil.reenter("");
            }
            // Only level "S" is accepted on this path, and the comparison is case-sensitive.
            if (!(efLodlvl.getText().equals("S")))
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_INV_INVTID);
              return CMtfUtil.reenter("");
            }
            // A result of -1 means the applied quantity is below the pick quantity; for example,
            // appqty 3 and pckqty 5 mean the pick is unfinished and is refused.
            if (CMtfUtil.compare(efAppqty.getText(),
                  efPckqty.getText()) == -1)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_ID_NOT_PICKED);
              return CMtfUtil.reenter("");
            }

            // Any manifest row already holding this work reference blocks a second manifest.
            try
            {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL(
                     "[select wrkref from manfst where wrkref = '"
                + literal(efWrkref.getText()) + "']");
            }
            catch (MocaException e)
            {
              retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
              display.beep();
              frmMain.promptMessageAnyKey(
                  ERR_ALREADY_MNFST);
              return CMtfUtil.reenter("");
            }
            // With lodnum and subnum cleared, the weight lookup and package creation use only the
            // work reference on this path.
            efSubnum.clear();
            efLodnum.clear();
            efPrtnum.setEnabled(false);
            efPrtnum.setVisible(true);
            // Called after prtnum is made visible, so a long part number also shows the overflow
            // marker.
            setPrtnumIndicator();   // line wraps set indicator
            efPrtnum.setEntryRequired(false);
            // The client field is shown, read-only, only when the 3PL policy variable equals "Y".
            if (CMtfUtil.verify(
                  display.getVariable("INIT_POLICIES.is3plinstalled"),
                  "Y") == 1)
            {
              efPrtClientId.setEnabled(false);
              efPrtClientId.setVisible(true);
              efPrtClientId.setEntryRequired(false);
            }
            // On this path invtid_mnfst carries the part number instead of a load or case number.
            efInvtidMnfst.setText(efPrtnum.getText());
          }
        }

        try
        {
          rs = null;
          retStatus = 0;
          // Moves the device's current location to the resolved stoloc; its return code is
          // replaced by the next call, so a failure here does not stop the flow.
          rs = session.executeDSQL(
                 "change rf device where devcod = '"
            + display.getVariable("global.devcod")
            + "' and curstoloc = '" + literal(stoloc) + "' and wh_id = '"
            + display.getVariable("global.wh_id") + "'");
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }

        try
        {
          rs = null;
          retStatus = 0;
          // Fills the weight field with a default for the load, case or work reference; a failure
          // only warns, and the field exit still succeeds.
          rs = session.executeDSQL(
                 "get rf default manifest weight"
            + " where lodnum = '" + literal(efLodnum.getText()) + "' "
            + "and subnum = '" + literal(efSubnum.getText())
            + "' and wrkref = '" + literal(efWrkref.getText())
            + "' into :weight ");
        }
        catch (MocaException e)
        {
          retStatus = e.getErrorCode();
        }
        if ((rs != null) && (retStatus == 0))
        {
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }
        if (retStatus != 0)
        {
          display.beep();
          frmMain.promptMessageAnyKey(
              ERR_DEF_MNFST_WGT);
        }
      }
      return true;
    }

  }

  /**
   * Doubles every single quote so values can sit inside the quoted strings of the MOCA commands;
   * for example, A'B becomes A''B, and null passes through as null.
   */
  private static String literal(String value)
  {
    return (value == null) ? null : value.replace("'", "''");
  }

  /**
   * Shows the marker when the part number is longer than the field: a 12-character part number in
   * a field 10 wide shows it, and one of 10 or fewer hides it.
   */
  private void setPrtnumIndicator()
  {
    if (efPrtnum.getText().length() > efPrtnum.getWidth())
    {
      efPrtnumInd.setVisible(true);
    }
    else
    {
      efPrtnumInd.setVisible(false);
    }
  }

}

// [EOF]
