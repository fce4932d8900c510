/*
 * Drives a terminal form that captures inventory attribute values and three customs bonded fields
 * for a part being received, splitting them across as many screen pages as the display height
 * requires. The constructor builds hidden context fields plus one PageField per bonded tag and per
 * attribute name from the shared CUdia object. On first form entry the handler reads values left
 * by IDENTIFY_LOAD, clears or keeps the page fields, decides per field whether it is enabled,
 * visible and required, and then lays out the pages. currentPage is the shared paging state: zero
 * means not paging, and 1 to totalPages is the page on screen. Moving to a further page starts the
 * UDIA_CAPTURE form logic again, and the back, done and exit paths reset the page to zero. Field
 * exit handlers check consignment ids, receipt types, dates and numbers through session commands.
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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CUdia;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Form logic whose page fields are created at construction time, so the set of attribute tags is
 * fixed for the life of the instance, while their flags and page positions are recomputed on each
 * first entry.
 */
public class UdiaCapture extends AFormLogic
{
    private final static Logger log = Logger.getLogger(UdiaCapture.class);

    /**
     * Single segment that holds both the fixed context fields and every dynamically created
     * PageField entry field.
     */
    private final IFormSegment segDef;

    private final IWidgetActionValidator actUdiaCapture;

    private final IEntryField efInvtid;
    private final IEntryField efPrtnum;
    /**
     * Hidden marker field preset to "*"; setPrtnumIndicator shows it only when the part number is
     * longer than the visible part field.
     */
    private final IEntryField efPrtnumInd;
    private final IEntryField efPrtClientId;
    private final IEntryField efRcvqty;
    private final IEntryField efRcvuom;
    /**
     * Its text is compared with IDENTIFY_LOAD and IDENTIFY_LOAD_PART to pick the title and to
     * decide whether values from that form are reused; a null text would fail those equals calls.
     */
    private final IEntryField efPrevForm;

    /**
     * Empty text means the item is not bonded; any other text turns on the bonded fields in
     * updateForPart, and "E" (any case) additionally allows the duty stamp field.
     */
    private final IEntryField efItemBonded;
    private final IEntryField efRetFlg;
    private final ICommand    cmdFkeyBack;
    private final ICommand    cmdFkeyDone;
    private final ICommand    cmdFkeyItmDtl;
    private final IEntryField efTrknum;
    private final IEntryField efInvnum;
    private final IEntryField efInvlin;
    private final IEntryField efSupnum;

    private final CWmdMtfUtil wmdMtf;

    /**
     * Order matters: the three bonded fields come first and the attribute fields follow, and
     * setupPagination assigns rows and pages in exactly this order.
     */
    private final ArrayList<PageField> pfArray;
    /**
     * Cache from title message id to resolved text, so the catalog lookup runs at most once per id
     * for this instance.
     */
    private final Map<String, String> titleMap;
    /**
     * Zero means no page is shown; setupNextPage moves it and resets it to zero when it leaves the
     * range 1 to totalPages.
     */
    private int currentPage;
    private int totalPages;
    /**
     * First screen row used for page fields: 6 on narrow displays and 3 otherwise.
     */
    private final int topRow;
    /**
     * Last usable row for page fields, two rows above the bottom of the display.
     */
    private final int botRow;
    private final boolean isNarrow;
    /**
     * Set on entry when IDENTIFY_LOAD already supplied a consignment id; updateForPart then
     * disables the consignment id and receipt type fields so they stay read-only.
     */
    private boolean disableFields = false;
    

