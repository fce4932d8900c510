/*
 * Shows the unit-of-measure rows for one part and client under a code the user enters, filling six
 * fixed slots from two server commands. The constructor builds one segment holding hidden working
 * fields (row index, row count, client id, last-loaded code), the part number and code fields, and
 * six hidden slot groups, then binds two function-key commands. Slots are loaded on form entry
 * when CMtfUtil.length reports 1 for the code field, and again from the code field's entry handler
 * when its verify check against the saved code returns 0. Each load clears a slot set, runs a
 * "list rf uom quantities" command through the session, reads the rows from the session's global
 * results, and copies each row into the slot chosen by the hidden index text. The part number and
 * client id are expected to be filled before entry, since an empty value makes onFormEntry call
 * formReturn; one command opens item detail with them and the other clears the form and returns.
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
import com.belberen.wmd.WMDErrors;

/**
 * All fields are public and are assigned in the constructor. The inner action and command classes
 * read and write them directly, so these field objects are the state that form entry, code entry
 * and the two commands share.
 */
public class Prtftpdisp extends AFormLogic
{
    /**
     * Form-level handler, an instance of PrtftpdispActions added to frmMain; its onFormEntry does
     * the first load of the slots.
     */
    public IWidgetActionValidator actPrtftpdisp;
    /**
     * The single segment that owns every entry field declared below; the constructor creates each
     * of them in it.
     */
    public IFormSegment segDef;
    /**
     * Child uom slots, one per row position. With efUomcodc1-6 and efUomqty1-6 they hold the
     * columns of the child uom query, and slot N takes the row met while the index text is N-1.
     */
    public IEntryField efChildUom1;
    public IEntryField efChildUom2;
    public IEntryField efChildUom3;
    public IEntryField efChildUom4;
    public IEntryField efChildUom5;
    public IEntryField efChildUom6;
    /**
     * Display quantity slots. With efDspuom1-6 and efUomcodd1-6 they hold the dspqty, dspuom and
     * uomcod columns of the display uom query.
     */
    public IEntryField efDspqty1;
    public IEntryField efDspqty2;
    public IEntryField efDspqty3;
    public IEntryField efDspqty4;
    public IEntryField efDspqty5;
    public IEntryField efDspqty6;
    public IEntryField efDspuom1;
    public IEntryField efDspuom2;
    public IEntryField efDspuom3;
    public IEntryField efDspuom4;
    public IEntryField efDspuom5;
    public IEntryField efDspuom6;
    /**
     * Editable, required code field. Its text goes into the ftpcod filter of all four query
     * strings, and its handler decides whether to reload.
     */
    public IEntryField efFtpcod;
    /**
     * Handler attached to efFtpcod; its onFieldEntry writes the current code into efOldFtpcod each
     * time it finishes.
     */
    public IWidgetActionValidator actFtpcod;
    /**
     * Hidden loop cursor kept as text. It is set to "0" before each query's walk, moved on by
     * addString("1") once per pass, and compared with efNumrows both to end the loop and to pick
     * the slot.
     */
    public IEntryField efIndex;
    /**
     * Hidden row count of the last query, as text from getRowCount(), or "0" when no result set
     * came back. A count of "0" makes the fill loop skip entirely.
     */
    public IEntryField efNumrows;
    /**
     * Last code the entry handler ran with; CMtfUtil.verify compares it with efFtpcod to decide
     * whether to reload.
     */
    public IEntryField efOldFtpcod;
    /**
     * Hidden client id. It is used in every query and passed to the item detail form, and an empty
     * value makes onFormEntry call formReturn.
     */
    public IEntryField efPrtClientId;
    /**
     * Part number, shown but disabled. No code in this class sets its text directly, so it has to
     * be filled before the form is entered.
     */
    public IEntryField efPrtnum;
    /**
     * Hidden "*" marker beside the part number; setPrtnumIndicator toggles only its visibility.
     */
    public IEntryField efPrtnumInd;
    /**
     * uomcod column of the child uom rows, slots 1 to 6.
     */
    public IEntryField efUomcodc1;
    public IEntryField efUomcodc2;
    public IEntryField efUomcodc3;
    public IEntryField efUomcodc4;
    public IEntryField efUomcodc5;
    public IEntryField efUomcodc6;
    /**
     * uomcod column of the display uom rows, kept apart from efUomcodc1-6 because both queries
     * return a column named uomcod.
     */
    public IEntryField efUomcodd1;
    public IEntryField efUomcodd2;
    public IEntryField efUomcodd3;
    public IEntryField efUomcodd4;
    public IEntryField efUomcodd5;
    public IEntryField efUomcodd6;
    /**
     * uomqty column of the child uom rows. Unlike the child code and child uom slots, these are
     * also hidden again each time they are cleared before a reload.
     */
    public IEntryField efUomqty1;
    public IEntryField efUomqty2;
    public IEntryField efUomqty3;
    public IEntryField efUomqty4;
    public IEntryField efUomqty5;
    public IEntryField efUomqty6;
    /**
     * Back command, created hidden and bound to MtfConstants.VK_FKEY_BACK.
     */
    public ICommand cmdFkeyBack;
    /**
     * Item detail command, created hidden and bound to WMDConstants.VK_FKEY_ITMDTL.
     */
    public ICommand cmdFkeyItmDtl;

