/*
 * Runs a paged handheld form that collects inventory attribute values for an item on a load,
 * seeded from the item, client, load, footprint and remaining quantity left in session globals.
 * Entering page 1 resets the form, checks those globals, loads the attribute list and lays out
 * only that page's widgets; later pages reuse the list. Each attribute field is checked as it is
 * left. The unit-of-measure field converts the entered quantity to units and compares it with the
 * inventory details that match the captured attributes. Leaving a page advances the page counter
 * and runs the form again until every page has been shown.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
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
import com.belberen.wmd.mtfutil.FormUtils;
import com.belberen.wmd.udia.InventoryAttribute;
import com.belberen.wmd.udia.UdiaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class InventoryAttributeCapture extends AFormLogic 
{
    private static final Logger log = 
        Logger.getLogger(InventoryAttributeCapture.class);
    
    /**
     * Form identifier used both to create the form and to create the next page's form logic in
     * onFormExit; EntryFieldActions.getText also prefixes it to look up fields, so all three uses
     * must stay in step.
     */
    private static final String FORM_ID_INV_ATTRIBUTE_CAPTURE = 
        "INV_ATTRIBUTE_CAPTURE";
    /**
     * Page counter value that onFormEntry treats as a fresh capture and onFormExit restores once
     * the last page is passed.
     */
    private static final int STARTING_FORM_PAGE_NUMBER = 1;
    
    /**
     * Builds every widget once; which attribute fields are shown on a page is decided later by
     * UdiaUtils.setWidgetProperties, not here.
     */
    public InventoryAttributeCapture(IDisplay dsp) throws Exception
    {
        super(dsp);
        frmMain = display.createForm(FORM_ID_INV_ATTRIBUTE_CAPTURE);
        frmMain.setTitle("ttlInvAttributeCapture");
        
        // Created before being attached so the form's entry and exit handlers are registered with
        // a live object.
        _actInventoryAttributeCapture = new FormActions();
        frmMain.addWidgetAction(_actInventoryAttributeCapture);
        
        _segDef = frmMain.createSegment("segDef", false);
        
        // Page counter and page total sit in disabled fields; their text is the only page state,
        // parsed back to int by onFormEntry, onFormExit and resetWidgetPropertiesOnLastPage.
        _efCurrentPage = _segDef.createEntryField("current_page");
        _efCurrentPage.setEnabled(false);
        _lblPageOf = _segDef.createStaticText("lbl_page_of");
        
        _efTotalPages = _segDef.createEntryField("total_pages");
        _efTotalPages.setEnabled(false);
        
        // Must be created before the field calls below, which each attach this one shared handler;
        // it tells the fields apart by identifier.
        _efActions = new EntryFieldActions();
        
        // Item, client, footprint and remaining quantity are display-only, filled from session
        // globals in validateRequiredArgumentsForForm.
        _efItemNumber = _segDef.createEntryField("prtnum", "lbl_prtnum");
        _efItemNumber.setEnabled(false);
        _efItemClientId = _segDef.createEntryField("prt_client_id", "lbl_prt_client_id");
        _efItemClientId.setEnabled(false);
        _efFtpCod = _segDef.createEntryField("ftpcod", "lbl_ftpcod");
        _efFtpCod.setEnabled(false);
        _efRemainingQty = _segDef.createEntryField("rem_qty", "lbl_rem_qty");
        _efRemainingQty.setEnabled(false);
        _efRemainingUomCod = _segDef.createEntryField("rem_uomcod");
        _efRemainingUomCod.setEnabled(false);
        
        // Sub-load and detail identifiers get an extra existence check on the load in
        // validateInventoryIdentifier before the common attribute check.
        _efSubNum = _segDef.createEntryField("subnum", "lbl_subnum");
        _efSubNum.addWidgetAction(_efActions);
        _efDtlNum = _segDef.createEntryField("dtlnum", "lbl_dtlnum");
        _efDtlNum.addWidgetAction(_efActions);
        
        _efLotNum = _segDef.createEntryField("lotnum", "lbl_lotnum");
        _efLotNum.addWidgetAction(_efActions);
        _efOriginCode = _segDef.createEntryField("orgcod", "lbl_orgcod");
        _efOriginCode.addWidgetAction(_efActions);
        _efRevisionLevel = _segDef.createEntryField("revlvl", "lbl_revlvl");
        _efRevisionLevel.addWidgetAction(_efActions);
        _efSupLotNum = _segDef.createEntryField("sup_lotnum", "lbl_sup_lotnum");
        _efSupLotNum.addWidgetAction(_efActions);
        _efManDate = _segDef.createEntryField("mandte", "lbl_mandte");
        _efManDate.addWidgetAction(_efActions);
        _efExpireDate = _segDef.createEntryField("expire_dte", "lbl_expire_dte");
        _efExpireDate.addWidgetAction(_efActions);
        _efRttnId = _segDef.createEntryField("rttn_id", "lbl_rttn_id");
        _efRttnId.addWidgetAction(_efActions);
        _efInvAttrStr1 = _segDef.createEntryField("inv_attr_str1", "lbl_inv_attr_str1");
        _efInvAttrStr1.addWidgetAction(_efActions);
        _efInvAttrStr2 = _segDef.createEntryField("inv_attr_str2", "lbl_inv_attr_str2");
        _efInvAttrStr2.addWidgetAction(_efActions);
        _efInvAttrStr3 = _segDef.createEntryField("inv_attr_str3", "lbl_inv_attr_str3");
        _efInvAttrStr3.addWidgetAction(_efActions);
        _efInvAttrStr4 = _segDef.createEntryField("inv_attr_str4", "lbl_inv_attr_str4");
        _efInvAttrStr4.addWidgetAction(_efActions);
        _efInvAttrStr5 = _segDef.createEntryField("inv_attr_str5", "lbl_inv_attr_str5");
        _efInvAttrStr5.addWidgetAction(_efActions);
        _efInvAttrStr6 = _segDef.createEntryField("inv_attr_str6", "lbl_inv_attr_str6");
        _efInvAttrStr6.addWidgetAction(_efActions);
        _efInvAttrStr7 = _segDef.createEntryField("inv_attr_str7", "lbl_inv_attr_str7");
        _efInvAttrStr7.addWidgetAction(_efActions);
        _efInvAttrStr8 = _segDef.createEntryField("inv_attr_str8", "lbl_inv_attr_str8");
        _efInvAttrStr8.addWidgetAction(_efActions);
        _efInvAttrStr9 = _segDef.createEntryField("inv_attr_str9", "lbl_inv_attr_str9");
        _efInvAttrStr9.addWidgetAction(_efActions);
        _efInvAttrStr10 = _segDef.createEntryField("inv_attr_str10", "lbl_inv_attr_str10");
        _efInvAttrStr10.addWidgetAction(_efActions);
        _efInvAttrStr11 = _segDef.createEntryField("inv_attr_str11", "lbl_inv_attr_str11");
        _efInvAttrStr11.addWidgetAction(_efActions);
        _efInvAttrStr12 = _segDef.createEntryField("inv_attr_str12", "lbl_inv_attr_str12");
        _efInvAttrStr12.addWidgetAction(_efActions);
        _efInvAttrStr13 = _segDef.createEntryField("inv_attr_str13", "lbl_inv_attr_str13");
        _efInvAttrStr13.addWidgetAction(_efActions);
        _efInvAttrStr14 = _segDef.createEntryField("inv_attr_str14", "lbl_inv_attr_str14");
        _efInvAttrStr14.addWidgetAction(_efActions);
        _efInvAttrStr15 = _segDef.createEntryField("inv_attr_str15", "lbl_inv_attr_str15");
        _efInvAttrStr15.addWidgetAction(_efActions);
        _efInvAttrStr16 = _segDef.createEntryField("inv_attr_str16", "lbl_inv_attr_str16");
        _efInvAttrStr16.addWidgetAction(_efActions);
        _efInvAttrStr17 = _segDef.createEntryField("inv_attr_str17", "lbl_inv_attr_str17");
        _efInvAttrStr17.addWidgetAction(_efActions);
        _efInvAttrStr18 = _segDef.createEntryField("inv_attr_str18", "lbl_inv_attr_str18");
        _efInvAttrStr18.addWidgetAction(_efActions);
        _efInvAttrInt1 = _segDef.createEntryField("inv_attr_int1", "lbl_inv_attr_int1");
        _efInvAttrInt1.addWidgetAction(_efActions);
        _efInvAttrInt2 = _segDef.createEntryField("inv_attr_int2", "lbl_inv_attr_int2");
        _efInvAttrInt2.addWidgetAction(_efActions);
        _efInvAttrInt3 = _segDef.createEntryField("inv_attr_int3", "lbl_inv_attr_int3");
        _efInvAttrInt3.addWidgetAction(_efActions);
        _efInvAttrInt4 = _segDef.createEntryField("inv_attr_int4", "lbl_inv_attr_int4");
        _efInvAttrInt4.addWidgetAction(_efActions);
        _efInvAttrInt5 = _segDef.createEntryField("inv_attr_int5", "lbl_inv_attr_int5");
        _efInvAttrInt5.addWidgetAction(_efActions);
        _efInvAttrFlt1 = _segDef.createEntryField("inv_attr_flt1", "lbl_inv_attr_flt1");
        _efInvAttrFlt1.addWidgetAction(_efActions);
        _efInvAttrFlt2 = _segDef.createEntryField("inv_attr_flt2", "lbl_inv_attr_flt2");
        _efInvAttrFlt2.addWidgetAction(_efActions);
        _efInvAttrFlt3 = _segDef.createEntryField("inv_attr_flt3", "lbl_inv_attr_flt3");
        _efInvAttrFlt3.addWidgetAction(_efActions);
        _efInvAttrDte1 = _segDef.createEntryField("inv_attr_dte1", "lbl_inv_attr_dte1");
        _efInvAttrDte1.addWidgetAction(_efActions);
        _efInvAttrDte2 = _segDef.createEntryField("inv_attr_dte2", "lbl_inv_attr_dte2");
        _efInvAttrDte2.addWidgetAction(_efActions);
        
        // Quantity is required; its unit code field carries the handler that converts the pair to
        // units and checks it against matching inventory.
        _efUomQuantity = _segDef.createEntryField("uomqty", "lbl_uomqty");
        _efUomQuantity.setEntryRequired(true);
        _efUomCod = _segDef.createEntryField("uomcod");
        _actUnitOfMeasure = new UnitOfMeasureActions();
        _efUomCod.addWidgetAction(_actUnitOfMeasure);
        
        // Hidden field that receives the converted unit quantity only after UnitOfMeasureActions
        // accepts the entry.
        _efUnitQuantity = _segDef.createEntryField("untqty");
        _efUnitQuantity.setVisible(false);
        _efUnitQuantity.setEntryRequired(false);
        
        _listOfInvAttr = new ArrayList<InventoryAttribute>();
        // The default cancel command is unbound and replaced by a hidden back command on the back
        // key, so backing out clears the form before leaving.
        frmMain.unbind(frmMain.getCancelCommand());
        _cmdFkeyBack = new FkeyBackCommand();
        _cmdFkeyBack.setVisible(false);
        frmMain.bind(_cmdFkeyBack);
        _cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        
        // Warehouse id is read once at construction and passed to every lookup and validation
        // below.
        _whId = display.getVariable("global.wh_id");
        
        log.trace("Succesfully instantiated [" + this.getClass().getName() + 
            "] form class.");
    }
    
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, 
        XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }
    
    /**
     * Returns false if any of the five session globals is null or empty, which blocks form entry.
     * Otherwise it fills the display fields and stores the load number for later lookups. The
     * remaining quantity global is treated as a unit count and converted to the largest
     * unit-of-measure level before display. Only MocaException is caught, so a non-numeric
     * bulk_rem_qty makes parseInt throw out of this method.
     */
    private boolean validateRequiredArgumentsForForm()
    {
        String itemNumber = session.getGlobalVar("bulk_prtnum");
        String itmClientId = session.getGlobalVar("bulk_prt_client_id");
        String lodNum = session.getGlobalVar("bulk_lodnum");
        String ftpCod = session.getGlobalVar("bulk_ftpcod");
        String remainingUnitQty = session.getGlobalVar("bulk_rem_qty");
        
        if (itemNumber == null || itemNumber.isEmpty() ||
            itmClientId == null || itmClientId.isEmpty() ||
            lodNum == null || lodNum.isEmpty() ||
            ftpCod == null || ftpCod.isEmpty() ||
            remainingUnitQty == null || remainingUnitQty.isEmpty())
        {
            log.error("Cannot capture inventory attributes on [" + 
                frmMain.getIdentifier() + "] form. At least of of the " + 
                "following global session variables is null or " + 
                "empty: [bulk_prtnum=" + itemNumber + "]; [" + 
                "bulk_prt_client_id=" + itmClientId + "]; [" + 
                "bulk_lodnum=" + lodNum + "].");
            return false;
        }
        
        _efItemNumber.setText(itemNumber);
        _efItemClientId.setText(itmClientId);
        // The load number is kept in a field rather than on screen; prepareFormForFirstEntrance
        // and both validators read it.
        _lodNum = lodNum;
        _efFtpCod.setText(ftpCod);
        
        try
        {
            // The first result row supplies the converted quantity and its unit code.
            MocaResults rs = FormUtils.getItemQuantityForLargestUomLevel(
                session, itemNumber, itmClientId, ftpCod, _whId, 
                Integer.parseInt(remainingUnitQty));
            rs.next();
            _efRemainingQty.setText(Integer.toString(rs.getInt("uomqty")));
            _efRemainingUomCod.setText(rs.getString("uomcod"));
            return true;
        }
        catch (MocaException e)
        {
            log.error("Validation of form's required arguments failed." + 
                " Disallowing form entry action.", e);
            return false;
        }
    }
    
    /**
     * Resets the page counter to 1 and the total to 1 and empties the attribute list. It also
     * blanks the load number, so validateRequiredArgumentsForForm must run after it to restore
     * that value.
     */
    private void clearForm() 
    {
        frmMain.clearForm();
        _lodNum = "";
        _totalCapturedQuantity = 0;
        _efCurrentPage.setText(Integer.toString(STARTING_FORM_PAGE_NUMBER));
        _efTotalPages.setText("1");
        _listOfInvAttr.clear();
    }
    
    /**
     * Loads the attributes to capture for the load and item, assigns them to pages and shows the
     * widgets for the current page, which is 1 after clearForm. A null or empty list returns
     * false, so a load with nothing to capture is never entered.
     */
    private boolean prepareFormForFirstEntrance()
    {
        _listOfInvAttr = UdiaUtils.listInventoryAttributesForCapture(session, 
            _lodNum, _efItemNumber.getText(), _efItemClientId.getText(), _whId);
        
        if (_listOfInvAttr != null && !_listOfInvAttr.isEmpty())
        {
            _listOfInvAttr = UdiaUtils.configureWidgetPagination(
                _listOfInvAttr, display);
            
            // The page total is written to its field so later pages and onFormExit know when to
            // stop.
            int totalPages = UdiaUtils.getTotalFormPages(_listOfInvAttr);
            _efTotalPages.setText(Integer.toString(totalPages));
            
            int currentPage = Integer.parseInt(_efCurrentPage.getText());
            UdiaUtils.setWidgetProperties(currentPage, display, _segDef, 
                _listOfInvAttr);
            resetWidgetPropertiesOnLastPage();
            
            return true;
        }
        
        return false;
    }
    
    /**
     * On the last page the unit code field is moved onto the quantity field's row. For example,
     * with current page 2 and total 2 the move happens; on page 1 of 2 it does not. Both values
     * are parsed from field text, so both fields must hold numbers when this runs.
     */
    private void resetWidgetPropertiesOnLastPage()
    {
        int currentPage = Integer.parseInt(_efCurrentPage.getText());
        int totalPages = Integer.parseInt(_efTotalPages.getText());
        
        if (currentPage == totalPages)
        {
            _efUomCod.setRow(_efUomQuantity.getRow());
        }
    }
    
    private class FormActions extends CWidgetActionAdapter
    {
        /**
         * A page number above 1 means this is a later page of a capture already in progress. The
         * attribute list is kept and only the widgets for that page are laid out. Page 1 clears
         * all state and reloads it from the session globals; so does the first entrance, before
         * any page is set. Returning false blocks entry to the form.
         */
        public boolean onFormEntry(IForm frm) throws Exception
        {
            // An empty page field is read as page 1, so the first entrance takes the reset branch.
            int currentPage = _efCurrentPage.getText().isEmpty() ? STARTING_FORM_PAGE_NUMBER
                : Integer.parseInt(_efCurrentPage.getText());
            if (currentPage > STARTING_FORM_PAGE_NUMBER)
            {
                // Later pages keep the attribute list built on page 1 and only change which
                // widgets are shown.
                UdiaUtils.setWidgetProperties(currentPage, display, _segDef, 
                    _listOfInvAttr);
                resetWidgetPropertiesOnLastPage();
            }
            else
            {
                // Order matters: clearing first, then loading globals (which restores the load
                // number and item fields), then building the attribute list, which needs both.
                clearForm();
                if (!validateRequiredArgumentsForForm())
                {
                    return false;
                }
                if (!prepareFormForFirstEntrance())
                {
                    return false;
                }
            }
            return true;
        }
        
        /**
         * Advances the page counter and, while pages remain, runs the form again for the next page
         * before this page returns. For example, leaving page 2 of 3 sets the counter to 3 and
         * runs page 3; leaving page 3 of 3 sets it to 4, which exceeds 3, so no further form is
         * run. Afterwards the counter is put back to 1 so the next entrance starts a fresh
         * capture.
         */
        public boolean onFormExit(IForm frm) throws Exception
        {
            int currentPage = Integer.parseInt(_efCurrentPage.getText());
            currentPage++;
            _efCurrentPage.setText(Integer.toString(currentPage));
            
            int totalPages = Integer.parseInt(_efTotalPages.getText());
            if (currentPage <= totalPages)
            {
                // The next page's form logic is created from the same form identifier; its run
                // call returns here only after it finishes.
                AFormLogic newForm = display.createFormLogic(
                    FORM_ID_INV_ATTRIBUTE_CAPTURE);
                newForm.run();
            }
            
            _efCurrentPage.setText(Integer.toString(STARTING_FORM_PAGE_NUMBER));
            frmMain.formReturn();
            
            return true;
        }
    }
    
    private class EntryFieldActions extends CWidgetActionAdapter
    {
        /**
         * Called when an attribute or identifier field is left; returning false keeps the user on
         * the field after the error prompt.
         */
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // The field identifier doubles as the attribute name for validation and for reading
            // its text back through the display.
            String varName = ef.getIdentifier();
            if (!validateUserInput(varName))
            {
                UdiaUtils.displayInventoryAttributeValidationError(session, 
                    frmMain, varName, getText(varName));
                return false;
            }
            else
            {
                return true;
            }
        }
        
        /**
         * Applies the identifier check first, then the attribute check; both must pass for the
         * value to be accepted.
         */
        private boolean validateUserInput(String varName)
        {
            if (!validateInventoryIdentifier(varName))
            {
                return false;
            }
            // Checks the entered value for this attribute against the item, client, warehouse and
            // load.
            if (!UdiaUtils.validateInventoryAttributeExists(session, 
                _efItemNumber.getText(), _efItemClientId.getText(), _whId, 
                _lodNum, varName, getText(varName)))
            {
                return false;
            }
            return true;
        }
        
        /**
         * Only subnum and dtlnum are checked as identifiers on the load; every other field returns
         * true here and relies on the attribute check alone.
         */
        private boolean validateInventoryIdentifier(String varName)
        {
            String inventoryIdentifier = "";
            if (varName.equals("subnum"))
            {
                inventoryIdentifier = _efSubNum.getText(); 
            }
            else if (varName.equals("dtlnum"))
            {
                inventoryIdentifier = _efDtlNum.getText();
            }
            else
            {
                return true;
            }
            return UdiaUtils.validateInventoryIdentifierExistsOnLoad(session, 
                inventoryIdentifier, _efItemClientId.getText(), _whId, _lodNum);
        }
        
        /**
         * Reads the field through the display by qualified name, for example
         * "INV_ATTRIBUTE_CAPTURE.lotnum" for the lot field.
         */
        private String getText(String varName)
        {
            return display.getEntryField(FORM_ID_INV_ATTRIBUTE_CAPTURE + "." + 
                varName).getText();
        }
    }
    
    private class UnitOfMeasureActions extends CWidgetActionAdapter
    {
        /**
         * Converts the entered quantity and unit code to a unit count for the item and footprint,
         * then requires that count to be covered by inventory details matching the captured
         * attributes. A non-numeric quantity makes Integer.valueOf throw before any check.
         */
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            int unitQuantity = FormUtils.getUnitQuantityByUomForItem(session, 
                _efItemNumber.getText(), _efItemClientId.getText(), 
                _efFtpCod.getText(), _whId, 
                Integer.valueOf(_efUomQuantity.getText()), _efUomCod.getText());
            
            // A converted count of 0 is treated as an invalid quantity and rejected with a beep
            // and prompt.
            if (unitQuantity == 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errInvalidQty");
                return false;
            }
            
            Map<String, Integer> map = 
                new HashMap<String, Integer>();
            
            // The matching details come back as a map of integer quantities whose sum is the total
            // captured quantity.
            map = UdiaUtils.getInventoryDetailsForMatchingAttributes(display, 
                session, _listOfInvAttr);
            _totalCapturedQuantity = 
                UdiaUtils.getTotalQuantityOfInventoryDetailsForMatchedAttributes
                (map);
            
            // The entry is rejected only when the matched total is below the request. For example,
            // a total of 10 against 12 units is refused, while 12 against 12 passes.
            if (_totalCapturedQuantity < unitQuantity)
            {
                display.beep();
                frmMain.promptMessageAnyKey("errQtyExceedsInvAttrMatch");
                return false;
            }
            
            // The unit count and the matched details are stored only after both checks pass, so
            // the session global never holds details for a rejected quantity.
            _efUnitQuantity.setText(Integer.toString(unitQuantity));
            session.setGlobalObjMap("bulk_invdtl_for_matched_attr", map);
            return true;
        }
    }
    
    /**
     * Back command bound to the back function key in place of cancel.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        
        @Override
        public void execute(IContainer container) throws XFormAlreadyOnStack
        {
            // The form is cleared before going back so stale values are not shown on return.
            frmMain.clearForm();
            frmMain.formBack();
        }
    }
    
    // Form and widget variables.
    private String _lodNum = "";
    /**
     * Holds the matched total from the last unit-of-measure check; clearForm resets it to 0.
     */
    private int _totalCapturedQuantity = 0;
    private IEntryField _efCurrentPage;
    private IEntryField _efTotalPages;
    public IStaticText _lblPageOf;
    /**
     * Entry and exit handler for the whole form, see FormActions.
     */
    private IWidgetActionValidator _actInventoryAttributeCapture;
    private IFormSegment _segDef;
    private IEntryField _efItemNumber;
    private IEntryField _efItemClientId;
    private IEntryField _efFtpCod;
    private IEntryField _efRemainingQty;
    private IEntryField _efRemainingUomCod;
    private IEntryField _efLotNum;
    private IEntryField _efOriginCode;
    private IEntryField _efRevisionLevel;
    private IEntryField _efSupLotNum;
    private IEntryField _efManDate;
    private IEntryField _efExpireDate;
    private IEntryField _efRttnId;
    private IEntryField _efDtlNum;
    private IEntryField _efSubNum;
    private IEntryField _efInvAttrStr1;
    private IEntryField _efInvAttrStr2;
    private IEntryField _efInvAttrStr3;
    private IEntryField _efInvAttrStr4;
    private IEntryField _efInvAttrStr5;
    private IEntryField _efInvAttrStr6;
    private IEntryField _efInvAttrStr7;
    private IEntryField _efInvAttrStr8;
    private IEntryField _efInvAttrStr9;
    private IEntryField _efInvAttrStr10;
    private IEntryField _efInvAttrStr11;
    private IEntryField _efInvAttrStr12;
    private IEntryField _efInvAttrStr13;
    private IEntryField _efInvAttrStr14;
    private IEntryField _efInvAttrStr15;
    private IEntryField _efInvAttrStr16;
    private IEntryField _efInvAttrStr17;
    private IEntryField _efInvAttrStr18;
    private IEntryField _efInvAttrInt1;
    private IEntryField _efInvAttrInt2;
    private IEntryField _efInvAttrInt3;
    private IEntryField _efInvAttrInt4;
    private IEntryField _efInvAttrInt5;
    private IEntryField _efInvAttrFlt1;
    private IEntryField _efInvAttrFlt2;
    private IEntryField _efInvAttrFlt3;
    private IEntryField _efInvAttrDte1;
    private IEntryField _efInvAttrDte2;
    private IEntryField _efUomQuantity;
    private IEntryField _efUomCod;
    private IEntryField _efUnitQuantity;
    /**
     * Shared handler attached to every attribute and identifier field.
     */
    private IWidgetActionValidator _efActions;
    /**
     * Handler attached to the unit code field only.
     */
    private IWidgetActionValidator _actUnitOfMeasure;
    /**
     * Set once in the constructor from the global warehouse variable.
     */
    private String _whId;
    /**
     * Hidden back command that replaces the default cancel command.
     */
    private ICommand _cmdFkeyBack;

    // List of inventory attribute fields for mapping.
    private ArrayList<InventoryAttribute> _listOfInvAttr;
}
