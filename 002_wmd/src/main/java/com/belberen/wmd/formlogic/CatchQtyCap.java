/*
 * Collects catch quantities for a part one unit at a time on the CATCH_QTY_CAP form, keeping a
 * running total in efTotCatchQty. On form entry, CatchQtyCapActions looks up the footprint,
 * description and unit size, and splits the total quantity into units; efCurrentNum counts them
 * against efTotalNums. A typed catch entry is checked against part tolerances, added to the total
 * and written to inventory, while a bar code entry in efBCatchQty is parsed, checked and added to
 * the total. Form exit reruns the form for the next unit or, after the last one, stores the total
 * in a display variable named after the calling form and returns. Instance fields such as
 * subnumList, barcodeScanned and uomConvRem carry state across these handlers and nested runs, and
 * global.firstPass marks when per-pass values still need initializing.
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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.gs1.CGs1Values;

import java.util.ArrayList;

/**
 * Form to collect catch quantity when a part has a catch unit type.
 */
public class CatchQtyCap extends AFormLogic {

    /**
     * Form-level handler; its onFormEntry and onFormExit drive the unit-by-unit loop.
     */
    public IWidgetActionValidator actCatchQtyCap;
    public IFormSegment segDef;
    /**
     * Typed catch quantity for the current unit, shown when efBarCodFlg is 0.
     */
    public IEntryField efCatchQty;
    public IWidgetActionValidator actCatchQty;
    /**
     * Bar code entry for the catch quantity, shown when efBarCodFlg is 1.
     */
    public IEntryField efBCatchQty;
    public IWidgetActionValidator actBCatchQty;
    public IEntryField efCatchUnttyp;
    public IEntryField efPrtClientId;
    public IEntryField efPrtnum;
    /**
     * Holds "*" and is shown only when the part number is wider than efPrtnum.
     */
    public IEntryField efPrtnumInd;
    public IEntryField efRcvuom;
    public IEntryField efStkuom;
    public IEntryField efUntqty;
    public IEntryField efUntqtyDsp;
    /**
     * Unit size used in tolerance checks; onFormEntry copies it from efUntcas, the quantity of one
     * unit of the chosen unit of measure.
     */
    public IEntryField efVldtqty;
    public IEntryField efTotqty;
    public IEntryField efUomcod;
    public IEntryField efUomcodDsp;
    public IEntryField efOrigUom;
    public IEntryField efUntpak;
    public IEntryField efUntpal;
    public IEntryField efUntcas;
    public IEntryField efBarCodID;
    /**
     * Entry mode: 0 shows the typed field, 1 the bar code field, and 2 lets onFormEntry choose by
     * whether a bar code template id is present.
     */
    public IEntryField efBarCodFlg;
    public IEntryField efFtpcod;
    public IEntryField efCapUom;
    public IWidgetActionValidator actCapUom;
    public IEntryField efPrtdsc;
    /**
     * Name of the calling form; the back command and checkAndParseBarCode branch on its value.
     */
    public IEntryField efOrigFrm;
    /**
     * One-based index of the unit being captured; it is compared with efTotalNums to decide
     * whether another unit follows.
     */
    public IEntryField efCurrentNum;
    /**
     * Number of units to capture, including one extra for a partial last unit.
     */
    public IEntryField efTotalNums;
    /**
     * Inventory id the catch quantity is written to; with several sub-loads it is switched to each
     * subnum in turn.
     */
    public IEntryField efDtlnum;
    public IEntryField efTotCatchQty;
    public IEntryField efTotCatchUnttyp;
    public IEntryField efScanCtchQtyFlg;
    public IEntryField efDistroFlg;
    public IEntryField efCapFlg;
    /**
     * Detail number whose catch quantity is reduced when global.goToCatchQty is not 1.
     */
    public IEntryField efOrigDtlnum;

    private IStaticText labNum;

    private IStaticText labNumOf;

    public ICommand cmdFkeyBack;

    public ICommand cmdFkeyBarcode;

    public ICommand cmdFkeyItmDtl;

    /**
     * Sub-load numbers under the current load, filled only when capture is by CS and more than one
     * sub-load exists.
     */
    private ArrayList<String> subnumList = new ArrayList<String>();

    private boolean multiSubnum = false;

    /**
     * Index into subnumList of the sub-load for the next write; it is incremented after each
     * accepted multi-sub-load entry, and rolled back if the write fails.
     */
    private int subnumCount = 0;

    /**
     * Quantity left over after dividing the total quantity by the unit size; when it is above
     * zero, the last unit is validated with this amount instead of the full unit size.
     */
    private int uomConvRem;

    /**
     * Catch quantity parsed from the last scanned bar code; onFieldEntry copies it into efCatchQty
     * while barcodeScanned is set.
     */
    private float barCatch;

    /**
     * Set when a typed entry parses as a bar code; it stays set until the back command or the
     * final form exit clears it.
     */
    private boolean barcodeScanned;
    
    /**
     * Set on each form entry and after each successful bar code parse, and cleared the first time
     * onFieldEntry fills the parsed quantity.
     */
    private boolean firstTime; 