    /**
     * Starts interaction on frmMain, which the constructor must already have built and wired with
     * its handlers and commands.
     */
    @Override
	public void run()
        throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**
     * Builds and wires the whole form but reads no data. The slots stay empty until onFormEntry or
     * the code field's entry handler loads them.
     */
    public Prtftpdisp(IDisplay _display) throws Exception
    {
        super(_display);
         
        // Create the form
        frmMain = display.createForm("PRTFTPDISP");
        // The form-level handler is added before any field exists. Its methods reach the fields
        // through the member names assigned below, so they must not run before construction ends.
        actPrtftpdisp = new PrtftpdispActions();
        frmMain.addWidgetAction(actPrtftpdisp);

        // Create the form segments
        segDef = frmMain.createSegment("segDef",false);

        // Create the entry fields
        efIndex = segDef.createEntryField("index");
        // The index, client id and row count fields serve as working storage for the load loop,
        // not as screen input. No code here makes them visible.
        efIndex.setVisible(false);

        efPrtClientId = segDef.createEntryField("prt_client_id");
        efPrtClientId.setVisible(false);

        efNumrows = segDef.createEntryField("numrows");
        efNumrows.setVisible(false);

        // Holds the ftpcod value from the last field entry, so a later entry can tell whether the
        // code changed.
        efOldFtpcod = segDef.createEntryField("old_ftpcod");
        efOldFtpcod.setVisible(false);

        frmMain.setTitle("ttlPrtftpDisp");
        // Shown but disabled, so the part number is display-only on this form.
        efPrtnum = segDef.createEntryField("prtnum","LblPrtnumCaption");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(true);
        efPrtnum.setEntryRequired(false);
        // The code field is the one field here made enabled and required. Attaching FtpcodActions
        // means each entry into it runs the reload check in onFieldEntry.
        efFtpcod = segDef.createEntryField("ftpcod","LblFtpcodCaption");
        efFtpcod.setEnabled(true);
        efFtpcod.setVisible(true);
        efFtpcod.setEntryRequired(true);
        actFtpcod = new FtpcodActions();
        efFtpcod.addWidgetAction(actFtpcod);
        // Six slot groups follow, each made of six fields: child code, quantity, child uom,
        // display code, display quantity and display uom. All are created hidden, and a load makes
        // a slot visible only when it fills that slot from a row.
        efUomcodc1 = segDef.createEntryField("uomcodc1");
        efUomcodc1.setVisible(false);
        efUomqty1 = segDef.createEntryField("uomqty1");
        efUomqty1.setVisible(false);
        efChildUom1 = segDef.createEntryField("child_uom1");
        efChildUom1.setVisible(false);
        efUomcodd1 = segDef.createEntryField("uomcodd1");
        efUomcodd1.setVisible(false);
        efDspqty1 = segDef.createEntryField("dspqty1");
        efDspqty1.setVisible(false);
        efDspuom1 = segDef.createEntryField("dspuom1");
        efDspuom1.setVisible(false);
        efUomcodc2 = segDef.createEntryField("uomcodc2");
        efUomcodc2.setVisible(false);
        efUomqty2 = segDef.createEntryField("uomqty2");
        efUomqty2.setVisible(false);
        efChildUom2 = segDef.createEntryField("child_uom2");
        efChildUom2.setVisible(false);
        efUomcodd2 = segDef.createEntryField("uomcodd2");
        efUomcodd2.setVisible(false);
        efDspqty2 = segDef.createEntryField("dspqty2");
        efDspqty2.setVisible(false);
        efDspuom2 = segDef.createEntryField("dspuom2");
        efDspuom2.setVisible(false);
        efUomcodc3 = segDef.createEntryField("uomcodc3");
        efUomcodc3.setVisible(false);
        efUomqty3 = segDef.createEntryField("uomqty3");
        efUomqty3.setVisible(false);
        efChildUom3 = segDef.createEntryField("child_uom3");
        efChildUom3.setVisible(false);
        efUomcodd3 = segDef.createEntryField("uomcodd3");
        efUomcodd3.setVisible(false);
        efDspqty3 = segDef.createEntryField("dspqty3");
        efDspqty3.setVisible(false);
        efDspuom3 = segDef.createEntryField("dspuom3");
        efDspuom3.setVisible(false);
        efUomcodc4 = segDef.createEntryField("uomcodc4");
        efUomcodc4.setVisible(false);
        efUomqty4 = segDef.createEntryField("uomqty4");
        efUomqty4.setVisible(false);
        efChildUom4 = segDef.createEntryField("child_uom4");
        efChildUom4.setVisible(false);
        efUomcodd4 = segDef.createEntryField("uomcodd4");
        efUomcodd4.setVisible(false);
        efDspqty4 = segDef.createEntryField("dspqty4");
        efDspqty4.setVisible(false);
        efDspuom4 = segDef.createEntryField("dspuom4");
        efDspuom4.setVisible(false);
        efUomcodc5 = segDef.createEntryField("uomcodc5");
        efUomcodc5.setVisible(false);
        efUomqty5 = segDef.createEntryField("uomqty5");
        efUomqty5.setVisible(false);
        efChildUom5 = segDef.createEntryField("child_uom5");
        efChildUom5.setVisible(false);
        efUomcodd5 = segDef.createEntryField("uomcodd5");
        efUomcodd5.setVisible(false);
        efDspqty5 = segDef.createEntryField("dspqty5");
        efDspqty5.setVisible(false);
        efDspuom5 = segDef.createEntryField("dspuom5");
        efDspuom5.setVisible(false);
        efUomcodc6 = segDef.createEntryField("uomcodc6");
        efUomcodc6.setVisible(false);
        efUomqty6 = segDef.createEntryField("uomqty6");
        efUomqty6.setVisible(false);
        efChildUom6 = segDef.createEntryField("child_uom6");
        efChildUom6.setVisible(false);
        efUomcodd6 = segDef.createEntryField("uomcodd6");
        efUomcodd6.setVisible(false);
        efDspqty6 = segDef.createEntryField("dspqty6");
        efDspqty6.setVisible(false);
        efDspuom6 = segDef.createEntryField("dspuom6");
        efDspuom6.setVisible(false);
        // Created with "*" as its text and hidden; setPrtnumIndicator later changes only whether
        // it is visible.
        efPrtnumInd = segDef.createEntryField("PrtnumInd");
        efPrtnumInd.setEnabled(false);
        efPrtnumInd.setVisible(false);
        efPrtnumInd.setText("*");

        // Set the form level commands and short cut keys

        this.cmdFkeyItmDtl = new FkeyItmDtlCommand();
        cmdFkeyItmDtl.setVisible(false);
        frmMain.bind(cmdFkeyItmDtl);
        cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);
        // With the form's default cancel command unbound, cmdFkeyBack is the bound command that
        // returns from this form, after clearing bookmarks and fields.
        frmMain.unbind(frmMain.getCancelCommand());

