/*
 * Drives a handheld form that captures a serialized asset's identifier and its descriptive
 * details: tag, serial number, model, manufacturer, purchase and warranty dates and parent asset.
 * The constructor lays out one segment, with hidden working fields and visible entry fields, and
 * swaps the form's cancel command for a back key command that clears the visible fields before
 * returning. The inner actions object resets the fields and applies scanned barcode values when
 * the form is entered. On exit it checks the entered asset id against the database, guided by
 * display variables such as ASSET_IDENTIFY.mode, IDENTIFY_LOAD.* and IDENTIFY_SUB.*, and fills or
 * locks the detail fields. In "EA" mode it also creates the asset and receiving records and opens
 * the PUTAWAY_ASSET form. Working state passes between steps through display variables, the hidden
 * fields and the session's global MOCA results.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.HashMap;
import java.util.Iterator;

/**
* Creates the asset id and associated asset level information
*/
public class CaptureSerAssetInformation extends AFormLogic
{
    /**
     * Holds the inner actions object that is registered on frmMain, so its form entry and form
     * exit callbacks apply to this form.
     */
    public IWidgetActionValidator  actCaptureSerAssetInformation;
    /**
     * Single segment that owns every entry field below; the constructor creates it before any
     * field is added to it.
     */
    public IFormSegment            segDef                       ;
    /**
     * Hidden; in "EA" mode it receives the warehouse's adr_id, which is then passed as adr_id to
     * the create empty serialized asset command.
     */
    public IEntryField             efAdrId                      ;
    public IEntryField             efAssetId                    ;
    /**
     * Hidden; in "EA" mode it receives the asset_num linked to the entered asset id, which then
     * selects the load whose storage location is compared with UNDIR_IDENTIFY.trknum.
     */
    public IEntryField             efAssetNum                   ;
    /**
     * Tag, serial number, model, manufacturer and the two dates are editable and optional on
     * entry, but become read only once onFormExit loads their values from an existing record.
     */
    public IEntryField             efAssetTag                   ;
    public IEntryField             efManId                      ;
    public IEntryField             efModel                      ;
    /**
     * Its enabled state depends on the mode: read only in "IA", editable in "EA", and left as it
     * was for any other mode.
     */
    public IEntryField             efParAssetId                 ;
    public IEntryField             efPurchDte                   ;
    public IEntryField             efSerNum                     ;
    /**
     * Hidden scratch field: in the "IA" load level branch it first takes the asset_num linked to
     * the asset id and is then overwritten with the lodnum of the invsub row for that number;
     * later it is compared with IDENTIFY_LOAD.lodnum.
     */
    public IEntryField             efTemplod                    ;
    /**
     * Hidden; holds the asset type's temp_flg, which decides whether an asset already in ser_asset
     * has its permanent link removed or is rejected.
     */
    public IEntryField             efTempFlg                    ;
    public IEntryField             efWarrantyDte                ;
    /**
     * Back key command that takes the place of the form's default cancel command.
     */
    public ICommand                cmdFkeyBack                  ;
    /**
     * Standard constructor. 
     * 
     * @param _display the display for this form
     */
    public CaptureSerAssetInformation(IDisplay _display)
    throws java.lang.Exception
    {
        // The base class receives the display; frmMain, display and session, used from here on,
        // are inherited from AFormLogic rather than declared in this class.
        super(_display);
        // The form id "CAPTURE_SER_ASSET_INFORMATION" is also the prefix of the qualified names
        // used in clearField, setVariable and the date format command, so all of them must change
        // together.
        frmMain = display.createForm("CAPTURE_SER_ASSET_INFORMATION");
        actCaptureSerAssetInformation = new CaptureSerAssetInformationActions();
        // Registers the actions object on the form so that onFormEntry and onFormExit apply to
        // this form.
        frmMain.addWidgetAction(actCaptureSerAssetInformation);
        segDef = frmMain.createSegment("segDef", false);
        // The four hidden fields carry working values between queries in onFormExit and are never
        // shown to the operator.
        efTemplod = segDef.createEntryField("tempLod");
        efTemplod.setVisible(false);
        efTempFlg = segDef.createEntryField("temp_flg");
        efTempFlg.setVisible(false);
        efAdrId = segDef.createEntryField("adr_id");
        efAdrId.setVisible(false);
        efAssetNum = segDef.createEntryField("asset_num");
        efAssetNum.setVisible(false);
        frmMain.setTitle("ttlAssetIdentify");
        // Asset id is the only field with entry required; the remaining visible fields are
        // optional.
        efAssetId = segDef.createEntryField("asset_id", "Lblassetid");
        efAssetId.setEnabled(true);
        efAssetId.setVisible(true);
        efAssetId.setEntryRequired(true);
        efAssetTag = segDef.createEntryField("asset_tag", "Lblassettag");
        efAssetTag.setEnabled(true);
        efAssetTag.setVisible(true);
        efAssetTag.setEntryRequired(false);
        efSerNum = segDef.createEntryField("ser_num", "Lblsernum");
        efSerNum.setEnabled(true);
        efSerNum.setVisible(true);
        efSerNum.setEntryRequired(false);
        efModel = segDef.createEntryField("model", "Lblmodel");
        efModel.setEnabled(true);
        efModel.setVisible(true);
        efModel.setEntryRequired(false);
        efManId = segDef.createEntryField("man_id", "Lblmanufacturer");
        efManId.setEnabled(true);
        efManId.setVisible(true);
        efManId.setEntryRequired(false);
        efPurchDte = segDef.createEntryField("purch_dte", "Lblpurchdte");
        efPurchDte.setEnabled(true);
        efPurchDte.setVisible(true);
        efPurchDte.setEntryRequired(false);
        efWarrantyDte = segDef.createEntryField("warranty_dte", "Lblwarrantydte");
        efWarrantyDte.setEnabled(true);
        efWarrantyDte.setVisible(true);
        efWarrantyDte.setEntryRequired(false);
        efParAssetId = segDef.createEntryField("par_asset_id", "Lblparassetid");
        efParAssetId.setEnabled(true);
        efParAssetId.setVisible(true);
        efParAssetId.setEntryRequired(false);
        // Unbinding the default cancel command leaves cmdFkeyBack as the back key handler, so the
        // visible fields are cleared before the form returns.
        frmMain.unbind(frmMain.getCancelCommand());
        cmdFkeyBack = new FkeyBackCommand();
        // The command is hidden but stays bound to VK_FKEY_BACK on the next lines, so the key
        // still triggers it.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    }
    /**
     * Runs the form. This method is overridden so that it can execute any code
     * before the form is displayed. This run code should not perform any
     * translations that are required for the fields on the form.
     * 
     * @exception XFailedRequest occurs when the form cannot handle the request
     * @exception XFormAlreadyOnStack occurs when attempting to push a form onto 
     * a stack that already contains this form.
     * @exception XInvalidArg occurs when an argument is determined to be
     * invalid
     * @exception XInvalidRequest occurs when an object refuses to perform a
     * command
     * @exception XInvalidState occurs when getting information from an 
     * invalid state
     */
    public void run()
    throws  XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
            XFormAlreadyOnStack
    {
        // Runs the form's interaction, during which the registered entry and exit callbacks of the
        // actions object are invoked.
        frmMain.interact();
    }
    /**
     * Back key handler: clears the operator's values and returns from the form.
     */
    private  class    FkeyBackCommand extends ACommand
    {
        private static final long         serialVersionUID  = 0L;
        
        public    FkeyBackCommand()
        {
            // Passes the command id, name, label key and a character code to ACommand.
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        /**
         * Executes the command. 
         * 
         * @param _container the source of the command
         * 
         * @exception XFormAlreadyOnStack occurs when attempting to push a form
         * onto a stack that already contains this form.
         */
        public void execute(IContainer _container)
        throws XFormAlreadyOnStack
        {
            // Clears the eight visible fields by qualified name; the hidden working fields are
            // left alone here, and onFormEntry clears the whole form anyway on the next entry.
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_id");
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.asset_tag");
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.ser_num");
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.model");
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.man_id");
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.purch_dte");
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.warranty_dte");
            display.clearField("CAPTURE_SER_ASSET_INFORMATION.par_asset_id");
            // The fields are cleared before formReturn so that no stale values remain in the
            // display under these names.
            frmMain.formReturn();
        }
    }
    /**
     * Holds the form entry and form exit callbacks registered on frmMain in the constructor.
     */
    private   class   CaptureSerAssetInformationActions extends CWidgetActionAdapter
    {
        /**
         * Resets the field states, sets the parent asset field for the current mode and then
         * applies scanned values; returning true lets entry continue.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // clearForm alone does not undo the disabling that onFormExit applies after loading an
            // existing asset, so the six detail fields are re-enabled explicitly below; without
            // this they would stay locked for the next asset.
            frmMain.clearForm();
            efAssetTag.setEnabled(true);
            efAssetTag.setVisible(true);
            efAssetTag.setEntryRequired(false);
            efSerNum.setEnabled(true);
            efSerNum.setVisible(true);
            efSerNum.setEntryRequired(false);
            efModel.setEnabled(true);
            efModel.setVisible(true);
            efModel.setEntryRequired(false);
            efManId.setEnabled(true);
            efManId.setVisible(true);
            efManId.setEntryRequired(false);
            efPurchDte.setEnabled(true);
            efPurchDte.setVisible(true);
            efPurchDte.setEntryRequired(false);
            efWarrantyDte.setEnabled(true);
            efWarrantyDte.setVisible(true);
            efWarrantyDte.setEntryRequired(false);
            // "IA" shows the parent asset id as read only and "EA" makes it editable; with any
            // other mode neither block runs and the field keeps its previous state.
            if (CMtfUtil.verify(display.getVariable("ASSET_IDENTIFY.mode"),
                "IA") == 1)
            {
                efParAssetId.setEnabled(false);
                efParAssetId.setVisible(true);
                efParAssetId.setEntryRequired(false);
            }
            if (CMtfUtil.verify(display.getVariable("ASSET_IDENTIFY.mode"),
                "EA") == 1)
            {
                efParAssetId.setEnabled(true);
                efParAssetId.setVisible(true);
                efParAssetId.setEntryRequired(false);
            }
            
            //IF THIS FORM WAS CALLED FROM BARCODE SCAN
            
            setBarCodeFields();
            return true;
        }
        /**
         * Checks run in a fixed order: mode "IA" duplicate checks, inventory adjustment checks,
         * mode "AA", mode "EA" shortcut, asnflg_tmp, ser_asset existence, date formatting, "EA"
         * creation and a final "IA" return. Every return statement in the method yields false.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            // rs starts as the session's global results and is reassigned by each query; each
            // query block first sets it back to null.
            MocaResults rs = session.getGlobalMocaResults();
            // retStatus is 0 when a query succeeds and otherwise holds the MocaException error
            // code; most checks below branch only on this value.
            int retStatus = 0;
            if (CMtfUtil.verify(display.getVariable("ASSET_IDENTIFY.mode"),
                "IA") == 1)
            {
                // When the load level is not "L", an entered id equal to IDENTIFY_LOAD.asset_id is
                // reported as an existing asset and the field is re-entered.
                if (CMtfUtil.verify(display.getVariable("IDENTIFY_LOAD.lodlvl"),
                    "L") == 0)
                {
                    if (CMtfUtil.verify(display.getVariable(
                        "IDENTIFY_LOAD.asset_id"), efAssetId.getText()) == 1)
                    {
                        frmMain.promptMessageAnyKey("errAssetIdExists");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
                else if (CMtfUtil.verify(display.getVariable(
                    "IDENTIFY_LOAD.lodlvl"), "L") == 1)
                {
                    if (CMtfUtil.verify(display.getVariable(
                        "INIT_POLICIES.casidntlod_flg"), "1") == 1)
                    {
                        try
                        {
                            // Resetting rs and retStatus before each query keeps a previous
                            // query's results or error code from being read as this query's
                            // outcome; the same pattern repeats in every block below.
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "[select asset_num " + 
                                "                                         " + 
                                " from asset_link " + 
                                "                                       " + 
                                " where asset_id = '" + 
                                sqlText(efAssetId.getText()) + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (retStatus == 0)
                        {
                            if (rs != null && retStatus == 0)
                            {
                                // retStatus is replaced by CMtfUtil.getResults' return value, and
                                // rs is re-read from the session's global results, which is where
                                // the following getValue reads asset_num.
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            // asset_num is staged in efTemplod because the next query needs it as
                            // the invsub subnum.
                            efTemplod.setText(CMtfUtil.getValue(rs, 
                                "asset_num"));
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL(
                                    "[select lodnum " + 
                                    "                                             " + 
                                    " from invsub " + 
                                    "                                           " + 
                                    " where subnum = '" + 
                                    sqlText(efTemplod.getText()) + "']");
                            }
                            catch (MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            // A failed invsub lookup is reported with the same "asset id exists"
                            // message used by the other duplicate checks.
                            if (retStatus != 0)
                            {
                                frmMain.promptMessageAnyKey(
                                    "errAssetIdExists");
                                CMtfUtil.reenter(frmMain.getIdentifier());
                            }
                            if(rs != null && retStatus == 0)
                            {
                                retStatus = CMtfUtil.getResults(display);
                                rs = session.getGlobalMocaResults();
                            }
                            // Overwrites the staged asset_num with the load number; for example,
                            // asset id A1 linked to asset_num S7, with invsub subnum S7 on lodnum
                            // L9, leaves "L9" in efTemplod for the later comparison with
                            // IDENTIFY_LOAD.lodnum.
                            efTemplod.setText(CMtfUtil.getValue(rs, 
                                "lodnum"));
                        }
                    }
                }
            }
            // This block runs only when CMtfUtil.length reports 1 for the IDENTIFY_SUB.orig_frm
            // entry field.
            if (CMtfUtil.length(display.getEntryField(
                "IDENTIFY_SUB.orig_frm")) == 1)
            {
                // When the operator came from INV_ADJUST_IDENTIFY, two rf_invasset_adj checks
                // reject the id: a row whose lodnum equals its own asset_num, or a row on a load
                // other than IDENTIFY_SUB.lodnum.
                if (CMtfUtil.verify(display.getVariable(
                    "IDENTIFY_SUB.orig_frm"), "INV_ADJUST_IDENTIFY") == 1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                            "[select 1 " + 
                            "                                     " + 
                            "      from rf_invasset_adj " + 
                            "                                   " + 
                            "      where asset_id = '" + 
                            sqlText(efAssetId.getText()) + "' " + 
                            "                                    " + 
                            "   and lodnum   = asset_num " + 
                            "                                 " + 
                            "      and rownum < 2]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // Status 0 from this query is taken as an existing matching row; the operator
                    // hears a beep, sees the message and is sent back to re-enter.
                    if (retStatus == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errAssetIdExists");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Second check: the same asset id already recorded against a different
                        // load number than the one held in IDENTIFY_SUB.lodnum.
                        rs = session.executeDSQL(
                            "[select 1 " + 
                            "                                     " + 
                            "      from rf_invasset_adj " + 
                            "                                   " + 
                            "      where asset_id = '" + 
                            sqlText(efAssetId.getText()) + "' " + 
                            "                                    " + 
                            "   and lodnum   <> '" + 
                            sqlText(display.getVariable("IDENTIFY_SUB.lodnum")) + 
                            "' " + 
                            "                                   " + 
                            "   and rownum < 2]");
                    }
                    catch (MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errAssetIdExists");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
                // Whatever the originating form, loads one rf_invasset_adj row for the asset id
                // (rownum < 2) so that its stored details can be shown.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "[select * " + 
                        "                                 " + 
                        " from rf_invasset_adj " + 
                        "                                " + 
                        " where asset_id = '" + 
                        sqlText(efAssetId.getText()) + "' " + 
                        "                                 " + 
                        " and rownum < 2]");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // When a row was read, its details replace the operator's entries; the fields are
                // then disabled so that the recorded values cannot be edited, until onFormEntry
                // enables them again.
                if (retStatus == 0)
                {
                    efAssetTag.setText(CMtfUtil.getValue(rs, "asset_tag"));
                    efSerNum.setText(CMtfUtil.getValue(rs, "ser_num"));
                    efModel.setText(CMtfUtil.getValue(rs, "model"));
                    efManId.setText(CMtfUtil.getValue(rs, "man_id"));
                    efPurchDte.setText(CMtfUtil.getValue(rs, "purch_dte"));
                    efWarrantyDte.setText(CMtfUtil.getValue(rs, 
                        "warranty_dte"));
                    efAssetTag.setEnabled(false);
                    efAssetTag.setVisible(true);
                    efAssetTag.setEntryRequired(false);
                    efSerNum.setEnabled(false);
                    efSerNum.setVisible(true);
                    efSerNum.setEntryRequired(false);
                    efModel.setEnabled(false);
                    efModel.setVisible(true);
                    efModel.setEntryRequired(false);
                    efManId.setEnabled(false);
                    efManId.setVisible(true);
                    efManId.setEntryRequired(false);
                    efPurchDte.setEnabled(false);
                    efPurchDte.setVisible(true);
                    efPurchDte.setEntryRequired(false);
                    efWarrantyDte.setEnabled(false);
                    efWarrantyDte.setVisible(true);
                    efWarrantyDte.setEntryRequired(false);
                    // Publishes the asset id and the loaded serial number to ASSET_IDENTIFY
                    // variables for use outside this form.
                    display.setVariable("ASSET_IDENTIFY.asset_id", 
                        efAssetId.getText());
                    display.setVariable("ASSET_IDENTIFY.ser_num", 
                        efSerNum.getText());
                }
            }
            // Mode "AA": the asset must be linked to a load that holds an EMPTYPART detail, whose
            // sub has phyflg 0, in an area whose adjflg, shpflg and expflg are all 0; a failed
            // query gives errInvalidAssetIdForPick and re-entry, and formReturn is then requested.
            if (CMtfUtil.verify(display.getVariable("ASSET_IDENTIFY.mode"),
                "AA") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        " [select 1 " + 
                        "    from invdtl, " +
                        "          invsub, " +
                        "          invlod, " +
                        "          locmst, " +
                        "          aremst, " +
                        "          asset_link, " +
                        "          ser_asset " + 
                        "   where invsub.phyflg = 0 " + 
                        "     and invdtl.prtnum = 'EMPTYPART' " + 
                        "     and aremst.adjflg = 0 " + 
                        "     and aremst.shpflg = 0 " + 
                        "     and aremst.expflg = 0 " +
                        "     and ser_asset.asset_id = '" +
                        sqlText(efAssetId.getText()) + "' " +
                        "     and ser_asset.asset_id = asset_link.asset_id " +
                        "     and invlod.lodnum      = asset_link.asset_num " +
                        "     and invlod.lodnum      = invsub.lodnum " +
                        "     and invdtl.subnum      = invsub.subnum " +
                        "     and locmst.wh_id       = invlod.wh_id " +
                        "     and locmst.stoloc      = invlod.stoloc " +
                        "     and locmst.arecod      = aremst.arecod " +
                        "     and locmst.wh_id       = aremst.wh_id]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    frmMain.promptMessageAnyKey("errInvalidAssetIdForPick");
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                frmMain.formReturn();
            }
            // Mode "EA" shortcut: when the asset's empty load is already at the location named by
            // UNDIR_IDENTIFY.trknum, the putaway form is opened at once.
            if (display.getVariable("ASSET_IDENTIFY.mode").equals("EA"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "[select asset_num " + 
                        "  " + 
                        " from asset_link " + 
                        " where asset_id = '" + 
                        sqlText(efAssetId.getText()) + "']");
                    // next() moves to the first row before getString reads asset_num.
                    rs.next();
                    efAssetNum.setText(rs.getString("asset_num"));
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // Looks up the storage location of the load found above, restricted to its
                        // EMPTYPART detail.
                        rs = session.executeDSQL(
                            " [select invlod.stoloc stoloc " + 
                            "    from invlod, " + 
                            "         invsub, " + 
                            "         invdtl " + 
                            "   where invlod.lodnum = invsub.lodnum " + 
                            "     and invsub.subnum = invdtl.subnum " + 
                            "     and invlod.lodnum = '" + 
                            sqlText(efAssetNum.getText()) + "' " + 
                            "     and invdtl.prtnum = '" + 
                            "EMPTYPART" + "' ]");
                        rs.next();
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // For example, with trknum "DOOR1" and the load's stoloc "DOOR1" the condition
                    // holds and PUTAWAY_ASSET runs; any other location skips the shortcut.
                    if (rs != null && retStatus == 0 &&
                        display.getVariable("UNDIR_IDENTIFY.trknum").equals(
                        rs.getString("stoloc")))
                    {
                        frmMain.resetMessageLine();
                        // The params variable is set before the form logic is created so that
                        // PUTAWAY_ASSET can read "ASTIDN" when it runs.
                        display.setVariable("PUTAWAY_ASSET.params", "ASTIDN");
                        newFrm = display.createFormLogic("PUTAWAY_ASSET");
                        newFrm.run();
                    }
                }
            }
            // When asnflg_tmp is "1", the entered id must match the asset_id linked to
            // IDENTIFY_LOAD.asset_num; for example, a link to A1 with "A2" entered causes a beep,
            // an error message and an immediate return, while "A1" requests formReturn.
            if (display.getVariable("IDENTIFY_LOAD.asnflg_tmp").equals("1"))
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "[select asset_id " + 
                        "  " + 
                        " from asset_link " + 
                        " where asset_num = '" + 
                        sqlText(display.getVariable("IDENTIFY_LOAD.asset_num")) + 
                        "']");
                    rs.next();
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    if (!efAssetId.getText().equals(rs.getString("asset_id")))
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errInvalidAssetIdForPick");
                        return false;
                    }
                    frmMain.formReturn();
                }
            }
            // The ser_asset existence check sets retStatus, which chooses between the existing
            // asset branch and the new asset branch below.
            try
            {
                rs = null;
                retStatus = 0;
                rs = session.executeDSQL(
                    "[select 1 " + 
                    "                        " + 
                    "       from ser_asset " + 
                    "                      " + 
                    "       where asset_id = '" + 
                    sqlText(efAssetId.getText()) + "' ]");
            }
            catch (MocaException e)
            {
                retStatus = e.getErrorCode();
            }
            if (retStatus == 0)
            {
                // Asset already exists: its asset type's temp_flg decides the outcome, using the
                // type held in ASSET_IDENTIFY.asset_typ.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "[select temp_flg " + 
                        "                          " + 
                        "         from asset_typ " + 
                        "                        " + 
                        "         where  asset_typ = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.asset_typ")) + 
                        "' ]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0)
                {
                    efTempFlg.setText(CMtfUtil.getValue(rs, "temp_flg"));
                    // When temp_flg does not verify as "1", the permanent link is removed for this
                    // asset and warehouse and the stored details are reloaded and locked; when it
                    // verifies as "1" the id is rejected; any other verify result takes neither
                    // branch.
                    if (CMtfUtil.verify(efTempFlg.getText(), "1") == 0)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                "remove permanent asset link at receive " + 
                                "                                       " + 
                                " where asset_id = '" + 
                                sqlText(efAssetId.getText()) + "' " + 
                                "                                        " + 
                                " and wh_id    = '" + 
                                sqlText(display.getVariable("global.wh_id")) + "'");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        // A failure of the remove command shows the server's error message and
                        // sends the operator back to re-enter.
                        if (retStatus != 0)
                        {
                            frmMain.displayErrorMessage();
                            CMtfUtil.reenter(frmMain.getIdentifier());
                        }
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            // Reloads the asset's stored details from ser_asset so that the form
                            // shows the recorded values instead of whatever the operator typed.
                            rs = session.executeDSQL(
                                "[select asset_tag, " + 
                                "                                                " + 
                                "              ser_num, " + 
                                "                                                " + 
                                "              model, " + 
                                "                                                 " + 
                                "             man_id, " + 
                                "                                                " + 
                                "              purch_dte, " + 
                                "                                                " + 
                                "              warranty_dte " + 
                                "                                            " + 
                                "          from ser_asset " + 
                                "                                          " + 
                                "          where asset_id = '" + 
                                sqlText(efAssetId.getText()) + "']");
                        }
                        catch (MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            retStatus = CMtfUtil.getResults(display);
                            rs = session.getGlobalMocaResults();
                        }
                        if(retStatus == 0)
                        {
                            efAssetTag.setText(CMtfUtil.getValue(rs, 
                                "asset_tag"));
                            efSerNum.setText(CMtfUtil.getValue(rs, "ser_num"));
                            efModel.setText(CMtfUtil.getValue(rs, "model"));
                            efManId.setText(CMtfUtil.getValue(rs, "man_id"));
                            efPurchDte.setText(CMtfUtil.getValue(rs, 
                                "purch_dte"));
                            efWarrantyDte.setText(CMtfUtil.getValue(rs, 
                                "warranty_dte"));
                            // Locks the reloaded fields the same way as after the rf_invasset_adj
                            // load.
                            efAssetTag.setEnabled(false);
                            efAssetTag.setVisible(true);
                            efAssetTag.setEntryRequired(false);
                            efSerNum.setEnabled(false);
                            efSerNum.setVisible(true);
                            efSerNum.setEntryRequired(false);
                            efModel.setEnabled(false);
                            efModel.setVisible(true);
                            efModel.setEntryRequired(false);
                            efManId.setEnabled(false);
                            efManId.setVisible(true);
                            efManId.setEntryRequired(false);
                            efPurchDte.setEnabled(false);
                            efPurchDte.setVisible(true);
                            efPurchDte.setEntryRequired(false);
                            efWarrantyDte.setEnabled(false);
                            efWarrantyDte.setVisible(true);
                            efWarrantyDte.setEntryRequired(false);
                        }
                    }
                    else if (CMtfUtil.verify(efTempFlg.getText(), "1") == 1)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey("errAssetIdExists");
                        CMtfUtil.reenter(frmMain.getIdentifier());
                    }
                }
            }
            else if (retStatus != 0)
            {
                if (CMtfUtil.verify(display.getVariable(
                    "INIT_POLICIES.casidntlod_flg"), "1") == 1 && 
                    CMtfUtil.verify(efTemplod.getText(), 
                        display.getVariable("IDENTIFY_LOAD.lodnum")) == 1)
                {
                    frmMain.formReturn();
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // nvl(rcvqty,0) = 0 matches a receiving asset row whose received quantity is
                    // null or zero; such a row means the id is already pending receipt and is
                    // rejected.
                    rs = session.executeDSQL(
                        "[select 1 " + 
                        "                                 " + 
                        " from rcv_asset " + 
                        "                                " + 
                        " where asset_id = '" + 
                        sqlText(efAssetId.getText()) + "' " + 
                        "                                 " + 
                        " and nvl(rcvqty,0) = 0]");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus == 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errAssetIdExists");
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
            }
            // When CMtfUtil.length reports 1 for the purchase date field, the date is sent through
            // the "format rf manufacturing date" command, tagged with this form's id, and the
            // field is overwritten with the returned fmt_mandte.
            if (CMtfUtil.length(efPurchDte) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "format rf manufacturing date where mandte = '" + 
                        sqlText(efPurchDte.getText()) + 
                        "' and frm_id = 'CAPTURE_SER_ASSET_INFORMATION'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                efPurchDte.setText(CMtfUtil.getValue(rs, "fmt_mandte"));
            }
            // The warranty date goes through the same manufacturing date format command and is
            // replaced with its fmt_mandte in the same way.
            if (CMtfUtil.length(efWarrantyDte) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "format rf manufacturing date where mandte = '" + 
                        sqlText(efWarrantyDte.getText()) + 
                        "' and frm_id = 'CAPTURE_SER_ASSET_INFORMATION'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                efWarrantyDte.setText(CMtfUtil.getValue(rs, "fmt_mandte"));
            }
            // Mode "EA" creation: looks up the warehouse address, asks for confirmation, creates
            // the empty serialized asset and the receiving asset, then opens the putaway form.
            if (CMtfUtil.verify(display.getVariable("ASSET_IDENTIFY.mode"),
                "EA") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(
                        "[select adr_id " + 
                        "                              " + 
                        " from wh " + 
                        "                            " + 
                        " where wh_id = '" + 
                        sqlText(display.getVariable("global.wh_id")) + "']");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    frmMain.displayErrorMessage();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // adr_id is staged in the hidden field so that the create command below can read
                // it from efAdrId.
                efAdrId.setText(CMtfUtil.getValue(rs, "adr_id"));
                // Any answer other than 1 from the confirmation dialog leaves without creating
                // anything.
                if (frmMain.promptMessageYN("dlgOKToCreateAsset") != 1)
                {
                    return false;
                }
                display.beep();
                // Shows the processing status during the two create commands; resetMessageLine
                // clears it once both have succeeded.
                frmMain.displayMessage("stsProcessing");
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Creates the empty asset in mode 'RCV' at the location given by
                    // UNDIR_IDENTIFY.trknum, using the asset type, status, client and source
                    // address from ASSET_IDENTIFY variables.
                    rs = session.executeDSQL(
                        "create empty serialized asset " + 
                        "                                " + 
                        " where mode       = 'RCV' " + 
                        "                                " + 
                        " and asset_id     = '" + 
                        sqlText(efAssetId.getText()) + "' " + 
                        "                                " + 
                        " and par_asset_id = '" + 
                        sqlText(efParAssetId.getText()) + "' " + 
                        "                                " + 
                        " and asset_typ    = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.asset_typ")) + 
                        "' " + 
                        "                                " + 
                        " and adr_id       = '" + 
                        sqlText(efAdrId.getText()) + "' " + 
                        "                                " + 
                        " and src_adr_id   = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.src_adr_id")) + 
                        "' " + 
                        "                                " + 
                        " and client_id    = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.client_id")) + 
                        "' " + 
                        "                                " + 
                        " and asset_stat   = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.asset_stat")) + 
                        "' " + 
                        "                                " + 
                        " and stoloc       = '" + 
                        sqlText(display.getVariable("UNDIR_IDENTIFY.trknum")) + 
                        "' " + 
                        "                               " + 
                        " and wh_id        = '" + 
                        sqlText(display.getVariable("global.wh_id")) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    CMtfUtil.reenter(frmMain.getIdentifier());
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Creates the receiving record with an identified quantity of 1 and all
                    // descriptive fields; the dates sent are the values already reformatted above.
                    rs = session.executeDSQL(
                        "create receiving asset " + 
                        "  where wh_id       = '" + 
                        sqlText(display.getVariable("global.wh_id")) + "'" + 
                        "    and asset_typ   = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.asset_typ")) + 
                        "'" + 
                        "    and asset_stat  = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.asset_stat")) + 
                        "'" + 
                        "    and trknum      = '" + 
                        sqlText(display.getVariable("UNDIR_IDENTIFY.trknum")) + 
                        "'" + 
                        "    and invnum      = '" + 
                        sqlText(display.getVariable("UNDIR_IDENTIFY.invnum")) + 
                        "'" + 
                        "    and supnum      = '" + 
                        sqlText(display.getVariable("UNDIR_IDENTIFY.supnum")) + 
                        "'" + 
                        "    and client_id   = '" + 
                        sqlText(display.getVariable("ASSET_IDENTIFY.client_id")) + 
                        "'" + 
                        "    and idnqty      = '1' " + 
                        "    and asset_id    = '" + 
                        sqlText(efAssetId.getText()) + "'" + 
                        "    and asset_tag   = '" + 
                        sqlText(efAssetTag.getText()) + "'" + 
                        "    and ser_num     = '" + 
                        sqlText(efSerNum.getText()) + "'" + 
                        "    and model       = '" + 
                        sqlText(efModel.getText()) + "'" + 
                        "    and man_id      = '" + 
                        sqlText(efManId.getText()) + "'" + 
                        "    and purch_dte   = '" + 
                        sqlText(efPurchDte.getText()) + "'" + 
                        "    and warranty_dte= '" + 
                        sqlText(efWarrantyDte.getText()) + "'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // A failure here returns false straight after the error message, unlike the
                // earlier create step, which calls reenter.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
                frmMain.resetMessageLine();
                // Same hand-off as the location shortcut: the params are set first, then
                // PUTAWAY_ASSET is created and run.
                display.setVariable("PUTAWAY_ASSET.params", "ASTIDN");
                newFrm = display.createFormLogic("PUTAWAY_ASSET");
                newFrm.run();
            }
            // Mode "IA" requests formReturn after all checks have run.
            if (CMtfUtil.verify(display.getVariable("ASSET_IDENTIFY.mode"),
                "IA") == 1)
            {
                frmMain.formReturn();
            }
            return false;
        }
    }
    /**
     * Doubles each single quote so that a value stays inside the quoted literal of the command
     * strings; for example AB'C becomes AB''C. A null input returns null, which string
     * concatenation then writes as the text "null".
     */
    private static String sqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Copies scanned barcode values into this form's display variables when
     * ASSET_IDENTIFY.isBarCodeScan equals "true"; returns false without changes otherwise and true
     * after copying.
     */
    public boolean setBarCodeFields() throws Exception
    {
        String strKey = null;
        String strVal = null;

        if (!display.getVariable("ASSET_IDENTIFY.isBarCodeScan").equals(
            "true"))
        {
            return false;
        }

        // The scanned values are read from the map stored under "htScannedFields" in the session's
        // global object map.
        HashMap<?, ?> htScannedFields = (HashMap<?, ?>) session
                .getGlobalObjMap().get("htScannedFields");

        // Iterating on keys.
        Iterator<?> keys = htScannedFields.keySet().iterator();

        // Each entry becomes a variable named after the form; for example, key "ser_num" with
        // value "S123" sets CAPTURE_SER_ASSET_INFORMATION.ser_num to "S123". The order of a
        // HashMap iteration is unspecified.
        while (keys.hasNext())
        {
            strKey = keys.next().toString();
            // The value is fetched with the key's string form, so it is found when the map's keys
            // are strings.
            strVal = htScannedFields.get(strKey).toString();
            display.setVariable("CAPTURE_SER_ASSET_INFORMATION." + strKey,
                strVal);
        }

        return true;
    }
}
