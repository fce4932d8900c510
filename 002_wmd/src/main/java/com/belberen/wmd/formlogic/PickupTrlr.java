/*
 * Runs the handheld screen for picking up a trailer in the yard. The user names a trailer by
 * number and an optional carrier code, or gets both prefilled from the current work queue entry,
 * then enters or RFID-scans a source yard location. Field-exit handlers look the trailer up in the
 * trlr table and fill shared hidden entry fields such as trailer id, trailer count and saved
 * location. The source-location exit translates and checks the location and matches the trailer to
 * it. It then checks the location for blocking work and asks whether to move the trailer, which
 * runs trailer pickup and the DEPOSIT_TRLR screen. onFormEntry must run first, since it seeds the
 * RFID sequence and poll flag that the srcloc handlers, the back command and the timer read and
 * update.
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
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;
import com.belberen.wmd.mtfutil.FormUtils;

/**
 * Form logic for the PICKUP_TRLR screen; the inner adapter, command and timer classes below all
 * read and write the same entry-field members declared at the end of the class, so a value set in
 * one handler is what the next handler sees.
 */
public class PickupTrlr extends AFormLogic
{
    /**
     * Builds the form in a fixed order: hidden working fields first, then each visible label and
     * field in screen order, then the form-level command and timer bindings; handlers are attached
     * here, but the values they need are only loaded later by onFormEntry.
     */
    public PickupTrlr (IDisplay _display) throws Exception
    {
        super(_display);
        // The same form name is later passed to display.createFormLogic to start a fresh copy of
        // this screen after a refused move or blocking work.
        frmMain = display.createForm("PICKUP_TRLR");
        actPickupTrlr = new PickupTrlrActions();
        frmMain.addWidgetAction(actPickupTrlr);
        segDef = frmMain.createSegment("segDef", false);
        efSrclocTranslated = segDef.createEntryField("srcloc_translated");
        // Hidden fields never show on screen but still hold text, and the handlers use them as
        // shared working storage between events.
        efSrclocTranslated.setVisible(false);
        efSaveCarcod = segDef.createEntryField("save_carcod");
        efSaveCarcod.setVisible(false);
        efSaveSrcloc = segDef.createEntryField("save_srcloc");
        efSaveSrcloc.setVisible(false);
        efAssetTag = segDef.createEntryField("asset_tag");
        efAssetTag.setVisible(false);
        // Holds "0" or "1" as text; onFormEntry sets "0", the srcloc entry handler sets "1" after
        // a successful poll start, and the srcloc exit and back command reset it to "0" after a
        // successful stop.
        efIsRfidPollRunning = segDef.createEntryField("is_rfid_poll_running");
        efIsRfidPollRunning.setVisible(false);
        efRfidSrcloc = segDef.createEntryField("rfid_srcloc");
        efRfidSrcloc.setVisible(false);
        efNumRows = segDef.createEntryField("num_rows");
        efNumRows.setVisible(false);
        efSrclocInpval = segDef.createEntryField("srcloc_inpval");
        efSrclocInpval.setVisible(false);
        // Filled by the select-into query in onFormEntry, whose own comment gives it as -1;
        // devcod_seq is reset from it after each successful RFID stop.
        efIniDevcodSeq = segDef.createEntryField("ini_devcod_seq");
        efIniDevcodSeq.setVisible(false);
        // Passed unquoted as srtseq to the RFID start and stop commands, so it must hold a number;
        // a successful start replaces it with the srtseq the start returned.
        efDevcodSeq = segDef.createEntryField("devcod_seq");
        efDevcodSeq.setVisible(false);
        efTrlrId = segDef.createEntryField("trlr_id");
        efTrlrId.setVisible(false);
        efNumTrailers = segDef.createEntryField("num_trailers");
        efNumTrailers.setVisible(false);
        efSaveTrlnum = segDef.createEntryField("save_trlnum");
        efSaveTrlnum.setVisible(false);
        efRfidTrlrId = segDef.createEntryField("rfid_trlr_id");
        efRfidTrlrId.setVisible(false);
        frmMain.setTitle("ttlPickupTrlr");
        labLabel2 = segDef.createStaticText("Label2");
        // Entry is required here, but onFormEntry sets entry-required to false for this field in
        // both its branches, so the constructor setting applies only until the form is entered.
        efTrlnum = segDef.createEntryField("trlnum");
        efTrlnum.setEnabled(true);
        efTrlnum.setVisible(true);
        efTrlnum.setEntryRequired(true);
        actTrlnum = new TrlnumActions();
        efTrlnum.addWidgetAction(actTrlnum);
        labLabel3 = segDef.createStaticText("Label3");
        // Carrier code is optional; CarcodActions handles its exit, and onFormEntry disables the
        // field when the trailer came from the work queue.
        efCarcod = segDef.createEntryField("carcod");
        efCarcod.setEnabled(true);
        efCarcod.setVisible(true);
        efCarcod.setEntryRequired(false);
        actCarcod = new CarcodActions();
        efCarcod.addWidgetAction(actCarcod);
        labLabel7 = segDef.createStaticText("Label7");
        // Display-only copy of the trailer's yard location, filled from save_srcloc after a lookup
        // or directly from the work queue entry.
        efDspsrcloc = segDef.createEntryField("dspsrcloc");
        efDspsrcloc.setEnabled(false);
        efDspsrcloc.setVisible(true);
        efDspsrcloc.setEntryRequired(false);
        labLabel4 = segDef.createStaticText("Label4");
        efTrlsiz = segDef.createEntryField("trlsiz");
        efTrlsiz.setEnabled(false);
        efTrlsiz.setVisible(true);
        efTrlsiz.setEntryRequired(false);
        labLabel5 = segDef.createStaticText("Label5");
        efTrlstat = segDef.createEntryField("trlstat");
        efTrlstat.setEnabled(false);
        efTrlstat.setVisible(true);
        efTrlstat.setEntryRequired(false);
        labLabel6 = segDef.createStaticText("Label6");
        efTrltyp = segDef.createEntryField("trltyp");
        efTrltyp.setEnabled(false);
        efTrltyp.setVisible(true);
        efTrltyp.setEntryRequired(false);
        // The source location is the only field that stays enabled and required in both
        // onFormEntry branches; its exit handler performs the pickup itself.
        efSrcloc = segDef.createEntryField("srcloc", "Label8");
        efSrcloc.setEnabled(true);
        efSrcloc.setVisible(true);
        efSrcloc.setEntryRequired(true);
        actSrcloc = new SrclocActions();
        efSrcloc.addWidgetAction(actSrcloc);
        // dummya and dummyb receive the work queue's refloc and wrkref in onFormEntry; being
        // hidden, they keep those values after the user edits trlnum or carcod, so later handlers
        // can still tell where the data came from.
        efDummya = segDef.createEntryField("dummya");
        efDummya.setVisible(false);
        efDummyb = segDef.createEntryField("dummyb");
        efDummyb.setVisible(false);

        // unAssign cancel action
        frmMain.unbind(frmMain.getCancelCommand());

        // Assign the fkey handlers
        cmdFkeyBack = new FkeyBackCommand();
        // The back command is hidden from the command list, but binding it to VK_FKEY_BACK means
        // the back function key still runs FkeyBackCommand.execute.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        // Assign the timer action
        timerForm = new FormTimerActions (5, true);
        // The 5 passed to the timer is only the starting duration; onFormEntry replaces it from
        // INIT_POLICIES.rfid_poll_timer when RFID polling is enabled.
        frmMain.addTimerAction(timerForm);
    }
    /**
     * Enables the timer only for the span of frmMain.interact(), so the RFID timer handler is
     * active while the user is on this form and is switched off once interact returns.
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, XFormAlreadyOnStack
    {
        // Activate the timer action
        timerForm.setEnabled(true);
        // Start the interaction
        frmMain.interact();
     // Deactivate the timer action
        timerForm.setEnabled(false);
    }

    /**
     * Handles leaving the carrier code field by looking up the trailer that matches the trailer
     * number and carrier now on screen, and clearing derived fields when nothing matches.
     */
    private class CarcodActions extends CWidgetActionAdapter
    {