    /**
     * Constructor.
     * 
     * @param _display - Display object
     * @throws Exception if error occurs creating controls
     */
    public CatchQtyCap(IDisplay _display) throws Exception {
        // The parent constructor supplies display, session and frmMain used throughout.
        super(_display);

        // Create form from id defined at system setup
        frmMain = display.createForm("CATCH_QTY_CAP");

        // Registers the handler whose onFormEntry and onFormExit run the capture loop.
        actCatchQtyCap = new CatchQtyCapActions();
        frmMain.addWidgetAction(actCatchQtyCap);

        segDef = frmMain.createSegment("segDef", false);

        // Shown but read-only; it mirrors efTotalNums as the unit count.
        efUntqty = segDef.createEntryField("untqty", "LblUntqty");
        efUntqty.setEnabled(false);
        efUntqty.setVisible(true);
        efUntqty.setEntryRequired(false);

        efUntqtyDsp = segDef.createEntryField("untqtydsp", "LblUntqty");
        efUntqtyDsp.setEnabled(false);
        efUntqtyDsp.setVisible(false);

        efTotqty = segDef.createEntryField("totqty");
        efTotqty.setEnabled(false);
        efTotqty.setVisible(false);

        efVldtqty = segDef.createEntryField("vldt_qty");
        efVldtqty.setEnabled(false);
        efVldtqty.setVisible(false);

        efUomcod = segDef.createEntryField("uomcod");
        efUomcod.setEnabled(false);
        efUomcod.setVisible(true);
        efUomcod.setEntryRequired(false);

        efUomcodDsp = segDef.createEntryField("uomcoddsp");
        efUomcodDsp.setEnabled(false);
        efUomcodDsp.setVisible(false);

        efPrtClientId = segDef.createEntryField("prt_client_id", "LblPrtClientId");
        efPrtClientId.setVisible(true);
        efPrtClientId.setEnabled(false);

        // The only enterable field besides the catch fields; exiting it recomputes the unit split
        // for the chosen unit of measure.
        efCapUom = segDef.createEntryField("capuom", "LblCapuom");
        efCapUom.setEnabled(true);
        efCapUom.setVisible(true);
        efCapUom.setEntryRequired(false);
        actCapUom = new CapUomActions();
        efCapUom.addWidgetAction(actCapUom);

        efDtlnum = segDef.createEntryField("dtlnum");
        efDtlnum.setVisible(false);
        efDtlnum.setEnabled(false);

        efPrtdsc = segDef.createEntryField("prtdsc");
        efPrtdsc.setEnabled(false);
        efPrtdsc.setVisible(true);

        efFtpcod = segDef.createEntryField("ftpcod", "LblFtpcod");
        efFtpcod.setEnabled(false);
        efFtpcod.setVisible(true);
        efFtpcod.setEntryRequired(false);

        frmMain.setTitle("ttlCatchQtyCap");

        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);

        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        // The "*" is restored in onFormExit, because clearForm erases it.
        efPrtnumInd.setText("*");
        
        efOrigFrm = segDef.createEntryField("orig_frm");
        efOrigFrm.setVisible(false);
        
        efOrigUom = segDef.createEntryField("orig_uom");
        efOrigUom.setVisible(false);

        efUntpak = segDef.createEntryField("untpak");
        efUntpak.setVisible(false);

        efUntpal = segDef.createEntryField("untpal");
        efUntpal.setVisible(false);

        efUntcas = segDef.createEntryField("untcas");
        efUntcas.setVisible(false);

        efRcvuom = segDef.createEntryField("rcvuom");
        efRcvuom.setVisible(false);

        efStkuom = segDef.createEntryField("stkuom");
        efStkuom.setVisible(false);

        efBarCodID = segDef.createEntryField("bar_code_tmpl_id");
        efBarCodID.setVisible(false);
        
        efBarCodFlg = segDef.createEntryField("barcod_flg");
        efBarCodFlg.setVisible(false);
        
        efOrigDtlnum = segDef.createEntryField("orig_dtlnum");
        efOrigDtlnum.setVisible(false);

        efCatchQty = segDef.createEntryField("catch_qty", "LblCatchQty");
        efCatchQty.setVisible(false);
        actCatchQty = new CatchQtyActions();
        efCatchQty.addWidgetAction(actCatchQty);

        efBCatchQty = segDef.createEntryField("b_catch_qty", "LblBarCod");
        efBCatchQty.setVisible(false);
        actBCatchQty = new BCatchQtyActions();
        efBCatchQty.addWidgetAction(actBCatchQty);
        
        efCatchUnttyp = segDef.createEntryField("catch_unttyp");
        efCatchUnttyp.setEnabled(false);
        efCatchUnttyp.setVisible(true);
        efCatchUnttyp.setEntryRequired(false);
        
        efTotCatchQty = segDef.createEntryField("tot_catch_qty", "LblTotCatchQty");
        efTotCatchQty.setEnabled(false);
        efTotCatchQty.setVisible(true);
        efTotCatchQty.setEntryRequired(false);

        efTotCatchUnttyp = segDef.createEntryField("tot_catch_unttyp");
        efTotCatchUnttyp.setEnabled(false);
        efTotCatchUnttyp.setVisible(true);
        efTotCatchUnttyp.setEntryRequired(false);

        efScanCtchQtyFlg = segDef.createEntryField("scan_catchqty_flg");
        efScanCtchQtyFlg.setVisible(false);

        efDistroFlg = segDef.createEntryField("distro_flg");
        efDistroFlg.setVisible(false);
        
        efCapFlg = segDef.createEntryField("cap_flg");
        efCapFlg.setVisible(false);
        // Starts at 0; nothing else in this class reads or changes it.
        efCapFlg.setText("0");

