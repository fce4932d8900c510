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
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Form logic for ORD_NOTES_DSP; its state lives partly in entry fields (curpage, numrows,
 * curpointer, oripointer, mode) and partly in the Java fields declared at the end of the class.
 */
public class OrdNotesDsp extends AFormLogic {

   // number of the first note page
   private static final String FIRST_NOTE_PAGE = "1";

   // available rows in each page according to terminal type
   private int W1availrow = 5;
   /**
    * For every pair the start row in _NOTE_DSP_ARRAY plus these available rows minus one gives the
    * end row, e.g. handheld mode 2 starts at 6 with 8 rows, ending at 13.
    */
   private int W2availrow = 3;
   private int W3availrow = 6;
   private int N1availrow = 11;
   private int N2availrow = 8;
   private int N3availrow = 13;

   // display string for notes where index of [i] means terminal type and
   // index of [j] means mode
   // array[i][j][0] stands for start row
   // array[i][j][1] stands for end row
   // Assume the terminal start from 0.
   private static final String[][] _NOTE_DSP_ARRAY = {
      { "2,6", "4,6", "1,6" }, { "3,13", "6,13", "1,13" }
      };
   
   /**
    * Constructor
    * 
    * @param _display
    * @exception Exception
    */
   public OrdNotesDsp(IDisplay _display) throws Exception {
      super(_display);
      // Every widget below is created on the one segment segDef, so the field names must match the
      // ORD_NOTES_DSP form definition.
      this.frmMain = display.createForm("ORD_NOTES_DSP");
      this.actOrdNotesDsp = new OrdNotesDspActions();
      this.frmMain.addWidgetAction(actOrdNotesDsp);
      this.segDef = frmMain.createSegment("segDef", false);
      this.efTermTypFld = segDef.createEntryField("term_typ_fld");
      // Holds "N" for handheld or "W" for vehicle, set on entry and on paging; ModeInfo reads it
      // to pick row counts.
      this.efTermTypFld.setVisible(false);
      this.frmMain.setTitle("ttlOrdNotesDsp");
      this.labLabel2 = segDef.createStaticText("Label2");
      this.efOrdnum = segDef.createEntryField("ordnum");
      this.efOrdnum.setEnabled(false);
      this.efOrdnum.setVisible(true);
      this.efOrdnum.setEntryRequired(false);
      this.efClient_id = segDef.createEntryField("client_id", "Label3");
      this.efClient_id.setEnabled(false);
      this.efClient_id.setVisible(false);
      this.efClient_id.setEntryRequired(false);

      this.efOrdlin = segDef.createEntryField("ordlin", "Label4");
      this.efOrdlin.setEnabled(false);
      this.efOrdlin.setVisible(true);
      this.efOrdlin.setEntryRequired(false);

      this.efPrtnum = segDef.createEntryField("prtnum", "Label5");
      this.efPrtnum.setEnabled(false);
      this.efPrtnum.setVisible(true);
      this.efPrtnum.setEntryRequired(false);
      // Shows "*" when the part number is longer than its field; setPrtnumIndicator toggles its
      // visibility.
      this.efPrtnumInd = segDef.createEntryField("PrtnumInd");
      this.efPrtnumInd.setEnabled(false);
      this.efPrtnumInd.setVisible(false);
      this.efPrt_client_id = segDef.createEntryField("prt_client_id");
      this.efPrt_client_id.setEnabled(false);
      this.efPrt_client_id.setVisible(false);
      this.efPrt_client_id.setEntryRequired(false);
      this.efDspfld = segDef.createEntryField("dspfld", "Label6");
      this.efDspfld.setEnabled(false);
      this.efDspfld.setVisible(true);
      this.efDspfld.setEntryRequired(false);
      // Current page number, 1-based once pages exist and "0" before savePageInfo has run; it is
      // stepped with addString and compared as text against numrows.
      this.efCurPage = segDef.createEntryField("curpage");
      this.efCurPage.setEnabled(false);
      this.efCurPage.setVisible(true);
      this.efCurPage.setEntryRequired(false);
      this.labLblOf = segDef.createStaticText("LblOf");
      this.labLabel7 = segDef.createStaticText("Label7");
      // Total number of pages; savePageInfo adds one per page it builds.
      this.efNumrows = segDef.createEntryField("numrows");
      this.efNumrows.setEnabled(false);
      this.efNumrows.setVisible(true);
      this.efNumrows.setEntryRequired(false);
      // Count of result rows already placed on pages; it becomes the end row of each page and
      // marks whether a record is the first of the data set.
      this.efCurPointer = segDef.createEntryField("curpointer");
      this.efCurPointer.setVisible(false);

      // Start row of the page being built, always one past curpointer at the page's start.
      this.efOriPointer = segDef.createEntryField("oripointer");
      this.efOriPointer.setVisible(false);
      // Page mode 1, 2 or 3 (order break, order-line break, same order and line), which drives
      // setPageMode and the _NOTE_DSP_ARRAY column.
      this.efMode = segDef.createEntryField("mode");
      this.efMode.setVisible(false);
      this.efExitpnt_lst = segDef.createEntryField("exitpnt_lst");
      this.efExitpnt_lst.setVisible(false);
      this.efStoloc = segDef.createEntryField("stoloc");
      this.efStoloc.setVisible(false);
      this.efInvtid = segDef.createEntryField("invtid");
      this.efInvtid.setVisible(false);
      this.efWrkref = segDef.createEntryField("wrkref");
      this.efWrkref.setVisible(false);
      this.efShipId = segDef.createEntryField("ship_id");
      this.efShipId.setVisible(false);
      this.efTrlrId = segDef.createEntryField("trlr_id");
      this.efTrlrId.setVisible(false);
      this.efListId = segDef.createEntryField("list_id");
      this.efListId.setVisible(false);
      this.efListGrpId = segDef.createEntryField("list_grp_id");
      this.efListGrpId.setVisible(false);
      // When "1" the back key is enabled and notes are not filtered on dsp_auto_flg in
      // savePageInfo.
      this.efMantriggerflg = segDef.createEntryField("mantriggerflg");
      this.efMantriggerflg.setVisible(false);
      // A value of "1" on entry makes onFormEntry drop all built pages and rebuild them.
      this.efFkeybckflg = segDef.createEntryField("fkeybckflg");
      this.efFkeybckflg.setVisible(false);
      this.efWaitflg = segDef.createEntryField("waitflg");
      this.efWaitflg.setEnabled(true);
      this.efWaitflg.setVisible(true);
      this.efWaitflg.setEntryRequired(false);

      // Unbind Tools and Cancel keys
      frmMain.unbind(frmMain.getToolsCommand());
      // Unbinding these leaves only the commands bound below to act on keys for this form.
      frmMain.unbind(frmMain.getCancelCommand());

      // F1 - BACK Command
      cmdFkeyBack = new FkeyBackCommand();
      cmdFkeyBack.setVisible(false);
      // Each command is hidden from the key labels but still bound; onFormEntry and
      // retrieveNotePage enable or disable them per page.
      frmMain.bind(cmdFkeyBack);
      cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

      // F2 - NEXT Command
      cmdFkeyNext = new FkeyNextCommand();
      cmdFkeyNext.setVisible(false);
      frmMain.bind(cmdFkeyNext);
      cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT);