    /**
     * Builds the form, its hidden context fields, the three function-key commands and one page
     * field per bonded tag and per attribute name; the global WMDMTF object must already be in the
     * session map or the getUdia call below fails.
     */
    public UdiaCapture(IDisplay _display) throws Exception
    {
        super(_display);

        // Initialize the form.
        frmMain = display.createForm("UDIA_CAPTURE");

        // The form-level action handles entry and exit; it must be attached before interact so
        // that onFormEntry runs on the first display.
        actUdiaCapture = new ActUdiaCapture();
        frmMain.addWidgetAction(actUdiaCapture);

        segDef = frmMain.createSegment("segDef", false);

        efInvtid = segDef.createEntryField("invtid", "LblInvtid");
        efInvtid.setVisible(true);
        efInvtid.setEnabled(false);
        efInvtid.setEntryRequired(false);

        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setVisible(true);
        efPrtnum.setEnabled(false);
        efPrtnum.setEntryRequired(false);

        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        efPrtClientId = segDef.createEntryField("prt_client_id",
                "LblPrtClientId");
        efPrtClientId.setVisible(true);
        efPrtClientId.setEnabled(false);
        efPrtClientId.setEntryRequired(false);

        efRcvqty = segDef.createEntryField("rcvqty", "LblRcvqty");
        efRcvqty.setVisible(true);
        efRcvqty.setEnabled(false);
        efRcvqty.setEntryRequired(false);

        efRcvuom = segDef.createEntryField("rcvuom");
        efRcvuom.setVisible(true);
        efRcvuom.setEnabled(false);
        efRcvuom.setEntryRequired(false);

        efPrevForm = segDef.createEntryField("prevForm");
        efPrevForm.setVisible(false);
        efPrevForm.setEnabled(false);
        efPrevForm.setEntryRequired(false);

        efItemBonded = segDef.createEntryField("itemBonded");
        efItemBonded.setVisible(false);

        efRetFlg = segDef.createEntryField("returnFlag");
        efRetFlg.setVisible(false);

        efTrknum = segDef.createEntryField("trknum");
        efTrknum.setVisible(false);
        efTrknum.setEnabled(false);
        efTrknum.setEntryRequired(false);

        efInvnum = segDef.createEntryField("invnum");
        efInvnum.setVisible(false);
        efInvnum.setEnabled(false);
        efInvnum.setEntryRequired(false);

        efInvlin = segDef.createEntryField("invlin");
        efInvlin.setVisible(false);
        efInvlin.setEnabled(false);
        efInvlin.setEntryRequired(false);

        efSupnum = segDef.createEntryField("supnum");
        efSupnum.setVisible(false);
        efSupnum.setEnabled(false);
        efSupnum.setEntryRequired(false);

        // Shared utility taken from the session's global map; it supplies the CUdia attribute
        // definitions used here and again in updateForPart and onFormEntry.
        wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");
        pfArray = new ArrayList<PageField>();
        titleMap = new TreeMap<String, String>();

        // Cancel is unbound, so leaving the form goes through the back, done or exit paths, which
        // each reset currentPage to zero.
        frmMain.unbind(frmMain.getCancelCommand());

        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        // The back key steps to the previous page, or leaves the form when already on page 1.
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // For example, a display 16 rows high gives botRow 14.
        botRow = display.getHeight() - 2;
        // A display 20 columns wide or less puts each label on its own row above its field, which
        // needs two rows per field and a lower starting row.
        isNarrow = display.getWidth() <= 20;
        if (isNarrow)
        {
            topRow = 6;
        }
        else
        {
            topRow = 3;
        }

        totalPages = 0;
        currentPage = 0;

        // One shared action object serves every page field; it tells fields apart by their
        // identifier.
        EfActions efActions = new EfActions();

        // First handle 3 special bonded types of field.
        String[][] bonded_list = {
                { "cstms_cnsgnmnt_id", "LblCstms_cnsgnmnt_id" },
                { "cstms_rcpt_typ", "LblCstms_rcpt_typ" },
                { "dty_stmp_flg", "LblDty_stmp_flg" } };

        for (String []bonded_field : bonded_list)
        {
            PageField pf = new PageField(bonded_field[0], bonded_field[1]);
            pf.ef.addWidgetAction(efActions);
            pfArray.add(pf);
        }

        // Now handle the UDIA fields
        CUdia udia = wmdMtf.getUdia();
        // Each attribute name becomes one page field; its label comes from CUdia and may be null,
        // in which case the field is created without a label.
        String[] var_nam_list = udia.getVarnamList();
        for (String tag : var_nam_list)
        {
            PageField pf = new PageField(tag, udia.getLabelName(tag));
            pf.ef.addWidgetAction(efActions);
            pfArray.add(pf);
        }

    }