        efCurrentNum = segDef.createEntryField("current_num");
        efCurrentNum.setVisible(true);
        efCurrentNum.setEnabled(false);
        efCurrentNum.setEntryRequired(false);
        // Both counters start at "0" until onFormEntry or a unit-of-measure change sets them.
        efCurrentNum.setText("0");

        labNumOf = segDef.createStaticText("LblNumOf");

        efTotalNums = segDef.createEntryField("total_nums");
        efTotalNums.setVisible(true);
        efTotalNums.setEnabled(false);
        efTotalNums.setEntryRequired(false);
        efTotalNums.setText("0");

        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        // Tools and cancel are removed, so leaving the form goes through the back command or the
        // completion in onFormExit.
        frmMain.unbind(frmMain.getToolsCommand());
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyBarcode = new FkeyBarcodeCommand();
        cmdFkeyBarcode.setVisible(false);
        frmMain.bind(cmdFkeyBarcode);
        cmdFkeyBarcode.bind(WMDConstants.VK_FKEY_BARCOD);
        cmdFkeyBarcode.setEnabled(true);
        
        // "yes" makes the first onFormEntry set the display quantities, the remainder and the
        // running total of 0.
        display.setVariable("global.firstPass", "yes");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belberen.mtf.foundation.presentation.IFormLogic#run()
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        XFormAlreadyOnStack {
        // Blocks in the form's interaction loop, with the widget actions doing the work.
        frmMain.interact();
    }

    /**
     * Leaves the form by a route chosen from efOrigFrm, after clearing barcodeScanned so a later
     * pass does not reuse a scanned quantity.
     */
    private class FkeyBackCommand extends ACommand {
        /**
         * serial version id.
         */
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand() {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.belberen.mtf.foundation.presentation.ICommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;

            barcodeScanned = false;
            
            // For PUT_TO_STORE the calling form is run anew; for PICKUP_B the form is cleared and
            // PICKUP_A is run; any other caller gets firstPass reset to "yes" and a normal return.
            if (efOrigFrm.getText().equals("PUT_TO_STORE")) {
                newFrm = display.createFormLogic(efOrigFrm.getText());
                newFrm.run();
            }
            else {
                if (efOrigFrm.getText().equals("PICKUP_B")) {
                    frmMain.clearForm();
                    newFrm = display.createFormLogic("PICKUP_A");
                    newFrm.run();
                }
                else {
                    display.setVariable("global.firstPass", "yes");
                    frmMain.clearForm();
                    frmMain.formReturn();
                }
            }
        }
    }

    /**
     * Switches between typed and bar code entry and reruns the form, so onFormEntry reapplies
     * field visibility for the new mode.
     */
    private class FkeyBarcodeCommand extends ACommand {
        /**
         * serial version id.
         */
        private static final long serialVersionUID = 0L;

        public FkeyBarcodeCommand() {
            super("cmdFkeyBarcode", "FkeyBarcode", "lblFkeyBarcode", '3');
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.belberen.mtf.foundation.presentation.ICommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, MocaException {

            AFormLogic newFrm = null;

            // Only 1 and 0 are swapped; any other value, such as 2, is left for onFormEntry to
            // resolve.
            if (efBarCodFlg.getText().equals("1")) {
                efBarCodFlg.setText("0");
            }
            else {
                if (efBarCodFlg.getText().equals("0")) {
                    efBarCodFlg.setText("1");
                }
            }
            
            // Both entry fields are emptied so neither value carries into the rerun form.
            efCatchQty.clear();
            efBCatchQty.clear();
            
            newFrm = display.createFormLogic("CATCH_QTY_CAP");
            newFrm.run();
        }
    }

    /**
     * The item detail command.
     */
    private class FkeyItmDtlCommand extends ACommand {
        /**
         * Serial version id.
         */
        private static final long serialVersionUID = 0L;

        /**
         * Bound to the item detail key but created hidden.
         */
        public FkeyItmDtlCommand() {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        /**
         * execute method.
         * 
         * @param _container the display container.
         * @throws NullPointerException if there is an error with the objects.
         * @throws ClassNotFoundException if the list logic class is not found.
         * @throws XFormAlreadyOnStack if the form is already on the stack.
         * @throws XInvalidState if the state of the display is incorrect.
         * @throws XInvalidRequest if the request is invalid.
         * @throws XInvalidArg if an argument is invalid.
         * @throws XFailedRequest if the request fails
         * @throws MocaException if there is a Moca error.
         */
        public void execute(IContainer _container) throws NullPointerException,
            ClassNotFoundException, XFormAlreadyOnStack, XInvalidState, XInvalidRequest,
            XInvalidArg, XFailedRequest, MocaException {

            // The part number, client and description are passed through display variables set
            // before the detail form runs.
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id", efPrtClientId.getText());
            display.setVariable("ITEM_DETAIL.prt_desc", efPrtdsc.getText());

            newForm.run();
        }
    }

