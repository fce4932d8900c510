package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CEntryField;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Pickup form that spreads its prompt fields over pages sized to the terminal. wrkref, stoloc,
 * prtnum, prt_client_id and prtdsc appear on every page.
 */
public class PickupB extends AFormLogic {
    private String invtid = "";
    /**
     * If the form was entered from a call to formReturn() the variable
     * formReturn will be true on entry to the form.
     */
    public boolean formReturn;
    public IFormSegment segDef;

    /**
     * Looked up once, when the form logic is built.
     */
    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

    private boolean toIdCaptionEnabled = false;

    private class PageField {
        public PageField(String[] pageInfo)
        throws XInvalidArg, XFailedRequest {
            // is this an entry field that appears on all pages
            isOnAllPages = (pageInfo[0].equals("wrkref") ||
                pageInfo[0].equals("stoloc") ||
                pageInfo[0].equals("prtnum") ||
                pageInfo[0].equals("prt_client_id") ||
                pageInfo[0].equals("prtdsc") ? true : false);
            if (pageInfo[1].isEmpty())
                ef = segDef.createEntryField(pageInfo[0]);
            else
                ef = segDef.createEntryField(pageInfo[0], pageInfo[1]);
                // The vis, ena and req flags are still false here. So only fields shown on all
                // pages start visible, and nothing starts enabled or required.
                ef.setVisible(isOnAllPages||vis_flg);
                ef.setEnabled(ena_flg);
                ef.setEntryRequired(req_flg);
            // there may not be a display field, if the field is available for entry
            if (pageInfo[2].isEmpty())
                df = null;
            else {
                if (pageInfo[3].isEmpty())
                    df = segDef.createEntryField(pageInfo[2]);
                else
                    df = segDef.createEntryField(pageInfo[2], pageInfo[3]);
                df.setVisible(isOnAllPages||vis_flg);
                df.setEnabled(ena_flg);
                df.setEntryRequired(req_flg);
                }
            }

        private final IEntryField ef; // data entry field
        private final IEntryField df; // display only field
        private final boolean isOnAllPages;
        private boolean vis_flg;      // default/last visibility flag
        private boolean ena_flg;      // deafult/last enabledment flag
        private boolean req_flg;      // default/last required flag
        private int page;             // page number
    }

    /**
     * The first match wins, checking the entry id and then the display id of each field in array
     * order. Returns null when no field has the tag.
     */
    private PageField getPageField(String tag) {
        for (PageField pf : pfArray) {
            if (pf.ef != null && pf.ef.getIdentifier().equals(tag))
                return pf;
            if (pf.df != null && pf.df.getIdentifier().equals(tag))
                return pf;
            }
        return null;
        }

    /**
     * Returns the display field when the tag names one. An unknown tag gives null, so clear,
     * setText and getText then throw NullPointerException.
     */
    private IEntryField getEntryField(String tag) {
        for (PageField pf : pfArray) {
            if (pf.ef != null && pf.ef.getIdentifier().equals(tag))
                return pf.ef;
            if (pf.df != null && pf.df.getIdentifier().equals(tag))
                return pf.df;
            }
        return null;
        }

    private void clear(String tag) {
        getEntryField(tag).clear();
        }

    private void setText(String tag, String value) {
        getEntryField(tag).setText(value);
        }

    private String getText(String tag) {
        return getEntryField(tag).getText().trim();
        }

    private void setEnabled(String tag, boolean enabled) {
        PageField pf = getPageField(tag);
        if (pf == null)
            return;
        pf.ena_flg = enabled;
        // The flag is always recorded, but the widget changes only while its page is showing;
        // otherwise refreshPage applies it later. Fields on all pages keep page 0, so for them
        // only the flag changes here. Only the entry field is touched, even when tag names a
        // display field.
        if (currentPage != 0 && pf.page == currentPage && pf.ef != null)
            pf.ef.setEnabled(enabled);
        }

    private void setVisible(String tag, boolean visible) {
        PageField pf = getPageField(tag);
        if (pf == null)
            return;
        pf.vis_flg = visible;
        if (currentPage != 0 && pf.page == currentPage && pf.ef != null)
            pf.ef.setVisible(visible);
        }