        /**
         * Chooses among four cases of carcod filled or empty against trlnum filled or empty; the
         * code treats a length result of 1 as filled and 0 as empty. Error paths beep, prompt,
         * clear the derived fields and return CMtfUtil.reenter("") instead of true, while success
         * paths fall through to setShortDesc and return true.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            // rs starts as the session's global results, but each query below first sets it to
            // null, so a query that throws leaves rs null and the row-copy blocks skip it.
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // If carcod was populated
            if ( CMtfUtil.length(efCarcod) == 1 )
            {
                // Both trailer number and carrier given: one lookup by both values in the user's
                // warehouse, excluding trailers in status D.
                if ( CMtfUtil.length(efTrlnum) == 1 )   // Trailer Number Populated
                {
                    try
                       {
                           // Obtain the trailer Id for the carcod and trailer Number selected by user
                           rs = null;
                           retStatus = 0;
                           // User-typed values go through escapeQuotes so a quote inside them
                           // stays within the SQL string literal; the warehouse id comes from the
                           // global.wh_id display variable.
                           rs  = session.executeDSQL(
                                "[select trlr_id,"                                                                  +
                                "         trlr_num,"                                                                +
                                "         carcod,"                                                                  +
                                "         trlr_size,"                                                               +
                                "         trlr_stat,"                                                               +
                                "         trlr_typ,"                                                                +
                                "         yard_loc  " +
                                "  from trlr"                                                                     +
                                "   where trlr_num = '" + escapeQuotes(efTrlnum.getText())  + "'"                 +
                                "    and carcod = '" + escapeQuotes(efCarcod.getText())  + "'"                    +
                                "    and trlr_stat <> '" + "D" + "'"                                              +
                                "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"                               );

                          }
                        catch (MocaException  e)
                        {
                        // Any MocaException code, including the one for no matching row, is kept
                        // in retStatus and sends the handler to the error branch after the row
                        // copy is skipped.
                        retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            // Only the first row is used; the copied trlr_num and carcod overwrite
                            // what the user typed with the stored values.
                            rs.next(); // Move the cursor to first row
                            efTrlrId.setText(rs.getString("trlr_id"));
                            efTrlnum.setText(rs.getString("trlr_num"));
                            efCarcod.setText(rs.getString("carcod"));
                            efTrlsiz.setText(rs.getString("trlr_size"));
                            efTrlstat.setText(rs.getString("trlr_stat"));
                            efTrltyp.setText(rs.getString("trlr_typ"));
                            // save original trailer location
                            efSaveSrcloc.setText(rs.getString("yard_loc"));
                        }
                        // If the cursor doesn't contain one and only one record
                        // i.e. if moca returns an error code
                        if (retStatus != 0)
                        {
                            // A failed lookup of the number-plus-carrier pair is reported with the
                            // invalid-carcod message, since the trailer number was accepted on its
                            // own exit.
                            display.beep();
                            frmMain.promptMessageAnyKey(MSG_TRLNUM_C);
                            efNumTrailers.clear();
                            efTrlsiz.clear();
                            efTrlstat.clear();
                            efTrltyp.clear();
                            efSrcloc.clear();
                            // Copying the just-cleared srcloc keeps srcloc_translated in step with
                            // srcloc; each place in this form that clears srcloc does the same so
                            // no stale translation outlives the input.
                            efSrclocTranslated.setText(efSrcloc.getText());
                            efDspsrcloc.clear();
                            efTrlrId.clear();
                            // The value from CMtfUtil.reenter is returned instead of true on each
                            // failure path in these handlers.
                            return CMtfUtil.reenter("");
                        }

                      // set dspsrcloc
                      efDspsrcloc.setText(efSaveSrcloc.getText());
                      // Clears any message line left by earlier handlers, such as the enter-carcod
                      // status, once the pair has resolved.
                      frmMain.resetMessageLine();
                }

                else if ( CMtfUtil.length(efTrlnum) == 0 )
                {
                    // A carrier code without a trailer number cannot identify a trailer, so this
                    // is reported with the invalid trailer number message and the derived fields
                    // are cleared.
                    display.beep();
                    frmMain.promptMessageAnyKey(MSG_TRLNUM_A);
                    efNumTrailers.clear();
                    efTrlsiz.clear();
                    efTrlstat.clear();
                    efTrltyp.clear();
                    efSrcloc.clear();
                    efSrclocTranslated.setText(efSrcloc.getText());
                    efDspsrcloc.clear();
                    efTrlrId.clear();
                    return CMtfUtil.reenter("");
                }

            }

            // If carcod was not populated
           else if ( CMtfUtil.length(efCarcod) == 0 )
            {
              // Trailer number given without a carrier code; the path depends on whether the data
              // came from the work queue, tested through the hidden dummya copy.
              if ( CMtfUtil.length(efTrlnum) == 1 )    // Trailer Number Populated
                {
                   // Uses the same dummya test as onFormEntry, where a result of 0 marks values
                   // that came from the work queue; that case looks only for the trailer with that
                   // number and a null carcod.
                   if (CMtfUtil.verifyString(efDummya.getText(),"","10") == 0)
               {
                  try
                  {
                      // Obtain the trailer Id for the trailer Number, and null carcod that is selected by user
                     rs = null;
                     retStatus = 0;
                     // Matches a null carcod with "is null", because an equality test against an
                     // empty string would not select null rows in SQL.
                     rs  = session.executeDSQL(
                          "[select trlr_id,"                                                                  +
                          "        trlr_num,"                                                                 +
                          "        carcod,"                                                                   +
                          "         trlr_size,"                                                               +
                          "        trlr_stat,"                                                                +
                          "        trlr_typ,"                                                                 +
                          "        yard_loc  " +
                          "  from trlr"                                                                       +
                          "   where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"                    +
                          "    and carcod is null"                                                            +
                          "    and trlr_stat <> '" + "D" + "'"                                                +
                          "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"                                 );
                 }
              catch (MocaException  e)
              {
                  // The error code is handled by the shared block after these branches, which
                  // reports the invalid-carcod message.
                  retStatus = e.getErrorCode();
              }
               }
                   else

                      if (CMtfUtil.verifyString(efDummya.getText(),"","10") == 1)
                        {
                          // Not from the work queue: the number of live trailers with this number
                          // decides whether a carrier code is needed to pick one.
                          try
                          {
                              //Obtain the count of trailer numbers matched by the trailer number selected by user
                              rs = null;
                              retStatus = 0;
                              // A count query yields one row even when nothing matches, so on
                              // success num_trailers is set to a number, for example "0" when no
                              // trailer has the number.
                              rs  = session.executeDSQL(
                                      "[select count(trlr_num) num_trailers"                                      +
                                   "   from trlr"                                                                 +
                                   "  where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"                +
                                   "    and trlr_stat <> '" + "D" + "'"                                           +
                                   "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "' ]"                                );

                       }
                          catch (MocaException  e)
                      {
                                   retStatus = e.getErrorCode();
                      }
                      if (rs != null && retStatus == 0)
                      {
                          rs.next(); // Move the cursor to first row
                          // The count is kept as text in the hidden num_trailers field and
                          // compared as a string against "0" and "1" below.
                          efNumTrailers.setText(rs.getString("num_trailers"));
                      }

                      // Error checking for Carcod
                      // If the count is zero, produce the error message and break out of the on field exit function
                      if (CMtfUtil.compare(efNumTrailers.getText(), "0") == 0)
                      {
                          // No trailer has this number: the count is cleared and the user must
                          // re-enter the field.
                          display.beep();
                          frmMain.promptMessageAnyKey(MSG_TRLNUM_A);
                          efNumTrailers.clear();
                          return CMtfUtil.reenter("");
                      }

                     // If the count is > 1, and the trailer number selected by user is not in the work queue
                     //  produce the message asking the user to enter a carcod
                      else if (CMtfUtil.compare(efNumTrailers.getText(), "1") == 1)
                      {
                          // With more than one match, the enter-carcod status is shown with
                          // displayMessage, which does not wait for a key and does not return, so
                          // execution continues to the lookup below.
                          if ((CMtfUtil.verifyString(efDummyb.getText(),efCarcod.getText(),"10") == 1))
                          {
                              if ((CMtfUtil.compare(efDummyb.getText(), "") == 0))
                              {
                                  efCarcod.clear();
                                  frmMain.displayMessage(MSG_TRLNUM_B);
                              }
                          }
                          else if ((CMtfUtil.verifyString(efDummyb.getText(),efCarcod.getText(),"10") == 0))
                          {
                              efCarcod.clear();
                              frmMain.displayMessage(MSG_TRLNUM_B);
                          }

                      }

                      // If a count was returned, obtain the trailer information for the trailer number with no carcod
                      if (CMtfUtil.length(efNumTrailers) == 1)
                      {
                          // Because the zero case returned above, num_trailers here holds a count
                          // of one or more, and the lookup takes the trailer with this number and
                          // no carrier.
                          try
                          {
                              // Obtain the trailer information for the one and only trailer matched with the selected trailer number
                              rs = null;
                              retStatus = 0;
                              rs  = session.executeDSQL(
                                 "[select trlr_id,"                                                       +
                              "         trlr_num,"                                                     +
                              "         carcod,"                                                       +
                              "         trlr_size,"                                                    +
                              "         trlr_stat,"                                                    +
                              "         trlr_typ,"                                                     +
                              "         yard_loc   " +
                              "  from trlr"                                                            +
                              "   where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"          +
                              "    and carcod is null "                                                 +
                              "    and trlr_stat <> '" + "D" + "'"                                      +
                              "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"                      );

                       }
                          catch (MocaException  e)
                                 {
                               retStatus = e.getErrorCode();
                               }
                      }

                      else if (CMtfUtil.length(efNumTrailers) == 0)
                      {
                          try
                          {
                              rs = null;
                              retStatus = 0;
                              // Unlike the other lookups, this one has no carcod condition, so any
                              // carrier's trailer with this number can match, and only its first
                              // row is used.
                              rs  = session.executeDSQL(
                                      "[select trlr_id,"                                                           +
                                   "        trlr_num,"                                                         +
                                   "        carcod,"                                                           +
                                   "        trlr_size,"                                                        +
                                   "        trlr_stat,"                                                        +
                                   "        trlr_typ,"                                                         +
                                   "        yard_loc " +
                                   "  from trlr"                                                               +
                                   "  where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"             +
                                   "   and trlr_stat <> '" + "D" + "'"                                         +
                                   "   and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"                      );

                                   }
                                   catch (MocaException  e)
                                   {
                                retStatus = e.getErrorCode();
                           }
                  }
                }

                 // Shared result handling for each branch of the no-carcod path: a successful
                 // lookup copies the first row into the screen and hidden fields.
                 if (rs != null && retStatus == 0)
                 {
                       rs.next(); // Move the cursor to first row
                       efTrlrId.setText(rs.getString("trlr_id"));
                       efTrlnum.setText(rs.getString("trlr_num"));
                       efCarcod.setText(rs.getString("carcod"));
                       efTrlsiz.setText(rs.getString("trlr_size"));
                       efTrlstat.setText(rs.getString("trlr_stat"));
                       efTrltyp.setText(rs.getString("trlr_typ"));
                       // save original trailer location
                       efSaveSrcloc.setText(rs.getString("yard_loc"));
                   }

                 // If the cursor doesn't contain one and only one record
                 // i.e. if moca returns an error code
                if (retStatus != 0)
                 {
                    // Any nonzero code from the last query run is reported with the invalid-carcod
                    // message, and the derived fields are cleared as in the both-filled case.
                    display.beep();
                    frmMain.promptMessageAnyKey(MSG_TRLNUM_C);
                    efNumTrailers.clear();
                    efTrlsiz.clear();
                    efTrlstat.clear();
                    efTrltyp.clear();
                    efSrcloc.clear();
                    efSrclocTranslated.setText(efSrcloc.getText());
                    efDspsrcloc.clear();
                    efTrlrId.clear();
                    return CMtfUtil.reenter("");
                }

                // set dspsrcloc
                efDspsrcloc.setText(efSaveSrcloc.getText());
                // Resetting the message line here also removes the enter-carcod status shown
                // earlier for multiple matches when the follow-up lookup succeeds.
                frmMain.resetMessageLine();
            }

             // if the trailer number was also not populated
                else if ( CMtfUtil.length(efTrlnum) == 0 )
              {
              // Both fields empty is not an error: derived fields are cleared so nothing from an
              // earlier trailer stays on screen, and the handler returns true.
              efNumTrailers.clear();
              efTrlsiz.clear();
              efTrlstat.clear();
              efTrltyp.clear();
              efSrcloc.clear();
              efSrclocTranslated.setText(efSrcloc.getText());
              efDspsrcloc.clear();
              efTrlrId.clear();
              frmMain.resetMessageLine();
              }
          }

             // Runs on each non-failing exit, including an empty trailer number, and replaces
             // trlstat with the description built by setShortDesc.
             setShortDesc(efTrlnum.getText());
            return true;
        } // of on field exit
    }
    /**
     * Handles the source location field: entering it checks trailer activity and starts RFID
     * polling; leaving it stops polling, validates the location, identifies the trailer and
     * carries out the pickup.
     */
    private class SrclocActions extends CWidgetActionAdapter
    {