    /**
     * Handles the typed catch quantity field, including typed bar codes that checkAndParseBarCode
     * recognizes.
     */
    private class CatchQtyActions extends CWidgetActionAdapter {

        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception {
            
            // After a scan, the parsed quantity replaces the raw bar code text; the first such
            // entry after a parse returns false and clears firstTime.
            if (barcodeScanned) {
                efCatchQty.setText(barCatch + "");
                if (firstTime) {
                 firstTime = false;
                 return false;
                 }
            }
            else {
                // The field is blanked whenever it reads 0.000000, whatever
                // IDENTIFY_LOAD.isBarCodeCatch holds, so the operator types over an empty field.
                if ((!display.getVariable("IDENTIFY_LOAD.isBarCodeCatch").equals("true") && efCatchQty.getText().equals("0.000000"))
                        || efCatchQty.getText().equals("0.000000")) {
                    efCatchQty.setText("");
                    efCatchQty.refresh();
                }
            }
            
            return true;
        }

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            int retStatus = 0;
            int queryuntqty = 0;
            
            // A recognized bar code stores its quantity in barCatch and ends the exit here; the
            // quantity is validated on a later exit.
            if (checkAndParseBarCode()) {
                return false;
            }

            // The partial last unit is validated with its leftover quantity: for a total of 25 and
            // a unit size of 10, units 1 and 2 use 10 and unit 3 uses 5.
            if (efCurrentNum.getText().equals(efTotalNums.getText()) && uomConvRem > 0) {
                queryuntqty = (uomConvRem);
            }
            else {
                // Float parsing then truncation turns text such as "10.0" into 10.
                queryuntqty = (Float.valueOf(efVldtqty.getText()).intValue());                
            }
            