    private void setEntryRequired(String tag, boolean required) {
        PageField pf = getPageField(tag);
        if (pf == null)
            return;
        pf.req_flg = required;
        if (currentPage != 0 && pf.page == currentPage && pf.ef != null)
            pf.ef.setEntryRequired(required);
        }

    public void setRow(String tag, int label_row, int field_row) {
    	IEntryField ef = getEntryField(tag);
    	// Assumes the field is a terminal CEntryField with an associated label.
    	CLabel label = (CLabel)((CEntryField)ef).getAssociatedLabel();
    	AWidget widget = (AWidget)ef;
        label.setRow(label_row);
        widget.setRow(field_row);
		}

    private final EfActions efActions = new EfActions();
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    private class FkeyBackCommand extends ACommand {
        public FkeyBackCommand() {
            super(
                "cmdFkeyBack",
                "FkeyBack",
                "lblFkeyBack",
                '1'
                );
            }

		private static final long serialVersionUID = 0L;

        @Override
        public void execute(IContainer container)
        throws NullPointerException,
               ClassNotFoundException,
               XFormAlreadyOnStack,
               XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               MocaException {
            // When a previous page exists it is shown by running a new PICKUP_B logic. Either way
            // the page is then reset to 0 and the form goes back.
            if (scrollPage(false)) {
                AFormLogic newFrm = display.createFormLogic("PICKUP_B");
                newFrm.run();
                }
            currentPage = 0;
            frmMain.formBack();
            }
        }

    private class FkeyDoneCommand extends ACommand {
        public FkeyDoneCommand() {
            super(
                "cmdFkeyDone",
                "FkeyDone",
                "lblFkeyDone",
                '6'
                );
            }

		private static final long serialVersionUID = 0L;

        @Override
        public void execute(IContainer container)
        throws NullPointerException,
               ClassNotFoundException,
               XFormAlreadyOnStack,
               XInvalidState,
               XInvalidRequest,
               XInvalidArg,
               XFailedRequest,
               MocaException,
               XMissingObject {
            // This relies on pfArray being in page order, which holds because setupPagination
            // assigns rising page numbers in array order. Required fields are checked on every
            // page up to the current one. Field exit validation runs only on the current page.
            for (PageField pf : pfArray) {
                if (pf.isOnAllPages || !pf.vis_flg)
                    continue;
                if (pf.page > currentPage)
                    break;
                if (pf.req_flg) {
                    String text = pf.ef.getText();
                    // Text that is only whitespace counts as empty.
                    if (text == null || text.trim().length() == 0) {
                        pf.ef.setFocus();
                        frmMain.displayMessage("RDT_ENTREQ");
                        return;
                        }
                    }
                if (pf.page != currentPage)
                    continue;
                boolean result = efActions.onFieldExit((IInteractiveWidget) pf.ef);
                if (!result) {
                    pf.ef.setFocus();
                    return;
                    }
                }
            // Past the last page, scrollPage resets to page 0 and returns false, and the form
            // returns.
            if (scrollPage(true)) {
                AFormLogic newFrm = display.createFormLogic("PICKUP_B");
                newFrm.run();
                }
            currentPage = 0;
            frmMain.formReturn();
            }
        }

    private class FkeyEnaToIdCommand extends ACommand {
        public FkeyEnaToIdCommand() {
            super(
                "cmdFkeyEnaToId",
                "FkeyEnaToId",
                "lblFkeyEnaToId",
                '5'
                );
            }

		private static final long serialVersionUID = 0L;

        @Override
        public void execute(IContainer container) {
        	// A length of exactly 1 opens dstlod for entry, and 0 beeps with an error. Any other
        	// length does nothing.
        	if (CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 1) {
        		clear("dstlod");
        		setEnabled("dstlod", true);
        		setVisible("dstlod", true);
        		setEntryRequired("dstlod", true);
                toIdCaptionEnabled = true;
        	}
        	else if(CMtfUtil.length(display.getEntryField("PICKUP_A.wrkref")) == 0) {
        		display.beep();
        		frmMain.displayErrorMessage();
        	}
        	else
        		return;
        }
    }

    private final ArrayList<PageField> pfArray;
    private final boolean isNarrow;
    private final int topRow;
    private final int botRow;

    // Pagination variables
    private int currentPage;
    private int totalPages;