        /**
         * Returns false, with focus moved back to the trailer number, when the trailer has
         * activity; otherwise it optionally starts the RFID tag poll and returns true even if the
         * start failed.
         */
        @Override
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // if there's a trailer activity, don't allow pickup
            if (FormUtils.trailerActivityExists(session, efTrlrId.getText(), display.getVariable("global.wh_id")))
            {
                display.beep();
                // This key is passed as a literal here, where the other handlers use the MSG_
                // constants for their message keys.
                frmMain.promptMessageAnyKey("errTrlrBusy");
                efTrlnum.setFocus();
                return false;
            }

            // RFID poll
            if (  ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") ) == 1) && ((CMtfUtil.verify(efIsRfidPollRunning.getText(), "0")) == 1) )
            {

                // Startup RFID tag poll
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Starts a poll for this device and warehouse; srtseq is the current
                    // devcod_seq, which is the initial value copied in onFormEntry unless a prior
                    // start replaced it.
                    rs  = session.executeDSQL(
                    "process rfid tag start " +
                    "where wh_id = '" + display.getVariable("global.wh_id") + "' " +
                    "and devcod = '" + display.getVariable("global.devcod") + "' " +
                    "and srtseq = " + efDevcodSeq.getText() + ""
                    );
                }
                catch (MocaException  e)
                {
                    retStatus = e.getErrorCode();
                }

                // On success CMtfUtil.getResults is called and rs switches to the session's global
                // results, whose row count is stored as text in num_rows.
                if (retStatus == 0)
                {
                    if   ((rs != null && retStatus == 0))
                    {
                    // Obtain the results  for more info.
                        retStatus = CMtfUtil.getResults(display);
                    // Using new moca results instead.
                        rs = session.getGlobalMocaResults();
                    }

                    if (rs != null)
                    {
                        efNumRows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else
                    {
                        efNumRows.setText(Integer.toString(0));
                    }

                    // When num_rows checks against "1", the returned srtseq becomes devcod_seq so
                    // the later stop targets this poll, and the running flag becomes "1" so
                    // re-entering the field does not start another poll.
                    if (CMtfUtil.verify(efNumRows.getText(), "1") == 1)
                    {
                    efDevcodSeq.setText(CMtfUtil.getValue(rs, "srtseq"));
                    efIsRfidPollRunning.setText("1");
                    }
                }
                else if (retStatus != 0) // Fail for any reason
                {
                    // A failed start leaves the running flag at "0", so the timer does not poll
                    // and the next entry into this field tries to start again.
                    display.beep();
                    frmMain.displayErrorMessage();
                }

            }

            return true;
        }

