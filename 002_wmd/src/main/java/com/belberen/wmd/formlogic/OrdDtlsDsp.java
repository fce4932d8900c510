/*
 * Drives a paged, read-only display of the order detail text lines for one work reference during
 * picking, with hidden fields carrying state between entries. On entry, onFormEntry may call
 * savePageInfo to split the server's detail rows into pages, bookmark the result set and record
 * each page's first and last row in pagelist. setDtlInfo then reads that bookmark to fill up to
 * eight static texts for the page named in curpage. The next and previous keys step curpage and
 * redraw through retrieveDetailPage, while the back key and form exit either return, advance a
 * page, start another form or open the order notes display. The preordnum, midordnum and breakflg
 * members carry order-number breaks across pages while pages are built, and the reset paths clear
 * them together with pagelist.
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
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.mtfutil.COrderNotesDsp;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/******************************************************************************
 * File Name:  OrdDtlsDsp.java
 * 
 * Implements Form Logic for the ORD_DTLS_DSP form
 ******************************************************************************/

public class OrdDtlsDsp extends AFormLogic {

  /**
   * Builds the widgets in a fixed order: the form-level action, the segment, hidden state fields,
   * the two visible read-only page counters and the wait field, then the function-key commands.
   * The eight detail text labels are not created here; onFormEntry adds them on first entry.
   */
  public OrdDtlsDsp(IDisplay display) throws Exception {
    super(display);

    frmMain = display.createForm("ORD_DTLS_DSP");

    /************* ACTION EXTENDER DEFINITIONS *************/

    actOrderDetailsDisplay = new OrderDetailsDisplayActions();
    frmMain.addWidgetAction(actOrderDetailsDisplay);

    /************* CONTRACT DEFINITIONS ********************/

    segDef = frmMain.createSegment("segDef", false);

    efTermTypFld = segDef.createEntryField("term_typ_fld");
    efTermTypFld.setVisible(false);

    frmMain.setTitle( "ttlOrdDtlsDsp" );

    labLabel9 = segDef.createStaticText("Label9");

    // curpointer is the 1-based row position of the last detail row assigned to a page; it starts
    // at 0 and savePageInfo advances it while walking the result set.
    efCurPointer = segDef.createEntryField("curpointer");
    efCurPointer.setVisible(false);

    // oripointer holds the first row of the page being built, set to curpointer plus one at the
    // start of each page.
    efOriPointer = segDef.createEntryField("oripointer");
    efOriPointer.setVisible(false);

    efMode = segDef.createEntryField("mode");
    efMode.setVisible(false);


    labLblOf = segDef.createStaticText("LblOf");

    // numrows shows the total page count: savePageInfo adds one per page built, and curpage is
    // compared with it to detect the last page.
    efNumrows = segDef.createEntryField("numrows");
    efNumrows.setEnabled(false);
    efNumrows.setVisible(true);
    efNumrows.setEntryRequired(false);

    efExitpnt_lst = segDef.createEntryField("exitpnt_lst");
    efExitpnt_lst.setVisible(false);

    efStoloc = segDef.createEntryField("stoloc");
    efStoloc.setVisible(false);

    efInvtid = segDef.createEntryField("invtid");
    efInvtid.setVisible(false);

    efWrkref = segDef.createEntryField("wrkref");
    efWrkref.setVisible(false);

    // mantriggerflg holding 1 enables the back key on entry and on each page change.
    efMantriggerflg = segDef.createEntryField("mantriggerflg");
    efMantriggerflg.setVisible(false);

    // fkeybckflg holding 1 on entry makes onFormEntry discard all page state and rebuild the pages
    // from the first row.
    efFkeybckflg = segDef.createEntryField("fkeybckflg");
    efFkeybckflg.setVisible(false);

    // A non-empty indicator routes form exit to the order notes display instead of plain paging.
    efIndicator = segDef.createEntryField("indicator");
    efIndicator.setVisible(false);

    // The wait field's entry action queries the PRE-PICK note setup and uses the PREV_DTL_FLG
    // session variable to return from the form on a later entry; see WaitflgActions.
    efWaitflg = segDef.createEntryField("waitflg");
    efWaitflg.setEnabled(true);
    actWaitflg = new WaitflgActions();
    efWaitflg.addWidgetAction(actWaitflg);
    efWaitflg.setVisible(true);
    efWaitflg.setEntryRequired(false);

    // curpage is the 1-based page shown; 0 means the pages have not been built yet.
    efCurPage = segDef.createEntryField("curpage");
    efCurPage.setEnabled(false);
    efCurPage.setVisible(true);
    efCurPage.setEntryRequired(false);

    // Removes the framework's tools and cancel commands from this form; the three commands below
    // take their place.
    frmMain.unbind(frmMain.getToolsCommand());
    frmMain.unbind(frmMain.getCancelCommand());

    // Each command is hidden from the command list but bound to a key; onFormEntry and
    // retrieveDetailPage enable or disable them per page.
    cmdFkeyBack = new FkeyBackCommand();
    cmdFkeyBack.setVisible(false);
    frmMain.bind(cmdFkeyBack);
    cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK); // locates < 1 >