    // assign each visible field to a page and position it on its rows
    private void setupPagination() {
        // Snapshot what the form made visible and enabled. From here on the flags, not the
        // widgets, are the record, because refreshPage hides everything off the current page.
        // Required flags are not read back.
        for (PageField pf : pfArray) {
            pf.vis_flg = pf.ef.isVisible();
            pf.ena_flg = pf.ef.isEnabled();
            }
        totalPages = 1;

		// the number of this field on each of the screens
        int cur_row = topRow;
		for (PageField pf : pfArray) {
			if (pf.isOnAllPages)
				continue;
			if (!pf.vis_flg)
				continue;
			String id = pf.ef.getIdentifier();

			// these are positioned together with their quantity fields
			if (id.equals("uomcod") || id.equals("dspuom"))
				continue;

			int num_row_req = 1;
			int inc = 0;
			boolean break_after_label = false;
			// On narrow terminals a field takes a label row and a value row, plus two more for a
			// display value, so 4 rows are reserved. untqty and catch_qty keep label and value on
			// one row, so they and dstlod reserve 2. Wide terminals use inc 0 and put the label,
			// field and display value on a single row.
			if (isNarrow) {
				if (id.equals("untqty") || id.equals("catch_qty") || id.equals("dstlod")) {
					num_row_req = 2;
				}
				else {
					num_row_req = 4;
				}
				inc = 1;
				break_after_label = !(id.equals("untqty") || id.equals("catch_qty"));
			}

			// will this field not fit on the current page
			if (cur_row > topRow &&
				(cur_row + num_row_req - 1) > botRow) {
				cur_row = topRow;
				++totalPages;
				}

			// flag with the rows info
			pf.page = totalPages;

			// position the terminal item on the correct row
			CLabel label = (CLabel)((CEntryField)pf.ef).getAssociatedLabel();
			label.setRow(cur_row);
			if (break_after_label)
				cur_row += inc;
			((AWidget)pf.ef).setRow(cur_row);
			// uomcod shares the untqty row and page, which is why it was skipped above. A visible
			// untqty therefore needs a uomcod field to exist.
			if (pf.ef.getIdentifier().equals("untqty")) {
				PageField uomcod_pf = getPageField("uomcod");
				((AWidget)uomcod_pf.ef).setRow(cur_row);
				uomcod_pf.page = totalPages;
				}
			cur_row += inc;

			// is there a display field for this
			if (pf.df != null && !pf.df.getText().equals("")) {

				// position the terminal item on the correct row
				label = (CLabel)((CEntryField)pf.df).getAssociatedLabel();
				if (label != null) {
					label.setRow(cur_row);
					if (break_after_label)
						cur_row += inc;
					}
				((AWidget)pf.df).setRow(cur_row);
				// In the same way, dspuom is placed on the dspqty row and page.
				if (pf.df.getIdentifier().equals("dspqty")) {
					PageField dspuom_pf = getPageField("dspuom");
					((AWidget)dspuom_pf.df).setRow(cur_row);
					dspuom_pf.page = totalPages;
					}
				cur_row += inc;
				}
			if (inc == 0)
				++cur_row;
			}
        }

    // set/display the correct page
    private boolean scrollPage(boolean forward) {
        currentPage += (forward ? 1 : -1);
        // Page 0 means no page is shown. Moving outside 1..totalPages resets to it without
        // refreshing. Stepping forward from 0 gives page 1.
        if (currentPage < 1 || currentPage > totalPages) {
            currentPage = 0;
            return false;
            }
        refreshPage();
        return true;
        }

    // show the current page
    private void refreshPage() {
        for (PageField pf : pfArray) {
            boolean ena_flg = false;
            boolean vis_flg = false;
            boolean req_flg = false;
            // Fields that are off the current page are hidden, disabled and not required. Their
            // flags stay in the PageField, so they come back with their page. Display fields are
            // never enabled.
            if (pf.isOnAllPages || pf.page == currentPage) {
                ena_flg = pf.ena_flg;
                vis_flg = pf.vis_flg;
                req_flg = pf.req_flg;
                }
            if (pf.df != null) {
                pf.df.setEnabled(false);
                pf.df.setVisible(vis_flg);
                }
            if (pf.ef != null) {
                pf.ef.setEnabled(ena_flg);
                pf.ef.setVisible(vis_flg);
                pf.ef.setEntryRequired(req_flg);
                }
            }
        }