        /**
         * Steps run in a fixed order: stop the RFID poll, translate the typed location, check it
         * is a yard location, resolve which trailer is there, check for blocking work, then
         * confirm and pick up. Each failure prompts and returns through CMtfUtil.reenter; a
         * successful run starts the deposit screen or a fresh copy of this screen before returning
         * true.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // The stop is sent whenever the policy is enabled, whether or not the running flag is
            // "1", so a poll started elsewhere for the same srtseq is also stopped.
            if (  ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") ) == 1) )
            {

                // Stop RFID tag poll
                try
                {
                rs = null;
                retStatus = 0;
                rs  = session.executeDSQL(
                    "process rfid tag stop " +
                        "where wh_id = '" + display.getVariable("global.wh_id") + "' " +
                        "and devcod = '" + display.getVariable("global.devcod") + "' " +
                        "and srtseq = " + efDevcodSeq.getText() + ""
                        );
                }
                catch (MocaException  e)
                {
                    retStatus = e.getErrorCode();
                }

                if   (retStatus == 0)
                {
                    // After a successful stop the flag and sequence return to their initial
                    // values, so the next entry into the field can start a new poll.
                    efIsRfidPollRunning.setText("0");
                    efDevcodSeq.setText(efIniDevcodSeq.getText());
                }
                else if (retStatus != 0) // Fail for any reason
                {
                    // A failed stop only shows the error message; the location checks below still
                    // run.
                    display.beep();
                    frmMain.displayErrorMessage();
                }
            }

           // set srcloc_translated
            efSrclocTranslated.setText(efSrcloc.getText());

            // Everything down to the move prompt needs a typed location; an empty one falls to the
            // errSrclocRequired branch at the end.
            if (CMtfUtil.length(efSrcloc) == 1)
            {
            // if srcloc was set then get the translated srcloc and use it from now on
            try
                {
                    rs = null;
                    retStatus = 0;
                    // The into list names the hidden srcloc_inpval and srcloc_translated fields;
                    // from here on, queries use srcloc_translated rather than what the user typed.
                    rs  = session.executeDSQL("get translated storage location into :srcloc_inpval, :srcloc_translated "     +
                                        "where inpval = '" + escapeQuotes(efSrcloc.getText()) + "' " +
                                    "and wh_id = '" + display.getVariable("global.wh_id") + "' "        );
                }
            catch (MocaException  e1)
            {
            retStatus = e1.getErrorCode();
            }

            // Validate the location selected by the user
             if (retStatus != 0)
             {
                 // On a failed translation the typed srcloc is kept, unlike the later failures
                 // that clear it, so the user can correct the entry.
                 frmMain.promptMessageAnyKey("errInvalidLocnum");
                 return CMtfUtil.reenter("") ;
             } // retstatus

             if (rs != null && retStatus == 0)
             {
                 // getResults can change retStatus here, but retStatus is reset before the next
                 // query, so only the yard-location check decides whether to stop.
                 retStatus = CMtfUtil.getResults(display);
                 rs = session.getGlobalMocaResults();
               } // rs

            // now validate that the translated srcloc is a yard location
            try
                 {
                     rs = null;
                     retStatus = 0;
                     // Checks that the translated location appears among the warehouse's
                     // destination yard locations.
                     rs  = session.executeDSQL(
        "list destination yard locations "                       +
            "where stoloc = '" + escapeQuotes(efSrclocTranslated.getText()) + "' " +
            "and wh_id = '" + display.getVariable("global.wh_id") + "'"         );
                 }
             catch (MocaException  e)
             {
                 retStatus = e.getErrorCode();
             }

            if  ( rs != null && retStatus == 0)
            {
               retStatus = CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();
            } //rs

            // A failed yard-location check clears the typed location and its translation before
            // re-entry, showing the message key err10490.
            if  ( retStatus != 0)
            {
                display.beep();
                frmMain.promptMessageAnyKey("err10490");
                efSrcloc.clear();
                efSrclocTranslated.setText(efSrcloc.getText());
                return CMtfUtil.reenter("");
            } // retstatus

            // error checking for the trailer number

            if ( CMtfUtil.length(efTrlnum) == 0)
            {
                 // obtain the information for any trailer at that location itself
                 try
                 {
                     //Obtain the count of trailers parked at the translated location
                     rs = null;
                     retStatus = 0;
                     // With no trailer number, the trailer is found by location: first count the
                     // live trailers parked at the translated location.
                     rs  = session.executeDSQL(
                             "[select count(trlr_num) num_trailers"                              +
                          "   from trlr"                                                         +
                          "  where yard_loc = '" + escapeQuotes(efSrclocTranslated.getText()) + "'"  +
                          "    and trlr_stat <> '"      + "D" + "'"                              +
                          "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "' ]"                        );
                 }
                 catch (MocaException  e)
                 {
                     retStatus = e.getErrorCode();
                 }

                 if (rs != null && retStatus == 0)
                 {
                     rs.next(); //move the cursor to first row
                     // As in the other count queries, the count is stored as text and compared
                     // with "0" and "1" below.
                     efNumTrailers.setText(rs.getString("num_trailers"));
                 }

                 //If the count is zero, produce the error message and break out of the on field exit function
                 if (CMtfUtil.compare(efNumTrailers.getText(),"0") == 0)
                 {
                     // No trailer at the location: the location is cleared and must be re-entered.
                     display.beep();
                     frmMain.promptMessageAnyKey("errTrlrNotAtLoc");
                     efNumTrailers.clear();
                     efSrcloc.clear();
                     efSrclocTranslated.setText(efSrcloc.getText());
                     return CMtfUtil.reenter("");
                 }

                 //If more than one trailer is at that location
                 else if (CMtfUtil.compare(efNumTrailers.getText(),"1") == 1)
                 {
                     // reset everything since the selected location has more than one trailer parked
                      display.beep();
                      // More than one trailer at the location cannot be resolved without a number,
                      // so trailer number and carrier are cleared as well, sending the user back
                      // to identify the trailer.
                      efNumTrailers.clear();
                      efTrlsiz.clear();
                      efTrlstat.clear();
                      efTrltyp.clear();
                      efSrcloc.clear();
                      efSrclocTranslated.setText(efSrcloc.getText());
                      efDspsrcloc.clear();
                      efTrlnum.clear();
                      efCarcod.clear();
                      efTrlrId.clear();
                      frmMain.promptMessageAnyKey("errMultTrlrsInSrcloc");
                      return CMtfUtil.reenter("");

                 }

                //If exactly one trailer is at that location
                 else if (CMtfUtil.compare(efNumTrailers.getText(),"1") == 0)
                 {
                     // Exactly one trailer is parked there, so selecting by location alone gives
                     // that trailer's details.
                     try
                     {
                       // obtain the trailer information for the one and only trailer parked at that location
                         rs = null;
                         retStatus = 0;
                         rs  = session.executeDSQL(
                            "[select trlr_id,"                                                       +
                        "        trlr_num,"                                                     +
                        "        carcod,"                                                       +
                        "        trlr_size,"                                                    +
                        "        trlr_stat,"                                                    +
                        "        trlr_typ,"                                                     +
                        "        yard_loc  " +
                       "  from trlr"                                                                +
                       "   where yard_loc = '" + escapeQuotes(efSrclocTranslated.getText()) + "'"       +
                       "    and trlr_stat <> '" + "D"  + "'"                                        +
                       "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"                     );

                      }
                     catch (MocaException e)
                     {   retStatus = e.getErrorCode();  }

                     // correctly shift cursor
                     if (rs != null && retStatus == 0)
                     {   rs.next(); // move the cursor to first row
                         // The stored number and carrier now replace the empty trailer number
                         // field, which later calls to setShortDesc rely on.
                         efTrlrId.setText(rs.getString("trlr_id"));
                         efTrlnum.setText(rs.getString("trlr_num"));
                         efCarcod.setText(rs.getString("carcod"));
                         efTrlsiz.setText(rs.getString("trlr_size"));
                         efTrlstat.setText(rs.getString("trlr_stat"));
                         efTrltyp.setText(rs.getString("trlr_typ"));
                         //save orig trlr location
                         efSaveSrcloc.setText(rs.getString("yard_loc"));
                     }

                     }// compare 0

                 } // trlr not entered

            // When the trailer number was entered, select the trailer at that location
            // by trailer number and carcod (or a null carcod)

             else if (CMtfUtil.length(efTrlnum)== 1)
             {
                 // With a trailer number, the trailer must be parked at the translated location; a
                 // filled carcod narrows by carrier, an empty one requires a null carrier.
                 if (CMtfUtil.length(efCarcod)== 1)
                 {
                     try
                     {
                         //obtain the information for the trailer number passed in at the srcloc
                         rs = null;
                         retStatus = 0;
                         // Matching yard_loc against the translated location here is what rejects
                         // a location where the named trailer is not parked.
                         rs  = session.executeDSQL(
                                 "[select trlr_id,"                                                 +
                         "        trlr_num,"                                                      +
                         "        carcod,"                                                        +
                         "        trlr_size,"                                                     +
                         "        trlr_stat,"                                                     +
                         "        trlr_typ,"                                                      +
                         "        yard_loc "  +
                         "  from trlr"                                                               +
                          "  where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"              +
                          "    and carcod = '" + escapeQuotes(efCarcod.getText()) + "'"                +
                          "    and yard_loc = '" + escapeQuotes(efSrclocTranslated.getText()) + "'"                  +
                          "    and trlr_stat <> '" + "D" + "'"                                         +
                          "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"                      );
                     }
                     catch (MocaException e)
                     {    retStatus = e.getErrorCode();  }
                     }// carcod

                 else if (CMtfUtil.length(efCarcod)== 0)
                 {
                     try
                     {
                         rs = null;
                         retStatus = 0;
                         // Same as the lookup above but for a trailer with no carrier, using "is
                         // null" so null carriers match.
                         rs = session.executeDSQL(
                                 "[select trlr_id,"                                                 +
                                 "        trlr_num,"                                                +
                                 "        carcod,"                                                  +
                                 "        trlr_size,"                                               +
                                 "        trlr_stat,"                                               +
                                 "        trlr_typ,"                                                +
                                 "        yard_loc" +
                                 "   from trlr"                                                     +
                                 "  where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"    +
                                 "    and carcod is null"                                           +
                                 "    and yard_loc = '" + escapeQuotes(efSrclocTranslated.getText()) + "'" +
                                 "    and trlr_stat <> '" + "D" + "'"                               +
                                 "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"            );
                          }
                          catch (MocaException e)
                          { retStatus = e.getErrorCode(); }
                 }// else carcod

                 // A successful lookup copies the first row and saves the trailer's yard_loc for
                 // the display field set below.
                 if (rs != null && retStatus == 0)
                 {   rs.next();  // move the cursor to first row
                     efTrlrId.setText(rs.getString("trlr_id"));
                     efTrlnum.setText(rs.getString("trlr_num"));
                     efCarcod.setText(rs.getString("carcod"));
                     efTrlsiz.setText(rs.getString("trlr_size"));
                     efTrlstat.setText(rs.getString("trlr_stat"));
                     efTrltyp.setText(rs.getString("trlr_typ"));
                     // save original trailer location
                     efSaveSrcloc.setText(rs.getString("yard_loc"));
                    }
                 // No match at this location is reported as trailer-not-at-location, and only the
                 // location is cleared, so the typed trailer number and carrier stay.
                 if (retStatus != 0)
                 {
                     display.beep();
                     frmMain.promptMessageAnyKey("errTrlrNotAtLoc");
                     efNumTrailers.clear();
                     efSrcloc.clear();
                     efSrclocTranslated.setText(efSrcloc.getText());
                     return CMtfUtil.reenter("");
                  }

               } // trailer number length <> 0

                    // check for a work existing in the current yard dock location
            try
                 {
                 // Lists the work at the translated location; a row whose status is ACK or WAIT
                 // and whose operation code is not TRL blocks the pickup.
                 String status = "";
                 String code = "";
                 rs = null;
                 retStatus = 0;
                 rs  = session.executeDSQL(
                     "list work " +
                        " where srcloc = '" + escapeQuotes(efSrclocTranslated.getText()) + "'"    +
                    "    and wh_id  = '" + display.getVariable("global.wh_id") + "'");
                     // Scans every returned row and stops at the first blocking one.
                     while ( rs.next() )
                     {
                         status = rs.getString("wrksts");
                         code = rs.getString("oprcod");
                         // Status and operation code are compared ignoring case; work with code
                         // TRL at the location does not block.
                         if ((status.equalsIgnoreCase("ACK")) || (status.equalsIgnoreCase("WAIT")))
                         {
                             if (!code.equalsIgnoreCase("TRL"))
                             {
                                 display.beep();
                                 frmMain.promptMessageAnyKey("errAckWrkExists");
                                 // A blocking row starts a new PICKUP_TRLR form logic and runs it
                                 // inside this handler; when that nested screen returns, this
                                 // handler returns true without picking up.
                                 newFrm = display.createFormLogic("PICKUP_TRLR");
                                 newFrm.run();
                                 return true;
                             }
                         }
                     }
                 }
                 catch (MocaException  e)
                 {
                    // The caught code is stored but not tested afterwards, so a failing work
                    // listing lets the flow continue to the move prompt.
                    retStatus = e.getErrorCode();
                 }

                     // set dspsrcloc
                     efDspsrcloc.setText(efSaveSrcloc.getText());

                     // ask the user if he wants to move the trailer
                     // if yes - pick up the trailer and call the deposit trailer screen,
                     // otherwise call the PICKUP TRAILER screen again since trailer is not moved
                     if (frmMain.promptMessageYN(MSG_MOVE_TRLR) == 1)
                     {
                         // user said yes - so we need to move trailer
                         // first - flag the trailer as picked up
                         // process trailer pickup
                         try
                         {
                             // Marks the trailer as picked up for this device in this warehouse,
                             // keyed by trailer id.
                             rs = null;
                             retStatus = 0;
                             rs  = session.executeDSQL(
                                     "process trailer pickup "       +
                                "where wh_id = '" + display.getVariable("global.wh_id") + "' " +
                                "and devcod = '" + display.getVariable("global.devcod") + "' " +
                                "and trlr_id = '" + escapeQuotes(efTrlrId.getText()) + "'");
                         }
                         catch (MocaException e)
                         {    retStatus = e.getErrorCode();   }

                         // A failed pickup is reported with the in-transit message, and the form
                         // goes back instead of opening the deposit screen.
                         if (retStatus != 0)
                         {
                             display.beep();
                             frmMain.promptMessageAnyKey(MSG_TRLR_INTRANSIT);
                             frmMain.formBack();
                             return true;
                         }

                         // Sets the trailer id in a display variable before the deposit form is
                         // created, so the variable already holds the value when that form starts.
                         display.setVariable("DEPOSIT_TRLR.trlr_id", efTrlrId.getText());
                         // call deposit trailer screen
                         newFrm = display.createFormLogic("DEPOSIT_TRLR");
                         // The deposit form runs nested inside this field-exit handler; when it
                         // returns, execution falls through to setShortDesc and returns true.
                         newFrm.run();

                     }

                     else
                     {
                         // user said no - go back to this screen by recursively calling this form
                         newFrm = display.createFormLogic("PICKUP_TRLR");
                         // Each refusal starts another nested copy of this screen inside the
                         // current handler, and each copy returns only after its own interaction
                         // ends.
                         newFrm.run();
                      }

             } //of srcloc not 0
            else if (CMtfUtil.length(efSrcloc) == 0)
            {
               // An empty location is rejected here even though the field is marked entry
               // required.
               display.beep();
               frmMain.promptMessageAnyKey("errSrclocRequired");
               return CMtfUtil.reenter("");
            }


             // The description uses the trailer number now on screen, which a location-based
             // lookup may have filled in.
             setShortDesc(efTrlnum.getText());
           return true;
         } // on fieled exit
    }

    /**
     * Handles leaving the trailer number field: the number of live trailers with that number in
     * the warehouse decides whether the trailer can be loaded directly or a carrier code is
     * needed.
     */
    private class TrlnumActions extends CWidgetActionAdapter
    {