            try {
                retStatus = 0;
                // The catch quantity is quoted through quoteLiteral, while the part, client and
                // warehouse values are inserted as they stand.
                session.executeDSQL("validate tolerances for part "
                    + "   where prtnum = '" + efPrtnum.getText() + "'" + "     and prt_client_id = '"
                    + efPrtClientId.getText() + "'" + "     and wh_id = '"
                    + display.getVariable("global.wh_id") + "'" + "     and untqty = "
                    + queryuntqty + "     and catch_qty = '" + quoteLiteral(efCatchQty.getText()) + "'");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Out of tolerance is not fatal: answer 0 to the prompt re-enters the field, and any
            // other answer accepts the value.
            if (retStatus == WMDErrors.eINT_CATCH_QTY_NOT_WITHIN_TOLERANCES) {
                if (frmMain.promptMessageYN("dlgCatchQtyToleranceNotMet") == 0) {
                    return CMtfUtil.reenter("");
                }
            }
            else if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            // The previous total is kept so it can be restored if the inventory write fails.
            String prevTotCatchQty = efTotCatchQty.getText();
            // Adds the entry to the running total, for example 12.5 + 3.25 gives "15.75"; an empty
            // or non-numeric total throws NumberFormatException.
            efTotCatchQty.setText(Float.toString(Float.parseFloat(efTotCatchQty.getText())
                + Float.parseFloat(efCatchQty.getText())));

            // With goToCatchQty = 1 the quantity is set on the inventory id; otherwise it is
            // subtracted from the original detail.
            if (display.getVariable("global.goToCatchQty").equals("1")) {
                String catchQtyClause = "";
                if (multiSubnum) {
                    // The count moves to the next sub-load before the write; onFormExit uses it to
                    // load the following subnum into efDtlnum.
                    subnumCount++;
                    // With sub-loads each one gets its own unit's quantity, while a single load
                    // gets the whole running total each time.
                    catchQtyClause = " catch_qty = '" + quoteLiteral(efCatchQty.getText()) + "'";
                }
                else {
                    catchQtyClause = " catch_qty = '" + quoteLiteral(efTotCatchQty.getText()) + "'";
                }
                
                try {
                    retStatus = 0;
                    session.executeDSQL("change inventory quantity where id = '"
                        + efDtlnum.getText() + "' and " + catchQtyClause + "  and wh_id = '"
                        + display.getVariable("global.wh_id") + "'");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }
            else {
                try {
                    retStatus = 0;
                    // catch(-1403) turns a no-rows result into success, so a missing original
                    // detail does not block the entry.
                    session.executeDSQL("[update invdtl "
                        + "    set catch_qty =  catch_qty - '" + quoteLiteral(efCatchQty.getText()) + "'"
                        + "  where dtlnum = '" + efOrigDtlnum.getText() + "'] catch(-1403)");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            // Any failure undoes both the subnum step and the total, then re-enters the field.
            if (retStatus != 0) {
                if (multiSubnum && display.getVariable("global.goToCatchQty").equals("1")) {
                    subnumCount--;
                }
                efTotCatchQty.setText(prevTotCatchQty);
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            return true;
        }
    }

    /**
     * Handles a scanned bar code: it extracts catch_qty, checks tolerances and adds the result to
     * the total, but writes nothing to inventory.
     */
    private class BCatchQtyActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            try {
                rs = null;
                retStatus = 0;
                // The template id and scanned string are both quoted through quoteLiteral.
                rs = session.executeDSQL(" parse bar code " + "  where bar_code_tmpl_id = '"
                    + quoteLiteral(efBarCodID.getText()) + "'" + "    and bar_code_str = '"
                    + quoteLiteral(efBCatchQty.getText()) + "'");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            if (retStatus == 0) {
                if (rs != null && retStatus == 0) {
                    // Success is judged by the name of the result column at index 2; if that name
                    // does not contain catch_qty, the bar code is rejected as lacking a catch
                    // quantity.
                    if (rs.getColumnName(2).indexOf("catch_qty") > -1) {
                        rs.next();
                        // The raw bar code text in the field is replaced by the parsed catch
                        // quantity, which the tolerance check and the total then use.
                        efBCatchQty.setText(rs.getString("catch_qty"));
                    }
                    else {
                        if (rs.getColumnName(2).indexOf("catch_qty") == -1) {
                            display.beep();
                            frmMain.promptMessageAnyKey("errCatchQtyRqd");
                            efBCatchQty.clear();
                            return CMtfUtil.reenter("");
                        }
                    }
                }
            }
            else {
                // A failed parse clears the field so the operator can scan again.
                if (retStatus != 0) {
                    display.beep();
                    frmMain.displayErrorMessage();
                    efBCatchQty.clear();
                    return CMtfUtil.reenter("");
                }
            }

            try {
                rs = null;
                retStatus = 0;
                // Unlike the typed path, untqty here is always the full unit size from efVldtqty,
                // passed as a quoted value.
                rs = session
                    .executeDSQL("validate tolerances for part "
                        + "   where prtnum = '" + efPrtnum.getText() + "'"
                        + "     and prt_client_id = '"
                        + efPrtClientId.getText()
                        + "'"
                        + "     and wh_id = '"
                        + display.getVariable("global.wh_id")
                        + "'"
                        + "     and untqty = '"
                        + efVldtqty.getText()
                        + "'"
                        + "     and catch_qty = '"
                        + quoteLiteral(efBCatchQty.getText())
                        + "'"
                    );
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            // A Yes/No answer of 0 re-enters; any other answer keeps the out-of-tolerance value.
            if (retStatus == WMDErrors.eINT_CATCH_QTY_NOT_WITHIN_TOLERANCES) {
                if (frmMain.promptMessageYN("dlgCatchQtyToleranceNotMet") == 0) {
                    return CMtfUtil.reenter("");
                }
            }
            else if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return CMtfUtil.reenter("");
            }

            // The total is summed in double precision here, where the typed path uses float.
            efTotCatchQty.setText(Double.toString(Double.parseDouble(efTotCatchQty.getText())
                + Double.parseDouble(efBCatchQty.getText())));

            return true;
        }
    }

    /**
     * Handles a change of capture unit of measure: it recomputes the unit split for the new unit
     * and restarts capture at unit 1.
     */
    private class CapUomActions extends CWidgetActionAdapter {

        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();

            int retStatus = 0;

            // A value that CMtfUtil.verify reports as 1 against "--" is rejected before any
            // lookup.
            if (CMtfUtil.verify(efCapUom.getText(), "--") == 1) {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidUomcod");
                return false;
            }

            // A blank entry skips the existence check and goes straight to the split query.
            if (efCapUom.getText() != null && efCapUom.getText().trim().length() != 0) {
                try {
                    rs = null;
                    retStatus = 0;
                    // Any error, including no matching footprint detail, is reported as an invalid
                    // unit of measure.
                    rs = session.executeDSQL("[select 'X' from prtftp_dtl "
                        + "  where prtnum = '" + efPrtnum.getText() + "'"
                        + "    and prt_client_id = '" + efPrtClientId.getText() + "'"
                        + "    and wh_id = '" + display.getVariable("global.wh_id") + "'"
                        + "    and uomcod = '" + quoteLiteral(efCapUom.getText()) + "'" + "    and ftpcod = '"
                        + efFtpcod.getText() + "']");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (retStatus != 0) {
                    display.beep();
                    frmMain.promptMessageAnyKey("errInvalidUomcod");
                    return false;
                }
            }

            try {
                rs = null;
                retStatus = 0;
                // Divides the total quantity by the unit size for the part's footprint and the
                // chosen unit; the targets total_nums and vldt_qty match the field names of
                // efTotalNums and efVldtqty.
                rs = session.executeDSQL("[select ( " + efTotqty.getText() + " / untqty ) qty, "
                    + "        untqty " + "        into :total_nums, :vldt_qty "
                    + "   from prtftp_dtl" + "  where prtnum = '" + efPrtnum.getText() + "'"
                    + "    and prt_client_id = '" + efPrtClientId.getText() + "'"
                    + "    and ftpcod = '" + efFtpcod.getText() + "'" + "    and uomcod = '"
                    + quoteLiteral(efCapUom.getText()) + "'" + "    and wh_id = '"
                    + display.getVariable("global.wh_id") + "' ]");
            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }
            if (rs != null && (retStatus == 0)) {
                // CMtfUtil.getResults returns a status that replaces retStatus, and the shared
                // results are fetched again afterwards.
                retStatus = CMtfUtil.getResults(display);
                rs = session.getGlobalMocaResults();
            }

            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }

            rs.next();

            // efUomcod now holds the chosen unit, so the rerun form's onFormEntry looks up that
            // unit and recomputes the counts from it.
            efUntqty.setText(efTotalNums.getText());
            efUomcod.setText(efCapUom.getText());

            efUntqty.setVisible(false);
            efUntqty.setVisible(false);
            
            // Only case capture looks for sub-loads; a single sub-load row, or none, leaves the
            // current efDtlnum in use.
            if (efCapUom.getText().equals("CS")) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session
                        .executeDSQL("[select subnum " + "  from invsub "
                            + "  where lodnum = '" + efDtlnum.getText() + "']");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && (retStatus == 0)) {
                    if (rs.getRowCount() > 1) {
                        multiSubnum = true;
                        while (rs.next()){
                              subnumList.add(rs.getString("subnum"));
                        }
                        // Capture starts at the first sub-load; CatchQtyActions and onFormExit
                        // advance through the rest.
                        subnumCount = 0;
                        efDtlnum.setText(subnumList.get(subnumCount));
                    }
                }
            }

            // The loop restarts at unit 1 with cleared entries before the form is rerun.
            efCurrentNum.setText("1");

            efCatchQty.clear();
            // The running total is cleared here; onFormEntry sets it back to "0" only while
            // global.firstPass is not "no".
            efTotCatchQty.clear();
            efBCatchQty.clear();

            newFrm = display.createFormLogic("CATCH_QTY_CAP");
            newFrm.run();

            return true;
        }
    }