	// show the mapped entry field validation error message
    private void showValidationError(String tag) {
    	String error = "";
        if (tag.equals("orgcod")) {
            error = "errInvalidOrgcod";
        }
        else if (tag.equals("revlvl")) {
            error = "errInvalidRevlvl";
        }
        else if (tag.equals("sup_lotnum")) {
            error = "errInvalidSuplotnum";
        }
        else if (tag.equals("supnum")) {
            error = "errInvalidSupnum";
        }
        else if (tag.equals("mandte")) {
            error = "errInvalidManufactureDte";
        }
        else if (tag.equals("expire_dte")) {
            error = "errInvalidExpirationDte";
        }
        else if (tag.equals("rttn_id")) {
            error = "errInvalidRotationID";
        }
        else {
			// The status 2003 command is run to obtain its error message. If it returns without
			// raising, the prompt is empty. Only the entered value has its quotes doubled.
			try {
				session.executeDSQL("set return status " +
					"   where status = 2003 " +
					"     and errnum = 2003 " +
					"     and argval = '" + getText(tag).replace("'", "''") + "'" +
					"     and lookup_argdsc = '" + tag + "'");
			}
			catch(MocaException e) {
				error = e.getMessage();
			}
        }
        frmMain.promptMessageAnyKey(error);
    }