        /**
         * A count of 0 is an error; more than 1 asks for a carrier and returns true with no
         * trailer loaded; exactly 1 loads the trailer; an empty number clears the screen. Each
         * non-failing path ends with setShortDesc.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if ( CMtfUtil.length(efTrlnum) == 1)
            {
                //Obtain the count of trailer numbers matched by the trailer number selected by user
                try
                {
                  rs = null;
                  retStatus = 0;
                  // Counts live trailers with the typed number in the user's warehouse, excluding
                  // status D.
                  rs  = session.executeDSQL(
                        "[select count(trlr_num) num_trailers"                                           +
                     "   from trlr"                                                                      +
                     "  where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"                     +
                     "   and trlr_stat <> '" + "D" + "'"                                                 +
                     "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"                             );
                }
                catch (MocaException  e)
                {  retStatus = e.getErrorCode();  }

                if (rs != null && retStatus == 0)
                {  rs.next(); // Move the cursor to first row
                   // For example, two carriers using the same trailer number give "2", which takes
                   // the enter-carcod branch below.
                   efNumTrailers.setText(rs.getString("num_trailers"));
                }

                // If the count is zero then produce the error message and break out of the on field exit function
                if (CMtfUtil.compare(efNumTrailers.getText(),"0") == 0)
                {
                    // No live trailer has this number: the count is cleared and the field must be
                    // re-entered, with the typed number left in place.
                    display.beep();
                    frmMain.promptMessageAnyKey(MSG_TRLNUM_A);
                    efNumTrailers.clear();
                    return CMtfUtil.reenter("");
                }

                // If the count is > 1 and the trailer number selected by user is not in the wrkque
               // produce the message asking the user to enter a carcod
                else if (CMtfUtil.compare(efNumTrailers.getText(),"1") == 1)
                {
                    // Same carrier-code handling as in CarcodActions: the carrier field is cleared
                    // and the enter-carcod status is shown depending on how dummyb compares with
                    // the current carcod, and nothing is looked up.
                    if ((CMtfUtil.verifyString(efDummyb.getText(),efCarcod.getText(),"10") == 1))
                    {
                        if ((CMtfUtil.compare(efDummyb.getText(),"") == 0))
                        {
                            efCarcod.clear();
                            frmMain.displayMessage(MSG_TRLNUM_B);
                        }
                    }
                    else if ((CMtfUtil.verifyString(efDummyb.getText(),efCarcod.getText(),"10") == 0))
                    {
                        efCarcod.clear();
                        frmMain.displayMessage(MSG_TRLNUM_B);
                    }
                }

                // If the count is one then obtain the trailer information for the one and only carrier and trailer number
                else if (CMtfUtil.compare(efNumTrailers.getText(),"1") == 0)
                {
                    // A count of "1" means the number alone identifies the trailer, so no carcod
                    // condition is needed.
                    try
                   {
                    rs = null;
                    retStatus = 0;
                    // The lookup repeats the count's filters, so it selects the same single
                    // trailer.
                    rs  = session.executeDSQL(
                           "[select trlr_id,"                   +
                     "        trlr_num,"                                                             +
                     "        carcod,"                                                               +
                     "        trlr_size,"                                                            +
                     "        trlr_stat,"                                                            +
                     "        trlr_typ,"                                                             +
                     "        yard_loc " +
                    " from trlr"                                                                        +
                     " where trlr_num = '" + escapeQuotes(efTrlnum.getText()) + "'"                     +
                     "   and trlr_stat <> '" + "D" + "'"                                                +
                     "   and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"        );

                  }

                    catch (MocaException  e)
                    {   retStatus = e.getErrorCode();    }

                    // The no-rows code is tested before the general error test so it gets the
                    // invalid-trailer-number message and clears the field; other codes show the
                    // generic error.
                    if ( retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey(MSG_TRLNUM_A);
                        efTrlnum.clear();
                        return CMtfUtil.reenter("");
                    }

                  // Any other database error shows the session's error message and keeps the user
                  // in the field.
                  if (retStatus != 0)
                  {
                      display.beep();
                      frmMain.displayErrorMessage();
                      return CMtfUtil.reenter("");
                  }
                  // Only reached with retStatus 0; the first row fills the trailer fields and
                  // saves its yard location.
                  if (rs != null && retStatus == 0)
                  {  rs.next(); // move the cursor to first row
                     efTrlrId.setText(rs.getString("trlr_id"));
                     efTrlnum.setText(rs.getString("trlr_num"));
                     efCarcod.setText(rs.getString("carcod"));
                     efTrlsiz.setText(rs.getString("trlr_size"));
                     efTrlstat.setText(rs.getString("trlr_stat"));
                     efTrltyp.setText(rs.getString("trlr_typ"));
                    // save original trailer location
                     efSaveSrcloc.setText(rs.getString("yard_loc"));
                  }

                  // set dspsrcloc
                 efDspsrcloc.setText(efSaveSrcloc.getText());
                 // Clears any earlier message once the trailer has loaded.
                 frmMain.resetMessageLine();
                } // of compare 1
            } // of trailer entered

            else if (CMtfUtil.length(efTrlnum) == 0)
            {
               // An emptied trailer number also clears carcod, so a carrier left from a previous
               // trailer cannot pair with the next number typed.
               efNumTrailers.clear();
               efTrlsiz.clear();
               efTrlstat.clear();
               efTrltyp.clear();
               efSrcloc.clear();
               efSrclocTranslated.setText(efSrcloc.getText());
               efDspsrcloc.clear();
               efTrlrId.clear();
               efCarcod.clear();
               frmMain.resetMessageLine();
            }

            // Runs on each non-failing exit, and replaces the raw trlr_stat just copied into
            // trlstat with the description.
            setShortDesc(efTrlnum.getText());

            return true;
        } // of onfldexit
    }

    /**
     * Form-level events: entry prepares the RFID state and loads the work queue trailer; exit does
     * nothing.
     */
    private class PickupTrlrActions extends CWidgetActionAdapter
    {
        /**
         * Order matters: the RFID sequence and flag are set before the fields are cleared and
         * refilled, and the work-queue test then decides whether trailer number and carrier can be
         * edited. An error in the work queue lookup runs ERROR_LOGOUT, and an in-transit trailer
         * sends the form back, yet the field setup still completes and true is returned.
         */
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

//          Initialize RFID sequence number to -1
            try
            {
            rs = null;
            retStatus = 0;
            // Selects a constant into the hidden ini_devcod_seq field; dual is used only to have a
            // one-row source for the constant.
            rs  = session.executeDSQL(
                    "[select -1 into :ini_devcod_seq from dual]"
                    );
            }
            catch (MocaException  e)
            {
            retStatus = e.getErrorCode();
            }