    /**
     * Runs the capture loop: entry sets up the unit split and the entry mode, and exit advances to
     * the next unit or finishes.
     */
    private class CatchQtyCapActions extends CWidgetActionAdapter {

        public boolean onFormEntry(IForm _frm) throws Exception {
            // The original quantity display stays visible when a previous entry left a value in
            // it.
            if (efUntqtyDsp.getText() != null && !efUntqtyDsp.getText().equals("")) {
                efUomcodDsp.setVisible(true);
                efUntqtyDsp.setVisible(true);
            }

            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            setPrtnumIndicator();
            
            efDistroFlg.setText("0");
            
            // Lets the first onFieldEntry after a scan consume the parsed quantity once.
            firstTime = true;
            
            // The default footprint is looked up only when none was passed in; catch(-1403) stops
            // a no-rows result from raising an error.
            if (efFtpcod.getText() == null || efFtpcod.getText().trim().length() == 0) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL(" [select ftpcod "
                        + "    from prtftp" + "    where prtnum = '" + efPrtnum.getText() + "'"
                        + "     and prt_client_id = '" + efPrtClientId.getText() + "' "
                        + "     and wh_id = '" + display.getVariable("global.wh_id") + "' "
                        + "     and defftp_flg = 1] catch(-1403) ");

                    rs.next();

                    efFtpcod.setText(rs.getString("ftpcod"));
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            // Description and catch unit type are loaded together, and only when the description
            // is blank.
            if (efPrtdsc.getText() == null || efPrtdsc.getText().trim().length() == 0) {
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("list parts " + "    where prtnum = '"
                        + efPrtnum.getText() + "'" + "      and prt_client_id  = '"
                        + efPrtClientId.getText() + "'" + "      and wh_id = '"
                        + display.getVariable("global.wh_id") + "'");

                    rs.next();

                    efPrtdsc.setText(rs.getString("lngdsc"));
                    
                    efCatchUnttyp.setText(rs.getString("catch_unttyp"));
                    efTotCatchUnttyp.setText(rs.getString("catch_unttyp"));

                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }
            }

            // The unit comes from efUomcod, then the CATCH_QTY_CAP.capuom variable, then the
            // part's stock unit; a failure of the stock-unit query is not caught here.
            String uomOnEntry = null;

            if (efUomcod.getText() != null && !efUomcod.getText().equals("")) {
                uomOnEntry = efUomcod.getText();
            }
            else {
                if (display.getVariable("CATCH_QTY_CAP.capuom") != null
                    && !display.getVariable("CATCH_QTY_CAP.capuom").equals("")) {
                    uomOnEntry = display.getVariable("CATCH_QTY_CAP.capuom");
                }
                else {
                    rs = null;
                    retStatus = 0;
                    rs = session
                        .executeDSQL("  [select pm.stkuom "
                            + "       from prtmst_view pm "
                            + "      where pm.prtnum        = '"
                            + efPrtnum.getText()
                            + "'"
                            + "       and pm.wh_id         = '"
                            + display.getVariable("global.wh_id")
                            + "'"
                            + "      and pm.prt_client_id = '"
                            + efPrtClientId.getText() + "']");

                    rs.next();

                    uomOnEntry = rs.getValue("stkuom").toString();
                }
            }

            try {
                rs = null;
                retStatus = 0;
                // Finds the unit size of uomOnEntry in the part's footprint; the joins match
                // warehouse, part, client and footprint code.
                rs = session
                    .executeDSQL("  [select untqty, uomcod "
                        + "     from prtmst_view pm left join prtftp pf "
                        + "       on pf.wh_id = pm.wh_id "
                        + "      and pf.prtnum = pm.prtnum "
                        + "      and pf.prt_client_id = pm.prt_client_id left join prtftp_dtl pd "
                        + "       on pd.prtnum = pf.prtnum "
                        + "      and pd.prt_client_id = pf.prt_client_id "
                        + "      and pd.wh_id = pf.wh_id "
                        + "      and pd.ftpcod = pf.ftpcod "
                        + "    where pm.prtnum = '"
                        + efPrtnum.getText()
                        + "'"
                        + "     and pd.uomcod = '"
                        + uomOnEntry
                        + "' "
                        + "    and pm.wh_id         = '"
                        + display.getVariable("global.wh_id")
                        + "' "
                        + "    and pm.prt_client_id = '" + efPrtClientId.getText() + "']");

                rs.next();

                efUntcas.setText(rs.getValue("untqty").toString());
                efRcvuom.setText(rs.getValue("uomcod").toString());

            }
            catch (MocaException e) {
                retStatus = e.getErrorCode();
            }