        this.cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    // Doubles single quotes so a value stays inside its quoted command argument
    private static String escapeDsql(Object value)
    {
        // String.valueOf turns a null into the text "null" rather than throwing. For example, the
        // value 12'X becomes 12''X.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Form-level handler: onFormEntry does the first load, and onFormExit returns false with no
     * other work.
     */
    private class PrtftpdispActions extends CWidgetActionAdapter
    {

        /**
         * Checks the two key fields, resets the child slots, and, when the code field passes the
         * length check, runs the child and then the display uom queries and fills both slot sets.
         * Returns true when it reaches its end.
         */
        @Override
		public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = null;
            int retStatus = 0;

            // This read of the global results is replaced before use. Every branch that reads rs
            // first reassigns it, from executeDSQL and then again from the session.
            rs = session.getGlobalMocaResults();

            // An empty part number leaves nothing to look up, so formReturn is called. If
            // formReturn returns normally, the rest of this method still runs.
            if (CMtfUtil.length(efPrtnum) == 0)

            {
                frmMain.formReturn();
            }

            // The indicator is set from the part number's length against the width of efPrtnum.
            setPrtnumIndicator();

            // Same guard for the client id, which every query string needs.
            if (CMtfUtil.length(efPrtClientId) == 0)

            {
                frmMain.formReturn();
            }

            // Only the child slots are reset here. The quantity fields are also hidden, while the
            // child code and child uom fields keep their current visibility.
            efUomcodc1.clear();
            efUomcodc2.clear();
            efUomcodc3.clear();
            efUomcodc4.clear();
            efUomcodc5.clear();
            efUomcodc6.clear();
            efUomqty1.clear();
            efUomqty1.setVisible(false);
            efUomqty2.clear();
            efUomqty2.setVisible(false);
            efUomqty3.clear();
            efUomqty3.setVisible(false);
            efUomqty4.clear();
            efUomqty4.setVisible(false);
            efUomqty5.clear();
            efUomqty5.setVisible(false);
            efUomqty6.clear();
            efUomqty6.setVisible(false);
            efChildUom1.clear();
            efChildUom2.clear();
            efChildUom3.clear();
            efChildUom4.clear();
            efChildUom5.clear();
            efChildUom6.clear();

            // Loads run only when CMtfUtil.length reports 1 for the code field. Otherwise both
            // queries are skipped and the method returns true with the child slots as just reset.
            if (CMtfUtil.length(efFtpcod) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // The command text is built by concatenation, with each value passed through
                    // escapeDsql. The warehouse comes from the display variable global.wh_id.
                    rs = session.executeDSQL("list rf uom quantities for child uom where prtnum = '" + escapeDsql(efPrtnum.getText()) + "' and ftpcod = '" + escapeDsql(efFtpcod.getText()) + "' and wh_id = '" + escapeDsql(display.getVariable("global.wh_id")) + "' and prt_client_id = '" + escapeDsql(efPrtClientId.getText()) + "'");
                }
                catch (MocaException mocaEx)
                {
                    // A MocaException is turned into its error code, so a failed command reaches
                    // the same status check as a failed getResults.
                    retStatus = mocaEx.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    // Rows are then read from the session's global results, not from the object
                    // executeDSQL returned. The status from getResults replaces retStatus.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    // On any nonzero status, bookmarks are cleared and no child slot is filled,
                    // leaving them as reset above.
                    session.clearAllBookMarks();
                }
                else if (retStatus == 0)
                {
                    // A null result set counts as zero rows.
                    if (null != rs)
                    {
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else
                    {
                        efNumrows.setText(Integer.toString(0));
                    }

                    // The index restarts at "0" for each query's walk.
                    efIndex.setText("0");


                    // This guard skips the do-while when the count is "0"; without it the body
                    // would run once on an empty set and read rs. With 3 rows, efNumrows holds
                    // "3", and the loop repeats until the index text equals "3".
                    if (!(efIndex.getText().equals(efNumrows.getText())))
                    do
                    {
                        // Six blocks, keyed to the index texts "0" to "5", copy the current row's
                        // uomcod, uomqty and child_uom into slot 1 to 6. Each block makes its slot
                        // visible, disabled and not required. A row met at any other index fills
                        // nothing.
                        if (CMtfUtil.verify(efIndex.getText(),"0")==1)
                        {
                            efUomcodc1.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc1.setEnabled(false);
                            efUomcodc1.setVisible(true);
                            efUomcodc1.setEntryRequired(false);
                            efUomqty1.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty1.setEnabled(false);
                            efUomqty1.setVisible(true);
                            efUomqty1.setEntryRequired(false);
                            efChildUom1.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom1.setEnabled(false);
                            efChildUom1.setVisible(true);
                            efChildUom1.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"1")==1)
                        {
                            efUomcodc2.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc2.setEnabled(false);
                            efUomcodc2.setVisible(true);
                            efUomcodc2.setEntryRequired(false);
                            efUomqty2.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty2.setEnabled(false);
                            efUomqty2.setVisible(true);
                            efUomqty2.setEntryRequired(false);
                            efChildUom2.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom2.setEnabled(false);
                            efChildUom2.setVisible(true);
                            efChildUom2.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"2")==1)
                        {
                            efUomcodc3.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc3.setEnabled(false);
                            efUomcodc3.setVisible(true);
                            efUomcodc3.setEntryRequired(false);
                            efUomqty3.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty3.setEnabled(false);
                            efUomqty3.setVisible(true);
                            efUomqty3.setEntryRequired(false);
                            efChildUom3.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom3.setEnabled(false);
                            efChildUom3.setVisible(true);
                            efChildUom3.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"3")==1)
                        {
                            efUomcodc4.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc4.setEnabled(false);
                            efUomcodc4.setVisible(true);
                            efUomcodc4.setEntryRequired(false);
                            efUomqty4.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty4.setEnabled(false);
                            efUomqty4.setVisible(true);
                            efUomqty4.setEntryRequired(false);
                            efChildUom4.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom4.setEnabled(false);
                            efChildUom4.setVisible(true);
                            efChildUom4.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"4")==1)
                        {
                            efUomcodc5.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc5.setEnabled(false);
                            efUomcodc5.setVisible(true);
                            efUomcodc5.setEntryRequired(false);
                            efUomqty5.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty5.setEnabled(false);
                            efUomqty5.setVisible(true);
                            efUomqty5.setEntryRequired(false);
                            efChildUom5.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom5.setEnabled(false);
                            efChildUom5.setVisible(true);
                            efChildUom5.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"5")==1)
                        {
                            efUomcodc6.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc6.setEnabled(false);
                            efUomcodc6.setVisible(true);
                            efUomcodc6.setEntryRequired(false);
                            efUomqty6.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty6.setEnabled(false);
                            efUomqty6.setVisible(true);
                            efUomqty6.setEntryRequired(false);
                            efChildUom6.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom6.setEnabled(false);
                            efChildUom6.setVisible(true);
                            efChildUom6.setEntryRequired(false);
                        }
                        // rs is advanced only while the new index text differs from the row count,
                        // so the pass for the last row does not call next(). The loop condition
                        // reads only the two text fields, not the status set here.
                        efIndex.addString("1");
                        if (CMtfUtil.compare(efIndex.getText(),efNumrows.getText()) != 0)
                        {
                            if ((null != rs) && (rs.next()))
                            {
                                retStatus = 0;
                            }
                            else
                            {
                                retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
                            }

                        }

                    } while (!(efIndex.getText().equals(efNumrows.getText())));
                }


                // The display uom query runs whatever the child query's outcome was, since rs and
                // retStatus are reset first.
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Same filters and escaping as the child query, in the same order, against the
                    // display uom command.
                    rs = session.executeDSQL("list rf uom quantities for display uom where prtnum = '" + escapeDsql(efPrtnum.getText()) + "' and ftpcod = '" + escapeDsql(efFtpcod.getText()) + "' and wh_id = '" + escapeDsql(display.getVariable("global.wh_id")) + "' and prt_client_id = '" + escapeDsql(efPrtClientId.getText()) + "'");
                }
                catch (MocaException mocaEx)
                {
                    retStatus = mocaEx.getErrorCode();
                }
                // As above, the rows come from the session's global results after getResults
                // succeeds.
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    // A failed display query clears bookmarks and fills no display slot.
                    session.clearAllBookMarks();
                }
                else if (retStatus == 0)
                {
                    // efNumrows and efIndex are reused for this second walk, so the values left by
                    // the child walk are overwritten here.
                    if (null != rs)
                    {
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else
                    {
                        efNumrows.setText(Integer.toString(0));
                    }

                    efIndex.setText("0");


                    // Same zero-row guard as the child walk.
                    if (!(efIndex.getText().equals(efNumrows.getText())))
                    do
                    {
                        // Same index-to-slot mapping as the child walk, but into efUomcodd,
                        // efDspqty and efDspuom from the uomcod, dspqty and dspuom columns.
                        if (CMtfUtil.verify(efIndex.getText(),"0")==1)
                        {
                            efUomcodd1.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd1.setEnabled(false);
                            efUomcodd1.setVisible(true);
                            efUomcodd1.setEntryRequired(false);
                            efDspqty1.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty1.setEnabled(false);
                            efDspqty1.setVisible(true);
                            efDspqty1.setEntryRequired(false);
                            efDspuom1.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom1.setEnabled(false);
                            efDspuom1.setVisible(true);
                            efDspuom1.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"1")==1)
                        {
                            efUomcodd2.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd2.setEnabled(false);
                            efUomcodd2.setVisible(true);
                            efUomcodd2.setEntryRequired(false);
                            efDspqty2.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty2.setEnabled(false);
                            efDspqty2.setVisible(true);
                            efDspqty2.setEntryRequired(false);
                            efDspuom2.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom2.setEnabled(false);
                            efDspuom2.setVisible(true);
                            efDspuom2.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"2")==1)
                        {
                            efUomcodd3.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd3.setEnabled(false);
                            efUomcodd3.setVisible(true);
                            efUomcodd3.setEntryRequired(false);
                            efDspqty3.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty3.setEnabled(false);
                            efDspqty3.setVisible(true);
                            efDspqty3.setEntryRequired(false);
                            efDspuom3.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom3.setEnabled(false);
                            efDspuom3.setVisible(true);
                            efDspuom3.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"3")==1)
                        {
                            efUomcodd4.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd4.setEnabled(false);
                            efUomcodd4.setVisible(true);
                            efUomcodd4.setEntryRequired(false);
                            efDspqty4.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty4.setEnabled(false);
                            efDspqty4.setVisible(true);
                            efDspqty4.setEntryRequired(false);
                            efDspuom4.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom4.setEnabled(false);
                            efDspuom4.setVisible(true);
                            efDspuom4.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"4")==1)
                        {
                            efUomcodd5.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd5.setEnabled(false);
                            efUomcodd5.setVisible(true);
                            efUomcodd5.setEntryRequired(false);
                            efDspqty5.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty5.setEnabled(false);
                            efDspqty5.setVisible(true);
                            efDspqty5.setEntryRequired(false);
                            efDspuom5.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom5.setEnabled(false);
                            efDspuom5.setVisible(true);
                            efDspuom5.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"5")==1)
                        {
                            efUomcodd6.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd6.setEnabled(false);
                            efUomcodd6.setVisible(true);
                            efUomcodd6.setEntryRequired(false);
                            efDspqty6.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty6.setEnabled(false);
                            efDspqty6.setVisible(true);
                            efDspqty6.setEntryRequired(false);
                            efDspuom6.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom6.setEnabled(false);
                            efDspuom6.setVisible(true);
                            efDspuom6.setEntryRequired(false);
                        }
                        // Advancing works as in the child walk: next() is called only while the
                        // index and count texts differ.
                        efIndex.addString("1");
                        if (CMtfUtil.compare(efIndex.getText(),efNumrows.getText()) != 0)
                        {
                            if ((null != rs) && (rs.next()))
                            {
                                retStatus = 0;
                            }
                            else
                            {
                                retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
                            }

                        }

                    } while (!(efIndex.getText().equals(efNumrows.getText())));
                }





            }
            // Reached whether the queries ran, failed or were skipped.
            return true;
        }

        @Override
		public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        }
    }
    /**
     * Opens the item detail form logic for the part and client currently on this form.
     */
    private class FkeyItmDtlCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyItmDtlCommand()
        {
            super("cmdFkeyItmDtl","FkeyItmDtl","lblFkeyItmDtl",'2');
        }

        @Override
		public void execute(IContainer container)
            throws NullPointerException, ClassNotFoundException, 
                XFormAlreadyOnStack, 
                XInvalidState, XInvalidRequest, XInvalidArg, 
                XFailedRequest, MocaException
        {
            // The new form logic is created first, and both ITEM_DETAIL variables are set before
            // run(), so they are in place when that form starts.
            AFormLogic newForm = display.createFormLogic(
                    "ITEM_DETAIL",MtfConstants.EFlow.SHOW_FORM);
            // Both values are taken from this form's fields as they stand when the key is pressed.
            display.setVariable("ITEM_DETAIL.prt_num",efPrtnum.getText());
            display.setVariable("ITEM_DETAIL.prt_client_id",efPrtClientId.getText());
            newForm.run();
        }
}

    /**
     * Leaves the form: clears session bookmarks and every form field, then returns.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack","FkeyBack","lblFkeyBack",'1');
        }

        @Override
		public void execute(IContainer container)
            throws XFormAlreadyOnStack
        {
            // Bookmarks are cleared before the form, so no saved positions outlive this form's
            // results.
            session.clearAllBookMarks();
            frmMain.clearForm();
            // The "*" text is set again after clearForm, so the marker carries the same text the
            // constructor gave it when the form is next entered.
            efPrtnumInd.setText("*");
            frmMain.formReturn();
        }
    }

    // Shows the indicator when the part number is longer than its field width
    private void setPrtnumIndicator()
    {
        // The test is strictly greater than. With a field width of 20, a 20-character part number
        // hides the marker and a 21-character one shows it.
        if (efPrtnum.getText().length() > efPrtnum.getWidth())
        {
            efPrtnumInd.setVisible(true);
        }
        else
        {
            efPrtnumInd.setVisible(false);
        }
    }

    /**
     * Code field handler: onFieldEntry reloads both slot sets when the saved and current codes
     * pass the verify check, and onFieldExit only returns true.
     */
    private class FtpcodActions extends CWidgetActionAdapter
    {
        /**
         * Runs the same two-query load as onFormEntry, but clears the display slots too and tests
         * the saved code instead of the code's length. Afterwards it saves the code, refreshes the
         * form and returns true.
         */
        @Override
		public boolean onFieldEntry(IInteractiveWidget ef) throws Exception
        {
            MocaResults rs = null;
            int retStatus = 0;

            // As in onFormEntry, this value is replaced before any use.
            rs = session.getGlobalMocaResults();

            // Rows reload only when verify of the saved code and the current code returns 0. The
            // saved code is written at the end of this entry, so it holds the code the slots were
            // shown for, and a code typed since then reloads them.
            if (CMtfUtil.verify(efOldFtpcod.getText(),efFtpcod.getText())==0)
            {
                // The child slots are reset before the query, so a failed or empty query leaves
                // them blank; the quantity fields are hidden as well.
                efUomcodc1.clear();
                efUomcodc2.clear();
                efUomcodc3.clear();
                efUomcodc4.clear();
                efUomcodc5.clear();
                efUomcodc6.clear();
                efUomqty1.clear();
                efUomqty1.setVisible(false);
                efUomqty2.clear();
                efUomqty2.setVisible(false);
                efUomqty3.clear();
                efUomqty3.setVisible(false);
                efUomqty4.clear();
                efUomqty4.setVisible(false);
                efUomqty5.clear();
                efUomqty5.setVisible(false);
                efUomqty6.clear();
                efUomqty6.setVisible(false);
                efChildUom1.clear();
                efChildUom2.clear();
                efChildUom3.clear();
                efChildUom4.clear();
                efChildUom5.clear();
                efChildUom6.clear();


                try
                {
                    rs = null;
                    retStatus = 0;
                    // The where clause lists ftpcod last here, unlike in onFormEntry; the values
                    // and the escaping are the same.
                    rs = session.executeDSQL("list rf uom quantities for child uom where prtnum = '" + escapeDsql(efPrtnum.getText()) + "' and wh_id = '" + escapeDsql(display.getVariable("global.wh_id")) + "' and prt_client_id = '" + escapeDsql(efPrtClientId.getText()) + "' and ftpcod = '" + escapeDsql(efFtpcod.getText()) + "'");
                }
                catch (MocaException mocaEx)
                {
                    // The error code of a failed command goes into the shared status check below.
                    retStatus = mocaEx.getErrorCode();
                }
                if ((rs != null) && (retStatus == 0))
                {
                    // A successful command is followed by getResults, and the rows are then
                    // re-read from the session's global results.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    // Nonzero status: bookmarks are cleared and the child slots stay blank.
                    session.clearAllBookMarks();
                }
                else if (retStatus == 0)
                {
                    // Same zero-row rule as onFormEntry: a null result or 0 rows leaves efNumrows
                    // at "0", and the loop is skipped.
                    if (null != rs)
                    {
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else
                    {
                        efNumrows.setText(Integer.toString(0));
                    }

                    // The index starts at "0" for the child walk.
                    efIndex.setText("0");


                    if (!(efIndex.getText().equals(efNumrows.getText())))
                    do
                    {
                        // Index texts "0" to "5" map to child slots 1 to 6. Each filled slot is
                        // made visible, disabled and not required.
                        if (CMtfUtil.verify(efIndex.getText(),"0")==1)
                        {
                            efUomcodc1.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc1.setEnabled(false);
                            efUomcodc1.setVisible(true);
                            efUomcodc1.setEntryRequired(false);
                            efUomqty1.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty1.setEnabled(false);
                            efUomqty1.setVisible(true);
                            efUomqty1.setEntryRequired(false);
                            efChildUom1.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom1.setEnabled(false);
                            efChildUom1.setVisible(true);
                            efChildUom1.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"1")==1)
                        {
                            efUomcodc2.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc2.setEnabled(false);
                            efUomcodc2.setVisible(true);
                            efUomcodc2.setEntryRequired(false);
                            efUomqty2.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty2.setEnabled(false);
                            efUomqty2.setVisible(true);
                            efUomqty2.setEntryRequired(false);
                            efChildUom2.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom2.setEnabled(false);
                            efChildUom2.setVisible(true);
                            efChildUom2.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"2")==1)
                        {
                            efUomcodc3.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc3.setEnabled(false);
                            efUomcodc3.setVisible(true);
                            efUomcodc3.setEntryRequired(false);
                            efUomqty3.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty3.setEnabled(false);
                            efUomqty3.setVisible(true);
                            efUomqty3.setEntryRequired(false);
                            efChildUom3.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom3.setEnabled(false);
                            efChildUom3.setVisible(true);
                            efChildUom3.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"3")==1)
                        {
                            efUomcodc4.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc4.setEnabled(false);
                            efUomcodc4.setVisible(true);
                            efUomcodc4.setEntryRequired(false);
                            efUomqty4.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty4.setEnabled(false);
                            efUomqty4.setVisible(true);
                            efUomqty4.setEntryRequired(false);
                            efChildUom4.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom4.setEnabled(false);
                            efChildUom4.setVisible(true);
                            efChildUom4.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"4")==1)
                        {
                            efUomcodc5.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc5.setEnabled(false);
                            efUomcodc5.setVisible(true);
                            efUomcodc5.setEntryRequired(false);
                            efUomqty5.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty5.setEnabled(false);
                            efUomqty5.setVisible(true);
                            efUomqty5.setEntryRequired(false);
                            efChildUom5.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom5.setEnabled(false);
                            efChildUom5.setVisible(true);
                            efChildUom5.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"5")==1)
                        {
                            efUomcodc6.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodc6.setEnabled(false);
                            efUomcodc6.setVisible(true);
                            efUomcodc6.setEntryRequired(false);
                            efUomqty6.setText(CMtfUtil.getValue(rs,"uomqty"));
                            efUomqty6.setEnabled(false);
                            efUomqty6.setVisible(true);
                            efUomqty6.setEntryRequired(false);
                            efChildUom6.setText(CMtfUtil.getValue(rs,"child_uom"));
                            efChildUom6.setEnabled(false);
                            efChildUom6.setVisible(true);
                            efChildUom6.setEntryRequired(false);
                        }
                        // next() is called only while the index and count texts still differ; the
                        // status set here is overwritten before the display query.
                        efIndex.addString("1");
                        if (CMtfUtil.compare(efIndex.getText(),efNumrows.getText()) != 0)
                        {
                            if ((null != rs) && (rs.next()))
                            {
                                retStatus = 0;
                            }
                            else
                            {
                                retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
                            }

                        }

                    } while (!(efIndex.getText().equals(efNumrows.getText())));
                }


                // The display slots are reset here, before their own query. The quantity fields
                // are hidden again, while the display code and display uom fields are only
                // cleared.
                efUomcodd1.clear();
                efUomcodd2.clear();
                efUomcodd3.clear();
                efUomcodd4.clear();
                efUomcodd5.clear();
                efUomcodd6.clear();
                efDspqty1.clear();
                efDspqty1.setVisible(false);
                efDspqty2.clear();
                efDspqty2.setVisible(false);
                efDspqty3.clear();
                efDspqty3.setVisible(false);
                efDspqty4.clear();
                efDspqty4.setVisible(false);
                efDspqty5.clear();
                efDspqty5.setVisible(false);
                efDspqty6.clear();
                efDspqty6.setVisible(false);
                efDspuom1.clear();
                efDspuom2.clear();
                efDspuom3.clear();
                efDspuom4.clear();
                efDspuom5.clear();
                efDspuom6.clear();


                try
                {
                    rs = null;
                    retStatus = 0;
                    // Display uom query with the same four filters, ftpcod again last.
                    rs = session.executeDSQL("list rf uom quantities for display uom where prtnum = '" + escapeDsql(efPrtnum.getText()) + "' and wh_id = '" + escapeDsql(display.getVariable("global.wh_id")) + "' and prt_client_id = '" + escapeDsql(efPrtClientId.getText()) + "' and ftpcod = '" + escapeDsql(efFtpcod.getText()) + "'");
                }
                catch (MocaException mocaEx)
                {
                    retStatus = mocaEx.getErrorCode();
                }
                // Rows come from the session's global results after a successful getResults.
                if ((rs != null) && (retStatus == 0))
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    // A failed display query clears bookmarks and leaves the display slots blank
                    // after the reset above.
                    session.clearAllBookMarks();
                }
                else if (retStatus == 0)
                {
                    if (null != rs)
                    {
                        efNumrows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else
                    {
                        efNumrows.setText(Integer.toString(0));
                    }

                    // efIndex and efNumrows are reused for the display walk, replacing the child
                    // walk's values.
                    efIndex.setText("0");


                    // A "0" count skips the do-while, so an empty result leaves the display slots
                    // blank.
                    if (!(efIndex.getText().equals(efNumrows.getText())))
                    do
                    {
                        // Index texts "0" to "5" map to display slots 1 to 6, from the uomcod,
                        // dspqty and dspuom columns.
                        if (CMtfUtil.verify(efIndex.getText(),"0")==1)
                        {
                            efUomcodd1.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd1.setEnabled(false);
                            efUomcodd1.setVisible(true);
                            efUomcodd1.setEntryRequired(false);
                            efDspqty1.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty1.setEnabled(false);
                            efDspqty1.setVisible(true);
                            efDspqty1.setEntryRequired(false);
                            efDspuom1.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom1.setEnabled(false);
                            efDspuom1.setVisible(true);
                            efDspuom1.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"1")==1)
                        {
                            efUomcodd2.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd2.setEnabled(false);
                            efUomcodd2.setVisible(true);
                            efUomcodd2.setEntryRequired(false);
                            efDspqty2.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty2.setEnabled(false);
                            efDspqty2.setVisible(true);
                            efDspqty2.setEntryRequired(false);
                            efDspuom2.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom2.setEnabled(false);
                            efDspuom2.setVisible(true);
                            efDspuom2.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"2")==1)
                        {
                            efUomcodd3.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd3.setEnabled(false);
                            efUomcodd3.setVisible(true);
                            efUomcodd3.setEntryRequired(false);
                            efDspqty3.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty3.setEnabled(false);
                            efDspqty3.setVisible(true);
                            efDspqty3.setEntryRequired(false);
                            efDspuom3.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom3.setEnabled(false);
                            efDspuom3.setVisible(true);
                            efDspuom3.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"3")==1)
                        {
                            efUomcodd4.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd4.setEnabled(false);
                            efUomcodd4.setVisible(true);
                            efUomcodd4.setEntryRequired(false);
                            efDspqty4.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty4.setEnabled(false);
                            efDspqty4.setVisible(true);
                            efDspqty4.setEntryRequired(false);
                            efDspuom4.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom4.setEnabled(false);
                            efDspuom4.setVisible(true);
                            efDspuom4.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"4")==1)
                        {
                            efUomcodd5.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd5.setEnabled(false);
                            efUomcodd5.setVisible(true);
                            efUomcodd5.setEntryRequired(false);
                            efDspqty5.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty5.setEnabled(false);
                            efDspqty5.setVisible(true);
                            efDspqty5.setEntryRequired(false);
                            efDspuom5.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom5.setEnabled(false);
                            efDspuom5.setVisible(true);
                            efDspuom5.setEntryRequired(false);
                        }

                        if (CMtfUtil.verify(efIndex.getText(),"5")==1)
                        {
                            efUomcodd6.setText(CMtfUtil.getValue(rs,"uomcod"));
                            efUomcodd6.setEnabled(false);
                            efUomcodd6.setVisible(true);
                            efUomcodd6.setEntryRequired(false);
                            efDspqty6.setText(CMtfUtil.getValue(rs,"dspqty"));
                            efDspqty6.setEnabled(false);
                            efDspqty6.setVisible(true);
                            efDspqty6.setEntryRequired(false);
                            efDspuom6.setText(CMtfUtil.getValue(rs,"dspuom"));
                            efDspuom6.setEnabled(false);
                            efDspuom6.setVisible(true);
                            efDspuom6.setEntryRequired(false);
                        }
                        // Same advance rule as the child walk: the pass for the last row does not
                        // call next().
                        efIndex.addString("1");
                        if (CMtfUtil.compare(efIndex.getText(),efNumrows.getText()) != 0)
                        {
                            if ((null != rs) && (rs.next()))
                            {
                                retStatus = 0;
                            }
                            else
                            {
                                retStatus = WMDErrors.eDB_NO_ROWS_AFFECTED;
                            }

                        }

                    } while (!(efIndex.getText().equals(efNumrows.getText())));
                }





            }
            // Saved even when the verify check skipped the load or a query failed, so the next
            // entry compares against this code.
            efOldFtpcod.setText(efFtpcod.getText());
            // The form is refreshed once, after all of this handler's field changes.
            frmMain.refresh();
            return true;
        }

        @Override
		public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // The code is saved on field entry, after its compare, so a code typed here still
            // differs from it on the next entry.
            return true;
        }

    }

}
