/*
 * Lets the current user view and edit a personal note kept as one string in the notes column of
 * rf_notes, keyed by usr_id. On entry the note is read and cut into fixed-width lines that match
 * the display width held in the hidden srnlen field: twelve lines of 20 characters for a width of
 * 20, or six lines of 40 when the width compares as greater. The hidden noteexistsflg field
 * records whether a row was read, and the done command uses it with srnlen to choose an update or
 * an insert, padding each line back to full width. The back command and the timer call formBack
 * without saving.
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
import com.belberen.mtf.foundation.presentation.ATimerAction;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

public class ToolsNote extends AFormLogic
{
    public IWidgetActionValidator actToolsNote;
    public IFormSegment segDef;
    /**
     * All twelve line fields are created visible and enabled, but in the 40-character layout only
     * efLine01 to efLine06 are filled and saved, while efLine07 to efLine12 are neither filled nor
     * saved.
     */
    public IEntryField efLine01;
    public IEntryField efLine02;
    public IEntryField efLine03;
    public IEntryField efLine04;
    public IEntryField efLine05;
    public IEntryField efLine06;
    public IEntryField efLine07;
    public IEntryField efLine08;
    public IEntryField efLine09;
    public IEntryField efLine10;
    public IEntryField efLine11;
    public IEntryField efLine12;
    /**
     * Holds 0 or 1 as text: 0 until onFormEntry reads a note row, then 1. FkeyDoneCommand updates
     * when it is 1 and inserts when it is 0.
     */
    public IEntryField efNoteexistsflg;
    /**
     * Holds global.display_width, copied on each entry, so the done command saves in the same
     * layout that was loaded.
     */
    public IEntryField efSrnlen;
    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyDone;
    public ITimerAction timerForm;

    //-------------------------------------------------------------------------
    // constructor that takes the display for this form
    public ToolsNote(IDisplay _display) throws Exception
    {
        super(_display);

        frmMain = display.createForm("TOOLS_NOTE");

        actToolsNote = new ToolsNoteActions();
        frmMain.addWidgetAction(actToolsNote);

        segDef = frmMain.createSegment("segDef", false);

        // Both helper fields are hidden because they only carry state from onFormEntry to
        // FkeyDoneCommand.
        efSrnlen = segDef.createEntryField("srnlen");
        efSrnlen.setVisible(false);

        efNoteexistsflg = segDef.createEntryField("noteexistsflg");
        efNoteexistsflg.setVisible(false);

        frmMain.setTitle("ttlToolsNote");

        efLine01 = segDef.createEntryField("line01");
        efLine01.setEnabled(true);
        efLine01.setVisible(true);
        efLine01.setEntryRequired(false);

        efLine02 = segDef.createEntryField("line02");
        efLine02.setEnabled(true);
        efLine02.setVisible(true);
        efLine02.setEntryRequired(false);

        efLine03 = segDef.createEntryField("line03");
        efLine03.setEnabled(true);
        efLine03.setVisible(true);
        efLine03.setEntryRequired(false);

        efLine04 = segDef.createEntryField("line04");
        efLine04.setEnabled(true);
        efLine04.setVisible(true);
        efLine04.setEntryRequired(false);

        efLine05 = segDef.createEntryField("line05");
        efLine05.setEnabled(true);
        efLine05.setVisible(true);
        efLine05.setEntryRequired(false);

        efLine06 = segDef.createEntryField("line06");
        efLine06.setEnabled(true);
        efLine06.setVisible(true);
        efLine06.setEntryRequired(false);

        efLine07 = segDef.createEntryField("line07");
        efLine07.setEnabled(true);
        efLine07.setVisible(true);
        efLine07.setEntryRequired(false);

        efLine08 = segDef.createEntryField("line08");
        efLine08.setEnabled(true);
        efLine08.setVisible(true);
        efLine08.setEntryRequired(false);

        efLine09 = segDef.createEntryField("line09");
        efLine09.setEnabled(true);
        efLine09.setVisible(true);
        efLine09.setEntryRequired(false);

        efLine10 = segDef.createEntryField("line10");
        efLine10.setEnabled(true);
        efLine10.setVisible(true);
        efLine10.setEntryRequired(false);

        efLine11 = segDef.createEntryField("line11");
        efLine11.setEnabled(true);
        efLine11.setVisible(true);
        efLine11.setEntryRequired(false);

        efLine12 = segDef.createEntryField("line12");
        efLine12.setEnabled(true);
        efLine12.setVisible(true);
        efLine12.setEntryRequired(false);

        // unbind tool command
        frmMain.unbind(frmMain.getToolsCommand());

        // Done is the only path that writes the note; the command is hidden and bound to the done
        // function key.
        cmdFkeyDone = new FkeyDoneCommand();
        cmdFkeyDone.setVisible(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        // unbind cancel command
        frmMain.unbind(frmMain.getCancelCommand());

        // Back takes the place of the unbound cancel command and leaves without saving.
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // It is created enabled with 30, but run() turns it on only around interact() and
        // onFormEntry swaps in the shorttimer value. On expiry it calls formBack, so edits are not
        // saved.
        timerForm = new FormTimerActions(30, true);
        frmMain.addTimerAction(timerForm);
    }

    //-------------------------------------------------------------------------
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
        XFailedRequest, XFormAlreadyOnStack
    {
        timerForm.setEnabled(true);
        frmMain.interact();
        timerForm.setEnabled(false);
    }

    //-------------------------------------------------------------------------
    // doubles single quotes so the text can sit inside a SQL string literal
    private static String sqlText(String value)
    {
        // For example, it's becomes it''s, which SQL reads back as it's; a null value is returned
        // as null.
        return (value == null) ? null : value.replace("'", "''");
    }

    //=========================================================================
    // Map of all actions defined on this form
    private class ToolsNoteActions extends CWidgetActionAdapter
    {
        //---------------------------------------------------------------------
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;
        
            timerForm.setTimerDuration
                (Integer.parseInt(display.getVariable("INIT_POLICIES.shorttimer")));

            // Reset on every entry, so if no row is read the done command inserts instead of
            // updating.
            efNoteexistsflg.setText("0");
            efSrnlen.setText(display.getVariable("global.display_width"));
            
            // The width is compared as text against 20. A result of 0 picks the 20-character
            // layout and 1 picks the 40-character one; any other result runs neither query, leaves
            // the lines blank and flag 0, and later makes done write nothing.
            if (CMtfUtil.compare(efSrnlen.getText(), "20") == 0) {
                try {
                  rs = null;
                  retStatus = 0;
                  // Line n is characters (n-1)*20+1 to n*20 of notes, so lin03 is
                  // SUBSTR(notes,41,20) and twelve lines cover the first 240 characters. RTRIM
                  // strips the padding that RPAD adds on save, and the user id is escaped with
                  // sqlText before it goes into the statement.
                  rs = session.executeDSQL("[select RTRIM(SUBSTR(notes,1,20)) lin01, RTRIM(SUBSTR(notes,21,20)) lin02, RTRIM(SUBSTR(notes,41,20)) lin03, RTRIM(SUBSTR(notes,61,20)) lin04, RTRIM(SUBSTR(notes,81,20)) lin05, RTRIM(SUBSTR(notes,101,20)) lin06, RTRIM(SUBSTR(notes,121,20)) lin07, RTRIM(SUBSTR(notes,141,20)) lin08, RTRIM(SUBSTR(notes,161,20)) lin09, RTRIM(SUBSTR(notes,181,20)) lin10, RTRIM(SUBSTR(notes,201,20)) lin11, RTRIM(SUBSTR(notes,221,20)) lin12 from rf_notes where usr_id = '" + sqlText(display.getVariable("global.usr_id")) + "']");
                }
                catch (MocaException e) {
                  // A MocaException becomes a nonzero status instead of leaving the handler, so
                  // the lines stay blank and the flag stays 0.
                  retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    // The values are read from the session's global results after
                    // CMtfUtil.getResults, not from the object executeDSQL returned. A nonzero
                    // status from getResults also skips the loading step.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                // Only a clean read sets the flag to 1, which later makes the save an update.
                if (retStatus == 0) {
                    efNoteexistsflg.setText("1");
                    efLine01.setText(CMtfUtil.getValue(rs, "lin01"));
                    efLine02.setText(CMtfUtil.getValue(rs, "lin02"));
                    efLine03.setText(CMtfUtil.getValue(rs, "lin03"));
                    efLine04.setText(CMtfUtil.getValue(rs, "lin04"));
                    efLine05.setText(CMtfUtil.getValue(rs, "lin05"));
                    efLine06.setText(CMtfUtil.getValue(rs, "lin06"));
                    efLine07.setText(CMtfUtil.getValue(rs, "lin07"));
                    efLine08.setText(CMtfUtil.getValue(rs, "lin08"));
                    efLine09.setText(CMtfUtil.getValue(rs, "lin09"));
                    efLine10.setText(CMtfUtil.getValue(rs, "lin10"));
                    efLine11.setText(CMtfUtil.getValue(rs, "lin11"));
                    efLine12.setText(CMtfUtil.getValue(rs, "lin12"));
                }
            }
            
            if (CMtfUtil.compare(efSrnlen.getText(), "20") == 1) {
                try {
                  rs = null;
                  retStatus = 0;
                  // Same scheme at 40 characters per line: lin02 is SUBSTR(notes,41,40), and six
                  // lines again cover 240 characters. A note saved in one layout therefore reads
                  // back in the other with its text split at different points.
                  rs = session.executeDSQL("[select RTRIM(SUBSTR(notes,1,40)) lin01, RTRIM(SUBSTR(notes,41,40)) lin02, RTRIM(SUBSTR(notes,81,40)) lin03, RTRIM(SUBSTR(notes,121,40)) lin04, RTRIM(SUBSTR(notes,161,40)) lin05, RTRIM(SUBSTR(notes,201,40)) lin06 from rf_notes where usr_id = '" + sqlText(display.getVariable("global.usr_id")) + "']");
                }
                catch (MocaException e) {
                  retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0) {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus == 0) {
                    efNoteexistsflg.setText("1");
                    efLine01.setText(CMtfUtil.getValue(rs, "lin01"));
                    efLine02.setText(CMtfUtil.getValue(rs, "lin02"));
                    efLine03.setText(CMtfUtil.getValue(rs, "lin03"));
                    efLine04.setText(CMtfUtil.getValue(rs, "lin04"));
                    efLine05.setText(CMtfUtil.getValue(rs, "lin05"));
                    efLine06.setText(CMtfUtil.getValue(rs, "lin06"));
                }
            }
            
            // Redraws the form so the values just set on the fields are shown before the user
            // interacts.
            frmMain.refresh();
            return(true);
        }

        //---------------------------------------------------------------------
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return(false);
        }
    }

    //=========================================================================
    // form timer action
    private class FormTimerActions extends ATimerAction
    {
        //---------------------------------------------------------------------
        // Constructor, sets duration and enable flag
        public FormTimerActions(int durSec, boolean actFlg)
        {
            super(durSec, actFlg);
        }

        //---------------------------------------------------------------------
        // leaves the form when the timer expires
        public void onTimer(IForm _frm) throws Exception
        {
            frmMain.formBack();
        }
    }

    //=========================================================================
    // <fkeyback> Command default class
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;
        //---------------------------------------------------------------------
        // default empty constructor, sets command name, set properties 
        // file text name, sets command key to '1'
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        //---------------------------------------------------------------------
        // processing to provide the 'fkeyback' command
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }
    
    //=========================================================================
    // <fkeydone> Command default class
    private class FkeyDoneCommand extends ACommand
    {
      private static final long serialVersionUID = 0L;
        //---------------------------------------------------------------------
        // default constructor, sets command name, set properties file 
        // text name, sets command key to '6'
        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }

        //---------------------------------------------------------------------
        // processing to provide the 'fkeydone' command: saves the note
        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            // The flag set on entry chooses between update and insert; the user id comes from
            // global.usr_id, not from a field.
            if (CMtfUtil.compare(efNoteexistsflg.getText(), "1") == 0) {
                if (CMtfUtil.compare(efSrnlen.getText(), "20") == 0) {
                    try {
                      session.executeDSQL("[update rf_notes set notes = RPAD('" + sqlText(efLine01.getText()) + "',20)||RPAD('" + sqlText(efLine02.getText()) + "',20)||RPAD('" + sqlText(efLine03.getText()) + "',20)||RPAD('" + sqlText(efLine04.getText()) + "',20)||RPAD('" + sqlText(efLine05.getText()) + "',20)||RPAD('" + sqlText(efLine06.getText()) + "',20)||RPAD('" + sqlText(efLine07.getText()) + "',20)||RPAD('" + sqlText(efLine08.getText()) + "',20)||RPAD('" + sqlText(efLine09.getText()) + "',20)||RPAD('" + sqlText(efLine10.getText()) + "',20)||RPAD('" + sqlText(efLine11.getText()) + "',20)||RPAD('" + sqlText(efLine12.getText()) + "',20) where usr_id = '" + sqlText(display.getVariable("global.usr_id")) + "']");
                    }
                    catch (MocaException e) {
                      // On a failed save the form beeps, shows the error and returns before
                      // formBack, so the user stays on the form with the typed text.
                      display.beep();
                      frmMain.displayErrorMessage(e);
                      return;
                    }
                }
                if (CMtfUtil.compare(efSrnlen.getText(), "20") == 1) {
                    try {
                      // Six lines of 40 characters each give the same 240-character note as the
                      // 20-character layout.
                      session.executeDSQL("[update rf_notes set notes = RPAD('" + sqlText(efLine01.getText()) + "',40)||RPAD('" + sqlText(efLine02.getText()) + "',40)||RPAD('" + sqlText(efLine03.getText()) + "',40)||RPAD('" + sqlText(efLine04.getText()) + "',40)||RPAD('" + sqlText(efLine05.getText()) + "',40)||RPAD('" + sqlText(efLine06.getText()) + "',40) where usr_id = '" + sqlText(display.getVariable("global.usr_id")) + "']");
                    }
                    catch (MocaException e) {
                      display.beep();
                      frmMain.displayErrorMessage(e);
                      return;
                    }
                }
            }
            
            // Reached when no row was read on entry; the insert writes the user id together with
            // the same padded note.
            if (CMtfUtil.compare(efNoteexistsflg.getText(), "0") == 0) {
                if (CMtfUtil.compare(efSrnlen.getText(), "20") == 0) {
                    try {
                      session.executeDSQL("[insert into rf_notes (usr_id,notes) values ('" + sqlText(display.getVariable("global.usr_id")) + "', RPAD('" + sqlText(efLine01.getText()) + "',20)||RPAD('" + sqlText(efLine02.getText()) + "',20)||RPAD('" + sqlText(efLine03.getText()) + "',20)||RPAD('" + sqlText(efLine04.getText()) + "',20)||RPAD('" + sqlText(efLine05.getText()) + "',20)||RPAD('" + sqlText(efLine06.getText()) + "',20)||RPAD('" + sqlText(efLine07.getText()) + "',20)||RPAD('" + sqlText(efLine08.getText()) + "',20)||RPAD('" + sqlText(efLine09.getText()) + "',20)||RPAD('" + sqlText(efLine10.getText()) + "',20)||RPAD('" + sqlText(efLine11.getText()) + "',20)||RPAD('" + sqlText(efLine12.getText()) + "',20) )]");
                    }
                    catch (MocaException e) {
                      display.beep();
                      frmMain.displayErrorMessage(e);
                      return;
                    }
                }
                if (CMtfUtil.compare(efSrnlen.getText(), "20") == 1) {
                    try {
                      session.executeDSQL("[insert into rf_notes (usr_id,notes) values ('" + sqlText(display.getVariable("global.usr_id")) + "', RPAD('" + sqlText(efLine01.getText()) + "',40)||RPAD('" + sqlText(efLine02.getText()) + "',40)||RPAD('" + sqlText(efLine03.getText()) + "',40)||RPAD('" + sqlText(efLine04.getText()) + "',40)||RPAD('" + sqlText(efLine05.getText()) + "',40)||RPAD('" + sqlText(efLine06.getText()) + "',40))]");
                    }
                    catch (MocaException e) {
                      display.beep();
                      frmMain.displayErrorMessage(e);
                      return;
                    }
                }
            }
            // Reached only when no save statement threw, which includes the case where neither
            // width branch matched and nothing was written.
            frmMain.formBack();
        }
    }
}