            // Only the unit-size query can still hold a non-zero status here, and its failure ends
            // the form entry with an error.
            if (retStatus != 0) {
                display.beep();
                frmMain.displayErrorMessage();
                return false;
            }

            efUomcod.setText(rs.getValue("uomcod").toString());

            if (efCapUom.getText() == null || efCapUom.getText().equals("")) {
                efCapUom.setText(efUomcod.getText());
            }

            int uomValue = 0;

            // Both quantities are truncated to integers, so "25.0" becomes 25.
            int totqty = Float.valueOf(efTotqty.getText()).intValue();
            int untqty = Float.valueOf(rs.getValue("untqty").toString()).intValue();

            // Integer division gives the number of whole units; untqty must be nonzero, since
            // dividing by zero throws ArithmeticException.
            uomValue = totqty / untqty;

            // The first pass records the original unit and count for display and marks the pass as
            // done; global.firstPass is reset to "yes" only by the back command or the completion
            // in onFormExit.
            if (!display.getVariable("global.firstPass").equals("no")) {
                efUomcodDsp.setVisible(true);
                efUntqtyDsp.setVisible(true);
                efUomcodDsp.setText(rs.getValue("uomcod").toString());
                efUntqtyDsp.setText(Integer.valueOf(uomValue).toString());
                uomConvRem = totqty % untqty;
                if (uomConvRem > 0) {
                    // The same addString("1") call steps efCurrentNum in onFormExit; here it
                    // counts the partial unit as one more.
                    efUntqty.addString("1");
                }

                display.setVariable("global.firstPass", "no");
                // the running total of the captured quantities starts at 0
                efTotCatchQty.setText("0");
            }

            // Example: a total of 25 with a unit size of 10 gives 2, and the remainder of 5 adds
            // one more, so three units are captured.
            efTotalNums.setText(Integer.valueOf(uomValue).toString());

            uomConvRem = totqty % untqty;
            if (uomConvRem > 0) {
                efTotalNums.addString("1");
            }

            efUntqty.setText(efTotalNums.getText());

            // Tolerance checks use the full unit size unless the last unit has a remainder.
            efVldtqty.setText(efUntcas.getText());

            efOrigUom.setText(rs.getValue("uomcod").toString());

            // Put-to-store capture sets the distribution flag and loads the inventory's bar code
            // template into bar_code_tmpl_id.
            if (display.getVariable("CATCH_QTY_CAP.orig_frm").equals("PUT_TO_STORE")) {
                efDistroFlg.setText("1");
                
                try {
                    rs = null;
                    retStatus = 0;
                    rs = session
                        .executeDSQL(" list bar code templates for inventory "
                            + "   into :bar_code_tmpl_id " + "  where dtlnum = '"
                            + efDtlnum.getText() + "'");
                }
                catch (MocaException e) {
                    retStatus = e.getErrorCode();
                }

                if (rs != null && (retStatus == 0)) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
            }

            // Mode 2 resolves to 1 when a template id exists and to 0 otherwise; the resolved
            // value is written back so later entries skip this choice.
            if (efBarCodFlg.getText().equals("2")) {
                if (!(efBarCodID.getText() == null || efBarCodID.getText().trim().length() <= 0)) {
                    efBCatchQty.setEnabled(true);
                    efBCatchQty.setVisible(true);
                    efCatchQty.setEnabled(false);
                    efCatchQty.setVisible(false);
                    efBarCodFlg.setText("1");
                    efBCatchQty.setFocus();
                }
                else {
                    efBCatchQty.setEnabled(false);
                    efBCatchQty.setVisible(false);
                    efCatchQty.setEnabled(true);
                    efCatchQty.setVisible(true);
                    efBarCodFlg.setText("0");
                    efCatchQty.setFocus();
                }
            }
            else {
                if (efBarCodFlg.getText().equals("1")) {
                    efBCatchQty.setEnabled(true);
                    efBCatchQty.setVisible(true);
                    efCatchQty.setEnabled(false);
                    efCatchQty.setVisible(false);

                    efBCatchQty.setFocus();
                }
                else {
                    if (efBarCodFlg.getText().equals("0")) {
                        efBCatchQty.setEnabled(false);
                        efBCatchQty.setVisible(false);
                        efCatchQty.setEnabled(true);
                        efCatchQty.setVisible(true);
                        efCatchQty.setFocus();
                    }
                }
            }
            // The mode flag decides which of the two catch fields is shown, enabled and focused.
            return true;
        }