    cmdFkeyNext = new FkeyNextCommand();
    cmdFkeyNext.setVisible(false);
    frmMain.bind(cmdFkeyNext);
    cmdFkeyNext.bind(WMDConstants.VK_FKEY_NEXT); // locates < 2 >

    cmdFkeyPrev = new FkeyPrevCommand();
    cmdFkeyPrev.setVisible(false);
    frmMain.bind(cmdFkeyPrev);
    cmdFkeyPrev.bind(WMDConstants.VK_FKEY_MOV_BACK); // locates < 3 >
  }

  /**
   * Shows the form and hands control to the framework's interaction loop, where the widget actions
   * and commands then run.
   */
  public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
      XFailedRequest, XFormAlreadyOnStack {
    frmMain.interact();
  }

  /************************** MEMBER VARIABLE DECLARATIONS **************************/

  public boolean formReturn;

  // Action Declarations //
  public IWidgetActionValidator actOrderDetailsDisplay;

  // Variable Declarations //
  public IFormSegment segDef;
  public IEntryField efTermTypFld;
  public IStaticText labLabel9;
  public IEntryField efCurPointer;
  public IEntryField efOriPointer;
  public IStaticText labLblOf;
  public IEntryField efNumrows;
  public IEntryField efMode;
  public IEntryField efExitpnt_lst;
  public IEntryField efInvtid;
  public IEntryField efWrkref;
  public IEntryField efStoloc;
  public IEntryField efMantriggerflg;
  public IEntryField efFkeybckflg;
  public IEntryField efWaitflg;
  public IWidgetActionValidator actWaitflg;
  public IEntryField efIndicator;
  public IEntryField efCurPage;

  // Structure Declarations //
  public ArrayList<IStaticText> dtltxtList = new ArrayList<IStaticText>();
  /**
   * One entry per page in page order; entry N-1 holds the first and last 1-based result row of
   * page N.
   */
  public ArrayList<PageInfo> pagelist = new ArrayList<PageInfo>();

  // Command Declarations //
  public ICommand cmdFkeyBack;
  public ICommand cmdFkeyNext;
  public ICommand cmdFkeyPrev;

  /**
   * Most wrapped display lines a page may use: 16 when the term type is N, 8 for any other term
   * type.
   */
  private static final int   N_AVAIL_ROWS    = 16;
  private static final int   W_AVAIL_ROWS    = 8;
  /**
   * Set when page building ends a page early, on overflow or on a new order header, so the result
   * cursor is repositioned and the next page can adopt midordnum.
   */
  private boolean   breakflg     = false;
  /**
   * Only onFormExit sets this, and only to true, when the work reference is found in pckwrk_view
   * as work type P; it steers the back key and the last-page exit.
   */
  private boolean   nrmpkg       = false;
  /**
   * True after a back-key entry forced a rebuild; onFormEntry keeps rebuilding pages while it is
   * set, and the exit branch that advances a page clears it.
   */
  private boolean   fkeybckflg   = false;
  /**
   * Order number from the last header row starting with ord: placed on a page, used to detect when
   * a later header starts another order.
   */
  private String    preordnum    = "";
  /**
   * Order number of the header that ended the previous page; it becomes preordnum when that header
   * begins the next page.
   */
  private String    midordnum    = "";
  private static final String  FIRST_DTL_PAGE = "1";
  /**
   * Session variable toggled by the wait field; onFormEntry resets it to 0 on every entry.
   */
  private static final String PREV_DTL_FLG = "prev_dtl_flg";

  // Instantiate the LOG for this class
  private static final Logger LOG = Logger.getLogger(OrdDtlsDsp.class);

  /*
   * Doubles single quotes so a value can be placed inside a quoted literal.
   */
  private static String escapeQuotes(String value) {
    // For example O'Neil becomes O''Neil, so the value stays inside the quoted literal of the
    // dynamic SQL built below; null passes through unchanged.
    return value == null ? null : value.replace("'", "''");
  }

  /************************ AFORMLOGIC EXTENDER DEFINITIONS *************************/

  /*
   * BEGIN DECLARATION OF Fkey Back
   */
  private class FkeyBackCommand extends ACommand {
    private static final long serialVersionUID = 0L;
    
    public FkeyBackCommand() {
      super( "cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1' );
    }
    
    public void execute(IContainer cntForm) throws XFormAlreadyOnStack, 
    NullPointerException, ClassNotFoundException, XInvalidState, XInvalidRequest,
    XInvalidArg, XFailedRequest, MocaException {
      AFormLogic newFrm = null;
      // Taken before the fields are cleared below, since clearing curpage and numrows would lose
      // whether the last page was showing.
      boolean lastPage = efCurPage.getText().equals(efNumrows.getText());
      preordnum = "";
      midordnum = "";
      pagelist.clear();
      efCurPage.clear();
      efNumrows.clear();
      frmMain.clearForm();
      // Sets fkeybckflg to 1 on the order notes display form.
      display.setVariable("ORD_NOTES_DSP.fkeybckflg", "1");

      // Before the last page of a work reference marked by nrmpkg the form returns; otherwise it
      // creates and runs the PICKUP_A form logic.
      if (!lastPage && nrmpkg)
        frmMain.formReturn();
      else {
        newFrm = display.createFormLogic("PICKUP_A");
        newFrm.run();
      }
    }
  } // End FkeyBackCommand
  
  /*
   * BEGIN DECLARATION OF FkeyNextCommand 
   */
  private class FkeyNextCommand extends ACommand {
    private static final long serialVersionUID = 0L;
    
    public FkeyNextCommand() {
      super( "cmdFkeyNext", "FkeyNext", "lblFkeyNext", '2' );
    }
    
    /**
     * addString is used throughout as a numeric step of the field text, so curpage goes from 2 to
     * 3 before the page is redrawn; Next is disabled on the last page.
     */
    public void execute(IContainer cntForm) throws MocaException {
      efCurPage.addString("1");
      retrieveDetailPage();
    }
  } // End FkeyNextCommand
  
  /*
   * BEGIN DECLARATION OF Fkey Prev Command
   */
  private class FkeyPrevCommand extends ACommand {
    private static final long serialVersionUID = 0L;
    
    public FkeyPrevCommand() {
      super( "cmdFkeyPrevCommand", "FkeyPrevCommand", "lblFkeyMovBack", '3' );
    }
    
    public void execute(IContainer cntForm) throws MocaException {
      // Prev is disabled on page 1, so this key does not take curpage below 1.
      efCurPage.addString("-1");
      retrieveDetailPage();
    }
  } // End FkeyPrevCommand
  
  /*
   * Structure used to store page information
   */
  private class PageInfo {
    /**
     * Both bounds are inclusive 1-based positions in the bookmarked result set; a page from 9 to
     * 14 shows six rows.
     */
    private int startrow;
    private int endrow;

    public PageInfo(int startrow, int endrow) {
      this.startrow = startrow;
      this.endrow = endrow;
    }

    public int getStartrow() {
      return this.startrow;
    }

    public int getEndrow() {
      return this.endrow;
    }
  } // End PageInfo
  
  /*
   * Structure used to store mode information
   */
  private class ModeInfo {
    private IEntryField ef;
    
    public ModeInfo(IEntryField ef){
      this.ef = ef;
    }
    
    /**
     * Wrapping width in characters is the full display width.
     */
    private int getModeWidth() {
      return display.getWidth();
    }
    
    /**
     * onFormEntry writes N for handheld terminals; W or any other text gives the smaller row
     * budget.
     */
    private int getModeAvailRow() {
      if (ef.getText().equals("N"))
        return N_AVAIL_ROWS;
      else
        return W_AVAIL_ROWS;
    }
  } // End ModeInfo
  
  /****************** ACTION EXTENDER FUNCTIONALITY IMPLEMENTATORS ******************/

  /*
   * BEGIN IMPLEMENTATION OF OrderDetailsDisplayActions interface 
   */
  private class OrderDetailsDisplayActions extends CWidgetActionAdapter {
    /**
     * Runs on every entry: resets the wait toggle, prepares state, builds pages when needed, draws
     * the current page and sets which keys are enabled.
     */
    public boolean onFormEntry(IForm frm) throws Exception {
      session.setGlobalVar(PREV_DTL_FLG, "0");

      // A fresh form has no page yet, so 0 marks that pages must be built.
      if(efCurPage.getText() == null || efCurPage.getText().isEmpty()) {
        efCurPage.setText("0");
        efCurPointer.setText("0");
      }

      // Returning through the back key discards all page state so savePageInfo rebuilds from row
      // 1.
      if (efFkeybckflg.getText().equals("1")) {
        preordnum = "";
        midordnum = "";
        pagelist.clear();
        efCurPage.setText("0");
        efNumrows.clear();
        efCurPointer.setText("0");
        fkeybckflg = true;
      }

      String[] dtltxtArray = { "dtltxt1", "dtltxt2", "dtltxt3", "dtltxt4",
                               "dtltxt5", "dtltxt6", "dtltxt7", "dtltxt8" };
      IStaticText st;
      // The labels are created only on the first entry and reused later; their count of eight also
      // caps the rows savePageInfo puts on a page.
      if (dtltxtList.isEmpty()) {
        for(String dtltxt : dtltxtArray) {
          st = segDef.createStaticText(dtltxt);
          dtltxtList.add(st);
          st.setEnabled(false);
          st.setVisible(false);
        }
      }

      // Number of available rows depends on the terminal type
      if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("handheld")) {
          efTermTypFld.setText("N");
      } else if (session.getGlobalVar("TERMINAL_TYPE").equalsIgnoreCase("vehicle")){
        efTermTypFld.setText("W");
      }

      /*
       * If the user comes back from order notes display form by pressing the back fkey,
       * He has to have the option to navigate back to the next page of the order detail display form.
       */
      if (efMantriggerflg.getText().equals("1"))
        cmdFkeyBack.setEnabled(true);
      else
        cmdFkeyBack.setEnabled(false);

      // savePageInfo leaves curpage at 0, and the step after it makes the first built page page 1.
      if (efCurPage.getText().equals("0") || fkeybckflg) {
        efMode.setText("1");
        savePageInfo();
        efCurPage.addString("1");
      }
      setDtlInfo();

      //If current page no is equal to numofrows, then it is the last page and no need to navigate to next.
      if (efCurPage.getText().equals(efNumrows.getText()))
        cmdFkeyNext.setEnabled(false);
      else
        cmdFkeyNext.setEnabled(true);

      //If current page no is 1, then it is the first page and no need to navigate to prev.
      if (efCurPage.getText().equals(FIRST_DTL_PAGE))
        cmdFkeyPrev.setEnabled(false);
      else
        cmdFkeyPrev.setEnabled(true);


      return true;
    }

    /*
     * ACTION FUNCTIONALITY: onFormExit()
     */
    public boolean onFormExit(IForm frm) throws Exception {
      // Checks whether the work reference is a pick in pckwrk_view, then chooses between the order
      // notes display, the next page, another form or returning; every path returns false.
      MocaResults rs = session.getGlobalMocaResults();
      AFormLogic newFrm = null;
      int retStatus;
      String cmd;

      try {
        rs = null;
        retStatus = 0;
        cmd = " [select 'X' from pckwrk_view"
            + "   where wh_id = '"
            + escapeQuotes(display.getVariable("global.wh_id")) + "'"
            + "    and wrkref = '" + escapeQuotes(efWrkref.getText()) + "' "
            + "    and wrktyp = 'P' ]";

        rs = session.executeDSQL(cmd);
      }
      catch (MocaException e) {
        // A failed lookup leaves retStatus nonzero and nrmpkg unchanged, so a true value from an
        // earlier exit still applies.
        retStatus = e.getErrorCode();
      }

      if (retStatus == 0) {
        rs.next();
        nrmpkg = true;
      }
      // With an indicator, the PRE-PICK auto-display note setup decides whether notes open at once
      // with page state kept or the state is cleared first.
      if (efIndicator.getText() != null && efIndicator.getText().length() > 0) {
        String savedExitpnt = null;
        String savedWrkref = null;
        boolean autodspflg = false;
        boolean notesShown = false;
        int retStatus1;
        MocaResults rs1 = session.getGlobalMocaResults();
        try {
          rs1 = null;
          retStatus1 = 0;
          cmd = " [select 'X' from nottyp_dtl"
              + "   where exitpnt = 'PRE-PICK'"
              + "    and dsp_auto_flg = 1 ]";
          rs1 = session.executeDSQL(cmd);
        }
        catch (MocaException e) {
          retStatus1 = e.getErrorCode();
        }
        // Last page of a work reference not marked by nrmpkg: with auto-display notes configured
        // the notes open with mantriggerflg set to 1 on the notes form; otherwise all paging state
        // is cleared.
        if (efCurPage.getText().equals(efNumrows.getText()) && !nrmpkg) {
          if (retStatus1 == 0) {
            rs1.next();
            display.setVariable("ORD_NOTES_DSP.mantriggerflg", "1");
            COrderNotesDsp.showOrderNotDsp( frmMain, display, session,
                efExitpnt_lst.getText(), efInvtid.getText(),
                efWrkref.getText(), efStoloc.getText(), "", "");
            notesShown = true;
          }
          else {
            preordnum = "";
            midordnum = "";
            pagelist.clear();
            efCurPage.clear();
            efNumrows.clear();
            frmMain.clearForm();
          }
        }
        else if (!efCurPage.getText().equals(efNumrows.getText()) && !nrmpkg
            && !efFkeybckflg.getText().equals("1")) {
          // Not the last page, not marked by nrmpkg and not a back-key entry: the page number
          // advances and the rebuild flag is dropped before the notes open below.
          efCurPage.addString("1");
          fkeybckflg = false;
        }
        else if (efCurPage.getText().equals(efNumrows.getText()) && nrmpkg) {
          // Last page of a work reference marked by nrmpkg: as in the first case, except that when
          // state is cleared the exit point list and work reference are saved first.
          if (retStatus1 == 0) {
            rs1.next();
            display.setVariable("ORD_NOTES_DSP.mantriggerflg", "1");
            COrderNotesDsp.showOrderNotDsp( frmMain, display, session,
                efExitpnt_lst.getText(), efInvtid.getText(),
                efWrkref.getText(), efStoloc.getText(), "", "");
            notesShown = true;
          }
          else {
            preordnum = "";
            midordnum = "";
            pagelist.clear();
            efCurPage.clear();
            efNumrows.clear();
            savedExitpnt = efExitpnt_lst.getText();
            savedWrkref = efWrkref.getText();
            autodspflg = true;
            frmMain.clearForm();
          }
        }

        // clearForm empties these fields, so the saved values are written back before the notes
        // call reads them.
        if (autodspflg) {
          efExitpnt_lst.setText(savedExitpnt);
          efWrkref.setText(savedWrkref);
        }

        // Every exit with an indicator set ends by showing the order notes, unless shown above.
        if (!notesShown) {
          display.setVariable("ORD_NOTES_DSP.mantriggerflg", "1");
          COrderNotesDsp.showOrderNotDsp( frmMain, display, session,
              efExitpnt_lst.getText(), efInvtid.getText(),
              efWrkref.getText(), efStoloc.getText(), "", "");
        }
      }
      else if (efIndicator.getText() != null && !efIndicator.getText().equals("")) {
        //If the indicator is set, then it will return out immediately.
        preordnum = "";
        midordnum = "";
        pagelist.clear();
        frmMain.clearForm();
        frmMain.formReturn();
      }
      else if (!efCurPage.getText().equals(efNumrows.getText())) {
        efCurPage.addString("1");
        newFrm = display.createFormLogic("ORD_DTLS_DSP");
        newFrm.run();
      }
      else {
        //If the page is the last page of the details text. Clear all the fields and return to previous form.
        preordnum = "";
        midordnum = "";
        pagelist.clear();
        frmMain.clearForm();
        frmMain.formReturn();
      }     
       return false;
     }
   } // End of OrderDetailsDisplayActions.onFormExit()

  /*
   * savePageInfo()
   * 
   * Splits the order details into pages and bookmarks the results.
   */
  private void savePageInfo() throws Exception {
    // Builds pagelist in one pass over the detail rows, closing a page when its wrapped height
    // passes the row budget, when eight rows are placed, or when a header starting with ord: names
    // an order other than preordnum. curpointer carries over from page to page.
    MocaResults rs = session.getGlobalMocaResults();
    int retStatus = 0;
    String cmd = "";

    try {
      rs = null;
      retStatus = 0;
      cmd = " get order details during picking"
          + "   where wh_id = '"
          + escapeQuotes(display.getVariable("global.wh_id")) + "'"
          + "    and wrkref = '" + escapeQuotes(efWrkref.getText()) + "' ";

      rs = session.executeDSQL(cmd);
    }
    catch (MocaException e) {
      retStatus = e.getErrorCode();
      frmMain.displayErrorMessage();
      frmMain.clearForm();
      frmMain.formReturn();
    }
    // The whole result set is bookmarked so setDtlInfo can reread it page by page.
    session.addBookMark("orddtlsdsp_bm", rs);

    if (retStatus == 0 && rs.next()) {
      ModeInfo modeInfo = new ModeInfo(efTermTypFld);
      do {
        int currow = 0;
        String ordLbl = "ord:";
        int endIdx = ordLbl.length();
        // oripointer becomes the first row of the new page, 0 + 1 = 1 for the first page.
        efOriPointer.setText(Integer.toString(Integer.parseInt(
            efCurPointer.getText()) + 1));

        // A page starting on the header that ended the last page takes that header's order number
        // as current, so the check below does not end this page again on the same row.
        if (breakflg && !midordnum.isEmpty() && rs.getString("dtltxt").regionMatches(true, 0,
          ordLbl, 0, endIdx)) {
          preordnum = midordnum;
          breakflg = false;
        }

        do {
          // A header for another order ends the page before that row, unless nothing has been
          // placed yet; substring(5) skips ord: and the next character, so ord: 1002 yields 1002,
          // held in midordnum.
          if (!efCurPointer.getText().equals("0")
            && !preordnum.isEmpty() && rs.getString("dtltxt").regionMatches(true, 0,
              ordLbl, 0, endIdx)
            && !rs.getString("dtltxt").substring(endIdx + 1).equals(preordnum)) {

            if (rs.getString("dtltxt").substring(endIdx + 1).isEmpty())
              midordnum = "";
            else
              midordnum = rs.getString("dtltxt").substring(endIdx + 1);
            breakflg = true;
            break;
          }
          // Rows for a line are its length divided by the width, rounded up: with width 20 a
          // 45-character line needs 2 + 1 = 3 rows and a 40-character line needs 2.
          if (rs.getString("dtltxt").length() % modeInfo.getModeWidth() != 0)
            currow += rs.getString("dtltxt").length() / modeInfo.getModeWidth() + 1;

          else
            currow += rs.getString("dtltxt").length() / modeInfo.getModeWidth();

          // curpointer now counts this row; the loop condition stops at eight rows on the page,
          // e.g. oripointer 9 and curpointer 16 give 16 - 9 + 1 = 8.
          efCurPointer.addString("1");
          // A header row on the page updates the current order number for later comparisons.
          if (rs.getString("dtltxt").regionMatches(true, 0, ordLbl, 0, endIdx)) {
            if (rs.getString("dtltxt").substring(endIdx + 1).isEmpty())
              preordnum = "";
            else
              preordnum = rs.getString("dtltxt").substring(endIdx + 1);
          }

        }while (currow <= modeInfo.getModeAvailRow() && Integer.parseInt(efCurPointer.getText())
            - Integer.parseInt(efOriPointer.getText()) + 1 < dtltxtList.size() && rs.next());
        
        /*
         * If the current page is still 0 then the Numofpages
         * variable is incremented for every next set of text. 
         */
        if(efCurPage.getText().equals("0"))
          efNumrows.addString("1");
        
        // The last row pushed the page past its budget, so it is handed back to start the next
        // page.
        if (currow > modeInfo.getModeAvailRow()) {
          efCurPointer.addString("-1");
          breakflg = true;
        }
        
        PageInfo pageinfo = new PageInfo(Integer.parseInt(efOriPointer.getText()),
            Integer.parseInt(efCurPointer.getText()));
        pagelist.add(pageinfo);


        // Rewinds and steps curpointer rows so the cursor sits on the page's last row; the outer
        // rs.next() then lands on the first row of the next page. Without a break the cursor is
        // already there.
        if (breakflg) {
          rs.reset();
          for (int i = 1; i <= Integer.parseInt(efCurPointer.getText()); i++)
            rs.next();
        }

      }while (rs.next());
      // Leaves the bookmark rewound, as setDtlInfo expects.
      rs.reset();
    }
  } // End of savePageInfo()

  /*
   * setDtlInfo()
   * 
   * This is the method where the current page details or order information are set
   * i.e., Page 1 of 3
   */
  private void setDtlInfo() throws MocaException {

    LOG.trace(" This is the method where the current page details or order information are set "
        + "i.e., Page 1 of 3 ");
    // Reads the bookmarked rows, which savePageInfo and earlier calls leave rewound.
    MocaResults rs = session.getBookMark("orddtlsdsp_bm");

    // Pages are numbered from 1, so page N reads pagelist entry N-1. A page that pagelist does
    // not hold is not shown.
    int pageNumber = Integer.parseInt(efCurPage.getText());
    if (pageNumber > pagelist.size())
      return;
    int startrow = pagelist.get(pageNumber - 1).getStartrow();
    int endrow = pagelist.get(pageNumber - 1).getEndrow();

    // From the rewound state, startrow calls to next() leave the cursor on row startrow.
    for (int i = 1; i <= startrow; i++)
      rs.next();

    // All labels are hidden first so a short page shows no lines left over from a longer one.
    for (IStaticText st : dtltxtList)
      st.setVisible(false);

    // A page from row 9 to row 14 gives 14 - 9 + 1 = 6 lines, filling labels 0 to 5.
    int MaxRows = endrow - startrow + 1;
    for (int i = 0; i < MaxRows; i++) {
      dtltxtList.get(i).setText(rs.getString("dtltxt"));
      dtltxtList.get(i).setVisible(true);
      rs.next();
    }

    // Rewinds so the next call can count from the first row again.
    rs.reset();
  } // End of setDtlInfo()

  /*
   * retrieveDetailPage()
   * 
   * Retrieving Page Details ... 
   * Displaying the right detail text on each page
   */
  private void retrieveDetailPage() throws MocaException {
    // Redraws after curpage changed and recomputes the same key states onFormEntry sets.
    LOG.trace("Retrieving Page Details ...  Displaying the right detail text on each page ");
      if (efMantriggerflg.getText().equals("1"))
        cmdFkeyBack.setEnabled(true);
      else
        cmdFkeyBack.setEnabled(false);

    LOG.trace("Before Setting Detail Information... ");
    setDtlInfo();

    if (efCurPage.getText().equals(efNumrows.getText()))
      cmdFkeyNext.setEnabled(false);
    else
      cmdFkeyNext.setEnabled(true);
    if (efCurPage.getText().equals(FIRST_DTL_PAGE))
      cmdFkeyPrev.setEnabled(false);
    else
      cmdFkeyPrev.setEnabled(true);
  }
 
  /*
   * BEGIN IMPLEMENTATION OF WaitflgActions interface 
   */
  private class WaitflgActions extends CWidgetActionAdapter {
    /**
     * Each entry into the wait field reruns the PRE-PICK auto-display query. When it succeeds
     * PREV_DTL_FLG toggles: an entry finding 0 sets it to 1, and an entry finding 1 resets it to
     * 0, clears the form and returns. When the query fails the flag is set to 1 and nothing else
     * happens.
     */
    public boolean onFieldEntry(IInteractiveWidget ef) throws Exception {

      int retStatus1;
      MocaResults rs1 = session.getGlobalMocaResults();
      try {
        rs1 = null;
        retStatus1 = 0;
        String cmd = " [select 'X' from nottyp_dtl"
              + "              where exitpnt = 'PRE-PICK' "
              + "              and dsp_auto_flg = 1 ]";
        rs1 = session.executeDSQL(cmd);
      }
      catch (MocaException e) {
        retStatus1 = e.getErrorCode();
        session.setGlobalVar(PREV_DTL_FLG, "1");
      }
      if (retStatus1 == 0) {
        rs1.next();
        if (session.getGlobalVar(PREV_DTL_FLG).equals("1")) {
          session.setGlobalVar(PREV_DTL_FLG, "0");
          frmMain.clearForm();
          frmMain.formReturn();
        }
        else
          session.setGlobalVar(PREV_DTL_FLG, "1");
      }
      return true;
    }
  } // End of WaitflgActions.onFieldEntry()

} // End of OrdDtlsDsp