    // compare the entry and the display version of the value, compare using complex query
    private boolean validateInputValue(String tag)
    throws MocaException {
        // Position 2 of the matching _PF_INFO_ARRAY entry is the display field id, the same layout
        // PageField reads.
        String dsptag = "";
        for(String[] pfInfo : _PF_INFO_ARRAY) {
        	if (pfInfo[0].equals(tag)) {
        		dsptag = pfInfo[2];
        		break;
        	}
        }

        // if a display value exists, compare the fields
        if (!dsptag.isEmpty() && !getText(dsptag).isEmpty()) {
            if (getText(tag).equals(getText(dsptag))) {
                return true;
            }
        }
        // if no display value exists, then just compare to pickable invt
        else {
            boolean result = validatePickAttributes(tag);
            if (result == true) {
                return true;
            }
        }

        // Only do the complex rules when the complex flag is set.
        // supnum is not checked against the complex rules.
        if (!tag.equals("supnum")) {
            String cplxflg = display.getVariable("PICKUP_A.cplxflg");
            if (cplxflg.equals("1")) {
                boolean result = validateAttributeForComplexRule(tag);
                if (result == true) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean validatePickAttributes(String tag) {
        // catch_qty is never checked against inventory.
        if (tag.equals("catch_qty")) {
            return true;
        }

        String cmd = CWmdMtfUtil.getValidatePickAttributesCmd(display);

        String val = getText("wrkref");
        if (!val.isEmpty()) {
            cmd += " and wrkref = '" + val.replace("'", "''") + "'";
        }

        // The query is constrained by each visible field in array order, up to and including tag,
        // so a value is checked together with those entered before it. An empty field adds a match
        // on ''. Single quotes are doubled.
        for (PageField pf : pfArray) {
            if (pf.isOnAllPages || !pf.vis_flg) {
                continue;
            }
            String id = pf.ef.getIdentifier();
            if (id.equals("catch_qty")) {
                continue;
            }

            cmd += " and " + id + " = '" + pf.ef.getText().trim().replace("'", "''") + "'";

        // only need to check up to the current field
        if (id.equals(tag))
				break;
			}

		// run the query, did any inventory come back
        try {
            MocaResults rs = session.executeDSQL(cmd);
            boolean hasNext = rs.hasNext();
            rs.close ();

            // Check if there are any expiration date restrictions.
            if (hasNext && tag.equals("expire_dte")) {
                if (display.getEntryField("PICKUP_A.allAvailableInventory").getText().length() > 0) {
                    String availabeInventory = display.getEntryField("PICKUP_A.allAvailableInventory").getText();
                    String expire_dte = getText("expire_dte");
                    if (!availabeInventory.contains(expire_dte)) {
                        hasNext = false;
                    }
                }
            }
            return hasNext;
        }
        catch(MocaException e) {
            return false;
        }
    }

    private boolean validateAttributeForComplexRule(String tag)
    throws MocaException {
        MocaResults rs = null;

        // Get the list of available inventory.
        try {
            String cmd = String.format("list available inventory for pick in location " +
                    "   where wrkref = '%s' " +
                    "     and wh_id = '%s'",
                    getText("wrkref").replace("'", "''"),
                    display.getVariable("global.wh_id"));
            rs = session.executeDSQL(cmd);
            // No available inventory, or a failing query, means the value is not valid.
            if (!rs.hasNext()) {
                rs.close();
                return false;
            }
        }
        catch(MocaException e) {
            return false;
        }

        boolean match_found = false;
        String pickup_a_invtid = display.getVariable("PICKUP_A.lodnum");
        String pickup_a_lotnum = display.getVariable("PICKUP_A.lotnum");

        while (rs.next()) {
            // Check for a specific lodnum that we've selected.
            if (rs.containsColumn("colnam")) {
                String invtid_colnam = rs.getString("colnam");
                if (rs.containsColumn(invtid_colnam) && !rs.isNull(invtid_colnam)) {
                    String invtid = rs.getString(invtid_colnam);
                    if (!invtid.equals(pickup_a_invtid)) {
                        continue;
                    }
                }
            }

            // Check for a specific lotnum that we've selected.
            if (pickup_a_lotnum != null && !pickup_a_lotnum.isEmpty()) {
                String rsval = rs.getString("lotnum");
                if (rsval == null || !rsval.equals(pickup_a_lotnum)) {
                    continue;
                }
            }

            // Check each field for a match.
            for (PageField pf : pfArray) {
                // Ignore non-visible fields.  dstlod, catch_qty, untqty,
                // uomcod are all not invtid based.
                if (pf.isOnAllPages || !pf.vis_flg)
				continue;
                String pf_tag = pf.ef.getIdentifier();
                // Tags skipped here, and hidden fields, never reach the match check below.
                // Validating them this way therefore always returns false.
                if (pf_tag.equals("untqty") || pf_tag.equals("uomcod")
                    || pf_tag.equals("catch_qty") || pf_tag.equals("dstlod")) {
                    continue;
                }

                // Get the prompt, what the user entered at the prompt.
                String form_val = getText(pf_tag);

                // Check the value from querying inventory.
                if (form_val != null && !form_val.isEmpty()) {
                    // Any break below rejects this inventory row. match_found stays false and the
                    // next row is tried.
                    if (!rs.isNull(pf_tag)) {
                        // Integers and floats are compared numerically.
                        if (pf_tag.startsWith("inv_attr_int")) {
                            // A non-numeric entry throws NumberFormatException out of this method.
                            int form_int = Integer.parseInt(form_val);
                            int query_int = rs.getInt(pf_tag);
                            if (form_int != query_int) {
                                break;
                            }
                        }
                        else if (pf_tag.startsWith("inv_attr_flt")) {
                            double form_dbl = Double.parseDouble(form_val);
                            double query_dbl = rs.getDouble(pf_tag);
                            if (form_dbl != query_dbl) {
                                break;
                            }
                        }
                        else if (pf_tag.equals("mandte")
                            || pf_tag.equals("expire_dte")
                            || pf_tag.startsWith("inv_attr_dte")) {
                            // The row date is formatted as yyyyMMddHHmmss and then converted to
                            // the form's custom date format before the text comparison.
                            Object query_dte = rs.getDateTime(pf_tag);
                            query_dte = sdf.format(query_dte);
                            query_dte = wmdMtf.getDateInCustomFormat(tag,query_dte.toString(), "PICKUP_B");
                            if (!form_val.equals(query_dte.toString())) {
                                break;
                            }
                        }
                        else {
                            String query_str = rs.getString(pf_tag);
                            if (!form_val.equals(query_str)) {
                                break;
                            }
                        }
                    }
                    else {
                       // A value was entered but the query value is null,
                       // so this record does not match.
                       break;
                    }
                }
                else {
                   // If the prompt attribute is empty and the query value
                   // is also null, OK, move along.  Otherwise, we cannot
                   // accept this value.
                   if (!rs.isNull(pf_tag)) {
                       break;
                   }
                }

                // Every field up to the one being validated matched this
                // inventory record, so the attribute is valid.
                if (pf_tag.equals(tag)) {
                    match_found = true;
                    break;
                }
            }

            // One matching inventory record is enough.
            if (match_found)
                break;
        }

        // Close my cursor, then I'm done.
        rs.close();
        return match_found;
    }
}