        /**
         * Advances to the next unit or publishes the total, and returns false in every case.
         */
        public boolean onFormExit(IForm _frm) throws Exception {
            AFormLogic newFrm = null;

            // Before the last unit, the counter steps forward and the form is rerun; for a total
            // of 3, exits at 1 and 2 rerun the form.
            if (CMtfUtil.compare(efCurrentNum.getText(), efTotalNums.getText()) == -1) {
                efCurrentNum.addString("1");
                if (multiSubnum) {
                    // The bounds check keeps the next subnum within the list when more units than
                    // sub-loads are captured.
                    if (subnumCount <= subnumList.size() - 1) {
                          efDtlnum.setText(subnumList.get(subnumCount));
                    }
                }
                // After a scan the parsed value stays in the field for the next unit.
                if (!barcodeScanned) {
                    efCatchQty.clear();
                }
                efBCatchQty.clear();
                newFrm = display.createFormLogic("CATCH_QTY_CAP");
                newFrm.run();
            }

            // The equality check runs after any nested run returns, and then sees the counter as
            // that run left it.
            if (CMtfUtil.compare(efCurrentNum.getText(), efTotalNums.getText()) == 0) {
                // The total goes to <orig_frm>.scanned_ctch_qty when the scan flag is 1, and to
                // <orig_frm>.catch_qty otherwise.
                if (efScanCtchQtyFlg.getText().equals("1")) {
                    display.setVariable(display.getVariable("CATCH_QTY_CAP.orig_frm")
                        + ".scanned_ctch_qty", efTotCatchQty.getText());
                }
                else {
                    display.setVariable(display.getVariable("CATCH_QTY_CAP.orig_frm")
                        + ".catch_qty", efTotCatchQty.getText());
                }

                // Every piece of per-capture state is reset so the next capture starts fresh.
                barcodeScanned = false;
                
                display.setVariable("global.firstPass", "yes");
                frmMain.clearForm();
                efPrtnumInd.setText("*");
                subnumList = new ArrayList<String>();
                multiSubnum = false;
                subnumCount = 0;
                ((IInteractiveWidget)display.getEntryField("CATCH_QTY_CAP.catch_qty")).loseFocus();
                ((IInteractiveWidget)display.getEntryField("CATCH_QTY_CAP.b_catch_qty")).loseFocus();
                frmMain.formReturn();
            }
            return false;
        }
    }
    
    
    /**
     * Shows the part number indicator when the part number is wider than its field.
     */
    private void setPrtnumIndicator() {
        // Compares the length of the part number with the field's display width.
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) {
            efPrtnumInd.setVisible(true);
        } else {
            efPrtnumInd.setVisible(false);
        }
    }

    /**
     * Doubles single quotes so the value stays inside a quoted command literal.
     */
    private static String quoteLiteral(String value) {
        // Doubles each single quote, for example O'B becomes O''B; null stays null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Parses the entered catch quantity as a bar code
     * 
     * @return true if the entry was handled as a bar code
     * @throws Exception if an error occurs
     */
    private boolean checkAndParseBarCode() throws Exception {

        MocaResults rs = null;

        // For PICKUP_B the entry is parsed as GS1 with the template from CWmdMtfUtil, and other
        // callers use the supplier's template.
        if (efOrigFrm.getText().equals("PICKUP_B")) {
            try {
                rs = session.executeDSQL(CWmdMtfUtil.getBarCodeTemplateCmd(display));
            }
            catch (MocaException e) {
                // A failed lookup returns false, so the entry is treated as a plain typed
                // quantity.
                return false;
            }
            
            if (rs.hasNext()) {
                rs.next();
    
                CGs1Values gs1 = new CGs1Values(frmMain, segDef, efCatchQty.getText(),
                    rs.getString("bar_code_tmpl_id"));
    
                if (gs1.isNothing()) {
                    return false;
                }
                // barCatch takes the parsed catch_qty; barcodeScanned and firstTime then make
                // onFieldEntry fill it.
                barCatch = Float.valueOf(gs1.getParsedMap().get("catch_qty"));
                
                barcodeScanned = true;
                
                firstTime = true;
                
                return true;
            }
            else {
                 return false;
            }
        }
        else {
            String parseCommand = "";

            try {
                // Counts suppliers on the truck that have no bar code template; parsing is tried
                // only when that count is 0.
                rs = session.executeDSQL(" [ select count(*) sup_wo_bct " +
                    "     from rcvtrk m" + 
                    "     join rcvinv r" + 
                    "       on m.trknum    = r.trknum" + 
                    "     join supmst s" + 
                    "       on s.client_id = r.client_id" +
                    "      and s.supnum    = r.supnum" +
                    "    where m.trknum    = '" +
                    display.getVariable("IDENTIFY_LOAD.trknum") + "' " +
                    "     and nvl(bar_code_tmpl_id, ' ') = ' ']");
                rs.next();
                
            }
            catch (MocaException e) {
                display.beep();
                // An error here is shown to the operator, unlike the other lookup failures, which
                // fall back silently to a typed quantity.
                frmMain.displayErrorMessage(e);
                return false;
            }
            
            if (rs.getInt("sup_wo_bct") == 0) {
                try {
                    rs = null;
    
                    // The parse uses the supplier, client and warehouse of the loaded truck
                    // together with the quoted entry text.
                    parseCommand = "parse bar code "
                        + "   where supnum  = '" + display.getVariable("IDENTIFY_LOAD.supnum") + "'"
                        + "     and client_id = '" + display.getVariable("IDENTIFY_LOAD.prt_client_id") + "'"
                        + "     and wh_id = '" + display.getVariable("global.wh_id") + "'"
                        + "     and bar_code_str = '" + quoteLiteral(efCatchQty.getText()) + "'";
    
                    rs = session.executeDSQL(parseCommand);
                }
                catch (MocaException e) {
                    return false;
                }
                // A returned row means the entry was a bar code; no row leaves it as a typed
                // quantity.
                if (rs.hasNext()) {
                    rs.next();
                    barCatch = Float.valueOf(rs.getString("catch_qty"));
                    
                    barcodeScanned = true;
                    
                    firstTime = true;
                    return true;
                }
                return false;
            }
            else {
                return false;
            }
        }
    }
}