           // getResults runs only after a successful select, and rs is then switched to the global
           // results; retStatus is not checked afterwards.
           if  (rs != null && retStatus == 0)
           {
               // Obtain the results for more info.
               retStatus = CMtfUtil.getResults(display);
               // Using new moca results isntead.
               rs = session.getGlobalMocaResults();
           }

           // devcod_seq takes the initial value before any RFID start, so the first start call
           // sends that value as srtseq.
           efDevcodSeq.setText(efIniDevcodSeq.getText());
           // Marks polling as stopped on each form entry, so the timer's query stays inactive
           // until the srcloc entry handler starts a poll.
           efIsRfidPollRunning.setText("0");


           if (  ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") ) == 1) )
           {

                   // The policy value must parse as an integer, since Integer.parseInt throws on
                   // null or non-numeric text and ends onFormEntry with that exception.
                   timerForm.setTimerDuration(Integer.parseInt(display.getVariable("INIT_POLICIES.rfid_poll_timer")));

           }


            // Clears values left from an earlier use of the form before filling from the work
            // queue.
            efTrlnum.clear();
            efCarcod.clear();
            efTrlsiz.clear();
            efSrcloc.clear();
            efSrclocTranslated.setText(efSrcloc.getText());
            efDspsrcloc.clear();
            efTrlstat.clear();
            efTrltyp.clear();
            efTrlrId.clear();

            // And set the wrkque contents into the screen fields
            efTrlnum.setText(wmdMtf.getWrkQue().getRefLoc());
            efCarcod.setText(wmdMtf.getWrkQue().getWrkRef());
            efDspsrcloc.setText(wmdMtf.getWrkQue().getSrcLoc());
            // Set the dummy fields
            // checking to determine if data is where from a wrkque or not
            efDummya.setText(wmdMtf.getWrkQue().getRefLoc());
            efDummyb.setText(wmdMtf.getWrkQue().getWrkRef());

            // A result of 0 takes the branch marked in this code as coming from the work queue; 1
            // takes the manual-entry branch; any other result changes no field settings.
            if ( CMtfUtil.verifyString(efDummya.getText(),"","10") == 0)
            {
               // ok did come from wrkque - fill in all the fields and don't let anything be modified
                     try
                     {
                         // Obtain the trailer information for the one and only trailer, carcod delivered in the wrkque
                         rs = null;
                         retStatus = 0;
                         // Joins trlr to the work queue row by reqnum; nvl maps a null carrier and
                         // a null wrkref both to '----' so they compare equal, for example carcod
                         // null with wrkref null matches, while null against 'ABC' does not.
                         rs  = session.executeDSQL(
                                 "[select trlr.trlr_id,"               +
                         "        trlr.trlr_num,"                                                        +
                         "        trlr.carcod,"                                                          +
                         "        trlr.trlr_size,"                                                       +
                         "        trlr.trlr_stat,"                                                       +
                         "        trlr.trlr_typ,"                                                        +
                         "        trlr.yard_loc " +
                         "  from trlr, wrkque"                                                              +
                         "  where trlr.trlr_num = '" + escapeQuotes(wmdMtf.getWrkQue().getRefLoc()) + "'"   +
                         "    and nvl(trlr.carcod, '----') ="                                             +
                        "       nvl(wrkque.wrkref, '----')"                                                 +
                        "    and wrkque.reqnum = " + wmdMtf.getWrkQue().getReqNum()                      +
                        "    and trlr.trlr_stat <> '" + "D" + "'"                                           +
                        "    and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"     );

                     }
                     catch (MocaException  e)
                     {
                         // An error code here leads to the ERROR_LOGOUT screen below.
                         retStatus = e.getErrorCode();
                    }



                     // Complete the initializations to populate the fields in the screen
                if (rs != null && retStatus == 0)
                {
                    // Here yard_loc goes straight into dspsrcloc; save_srcloc is not set by this
                    // path.
                    rs.next(); // move the cursor to first row
                    efTrlrId.setText(rs.getString("trlr_id"));
                    efTrlnum.setText(rs.getString("trlr_num"));
                    efCarcod.setText(rs.getString("carcod"));
                    efTrlsiz.setText(rs.getString("trlr_size"));
                    efTrlstat.setText(rs.getString("trlr_stat"));
                    efTrltyp.setText(rs.getString("trlr_typ"));
                    // save original trailer location
                    efDspsrcloc.setText(rs.getString("yard_loc"));
                }

                if (retStatus != 0)
                {
                    // A failed lookup stores the message key in ERROR_LOGOUT.errstr and runs the
                    // error-logout form nested; if that form returns, onFormEntry carries on with
                    // the code below.
                    display.beep();
                    frmMain.promptMessageAnyKey("errGetWorkQueueInfo");
                    display.setVariable("ERROR_LOGOUT.errstr", "errGetWorkQueueInfo");
                    newFrm = display.createFormLogic("ERROR_LOGOUT");
                    newFrm.run();
                }
                // set the trailer status description

                setShortDesc(wmdMtf.getWrkQue().getRefLoc());

                // The in-transit check only runs when a trailer id was loaded from the lookup
                // above.
                if (CMtfUtil.length(efTrlrId) != 0)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // A successful validation call is treated as meaning the trailer is
                        // already in transit, so a zero code triggers the message and back
                        // navigation.
                        rs  = session.executeDSQL(
                                "validate rf trailer in transit " +
                                "where trlr_id = '" + escapeQuotes(efTrlrId.getText()) + "'"
                                );
                    }
                    catch (MocaException  e)
                    {
                    retStatus = e.getErrorCode();
                    }
                    if (retStatus == 0)
                    {
                        display.beep();
                        frmMain.promptMessageAnyKey(MSG_TRLR_INTRANSIT);
                        // formBack does not end this method; the field settings below still run
                        // and true is returned.
                        frmMain.formBack();
                    }
                }