      // F2 - ITEM_DETAIL Command
      cmdFkeyItmDtl = new FkeyItmDtlCommand();
      cmdFkeyItmDtl.setVisible(false);
      frmMain.bind(cmdFkeyItmDtl);
      cmdFkeyItmDtl.bind(WMDConstants.VK_FKEY_ITMDTL);

      // F3 - MOV BACK
      cmdFkeyPrev = new FkeyPrevCommand();
      cmdFkeyPrev.setVisible(false);
      frmMain.bind(cmdFkeyPrev);
      cmdFkeyPrev.bind(WMDConstants.VK_FKEY_MOV_BACK);

      // Construct an empty nottxt entry field list
      String[] nottxt_array = { "nottxt1", "nottxt2", "nottxt3", "nottxt4", "nottxt5",
         "nottxt6", "nottxt7", "nottxt8", "nottxt9", "nottxt10", "nottxt11", "nottxt12",
         "nottxt13", "nottxt14" };
      for (String nottxt : nottxt_array) {
         IEntryField ef = segDef.createEntryField(nottxt);
         nottxt_list.add(ef);
         ef.setEnabled(false);
         ef.setVisible(false);
         ef.setEntryRequired(false);
      }
   }

   /**
    * Runs the form logic by interacting with the form.
    */
   @Override
   public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
         XFailedRequest, XFormAlreadyOnStack {
      // All behaviour runs through the widget actions and commands bound in the constructor while
      // the form interacts.
      this.frmMain.interact();
   }

   /**
    * F1: drops all paging state and flags ORD_DTLS_DSP as returning via back, then either opens
    * PICKUP_A or returns from this form.
    */
   private class FkeyBackCommand extends ACommand {
      private static final long serialVersionUID = 0L;

      public FkeyBackCommand() {
         super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
      }

      @Override
      public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {
         AFormLogic newFrm = null;
         pre_ordlin = "";
         mid_ordlin = "";
         pre_ordnum = "";
         mid_ordnum = "";
         // Clearing the page list and page fields here means the next entry finds an empty curpage
         // and starts pagination again.
         pagelist.clear();
         efCurPage.clear();
         efNumrows.clear();
         frmMain.clearForm();
         display.setVariable("ORD_DTLS_DSP.fkeybckflg", "1");
         // The dspcstinfo policy decides whether back goes on to PICKUP_A or simply pops this
         // form.
         if (display.getVariable("INIT_POLICIES.dspcstinfo").equals("Y")) {
            newFrm = display.createFormLogic("PICKUP_A");
            newFrm.run();
         }
         else {
            frmMain.formReturn();
         }
         return;
      }
   }

   /**
    * Opens ITEM_DETAIL for the part shown on the current page, passing its part number and part
    * client from the header fields filled by retrieveNote.
    */
   private class FkeyItmDtlCommand extends ACommand {
      private static final long serialVersionUID = 0L;

      public FkeyItmDtlCommand() {
         super("cmdFkeyItmDtl", "FkeyItmDtl", "lblFkeyItmDtl", '2');
      }

      @Override
      public void execute(IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         AFormLogic newForm = display.createFormLogic("ITEM_DETAIL");
         display.setVariable("ITEM_DETAIL.prt_num", efPrtnum.getText());
         display.setVariable("ITEM_DETAIL.prt_client_id", efPrt_client_id
               .getText());
         newForm.run();
         return;
      }
   }

   /**
    * Advances one page and redraws it; it relies on pagelist having been built on entry, and is
    * disabled on the last page.
    */
   private class FkeyNextCommand extends ACommand {
      private static final long serialVersionUID = 0L;

      public FkeyNextCommand() {
         super("cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2');
      }

      @Override
      public void execute(IContainer _container) throws MocaException {
         efCurPage.addString("1");
         retrieveNotePage();
         return;
      }
   }

   /**
    * Goes back one page and redraws it; it is disabled while curpage equals FIRST_NOTE_PAGE.
    */
   private class FkeyPrevCommand extends ACommand {
      private static final long serialVersionUID = 0L;

      public FkeyPrevCommand() {
         super("cmdFkeyPrevCommand", "FkeyPrevCommand", "lblFkeyMovBack", '3');
      }

      @Override
      public void execute(IContainer _container) throws MocaException {
         efCurPage.addString("-1");
         retrieveNotePage();
         return;
      }
   }

   /**
    * One screen page: 1-based first and last rows of the bookmarked result set and the mode used
    * to display them.
    */
   private class PageInfo {
      private int startrow;
      private int endrow;
      private int mode;

      public PageInfo(int startrow, int endrow, int mode) {
         this.startrow = startrow;
         this.endrow = endrow;
         this.mode = mode;
      }
   }

   /**
    * Pairs the terminal-type field with a page mode to size a page: width comes from the display,
    * rows from the availrow fields.
    */
   private class ModeInfo {
      private IEntryField ef;
      private int mode;

      public ModeInfo(IEntryField ef, int mode) {
         this.ef = ef;
         this.mode = mode;
      }

      private void setMode(int mode) {
         this.mode = mode;
      }

      /**
       * The width is the display width whatever the mode, so a note of length L fills ceil(L /
       * width) lines.
       */
      private int getModeWidth() {
         return display.getWidth();
      }

      /**
       * Any terminal type other than "N" is sized with the W counts, and a W mode other than 1 or
       * 2 gets W3availrow; e.g. "N" with mode 2 gives 8 rows.
       */
      private int getModeAvailRow() {
         if (ef.getText().equals("N") && mode == 1)
            return N1availrow;
         else if (ef.getText().equals("N") && mode == 2)
            return N2availrow;
         else if (ef.getText().equals("N") && mode == 3)
            return N3availrow;
         else if (ef.getText().equals("W") && mode == 1)
            return W1availrow;
         else if (ef.getText().equals("W") && mode == 2)
            return W2availrow;
         else
            return W3availrow;
      }
   }

   /*
    * Widget Action Class
    */
   private class OrdNotesDspActions extends CWidgetActionAdapter {
      /**
       * Decides whether pages must be built, shows the current page and sets which paging keys
       * work; returning true keeps the form open.
       */
      @Override
      public boolean onFormEntry(IForm _frm) throws Exception {
         // A first entry starts with no pages built (page and pointer 0), as ORD_DTLS_DSP's
         if (efCurPage.getText().isEmpty()) {
            // Page "0" is the signal, tested below, that savePageInfo must build the page list.
            efCurPage.setText("0");
            efCurPointer.setText("0");
         }
         // Reset variables when returning via the back key
         if (efFkeybckflg.getText().equals("1")) {
            pre_ordnum = "";
            mid_ordnum = "";
            pre_ordlin = "";
            mid_ordlin = "";
            pagelist.clear();
            efCurPage.clear();
            efNumrows.clear();
            efCurPointer.setText("0");
            // This Java flag stays true after the field is cleared, so every later entry rebuilds
            // pages until onFormExit's same-order branch sets it false.
            fkeybckflg = true;
         }

         resetNotTxt();
         // Default the prtnum indicator text
         efPrtnumInd.setText("*");
         // A terminal type other than handheld or vehicle leaves the previous value in
         // term_typ_fld.
         if (session.getGlobalVar("TERMINAL_TYPE")
               .equalsIgnoreCase("handheld")) {
            efTermTypFld.setText("N");
         }
         if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("vehicle")) {
            efTermTypFld.setText("W");
         }
         // Set the state of the back function
         if (efMantriggerflg.getText().equals("1"))
            cmdFkeyBack.setEnabled(true);
         else
            cmdFkeyBack.setEnabled(false);

         // Pages are built only here; if the query produced no pages the form is left empty with
         // curpage still as set, otherwise the first page is shown.
         if (efCurPage.getText().equals("0") || fkeybckflg) {
            // Set the default mode by order number and order line
            efMode.setText("1");
            savePageInfo();
            if (pagelist.isEmpty())
               return true;
            efCurPage.addString("1");
         }
         // retrieveNote must run before setPageMode because it sets efMode from the stored page.
         retrieveNote();
         setPageMode();

         // Set next key according to condition
         if (efCurPage.getText().equals(efNumrows.getText()))
            cmdFkeyNext.setEnabled(false);
         else
            cmdFkeyNext.setEnabled(true);

         // Set prev key according to condition
         if (efCurPage.getText().equals(FIRST_NOTE_PAGE))
            cmdFkeyPrev.setEnabled(false);
         else
            cmdFkeyPrev.setEnabled(true);

         return true;
      }

      /**
       * Runs when the user leaves the page: on the last page it returns, otherwise it moves to the
       * next page by running a follow-on form; returning false is passed back to the framework.
       */
      @Override
      public boolean onFormExit(IForm _frm) throws Exception {
         AFormLogic newFrm = null;
         String preordnum = null;
         String curordnum = null;
         boolean diffOrdflag = false;

         // arrLstOrd holds one order number per page, so for page p < numrows entries p-1 and p
         // are this page's and the next page's orders; e.g. page 2 of 4 compares entries 1 and 2.
         if (Integer.parseInt(efCurPage.getText()) < Integer
               .parseInt(efNumrows.getText())) {
            preordnum = arrLstOrd
                  .get(Integer.parseInt(efCurPage.getText()) - 1);
            curordnum = arrLstOrd.get(Integer.parseInt(efCurPage.getText()));
            if (!preordnum.equalsIgnoreCase(curordnum))
               diffOrdflag = true;
         }

         // On the last page all paging state is cleared so a later entry starts a fresh query.
         if (efCurPage.getText().equals(efNumrows.getText())) {
            display.beep();
            efMantriggerflg.clear();
            pre_ordlin = "";
            mid_ordlin = "";
            pre_ordnum = "";
            mid_ordnum = "";
            pagelist.clear();
            frmMain.clearForm();
            frmMain.formReturn();
         }
         else {
            if (!efCurPage.getText().equals(efNumrows.getText())) {
               // With the customer-info policy on, a next page with a new order shows ORD_DTLS_DSP
               // first, but only when no list group or list is set; a list context with a new
               // order falls through to the plain ORD_NOTES_DSP branch.
               if (display.getVariable("INIT_POLICIES.dspcstinfo").equals("Y")
                     && diffOrdflag && efListGrpId.getLength() <= 0
                     && efListId.getLength() <= 0) {
                  efCurPage.addString("1");
                  display.setVariable("ORD_DTLS_DSP.fkeybckflg", "0");
                  newFrm = display.createFormLogic("ORD_DTLS_DSP");
                  newFrm.run();
               }
               else if (display.getVariable("INIT_POLICIES.dspcstinfo")
                     .equals("Y")
                     && !diffOrdflag) {
                  efCurPage.addString("1");
                  // Resetting both flags keeps the run of ORD_NOTES_DSP paging on rather than
                  // rebuilding pages.
                  display.setVariable("ORD_NOTES_DSP.fkeybckflg", "0");
                  fkeybckflg = false;
                  newFrm = display.createFormLogic("ORD_NOTES_DSP");
                  newFrm.run();
               }
               else {
                  efCurPage.addString("1");
                  newFrm = display.createFormLogic("ORD_NOTES_DSP");
                  newFrm.run();
               }
            }
         }
         return false;
      }
   }

   /**
    * Hides every note field so text from a previous page with more lines does not remain visible.
    */
   private void resetNotTxt() throws MocaException {
      for (int i = 0; i < nottxt_list.size(); i++) {
         nottxt_list.get(i).setVisible(false);
      }
      return;
   }

   /**
    * Applies the page mode to the header fields; the client ID is shown only when the 3PL policy
    * is "Y", and mode 3 hides it again.
    */
   private void setPageMode() throws MocaException {
      // Show client ID if 3pl is installed
      if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y")) {
         efClient_id.setEnabled(false);
         efClient_id.setVisible(true);
         efClient_id.setEntryRequired(false);
      }
      // Order number break: only the order number is shown
      if (efMode.getText().equals("1")) {
         efOrdnum.setVisible(true);
         efOrdlin.setVisible(false);
         efPrtnum.setVisible(false);
         efDspfld.setVisible(false);

      }
      // Order line break: order and line details are shown
      else if (efMode.getText().equals("2")) {
         efOrdnum.setVisible(true);
         efOrdlin.setVisible(true);
         efPrtnum.setVisible(true);
         efDspfld.setVisible(true);

      }
      // Same order and line: all header fields are hidden
      else if (efMode.getText().equals("3")) {
         efOrdnum.setVisible(false);
         efClient_id.setVisible(false);
         efOrdlin.setVisible(false);
         efPrtnum.setVisible(false);
         efDspfld.setVisible(false);
      }
      return;
   }

   /**
    * Runs the note query, bookmarks the result and walks it once to fill pagelist, numrows,
    * curpointer and arrLstOrd; on a query error or an empty result it returns from the form
    * instead.
    */
   private void savePageInfo() throws Exception {
      MocaResults rs = session.getGlobalMocaResults();
      String cmd = "";
      int retStatus = 0;
      // Cleared so each rebuild's per-page order list lines up with the new pagelist.
      arrLstOrd.clear();

      // Reset and initialize rs
      try {
         rs = null;
         retStatus = 0;

         // Every value except exitpnt_lst goes through quoteLiteral and single quotes, so quote
         // characters in them cannot end the literal early.
         cmd = "get order information for order notes display " +
               "   where exitpnt_lst  = " + efExitpnt_lst.getText()
               + "    and wh_id = '" + quoteLiteral(display.getVariable("global.wh_id"))
               + "'" + "   and invtid = '" + quoteLiteral(efInvtid.getText()) + "'"
               + "   and stoloc = '" + quoteLiteral(efStoloc.getText()) + "'"
               + "   and wrkref = '" + quoteLiteral(efWrkref.getText()) + "'"
               + "   and ship_id = '" + quoteLiteral(efShipId.getText()) + "'"
               + "   and trlr_id = '" + quoteLiteral(efTrlrId.getText()) + "'"
               + "   and list_grp_id = '" + quoteLiteral(efListGrpId.getText()) + "'"
               + "   and list_id = '" + quoteLiteral(efListId.getText()) + "' ";

         // Without a list, combine the results; outside manual-trigger mode
         // only notes flagged for automatic display are kept
         if (!(efListGrpId.getLength() > 0 || efListId.getLength() > 0)) {
            cmd += ">>res";
            if (efMantriggerflg.getText().equals("1")) {
               cmd += "|publish data combination " + "where res = @res ";
            }
            else {
               cmd += "|publish data combination   where res = @res "
                     + "and dsp_auto_flg = '1' ";
            }
         }

         cmd += "|get order notes for inventory";

         // Failures surface as MocaException; its error code becomes retStatus, and zero keeps the
         // normal path.
         rs = session.executeDSQL(cmd);
      }
      catch (MocaException e) {
         retStatus = e.getErrorCode();
      }
      if (retStatus != 0) {
         frmMain.displayErrorMessage();
         pre_ordlin = "";
         mid_ordlin = "";
         pre_ordnum = "";
         mid_ordnum = "";
         pagelist.clear();
         frmMain.clearForm();
         frmMain.formReturn();
         return;
      }
      // The bookmark is what retrieveNote reads later, so pages refer to row positions in this
      // exact result set.
      session.addBookMark("ordnotesdsp_bm", rs);
      if (retStatus == 0) {
         if (rs.next()) {
            ModeInfo modeinfo;
            // set the mode by whether ordline is null or not
            if (rs.isNull("ordlin")) {
               modeinfo = new ModeInfo(efTermTypFld, 1);
            }
            else {
               modeinfo = new ModeInfo(efTermTypFld, 2);
            }

            // Rewinding puts the cursor before the first row, which is why the first-record branch
            // below calls next once.
            rs.reset();
            do {
               // Initialize current available row to calculate in each pageinfo
               int currow = 0;

               // Example: with curpointer 7 after two pages, the new page starts at row 8.
               efOriPointer
                     .setText(Integer.toString(Integer.parseInt(efCurPointer
                           .getText()) + 1));

               // Reset the mode when it is not the first record of the data set
               if (!efCurPointer.getText().equals("0")) {
                  // order line break
                  if ((pre_ordlin.isEmpty() && !rs.isNull("ordlin"))
                        || !pre_ordlin.isEmpty() && !rs.isNull("ordlin")
                        && !rs.getString("ordlin").equals(pre_ordlin))
                     modeinfo.setMode(2);
                  // order number break
                  else if (!pre_ordnum.isEmpty() && !rs.isNull("ordnum")
                        && !rs.getString("ordnum").equals(pre_ordnum))
                     modeinfo.setMode(1);
                  else
                     // same order order line
                     modeinfo.setMode(3);
               }
               // first record of data set, go to next record
               else {
                  rs.next();
               }

               // Restore the previous order line and number after a break
               if (breakflg) {
                  if (!mid_ordlin.isEmpty())
                     pre_ordlin = mid_ordlin;
                  if (!mid_ordnum.isEmpty())
                     pre_ordnum = mid_ordnum;
                  breakflg = false;
               }

               do {
                  // order line break
                  if (!efCurPointer.getText().equals("0")
                        && ((pre_ordlin.isEmpty() && !rs.isNull("ordlin"))
                              || !pre_ordlin.isEmpty()
                              && !rs.isNull("ordlin")
                              && !rs.getString("ordlin").equals(pre_ordlin) || (!pre_ordnum
                              .isEmpty()
                              && !rs.isNull("ordnum") && !rs.getString("ordnum")
                              .equals(pre_ordnum)))) {
                     mid_ordlin = (rs.isNull("ordlin")) ? ("") : (rs
                           .getString("ordlin"));
                     mid_ordnum = (rs.isNull("ordnum")) ? ("") : (rs
                           .getString("ordnum"));
                     breakflg = true;
                     break;
                  }

                  // Lines needed are the note length divided by the width, rounded up; with width
                  // 20 a 45-character note needs 3 lines and a 40-character one needs 2.
                  if (rs.getString("nottxt").length() % modeinfo.getModeWidth() != 0)
                     currow += rs.getString("nottxt").length()
                           / modeinfo.getModeWidth() + 1;
                  else
                     currow += rs.getString("nottxt").length()
                           / modeinfo.getModeWidth();

                  efCurPointer.addString("1");

                  // remember the order line and number of this record
                  pre_ordlin = (rs.isNull("ordlin")) ? ("") : (rs
                        .getString("ordlin"));
                  pre_ordnum = (rs.isNull("ordnum")) ? ("") : (rs
                        .getString("ordnum"));
               } while (currow <= modeinfo.getModeAvailRow() && rs.next());

               efNumrows.addString("1");

               // row exceeds limit, pointer back to last row
               if (currow > modeinfo.getModeAvailRow()) {
                  efCurPointer.addString("-1");
                  breakflg = true;
               }

               // End row is the pointer after any step back, so the page covers oripointer through
               // curpointer inclusive.
               PageInfo pageinfo = new PageInfo(Integer.parseInt(efOriPointer
                     .getText()), Integer.parseInt(efCurPointer.getText()),
                     modeinfo.mode);
               pagelist.add(pageinfo);
               // The order number of the page's last placed row is what onFormExit compares
               // between pages.
               curordnum = pre_ordnum;
               arrLstOrd.add(curordnum);
               // reposition the result set to the current pointer
               if (breakflg) {
                  // After a break the cursor may sit past the page, so it is rewound and stepped
                  // to the page's last row; the outer while then moves on to the next page's first
                  // row.
                  rs.reset();
                  for (int i = 1; i <= Integer.parseInt(efCurPointer.getText()); i++)
                     rs.next();
               }
            } while (rs.next());

            // Left rewound so retrieveNote can count forward from the start.
            rs.reset();
         }
         else {
            frmMain.formReturn();
         }
      }
      return;
   }

   /**
    * Doubles single quotes so the value stays inside a quoted literal.
    */
   private static String quoteLiteral(String value) {
      // Example: a'b becomes a''b; a null input stays null.
      return (value == null) ? null : value.replace("'", "''");
   }

   /**
    * Fills the screen for the current page from the bookmark: it steps to the page's start row,
    * fills the header from that row, then writes each row's note in display-width slices into
    * consecutive nottxt fields.
    */
   private void retrieveNote() throws MocaException {

      MocaResults rs = session.getBookMark("ordnotesdsp_bm");
      int startrow = pagelist.get(Integer.parseInt(efCurPage.getText()) - 1).startrow;
      int endrow = pagelist.get(Integer.parseInt(efCurPage.getText()) - 1).endrow;
      efMode.setText(Integer.toString(pagelist.get(Integer
            .parseInt(efCurPage.getText()) - 1).mode));

      // The bookmark is left rewound by savePageInfo and by this method, so startrow calls to next
      // land on the 1-based start row.
      for (int i = 1; i <= startrow; i++)
         rs.next();

      efOrdnum.setText(rs.getString("ordnum"));
      efClient_id.setText(rs.getString("client_id"));
      efOrdlin.setText(rs.getString("ordlin"));
      efPrtnum.setText(rs.getString("prtnum"));
      setPrtnumIndicator();
      efPrt_client_id.setText(rs.getString("prt_client_id"));
      efDspfld.setText(rs.getString("prt_desc"));

      int pos;
      int startrec;
      int i;
      int j;
      // Create INFO for the current page
      ModeInfo modeinfo = new ModeInfo(efTermTypFld, Integer.parseInt(efMode
            .getText()));

      // Terminal type index: 0 for vehicle, 1 otherwise
      int tertyp = (modeinfo.ef.getText().equals("W")) ? (0) : (1);
      // Split the constant to get the start row and end row
      String[] note = _NOTE_DSP_ARRAY[tertyp][modeinfo.mode - 1].split(",");
      // The first note field is taken from the table; e.g. handheld in mode 2 reads "6,13" and
      // starts at nottxt6.
      startrec = Integer.parseInt(note[0]);
      i = startrow;
      while (i <= endrow) {
         pos = 0;
         j = 0;
         // The trimmed length sets how many slices to take, while the slices are cut from the
         // untrimmed text from position 0.
         j = rs.getString("nottxt").trim().length();

         // Example: width 20 and a 45-character note fill three fields with characters 0 to 19 and
         // 20 to 39 in the loop, then 40 to 44 below.
         while (j >= modeinfo.getModeWidth()) {
            nottxt_list.get(startrec - 1).setText(
                  rs.getString("nottxt").substring(pos,
                        pos + modeinfo.getModeWidth()).trim());
            nottxt_list.get(startrec - 1).setVisible(true);
            j -= modeinfo.getModeWidth();
            pos += modeinfo.getModeWidth();
            startrec += 1;
         }
         if (j > 0) {
            nottxt_list.get(startrec - 1).setText(
                  rs.getString("nottxt").substring(pos, pos + j).trim());
            nottxt_list.get(startrec - 1).setVisible(true);
            startrec += 1;
         }
         i += 1;
         rs.next();
      }
      // Rewinding here keeps the bookmark ready for the next page's count from the start.
      rs.reset();
      return;
   }

   /**
    * Sets the * prtnum indicator depending on if the prt_num set text exceeds
    * the prt_num entry field width
    */
   private void setPrtnumIndicator() {
      // Compares the text length with the field's display width.
      if (efPrtnum.getLength() > efPrtnum.getWidth()) {
         efPrtnumInd.setText("*");
         efPrtnumInd.setVisible(true);
      }
      else {
         efPrtnumInd.setVisible(false);
      }
   }

   /**
    * Redraws the page already chosen in curpage from the existing pagelist, without rerunning the
    * query, and resets the paging keys; the next and previous commands call it after stepping
    * curpage.
    */
   private void retrieveNotePage() throws MocaException {
      log.trace("Retrieving note page...");
      // Clear all previously displayed notes first
      resetNotTxt();

      // Unlike onFormEntry, this uses else-if, so the two terminal tests cannot both apply.
      if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("handheld")) {
         efTermTypFld.setText("N");
      }
      else if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase(
            "vehicle")) {
         efTermTypFld.setText("W");
      }
      // Set the state of the back function
      if (efMantriggerflg.getText().equals("1"))
         cmdFkeyBack.setEnabled(true);
      else
         cmdFkeyBack.setEnabled(false);

      retrieveNote();
      setPageMode();

      // Set next key according to condition
      if (efCurPage.getText().equals(efNumrows.getText()))
         cmdFkeyNext.setEnabled(false);
      else
         cmdFkeyNext.setEnabled(true);

      // Set prev key according to condition
      if (efCurPage.getText().equals(FIRST_NOTE_PAGE))
         cmdFkeyPrev.setEnabled(false);
      else
         cmdFkeyPrev.setEnabled(true);

      return;
   }

   public IFormSegment segDef;
   public IStaticText labLabel2;
   public IEntryField efOrdnum;
   public IEntryField efClient_id;
   public IEntryField efOrdlin;
   public IEntryField efPrtnum;
   public IEntryField efPrtnumInd;
   public IEntryField efPrt_client_id;
   public IEntryField efDspfld;
   public IEntryField efTermTypFld;
   public IStaticText labLblOf;
   public IStaticText labLabel7;
   public IEntryField efNumrows;
   public IEntryField efCurPointer;
   public IEntryField efOriPointer;
   public IEntryField efMode;
   public IEntryField efMantriggerflg;
   public IEntryField efFkeybckflg;
   public IEntryField efWaitflg;
   public IEntryField efCurPage;
   public IEntryField efExitpnt_lst;
   public IEntryField efInvtid;
   public IEntryField efWrkref;
   public IEntryField efStoloc;
   public IEntryField efShipId;
   public IEntryField efTrlrId;
   public IEntryField efListId;
   public IEntryField efListGrpId;
   public IWidgetActionValidator actOrdNotesDsp;
   /**
    * One PageInfo per page, in page order; curpage minus one indexes it.
    */
   public ArrayList<PageInfo> pagelist = new ArrayList<PageInfo>();
   public ArrayList<IEntryField> nottxt_list = new ArrayList<IEntryField>();
   public ICommand cmdFkeyBack;
   public ICommand cmdFkeyNext;
   public ICommand cmdFkeyPrev;
   public ICommand cmdFkeyItmDtl;
   /**
    * Order line and number of the last row placed on a page, used by savePageInfo to detect
    * breaks.
    */
   private String pre_ordlin = "";
   private String pre_ordnum = "";
   /**
    * Order line and number of the row that caused the last break, restored into pre_ordlin and
    * pre_ordnum when the next page starts.
    */
   private String mid_ordlin = "";
   private String mid_ordnum = "";
   public boolean formReturn;
   /**
    * Set when the page under construction ended early (an order change or too many rows), which
    * makes savePageInfo restore the remembered values and reposition the cursor.
    */
   private boolean breakflg = false;
   /**
    * True when onFormEntry saw the back flag; it forces pages to be rebuilt on entry.
    */
   private boolean fkeybckflg = false;
   private String curordnum = "";
   /**
    * Order number of each page's last row, indexed like pagelist, read by onFormExit.
    */
   private ArrayList<String> arrLstOrd = new ArrayList<String>();

   private static final Logger log = Logger.getLogger(OrdNotesDsp.class);
}