    // Doubles single quotes so entered text cannot break out of a quoted literal
    private static String escapeQuotes(String value)
    {
        // For example, O'Neil becomes O''Neil; a null value passes through as null.
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Back-key command: steps one page back, restarting the form logic when an earlier page
     * exists, and otherwise leaves the form.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException
        {
            // From page 3, setupNextPage(false) moves to page 2 and returns true; from page 1 it
            // moves to 0, goes out of range and returns false, so no new form is started.
            if (setupNextPage(false))
            {
                // Start up the next form on the stack
                AFormLogic newFrm = display.createFormLogic("UDIA_CAPTURE");
                newFrm.run();
            }

            // Before returning the user it must be reset back to the first page
            currentPage = 0;
            frmMain.formBack();
        }
    }

    /**
     * Item-detail command: passes the current part and client to ITEM_DETAIL through display
     * variables and then runs that form.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException
        {
            AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");

            // The variables must be set before run, because the item detail form reads them when
            // it starts.
            display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",
                    efPrtClientId.getText());
            newForm.run();
        }
    }
    
    /**
     * Done-key command: checks the required fields on the page on screen, then advances to the
     * next page or returns from the form after the last one.
     */
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        @Override
        public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException
        {

            // Verify that all required fields for the current page have
            // been entered.  Stop now if there is an error.
            for (PageField pf : pfArray)
            {
                // Only fields on the current page are checked; a required field on a later page is
                // checked when that page is done.
                if ((pf.page == currentPage) && pf.req_flg)
                {
                    String text = pf.ef.getText();

                    // Text made only of spaces counts as empty; the first empty required field in
                    // pfArray order gets focus and processing stops.
                    if ((text == null) || (text.trim().length() == 0))
                    {
                        pf.ef.setFocus();
                        frmMain.displayMessage("RDT_ENTREQ");
                        return;
                    }
                }
            }

            // On the last page, for example page 2 of 2, the page becomes 3, falls out of range
            // and is reset to 0, so the call returns false and the form returns at once.
            if (setupNextPage(true))
            {
                // Start up the next form on the stack
                AFormLogic newFrm = display.createFormLogic("UDIA_CAPTURE");
                newFrm.run();
            }

            // Before returning the user it must be reset back to the first page
            currentPage = 0;
            frmMain.formReturn();
        }
    }

    // Sets the title of this form.
    private void setFormTitle()
    {
        // The title could change based on what happens before this in 
        // IDENTIFY_LOAD.  It could be e.g. Validate ASN or Receive Product
        // But we determine that by looking at asnflg_tmp variable.
        String prevForm = efPrevForm.getText();
        // Default id used whenever the previous form is not IDENTIFY_LOAD or IDENTIFY_LOAD_PART.
        String mlsId = "ttlUdiaCapture";
        String mlsText;

        if (prevForm.equals("IDENTIFY_LOAD") ||
            prevForm.equals("IDENTIFY_LOAD_PART"))
        {
            String asnflg = display.getVariable("IDENTIFY_LOAD.asnflg_tmp");
            // An ASN flag of "1" picks the ASN validation title; any other value, including null,
            // picks the receive product title.
            if ("1".equals(asnflg))
                mlsId = "ttlValidateASN";
            else
                mlsId = "ttlReceiveProduct";
        }

        mlsText = titleMap.get(mlsId);

        if (mlsText == null)
        {
            // Look up the mls text
            mlsText = mlsId;

            try
            {
                // Locale and add-on id come from the display and session globals, so the same id
                // may give different text for different users.
                String cmd = String.format("get rdt mls catalog where mls_id = ['%s']" + 
                           "   and locale_id = '%s'" +
                           "   and prod_id = 'LES'" +
                           "   and appl_id = 'LES'" +
                           "   and frm_id = 'LES'" +
                           "   and addon_id = '%s'", 
                           mlsId, display.getVariable("global.locale_id"), 
                           display.getSession().getGlobalVar("ADDON_ID"));
                MocaResults rs = session.executeDSQL(cmd);
                // Only the first returned row is used.
                if (rs.next())
                {
                    mlsText = rs.getString("mls_text");
                }
                rs.close();
            }
            catch (MocaException e)
            {
                // do nothing
            }

            // And map it
            titleMap.put(mlsId, mlsText);
        }

        frmMain.setTitle(mlsText);
    }


    /**
     * Moves from the current page to the next page.
     * 
     * Returns true is a new page was moved to, or false if there are no
     * more pages.  In the latter case, the current page will be set to zero.
     * 
     */
    private boolean setupNextPage(boolean forward)
    {
        // Forward adds one and backward subtracts one; the range check below decides whether the
        // result is a real page.
        currentPage += forward ? 1 : -1;

        // With totalPages 3, pages 1, 2 and 3 are shown, while 0 or 4 resets to zero and returns
        // false.
        if ((currentPage >= 1) && (currentPage <= totalPages))
        {
            for (PageField pf : pfArray)
            {
                boolean ena_flg = false;
                boolean vis_flg = false;
                boolean req_flg = false;
                if ((pf.page == currentPage) && pf.vis_flg)
                {
                    ena_flg = pf.ena_flg;
                    vis_flg = pf.vis_flg;
                    req_flg = pf.req_flg;
                }
                
                pf.setState(ena_flg, vis_flg, req_flg);
            }
            
            return true;
        }
        else
        {
            // When there are no more pages set the current page to zero.
            currentPage = 0;
        }
        return false;
    }

    /**
     * Assigns each field a page, a label row and an entry row by walking pfArray in order and
     * starting a new page when the next visible field would pass botRow.
     */
    private void setupPagination()
    {
        // Figure out how many fields we need to display
        currentPage = 1;
        
        // Starts one row above topRow because the first visible field increments before it is
        // placed.
        int cur_row = topRow-1;
        for (PageField pf : pfArray)
        {
            int inc = 0;
            if (pf.vis_flg)
            {
                // Increment rows, but account for pagination
                ++cur_row;
                // On a narrow display the label row and the entry row must both fit. With topRow 6
                // and botRow 14, fields take rows 6/7, 8/9, 10/11 and 12/13; the fifth would need
                // rows 14/15, so it opens page 2 at rows 6/7.
                if (cur_row > botRow || 
                    (isNarrow && (cur_row + 1) > botRow))
                {
                    // On a wide display with topRow 3 and botRow 6, four fields take rows 3 to 6
                    // and the fifth moves to page 2, row 3.
                    ++currentPage;
                    cur_row = topRow;
                }
                // If narrow display, we have to account for text label first
                if (isNarrow)
                {
                    // Fields that are not visible get no increment, so they share the current page
                    // and row; setupNextPage keeps them hidden because vis_flg is false.
                    ++inc;
                }
            }
            
            int label_row = cur_row;
            cur_row += inc;
            
            pf.setRow(currentPage, label_row, cur_row);
        }
        
        // Counting starts at page 1, so totalPages is at least 1 even when no field is visible.
        totalPages = currentPage;
        // Leaving the page at zero lets the caller's setupNextPage(true) move to page 1.
        currentPage = 0;
    }

    /**
     * Recomputes the enabled, visible and required flags of every page field for the current part,
     * client and warehouse, then lays out the pages again.
     */
    private void updateForPart() throws MocaException
    {
        String prtnum = efPrtnum.getText();
        String prt_client_id = efPrtClientId.getText();
        String wh_id = display.getVariable("global.wh_id");
        CUdia udia = wmdMtf.getUdia();

        for (PageField pf : pfArray)
        {
            // Attribute fields take their flags from CUdia; a field is visible exactly when it is
            // enabled.
            if (pf.tag.startsWith("inv_attr_"))
            {
                pf.ena_flg = udia.isEnabled(prtnum, prt_client_id, wh_id, pf.tag);
                pf.vis_flg = pf.ena_flg;
                pf.req_flg = udia.isRequired(prtnum, prt_client_id, wh_id, pf.tag);
            }
            else
            {
                // If this item is Bonded then enable the bonded fields
                if (!efItemBonded.getText().equals(""))
                {
                    if (pf.tag.equals("dty_stmp_flg"))
                    {
                        // If this field is a bonded stamp type and the item is
                        // trackable then enable it - else disable it
                        if (efItemBonded.getText().equalsIgnoreCase("E") &&
                            display.getVariable("IDENTIFY_LOAD.dty_stmp_trk_flg").equals("1"))
                        {
                            pf.ena_flg = true;
                            pf.vis_flg = true;
                        }
                        else
                        {
                            pf.ena_flg = false;
                            pf.vis_flg = false;
                        }
                    }
                    else if (pf.tag.equals("cstms_rcpt_typ"))
                    {
                        // disableFields is set in onFormEntry before this method runs, so a
                        // consignment supplied by IDENTIFY_LOAD stays read-only.
                        if (disableFields)
                            pf.ena_flg = false;
                        else
                            pf.ena_flg = true;
                        // The receipt type is visible and required only when the policy that
                        // allows creating a consignment at receipt is "Y".
                        if (display.
                                getVariable("INIT_POLICIES.alwcstcnsgncreateatrcpt").
                                equals("Y"))
                        {
                            pf.vis_flg = true;
                            pf.req_flg = true;
                        }
                        else
                            pf.vis_flg = false;
                    }
                    else if (pf.tag.equals("cstms_cnsgnmnt_id"))
                    {
                        if (disableFields)
                            pf.ena_flg = false;
                        else
                            pf.ena_flg = true;
                        // The consignment id is always visible for a bonded item, whether or not
                        // it can be edited.
                        pf.vis_flg = true;
                    }
                    else
                    {
                        pf.ena_flg = true;
                        pf.vis_flg = true;
                    }
                }
            }
        }


        // Pagination runs last because it depends on the vis_flg values set above.
        setupPagination();
    }

    @Override
    public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        XFormAlreadyOnStack
    {
        frmMain.interact();
    }


    /**
     * Form-level handler: full setup on the first entry at page zero, and on exit the move to any
     * remaining page plus copying the bonded values back to IDENTIFY_LOAD.
     */
    private class ActUdiaCapture extends CWidgetActionAdapter
    {
        /**
         * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onFormEntry(com.belberen.mtf.foundation.presentation.IForm)
         */
        @Override
        public boolean onFormEntry(IForm _frm)
            throws Exception
        {
            // Do this once for when there are multiple pages.
            if (currentPage == 0)
            {
                CUdia udia = wmdMtf.getUdia();

                // With neither attributes to capture nor a bonded item, the form asks to return at
                // once.
                if (!udia.isUdiaCaptureNeeded() &&
                    efItemBonded.getText().equals(""))
                {
                    // There is no udia capture, and the item isn't bonded.
                    // So just bail out.
                    log.debug("UDIA capture is not needed");
                    frmMain.formReturn();
                }

                // Page fields are cleared by default so values from an earlier part do not carry
                // over.
                boolean clearFields = true;
                String prevForm = efPrevForm.getText();

                // If the previous form was IDENTIFY_LOAD then we have to grab 
                // any existing values

                if (prevForm.equals("IDENTIFY_LOAD") ||
                    prevForm.equals("IDENTIFY_LOAD_PART"))
                {
                    String asn_flg = display.getVariable("IDENTIFY_LOAD.asnflg_tmp");
                    String def_prt_dtl_flg = display.
                        getVariable("IDENTIFY_LOAD.def_prt_dtl_flg");
                    String is_bar_code_scan = display.
                        getVariable("IDENTIFY_LOAD.is_bar_code_scan");
                    
                    // Get the fields we already have
                    efTrknum.setText(display.getVariable("IDENTIFY_LOAD.trknum"));
                    efInvnum.setText(display.getVariable("IDENTIFY_LOAD.invnum"));
                    efInvlin.setText(display.getVariable("IDENTIFY_LOAD.invlin"));
                    efSupnum.setText(display.getVariable("IDENTIFY_LOAD.supnum"));


                    // Clear these fields UNLESS this is an ASN or there
                    // is defaulted information used to populate the fields
                    if (((asn_flg != null) && asn_flg.equals("1")) ||
                            ((def_prt_dtl_flg != null) && def_prt_dtl_flg.equals("1")) ||
                            ((is_bar_code_scan != null) && is_bar_code_scan.equals("1")) || 
                            !efItemBonded.getText().equals(""))
                    {
                        clearFields = false;
                    }
                }

                if (clearFields)
                {
                    // And clear them all
                    for (PageField pf : pfArray)
                    {
                        pf.ef.clear();
                    }
                }

                setFormTitle();

             // if prev Form is IDENTIFY_LOAD and bonded_id is not empty, then populate bonded_id and type fields
                if ((prevForm.equals("IDENTIFY_LOAD") ||
                    prevForm.equals("IDENTIFY_LOAD_PART")) && 
                    !efItemBonded.getText().equals(""))
                {
                    // A consignment id already chosen in IDENTIFY_LOAD is copied in along with its
                    // receipt type, and both are locked through disableFields.
                    if ((display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id") != null) &&
                        (display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id").length() > 0) )
                    {
                        getField("cstms_cnsgnmnt_id").setText(display.getVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id"));
                        getField("cstms_rcpt_typ").setText(display.getVariable("IDENTIFY_LOAD.cstms_rcpt_typ"));                        
                        disableFields = true;
                    } 
                    else
                    {
                        disableFields = false;
                    }

                    // The duty stamp flag defaults to "N" for every bonded entry from
                    // IDENTIFY_LOAD.
                    getField("dty_stmp_flg").setText("N");
                }

                // Flags and pagination must be computed before setupNextPage, which reads each
                // field's page and flags.
                updateForPart();
                // If there are any entry fields, move to the first page
                // If not, exit the form
                if (!setupNextPage(true))
                {
                    // No pages to display
                    log.debug("There are no UDIA to capture");
                    frmMain.formReturn();
                }
            }

            // Set the part number indicator
            setPrtnumIndicator();
            return true;
        }

        /**
         * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onFormExit(com.belberen.mtf.foundation.presentation.IForm)
         */
        @Override
        public boolean onFormExit(IForm _frm)
            throws Exception
        {
            // Leaving the form from a shown page also advances to any remaining page. Page zero
            // means the pages are finished, so the form is simply left.
            if ((currentPage != 0) && setupNextPage(true))
            {
                // Start up the next form on the stack
                AFormLogic newFrm = display.createFormLogic("UDIA_CAPTURE");
                newFrm.run();
            }
            
            // Bonded values are written back to the IDENTIFY_LOAD variables so that form can read
            // them after this one returns.
            if (!efItemBonded.getText().equals(""))
            {
                display.setVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id",
                                    getField("cstms_cnsgnmnt_id").getText());
                display.setVariable("IDENTIFY_LOAD.cstms_rcpt_typ", 
                                    getField("cstms_rcpt_typ").getText());
                display.setVariable("IDENTIFY_LOAD.dty_stmp_flg",
                                    getField("dty_stmp_flg").getText());
            }

            return true;
        }
    }

    /**
     * One captured value: its entry field, the flags computed by updateForPart and the page set by
     * setupPagination; the flags take effect only when setupNextPage calls setState.
     */
    private class PageField
    {
        private final String tag;
        private final String label_name;

        private final IEntryField ef;
        boolean ena_flg;
        boolean vis_flg;
        boolean req_flg;
        int page;

        public PageField(String tag, String label_name) throws XInvalidArg,
            XFailedRequest
        {
            // A new field starts disabled, hidden, not required and on page zero until
            // updateForPart and setupPagination run.
            this.ena_flg = this.vis_flg = this.req_flg = false;
            this.page = 0;

            this.tag = tag;
            this.label_name = label_name;

            // A null label name creates an entry field with no label, and setRow later skips label
            // placement for it.
            if (label_name == null)
            {
                ef = segDef.createEntryField(this.tag);
            }
            else
            {
                ef = segDef.createEntryField(this.tag, this.label_name);
            }
        }

        /**
         * The casts assume the terminal implementations of entry fields and labels; the label row
         * differs from the entry row only on narrow displays.
         */
        void setRow(int page, int label_row, int row)
        {
            log.debug("~~~~ Page field info: " + tag + " page=" + page +
                    ", label_row = " + label_row + ", row = " + row);

            this.page = page;

            ((AWidget) ef).setRow(row);

            // Only set the label if it exists
            if (label_name != null)
            {
                ((CLabel) ((CEntryField) ef).getAssociatedLabel()).setRow(label_row);
            }
        }

        /**
         * Applies the given flags to the widget; pfArray keeps the stored flags unchanged, so a
         * hidden page can be restored later.
         */
        void setState(boolean ena_flg, boolean vis_flg, boolean req_flg)
        {
            ef.setEnabled(ena_flg);
            ef.setVisible(vis_flg);
            ef.setEntryRequired(req_flg);
        }
    }

    // This method finds an entry field based on the tag - or returns null
    // if it doesn't exist.
    private IEntryField getField(String tag)
    {
        for (PageField pf : pfArray)
        {
            if (pf.tag.equals(tag)) 
                return pf.ef;
        }

        return null;
    }

    /**
     * Shared field handler for every page field; it branches on the field identifier to check
     * consignments, receipt types, dates and numeric attributes.
     */
    private class EfActions extends CWidgetActionAdapter
    {
        /**
         * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onFieldEntry(com.belberen.mtf.foundation.presentation.IInteractiveWidget)
         */
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef)
            throws Exception
        {
            String id = _ef.getIdentifier();
            
            // Entering the consignment id when creation at receipt is allowed re-enables the
            // receipt type, so a new consignment can be started from that field.
            if (id.equals("cstms_cnsgnmnt_id"))
            {
                if (display.getVariable("INIT_POLICIES.alwcstcnsgncreateatrcpt").
                        equals("Y"))
                {
                    IEntryField ef = getField("cstms_rcpt_typ");
                    if (ef != null)
                        ef.setEnabled(true);
                }
            }
            return true;
        }

        /**
         * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onFieldExit(com.belberen.mtf.foundation.presentation.IInteractiveWidget)
         */
        @Override
        public boolean onFieldExit(IInteractiveWidget _ef)
            throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = null;
            MocaResults usedRs = null;
            String id = _ef.getIdentifier();
            IEntryField ef = (IEntryField) _ef;
            int retStatus = 0;

            if (id.equals("cstms_cnsgnmnt_id"))
            {
                // An empty consignment id is not checked.
                if ((ef.getText() != null) && (ef.getText().length() > 0))
                {
                    try
                    {
                        rs = null;
                        // A no-rows error from this listing means the id is unknown and leads to
                        // message err10208 in the outer catch.
                        rs = session.executeDSQL("list customs consignments " + 
                                "  where cstms_cnsgnmnt_id = '" +
                                escapeQuotes(ef.getText()) + "'");

                        // Moves to the first consignment row so its receipt type can be read in
                        // the inner catch below.
                        rs.next();
                        try 
                        {
                            //Check to see if it has already been used 
                            usedRs = null;
                            // Looks for a receipt line in this warehouse that already uses the
                            // consignment; finding one rejects the id.
                            usedRs = session.executeDSQL(
                                "[select  cstms_cnsgnmnt_id from rcvlin " + 
                                " where cstms_cnsgnmnt_id = '" + escapeQuotes(ef.getText()) + "'" +
                                "   and wh_id = '" + display.getVariable("global.wh_id") +"']");
                            usedRs.next();
                            if (usedRs.getString("cstms_cnsgnmnt_id") != null  )
                            {
                                //Customs consignment has already been used
                                frmMain.displayMessage("errCnsgIdExists");
                                return false;
                            }
                        }
                        catch (MocaException e)
                        {
                            // No receipt line found means the consignment is unused, so its
                            // receipt type is copied in and locked.
                            if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                            {
                                getField("cstms_rcpt_typ").setText(rs.getString("cstms_rcpt_typ"));
                                getField("cstms_rcpt_typ").setEnabled(false);
                            }
                            else
                            {
                                display.beep();
                                frmMain.displayErrorMessage(e);
                                return true;
                            }
                        }
                    }
                    catch (MocaException e)
                    {
                        if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            display.beep();
                            frmMain.displayMessage("err10208");
                            return false;
                        }
                        else
                        {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                            return true;
                        }
                    }

                }
            }
            else if (id.equals("cstms_rcpt_typ"))
            {
                // A non-empty receipt type is checked against the code descriptions for
                // cstms_rcpt_typ before consignment entry starts.
                if ((ef.getText() != null) && (ef.getText().length() > 0))
                {
                    try
                    {
                        rs = null;
                        rs = session.executeDSQL(
                                "list code descriptions " +
                                " where colnam = 'cstms_rcpt_typ'" +
                                "   and codval = '" + escapeQuotes(ef.getText()) + "'");
                    }
                    catch (MocaException e)
                    {
                        // An unknown code stops here; any other error is shown, and the
                        // consignment entry still runs.
                        if (e.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
                        {
                            display.beep();
                            frmMain.promptMessageAnyKey("errInvalidRcptType");
                            return false;
                        }
                        else
                        {
                            display.beep();
                            frmMain.displayErrorMessage(e);
                        }
                    }

                    // The receipt type, supplier and client must be set before CSTMS_CSGN_ENTRY
                    // runs, since that form reads them.
                    display.setVariable("CSTMS_CSGN_ENTRY.cstms_rcpt_typ",
                            ef.getText());
                    display.setVariable("CSTMS_CSGN_ENTRY.supnum",
                            display.getVariable("IDENTIFY_LOAD.supnum"));
                    display.setVariable("CSTMS_CSGN_ENTRY.clientid",
                            display.getVariable("IDENTIFY_LOAD.client_id"));

                    newFrm = display.createFormLogic("CSTMS_CSGN_ENTRY",
                        MtfConstants.EFlow.SHOW_FORM);

                    newFrm.run();
                    // The consignment id created in CSTMS_CSGN_ENTRY is copied back, the receipt
                    // type is locked and focus returns to the id field.
                    getField("cstms_cnsgnmnt_id").setText(
                        display.getVariable("CSTMS_CSGN_ENTRY.cstms_cnsgnmnt_id"));
                    ef.setEnabled(false);
                    getField("cstms_cnsgnmnt_id").setFocus();

                    // check return flag
                    if (display.getVariable("UDIA_CAPTURE.returnFlag").equals("1"))
                    {
                        display.setVariable("IDENTIFY_LOAD.cstms_cnsgnmnt_id",
                                            getField("cstms_cnsgnmnt_id").getText());
                        display.setVariable("IDENTIFY_LOAD.cstms_rcpt_typ", 
                                            getField("cstms_rcpt_typ").getText());
                        display.setVariable("IDENTIFY_LOAD.dty_stmp_flg",
                                            getField("dty_stmp_flg").getText());
                        frmMain.formReturn();
                    }
                }
            }
            else if (id.equals("inv_attr_dte1"))
            {
                // The date is checked only by whether the translation command raises an error; any
                // non-zero error code rejects the entry.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get rf translated date " +
                            "     where date = '" +
                            escapeQuotes(ef.getText()) + "' " +
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "' " +
                            "      and frm_id = 'UDIA_CAPTURE' " +
                            "and var_nam = 'inv_attr_dte1'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
            }
            else if (id.equals("inv_attr_dte2"))
            {
                // Same check as for the first date field, with var_nam set to inv_attr_dte2.
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get rf translated date " +
                            "     where date = '" +
                            escapeQuotes(ef.getText()) + "' " +
                            "      and wh_id = '" + display.getVariable("global.wh_id") + "' " +
                            "      and frm_id = 'UDIA_CAPTURE' " +
                            "and var_nam = 'inv_attr_dte2'");
                }
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                    return false;
                }
            }
            else if (id.startsWith("inv_attr_int"))
            {
                // Empty text is accepted; otherwise the value must fit a Java int, so "12a" and
                // "2147483648" are both rejected.
                if (ef.getText().length() > 0)
                {
                    try {
                        Integer.parseInt(ef.getText());
                        return true;
                    } 
                    catch (NumberFormatException nfe)
                    {
                        display.beep();
                        frmMain.displayMessage("err2109");
                        return false;
                    }
                }
            }
            else if (id.startsWith("inv_attr_flt"))
            {
                // Empty text is accepted; Double.parseDouble also accepts forms such as "1e3" and
                // "NaN".
                if (ef.getText().length() > 0)
                {
                    try {
                        Double.parseDouble(ef.getText());
                        return true;
                    }
                    catch (NumberFormatException nfe)
                    {
                        display.beep();
                        frmMain.displayMessage("dlgttlInputInvalid");
                        return false;
                    }
                }
            }
            return true;
        }
    }

    // Set the part number indicator
    private void setPrtnumIndicator() 
    {
        // The indicator is set when the part number is greater
        // than the size of the part number field.
        if (efPrtnum.getText().length() > efPrtnum.getWidth()) 
        {
            efPrtnumInd.setVisible(true);
        } else 
        {
            efPrtnumInd.setVisible(false);
        }
    }

}