                // disable the fields because fields coming from wrkque
                // will disallow changes to any of the fields
                efTrlnum.setEnabled(false);
                efTrlnum.setVisible(true);
                efTrlnum.setEntryRequired(false);
                efCarcod.setEnabled(false);
                efCarcod.setVisible(true);
                efCarcod.setEntryRequired(false);
                efSrcloc.setEnabled(true);
                efSrcloc.setVisible(true);
                efSrcloc.setEntryRequired(true);

            }

            else if ( CMtfUtil.verifyString(efDummya.getText(),"","10") == 1)
            {
               // did not come from wrkque
                // fields enabled to user can change them
                efTrlnum.setEnabled(true);
                // Manual entry keeps trailer number and carrier editable and optional; their exit
                // handlers resolve the trailer.
                efTrlnum.setVisible(true);
                efTrlnum.setEntryRequired(false);
                efCarcod.setEnabled(true);
                efCarcod.setVisible(true);
                efCarcod.setEntryRequired(false);
                efSrcloc.setEnabled(true);
                efSrcloc.setVisible(true);
                efSrcloc.setEntryRequired(true);
           }

            // Returns true whichever branch ran, including after an ERROR_LOGOUT run or a
            // formBack.
            return true;
        }

        /**
         * Returns false for each form exit and does no cleanup here; RFID polling is stopped by
         * the srcloc exit handler and the back command.
         */
        public boolean onFormExit(IForm _frm) throws Exception
        {
            return false;
        } // onformexit
    }

    /**
     * Back-key command: acknowledges the current work queue request, stops RFID polling when the
     * policy is on, then leaves the form.
     */
    private class FkeyBackCommand extends ACommand
    {
        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        @Override
        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            int retStatus = 0;

            try
            {
                retStatus = 0;
                // reqnum is inserted unquoted, so the work queue request number must be numeric
                // text.
                session.executeDSQL("process work ack " +
                        "where reqnum = " + wmdMtf.getWrkQue().getReqNum() +
                        " and wh_id = '" + display.getVariable("global.wh_id") + "'");
            }
            catch (MocaException e)
            {
                // An acknowledge error is recorded but retStatus is reset before the next step, so
                // it neither shows a message nor stops the back navigation.
                retStatus = e.getErrorCode();
            }

            // Shut Down RFID polling thread if running
            if ( CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") == 1)
            {
                try
                {
                retStatus = 0;
                // Uses the current devcod_seq, which holds the srtseq returned by a successful
                // start or otherwise the initial value.
                session.executeDSQL(
                        "process rfid tag stop " +
                          "where wh_id = '" + display.getVariable("global.wh_id") + "' " +
                          "and devcod = '" + display.getVariable("global.devcod") + "' " +
                          "and srtseq = " + efDevcodSeq.getText() + ""
                        );
                }
                catch (MocaException  e)
                {
                    retStatus = e.getErrorCode();
                }

                // A successful stop resets the running flag and sequence as the srcloc exit
                // handler does.
                if   (retStatus == 0)
                {
                    efIsRfidPollRunning.setText("0");
                    efDevcodSeq.setText(efIniDevcodSeq.getText());
                }

                else if (retStatus != 0) // Fail for any reason
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }
            }
            // Runs whether or not the acknowledge or RFID stop succeeded.
            frmMain.formBack();
        }

        /**
         * Serial version constant for the command class.
         */
        private static final long serialVersionUID = 0L;
    }

    /**
     * Timer handler that, while an RFID poll is running and no source location is entered yet,
     * checks for tag reads and fills srcloc when the reported location matches the trailer's
     * displayed location.
     */
    private class FormTimerActions extends ATimerAction
    {
        public FormTimerActions(int durSec, boolean actFlg)
        {
            super(durSec, actFlg);
        }

        /**
         * Queries only when the policy is enabled, srcloc is empty and the poll flag is "1". Once
         * srcloc is set, the middle condition fails, so later ticks do nothing until srcloc is
         * cleared again.
         */
        public void onTimer(IForm _frm) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            // Working with RFID API
            if (  ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.rfid_poll_enabled"), "1") ) == 1) && (CMtfUtil.length(efSrcloc) == 0) && (CMtfUtil.verify(efIsRfidPollRunning.getText(), "1") == 1)  )
            {

                // Check for any rfid messages while polling narr thread is running
                try
                {
                rs = null;
                retStatus = 0;
                // Fetches RFID messages for this device and passes mark_as_rcvd_flg = 1 with the
                // request.
                rs  = session.executeDSQL(
        "check for rfid messages " +
        "where devcod = '" + display.getVariable("global.devcod") + "' " +
        "and mark_as_rcvd_flg = 1"
        );
                }
                catch (MocaException  e)
                {
                   retStatus = e.getErrorCode();
                }

                if (retStatus == 0)
                {
                    // As in the poll start, getResults runs and rs switches to the session's
                    // global results before the row count is taken.
                    if  ( (rs != null && retStatus == 0))
                    {
                        // Obtain the results for more info.
                        retStatus = CMtfUtil.getResults(display);
                        // Using new moca results isntead.
                        rs = session.getGlobalMocaResults();
                    }

                    if ((rs != null))
                    {
                        // The row count is stored as text in num_rows for the verify test below.
                        efNumRows.setText(Integer.toString(rs.getRowCount()));
                    }
                    else
                    {
                        efNumRows.setText(Integer.toString(0));
                    }

                    // Only a num_rows value that checks against "1" is used; the trailer id and
                    // location are read with CMtfUtil.getValue from the results.
                    if (CMtfUtil.verify(efNumRows.getText(), "1") == 1)
                    {
                        efRfidTrlrId.setText(CMtfUtil.getValue(rs, "trlr_id"));
                        efRfidSrcloc.setText(CMtfUtil.getValue(rs, "rfid_stoloc"));

                        // An empty RFID location leaves the screen unchanged for this tick.
                        if ((CMtfUtil.length(efRfidSrcloc) != 0))
                        {
                            if (CMtfUtil.verify(efRfidSrcloc.getText(), efDspsrcloc.getText()) == 1)
                            {
                                // storage location returned by RFID is same as the display location, set the
                                // srcloc now
                                efSrcloc.setText(efRfidSrcloc.getText());
                            }

                            else if (CMtfUtil.verify(efRfidSrcloc.getText(), efDspsrcloc.getText()) == 0
                                    && CMtfUtil.verify(efRfidTrlrId.getText(), efTrlrId.getText()) == 1)
                            {
                                // retrieve trailer rfid tag's storage location
                                try
                                {
                                    // When the reported location differs but the tag belongs to
                                    // the trailer on screen, the trailer's stored yard_loc in this
                                    // warehouse is read instead.
                                    rs = null;
                                    retStatus = 0;
                                    rs  = session.executeDSQL(
                                            "[select yard_loc from trlr " +
                                            "where trlr_id = '" + escapeQuotes(efRfidTrlrId.getText()) + "' and yard_loc_wh_id = '" + display.getVariable("global.wh_id") + "']"
                                            );
                                }
                                catch (MocaException  e)
                                {
                                   retStatus = e.getErrorCode();
                                }

                                if (retStatus == 0)
                                {
                                    if  ((rs != null && retStatus == 0))
                                    {// Using new moca results isntead.
                                        retStatus = CMtfUtil.getResults(display);
                                        rs = session.getGlobalMocaResults();
                                    }

                                    // Overwrites rfid_srcloc with the stored yard location and
                                    // compares it with the displayed location again.
                                    efRfidSrcloc.setText(CMtfUtil.getValue(rs, "yard_loc"));
                                    if (CMtfUtil.verify(efRfidSrcloc.getText(), efDspsrcloc.getText()) == 1)
                                    {
                                        // Filling srcloc here makes the timer's entry condition
                                        // false, so polling queries stop until the field is
                                        // cleared.
                                        efSrcloc.setText(efRfidSrcloc.getText());
                                    }
                                }
                            }
                        }
                    }
                }
            }
    } // END OF on timer
    }

    /**
     * Puts a combined description into trlstat: the trailer-code description and trailer-status
     * description for the user's locale, joined with "/", for example "A/B" when the descriptions
     * are A and B.
     */
    private void setShortDesc(String identifier) throws Exception
    {
        MocaResults rs = session.getGlobalMocaResults();
        try
        {
            // rs is set to null before the query so a failed query leaves it null and the field
            // update below is skipped.
            rs = null;
            // Left joins keep the trailer row when a description is missing from dscmst. The match
            // is by trailer number only, with no warehouse or status condition.
            rs  = session.executeDSQL(
                    "[select d1.short_dsc || '/' || d2.short_dsc trlstat"                  +
                    "       from trlr"                                                     +
                    "  left join dscmst d1"                                                +
                    "    on trlr.trlr_cod = d1.colval"                                     +
                    "   and d1.colnam = 'trlr_cod'"                                        +
                    "   and d1.locale_id = '" + display.getVariable("global.locale_id") + "'" +
                    " left join dscmst d2 "                                                +
                    "   on trlr.trlr_stat = d2.colval "                                    +
                    "  and d2.colnam = 'trlr_stat' "                                       +
                    "  and d2.locale_id = '" + display.getVariable("global.locale_id") + "'" +
                    " where trlr.trlr_num = '" + escapeQuotes(identifier) + "' ]");
        }
        catch (MocaException  e)
        {
            // the status description is left unchanged when the lookup fails
        }
        if (rs != null)
        {
            // When several trailers share the number, the first row's description is used.
            rs.next(); // move the cursor to first row
            efTrlstat.setText(rs.getString("trlstat"));
        }
    }

    // Doubles single quotes so a value stays inside its quoted string literal
    private static String escapeQuotes(String value)
    {
        // For example, the input O'NEIL becomes O''NEIL, and a null argument is returned as null.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Instance field initializers run right after super(_display) returns and before the
     * constructor body, so this object is fetched from the session's global map under "WMDMTF"
     * when the form logic is created.
     */
    public CWmdMtfUtil wmdMtf =
        (CWmdMtfUtil) session.getGlobalObjMap().get("WMDMTF");

    // Constants
    public static final String MSG_TRLNUM_A = "errInvalidTrlr_num";
    /**
     * Shown after a trailer lookup fails in CarcodActions, in both the number-plus-carrier and the
     * no-carrier paths.
     */
    public static final String MSG_TRLNUM_C = "errInvalidCarcod";
    public static final String MSG_ERR = "errLocErrMoveFailed";
    public static final String MSG_TRLNUM_B =  "stsEnterCarcod";
    public static final String MSG_MOVE_TRLR = "dlgOkToMoveTrailer";
    public static final String MSG_TRLR_INTRANSIT = "errTrlrInTransit";

    // Define the form
    public IFormSegment segDef;
    /**
     * Static labels are created and bound to the segment in the constructor; the handlers do not
     * change them.
     */
    private IStaticText labLabel2;
    private IStaticText labLabel3;
    private IStaticText labLabel4;
    private IStaticText labLabel5;
    private IStaticText labLabel6;
    private IStaticText labLabel7;
    // Define the fields
    public IEntryField efTrlnum;

    /**
     * Editable only in the manual-entry branch of onFormEntry; lookups overwrite it with the
     * stored carrier, which may be empty.
     */
    public IEntryField efCarcod;

    /**
     * Disabled display field; the timer compares RFID-reported locations against its text.
     */
    public IEntryField efDspsrcloc;

    public IEntryField efTrlsiz;

    /**
     * Holds the raw trlr_stat right after a lookup, then the combined description once
     * setShortDesc runs.
     */
    public IEntryField efTrlstat;

    public IEntryField efTrltyp;
    /**
     * Raw user input; queries use srclocTranslated, which each clear of this field resets to match
     * it.
     */
    public IEntryField efSrcloc;
    public IEntryField efDummya;
    public IWidgetActionValidator actPickupTrlr;
    public IEntryField efDummyb;
    public IWidgetActionValidator actTrlnum;

    public IEntryField efSaveCarcod;
    /**
     * The trailer's yard_loc from the field-exit lookups; copied into dspsrcloc on success.
     */
    public IEntryField efSaveSrcloc;
    public IEntryField efSaveTrlnum;
    /**
     * Trailer key used by the activity check, the in-transit validation, the pickup command and
     * the deposit screen hand-off.
     */
    public IEntryField efTrlrId;
    /**
     * Text form of the last count query, compared with "0" and "1"; it is cleared on several
     * paths, and an empty value steers CarcodActions to its fallback lookup.
     */
    public IEntryField efNumTrailers;
    public IWidgetActionValidator actCarcod;

    public IWidgetActionValidator actSrcloc;
    /**
     * Translated source location filled by the translation command; the yard, trailer and work
     * queries use it.
     */
    public IEntryField efSrclocTranslated;
    public IEntryField efSrclocInpval;

    //Define the commands
    public ICommand cmdFkeyBack;

    // User defined variables for RFID polling timer class
    public IEntryField efAssetTag;
    /**
     * srtseq for the RFID start and stop commands, reset to ini_devcod_seq after a successful
     * stop.
     */
    public IEntryField efDevcodSeq;
    public IEntryField efIsRfidPollRunning;
    /**
     * Row count of the last RFID start or message check, stored as text.
     */
    public IEntryField efNumRows;
    public IEntryField efRfidSrcloc;
    /**
     * Trailer id from an RFID message, compared with trlr_id to decide whether to look up that
     * trailer's stored yard location.
     */
    public IEntryField efRfidTrlrId;
    public IEntryField efIniDevcodSeq;

    // Define the timers
    public ITimerAction timerForm;

}
