/*
 * A data-entry form for picking a started work order by production line, work order number, client
 * id, revision and optionally part number, then handing its part number on to the IDENTIFY_LOAD
 * form. Field-exit handlers query wkohdr for started orders in the warehouse from global.wh_id;
 * when exactly one row matches they fill in the remaining fields and lock some of them. On form
 * exit the order is checked as started and allowed for the user, then routed by disass_flg to an
 * assembly or a disassembly check. The entry fields are instance fields that every handler reads
 * and writes, so each handler depends on values left by earlier ones. Two function-key commands
 * open START_STOP_WKO, and a third returns to the previous form.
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
import com.belberen.mtf.foundation.presentation.CDisplayItem;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITranslation;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

public class UndirAssembly
    extends AFormLogic
{

//--------------------------------------------------------------------------
// Instance Variables
//--------------------------------------------------------------------------

// widget actions
  public IWidgetActionValidator actUndirAssembly;

// containers
  public IFormSegment segDef;

// entry fields
  public IEntryField efClientId;
  public IEntryField efExclFlg;
  public IEntryField efJunk;
  public IEntryField efPrdlin;
  public IWidgetActionValidator actPrdlin;
  public IEntryField efWkonum;
  public IWidgetActionValidator actWkonum;
  public IEntryField efWkoprdlin;
  public IEntryField efWkorev;
  public IEntryField efPrtnum;
  public IWidgetActionValidator actPrtnum;
  public IEntryField efPrtClientId;

// icommands
  public ICommand cmdFkeyBack;
  public ICommand cmdFkeyStartWko;
  public ICommand cmdFkeyStopWko;

  /**
   * Message identifiers passed to promptMessageAnyKey; ERR_INV_PRDLIN is shown when the production
   * line lookup fails and ERR_INV_WKO when the work order lookup fails.
   */
  public final static String ERR_INV_PRDLIN = "errInvalidPrdlin";
  public final static String ERR_INV_WKO = "errInvalidWko";
  public final static String ERR_NO_WKOS = "errNoWkosExist";
  public final static String ERR_WKO_NO_ASSEMBLE = "errNoWkoAssemble";

// Start and Stop Actions messages

  public final static String ERR_NOT_ASSIGNED_WORK_ORDER = 
      "errNoAssignedWorkOrder";
  public final static String ERR_WORK_ORDER_NOT_STARTED = 
      "errWorkOrderNotStarted";
  public final static String ERR_NO_STARTED_WORK_ORDER = 
      "errNoStartedWorkOrder";
  /**
   * Shown after the component status query succeeds on the assembly path of form exit, just before
   * control moves to IDENTIFY_LOAD.
   */
  public final static String WARN_INVSTS_CHANGED = "dlgInvstsChanged";

//--------------------------------------------------------------------------
// Inner Class: FkeyBackCommand
//--------------------------------------------------------------------------
  private class FkeyBackCommand
      extends ACommand
  {

    private static final long serialVersionUID = 0L;

    public FkeyBackCommand()
    {
      // Only the id, label key and character are set here; the key that triggers the command is
      // attached in the constructor through bind.
      super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
    }

    public void execute(IContainer _container)
    throws XFormAlreadyOnStack
    {
      // The entered values are cleared before the form is left, so no work order data stays in the
      // fields.
      frmMain.clearForm();
      frmMain.formBack();
    }
  }

//--------------------------------------------------------------------------
// Inner Class: FkeyStartWkoCommand
//--------------------------------------------------------------------------
  private class FkeyStartWkoCommand
      extends ACommand
  {

    private static final long serialVersionUID = 0L;

    public FkeyStartWkoCommand()
    {
      super("cmdFkeyStartWko", "FkeyStartWko", "lblFkeyStartWko", 
          '8');
    }

    public void execute(IContainer _container)
    throws NullPointerException,
        ClassNotFoundException,
        XFormAlreadyOnStack,
        XInvalidState,
        XInvalidRequest,
        XInvalidArg,
        XFailedRequest,
        MocaException
    {
      AFormLogic newFrm = null;
      
      // START_STOP_WKO is shared by the start and stop commands, and this variable alone tells it
      // which mode to run; the production line is passed trimmed so stray spaces do not reach its
      // lookups.
      display.setVariable("UNDIR_MENU.exec_parm", "START_WKO");
      display.setVariable("START_STOP_WKO.prdlin", efPrdlin.getText().trim());
      // The target form is created by name each time the key is pressed, then run.
      newFrm = display.createFormLogic("START_STOP_WKO");
      newFrm.run();
    }

  }

//--------------------------------------------------------------------------
// Inner Class: FkeyStopWkoCommand
//--------------------------------------------------------------------------
  private class FkeyStopWkoCommand
      extends ACommand
  {

    private static final long serialVersionUID = 0L;

    public FkeyStopWkoCommand()
    {
      super("cmdFkeyStopWko", "FkeyStopWko", "lblFkeyStopWko", 
          '4');
    }

    public void execute(IContainer _container)
    throws NullPointerException,
        ClassNotFoundException,
        XFormAlreadyOnStack,
        XInvalidState,
        XInvalidRequest,
        XInvalidArg,
        XFailedRequest,
        MocaException
    {
      AFormLogic newFrm = null;
      
      // Same as the start command except for the STOP_WKO mode value.
      display.setVariable("UNDIR_MENU.exec_parm", "STOP_WKO");
      display.setVariable("START_STOP_WKO.prdlin", efPrdlin.getText().trim());
      newFrm = display.createFormLogic("START_STOP_WKO");
      newFrm.run();
    }

  }

//--------------------------------------------------------------------------
// Inner Class: PrtnumActions
//--------------------------------------------------------------------------

  private class PrtnumActions
      extends CWidgetActionAdapter
  {

    public PrtnumActions()
    {
      super();
    }

    @Override
    public boolean onFieldExit(IInteractiveWidget _ef)
    throws Exception
    {

      // This initial value is always overwritten by the queries below.
      MocaResults rs = session.getGlobalMocaResults();

      // An empty part number is accepted with no lookup, so the user can leave the field blank and
      // fill in the work order fields instead.
      if (efPrtnum.getText().equals("")) {
        return true;
      }

      try {
        // Existence check only: a part passes if it is in prtmst_view for this warehouse or
        // anywhere in alt_prtmst. Any MocaException from this call is treated as an unknown part,
        // which clears the field and blocks the exit.
        rs = session.executeDSQL(String.format("[ select 'x'     " +
        		"from prtmst_view    where prtnum = '%s'     and wh_id = '%s'  " +
        		"UNION   select 'x'     from alt_prtmst    where prtnum = '%s']",
            escapeQuotes(efPrtnum.getText()), display.getVariable("global.wh_id"), 
            escapeQuotes(efPrtnum.getText())));

      }
      catch (MocaException e) {
        display.beep();
        frmMain.promptMessageAnyKey("errInvalidPrtnum");
        efPrtnum.clear();
        return false;
      }

      try {
        // The first half finds started non-disassembly orders whose header part is the entered
        // part. The second half finds started disassembly orders with a detail line for that part.
        // Both halves filter on the hidden prt_client_id field, which onFormEntry sets to "----"
        // when 3PL is not installed.
        rs = session.executeDSQL(" [select wkohdr.prdlin," + 
        	"          wkohdr.wkonum," + 
            "          wkohdr.client_id," + 
            "          wkohdr.wkorev" + 
            "     from wkohdr" + 
            "     left join wko_typ" + 
            "       on wkohdr.wh_id = wko_typ.wh_id" + 
            "      and wkohdr.wko_typ = wko_typ.wko_typ" + 
            "    where wkohdr.start_flg = 1" + 
            "      and wko_typ.disass_flg = 0" + 
            "      and wkohdr.prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'" + 
            "     and wkohdr.prt_client_id = '" + escapeQuotes(efPrtClientId.getText())+ "'" + 
            "     and wkohdr.wh_id = '" + display.getVariable("global.wh_id") + "'" + 
            " UNION "+"  select wkohdr.prdlin, " + 
            "         wkohdr.wkonum, " + 
            "         wkohdr.client_id, " + 
            "         wkohdr.wkorev " + 
            "    from wkohdr " + 
            "    left join wko_typ " + 
            "      on wkohdr.wh_id = wko_typ.wh_id " + 
            "     and wkohdr.wko_typ = wko_typ.wko_typ " + 
            "    left join wkodtl " + 
            "      on wkodtl.wkonum = wkohdr.wkonum " + 
            "     and wkodtl.client_id = wkohdr.client_id " + 
            "     and wkodtl.wkorev = wkohdr.wkorev " + 
            "     and wkodtl.wh_id = wkohdr.wh_id " + 
            "   where wkohdr.start_flg = 1 " + 
            "     and wko_typ.disass_flg = 1 " + 
            "     and wkodtl.prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'" + 
            "     and wkodtl.prt_client_id = '" + escapeQuotes(efPrtClientId.getText())+ "'" + 
            "     and wkodtl.wh_id = '" + display.getVariable("global.wh_id") + "']");
        // The fields are filled and locked only when exactly one order matches. With two or more
        // matches they stay editable, and the exit still succeeds so the user can pick the order
        // by hand.
        rs.next();
        if (rs.getRowCount() == 1) {
          efPrdlin.setEnabled(false);
          efWkonum.setEnabled(false);
          efClientId.setEnabled(false);
          efWkorev.setEnabled(false);
          efPrdlin.setText(rs.getString("prdlin"));
          efWkonum.setText(rs.getString("wkonum"));
          efClientId.setText(rs.getString("client_id"));
          efWkorev.setText(rs.getString("wkorev"));
        }
        return true;
      }
      catch (MocaException e) {
        display.beep();
        // A failing order query rejects the part: the field is cleared and the user stays on it.
        frmMain.promptMessageAnyKey("errNoMatchedWorkOrder");
        efPrtnum.clear();
        return false;
      }

    }
  }

//--------------------------------------------------------------------------
// Inner Class: PrdlinActions
//--------------------------------------------------------------------------

  private class PrdlinActions
      extends CWidgetActionAdapter
  {

    public PrdlinActions()
    {
      super();
    }

    @Override
    public boolean onFieldExit(IInteractiveWidget _ef)
    throws Exception
    {

      // retStatus follows one rule in every handler: it stays 0 on success and otherwise holds the
      // MocaException error code.
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;

      // Only the results 1 and 0 from CMtfUtil.length are handled; any other result skips both
      // branches and the exit returns true.
      if (CMtfUtil.length(efPrdlin) == 1) {
        try {
          rs = null;
          retStatus = 0;
          // Reads the production line's excl_flg for this warehouse; the hidden excl_flg field is
          // compared right after this step.
          rs = session.executeDSQL("[select excl_flg into :excl_flg from " +
          		"prdlin_mst where prdlin='" + escapeQuotes(efPrdlin.getText()) + "' and " +
          		"wh_id='" + display.getVariable("global.wh_id") + "']");

        }
        catch (MocaException e) {
          retStatus = e.getErrorCode();
        }
        // getResults runs only when the query succeeded, and its status replaces retStatus, so
        // either a query error or a getResults failure marks the line invalid.
        if ((rs != null) && (retStatus == 0)) {
          retStatus = CMtfUtil.getResults(display);
          rs = session.getGlobalMocaResults();
        }
        if (retStatus == 0) {
          // Both flag branches run the same started-order query and differ only on failure. With
          // "1", a failure rejects the line; with "0", the work order fields are opened for manual
          // entry. If the flag is neither value, nothing more happens and the exit returns true.
          if (CMtfUtil.compare(efExclFlg.getText(), "1") == 0) {
            try {
              rs = null;
              retStatus = 0;
              // decode returns the header part number only for assembly orders (disass_flg 0);
              // disassembly orders yield an empty part, so the user's part entry is kept.
              rs = session.executeDSQL(" [select wkohdr.prdlin," + 
            	"             wkohdr.wkonum," + 
                "             wkohdr.client_id," + 
                "             wkohdr.wkorev," + 
                "             decode(wko_typ.disass_flg," + 
                "                0, wkohdr.prtnum, '') prtnum" + 
                "        from wkohdr" + 
                "        left join wko_typ" + 
                "          on wkohdr.wh_id = wko_typ.wh_id" + 
                "         and wkohdr.wko_typ = wko_typ.wko_typ" + 
                "       where wkohdr.start_flg = 1" + 
                "         and wkohdr.prdlin = '" + escapeQuotes(efPrdlin.getText()) + "'" + 
                "        and wkohdr.wh_id = '" + display.getVariable("global.wh_id") + "']");
              rs.next();
              // With exactly one started order on the line, its values are copied in and the order
              // fields are locked. The production line field stays editable here, unlike in the
              // part number handler.
              if (rs.getRowCount() == 1) {
                efPrdlin.setText(rs.getString("prdlin"));
                efWkonum.setText(rs.getString("wkonum"));
                efClientId.setText(rs.getString("client_id"));
                efWkorev.setText(rs.getString("wkorev"));
                // The part number is replaced only by a non-empty value, so a disassembly order
                // leaves the entered part alone.
                if ((rs.getString("prtnum") != null) && !rs.getString("prtnum").equals("")) {
                  efPrtnum.setText(rs.getString("prtnum"));
                }
                efWkonum.setEnabled(false);
                efClientId.setEnabled(false);
                efWkorev.setEnabled(false);
              }
            }
            catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0)) {
              retStatus = CMtfUtil.getResults(display);
              rs = session.getGlobalMocaResults();
            }
            // Several matching rows raise no error, so this rejection happens only when the query
            // or getResults fails.
            if (retStatus != 0) {
              frmMain.promptMessageAnyKey("errNoStartedWorkOrder");
              efPrdlin.clear();
              // The result of CMtfUtil.reenter becomes the field-exit result in place of true.
              return (CMtfUtil.reenter(""));
            }

          }
          if (CMtfUtil.compare(efExclFlg.getText(), "0") == 0) {
            try {
              rs = null;
              retStatus = 0;
              rs = session.executeDSQL(" [select wkohdr.prdlin," + 
            	"             wkohdr.wkonum," + 
            	"             wkohdr.client_id," + 
                "             wkohdr.wkorev," + 
            	"             decode(wko_typ.disass_flg, 0," + 
            	"                 wkohdr.prtnum, '') prtnum" + 
            	"     from wkohdr" + 
            	"     left join wko_typ" + 
                "       on wkohdr.wh_id = wko_typ.wh_id" + 
            	"      and wkohdr.wko_typ = wko_typ.wko_typ" + 
                "    where wkohdr.start_flg = 1" + 
            	"      and wkohdr.prdlin = '" + escapeQuotes(efPrdlin.getText()) + "'" + 
                "     and wkohdr.wh_id = '" + display.getVariable("global.wh_id") + "']");
              rs.next();
              if (rs.getRowCount() == 1) {
                efPrdlin.setText(rs.getString("prdlin"));
                efWkonum.setText(rs.getString("wkonum"));
                efClientId.setText(rs.getString("client_id"));
                efWkorev.setText(rs.getString("wkorev"));
                if ((rs.getString("prtnum") != null) && !rs.getString("prtnum").equals("")) {
                  efPrtnum.setText(rs.getString("prtnum"));
                }
                efWkonum.setEnabled(false);
                efClientId.setEnabled(false);
                efWkorev.setEnabled(false);
              }
            }
            catch (MocaException e) {
              retStatus = e.getErrorCode();
            }
            if ((rs != null) && (retStatus == 0)) {
              retStatus = CMtfUtil.getResults(display);
              rs = session.getGlobalMocaResults();
            }
            // With the flag at "0", a failed lookup is not an error: the user must key in the
            // order number, client and revision.
            if (retStatus != 0) {
              efWkonum.setEnabled(true);
              efWkonum.setVisible(true);
              efWkonum.setEntryRequired(true);
              efClientId.setEnabled(true);
              efClientId.setVisible(true);
              efClientId.setEntryRequired(true);
              efWkorev.setEnabled(true);
              efWkorev.setVisible(true);
              efWkorev.setEntryRequired(true);
            }
          }
        }
        else if (retStatus != 0) {
          frmMain.promptMessageAnyKey(ERR_INV_PRDLIN);
          efPrdlin.clear();
          efWkonum.clear();
          efWkorev.clear();
          efClientId.clear();
          return (CMtfUtil.reenter(""));
        }
      }
      else if (CMtfUtil.length(efPrdlin) == 0) {
        efWkonum.setEnabled(true);
        efWkonum.setVisible(true);
        efWkonum.setEntryRequired(true);
        efClientId.setEnabled(true);
        efClientId.setVisible(true);
        efClientId.setEntryRequired(true);
        efWkorev.setEnabled(true);
        efWkorev.setVisible(true);
        efWkorev.setEntryRequired(true);
      }
      return true;
    }

  }

//--------------------------------------------------------------------------
// Inner Class: WkonumActions
//--------------------------------------------------------------------------

  private class WkonumActions
      extends CWidgetActionAdapter
  {

    public WkonumActions()
    {
      super();
    }

    @Override
    public boolean onFieldExit(IInteractiveWidget _ef)
    throws Exception
    {

      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;

      try {
        rs = null;
        retStatus = 0;
        // Look up the started work order, limited to the production line if one was entered
        if (CMtfUtil.length(efPrdlin) == 1) {
          rs = session.executeDSQL(" [select wkohdr.prdlin," + 
          		"          wkohdr.wkonum," + 
          		"          wkohdr.client_id," + 
          		"          wkohdr.wkorev," + 
          		"          decode(wko_typ.disass_flg, 0," + 
          		"            wkohdr.prtnum, '') prtnum" + 
          		"     from wkohdr" + 
          		"     left join wko_typ" + 
          		"       on wkohdr.wh_id = wko_typ.wh_id" + 
          		"      and wkohdr.wko_typ = wko_typ.wko_typ" + 
          		"    where wkohdr.start_flg = 1" + 
          		"      and wkohdr.prdlin = '" + escapeQuotes(efPrdlin.getText()) + "'" + 
          		"     and wkohdr.wkonum = '" + escapeQuotes(efWkonum.getText()) + "' " + 
          		"     and wkohdr.wh_id = '" + display.getVariable("global.wh_id") + "']");

        }
        else {
          rs = session.executeDSQL(" [select wkohdr.prdlin," + 
          		"          wkohdr.wkonum," + 
          		"          wkohdr.client_id," + 
          		"          wkohdr.wkorev," + 
          		"          decode(wko_typ.disass_flg, 0," + 
          		"            wkohdr.prtnum, '') prtnum" + 
          		"     from wkohdr" + 
          		"     left join wko_typ" + 
          		"       on wkohdr.wh_id = wko_typ.wh_id" + 
          		"      and wkohdr.wko_typ = wko_typ.wko_typ" + 
          		"    where wkohdr.start_flg = 1" + 
          		"      and wkohdr.wkonum = '" + escapeQuotes(efWkonum.getText()) + "' " + 
          		"     and wkohdr.wh_id = '" + display.getVariable("global.wh_id") + "']");

        }
        // The cursor is advanced before the row count and column values are read.
        rs.next();

        // One match fills the remaining fields and locks client and revision; the order number
        // itself stays editable. Several matches change nothing and still pass, as long as
        // getResults succeeds.
        if (rs.getRowCount() == 1) {
          efPrdlin.setText(rs.getString("prdlin"));
          efClientId.setText(rs.getString("client_id"));
          efWkorev.setText(rs.getString("wkorev"));
          if ((rs.getString("prtnum") != null) && !rs.getString("prtnum").equals("")) {
            efPrtnum.setText(rs.getString("prtnum"));
          }
          efClientId.setEnabled(false);
          efWkorev.setEnabled(false);
        }

      }
      catch (MocaException e) {
        retStatus = e.getErrorCode();
      }
      if ((rs != null) && (retStatus == 0)) {
        retStatus = CMtfUtil.getResults(display);
        rs = session.getGlobalMocaResults();
      }
      // A failed lookup clears the order number, client and revision but keeps the production
      // line, so the user can retry within the same line.
      if (retStatus != 0) {
        frmMain.promptMessageAnyKey(ERR_INV_WKO);
        efWkonum.clear();
        efClientId.clear();
        efWkorev.clear();
        return (CMtfUtil.reenter(""));
      }
      return true;
    }

  }

//--------------------------------------------------------------------------
// Inner Class: UndirAssemblyActions
//--------------------------------------------------------------------------

  private class UndirAssemblyActions
      extends CWidgetActionAdapter
  {

    public UndirAssemblyActions()
    {
      super();
    }

    @Override
    public boolean onFormEntry(IForm _frm)
    throws Exception
    {

      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      
      // The part number lookup list is limited to the current warehouse, but only when the
      // translator is a CDisplayItem; any other translator is left unfiltered.
      ITranslation prtnumTranslator = efPrtnum.getTranslator();
      if (prtnumTranslator instanceof CDisplayItem) {
        ((CDisplayItem) prtnumTranslator).setFilterCriteria("wh_id = '" + 
            display.getVariable("global.wh_id") + "'");
      }
      // Exact-match lookups in the field handlers disable these fields, so entry re-enables them.
      // The client field is re-enabled only on the 3PL branch below.
      efPrdlin.setEnabled(true);
      efWkonum.setEnabled(true);
      efWkorev.setEnabled(true);
      try {
        rs = null;
        retStatus = 0;
        
        // The warehouse policy decides whether the part number field is used. When the query
        // succeeds and rtNum1 is 0, the field is disabled and hidden; when the query fails, the
        // field keeps its constructor settings.
        rs = session.executeDSQL("get cached policy " +
        		"  where polcod = 'PRDLINOPR' " +
        		"   and polvar = 'MISCELLANEOUS' " +
        		"   and polval = 'RF_PRODUCTION_RECEIVING_AGAINST_ITEM' " +
        		"   and wh_id = '" + display.getVariable("global.wh_id") + "'");
        rs.next();
      }
      catch (MocaException e) {
        retStatus = e.getErrorCode();
      }
      if ((retStatus == 0) && (rs != null) && 
          (rs.getInt("rtNum1") == 0)) {
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(false);
      }
      // The form is cleared before the 3PL handling, so the "----" placeholders set below survive
      // the clear.
      frmMain.clearForm();
      //
      // If 3PL is installed display the 
      // client_id to allow the user
      // to specify the client_id.
      //
      if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), 
          "Y") == 1)) {
        efClientId.setEnabled(true);
        efClientId.setVisible(true);
        efClientId.setEntryRequired(true);
      }
      else if ((CMtfUtil.verify(display.getVariable("INIT_POLICIES.is3plinstalled"), 
          "Y") == 0)) {
        efClientId.setText("----");
        efPrtClientId.setText("----");
      }
      return true;
    }

    @Override
    public boolean onFormExit(IForm _frm)
    throws Exception
    {
      AFormLogic newFrm = null;
      MocaResults rs = session.getGlobalMocaResults();
      int retStatus = 0;
      int disass_flg = 0;

      try {
        rs = null;
        retStatus = 0;
        // First gate: the four entered values must name a started order in this warehouse. If this
        // fails, the else branch at the end shows err11248, clears the fields and opens a fresh
        // form.
        rs = session.executeDSQL("validate work order started where " +
        		"prdlin='" + escapeQuotes(efPrdlin.getText()) + "' and wkonum='" + escapeQuotes(efWkonum.getText()) + "' " +
        		"and wkorev='" + escapeQuotes(efWkorev.getText()) + "' and client_id='" + escapeQuotes(efClientId.getText()) + "' " +
        		"and wh_id='" + display.getVariable("global.wh_id") + "'");
        rs.next();
      }
      catch (MocaException e) {
        retStatus = e.getErrorCode();
      }
      if (retStatus == 0) {
        try {
          rs = null;
          // A client the user may not use shows the server error and returns false, keeping the
          // user on this form.
          rs = session.executeDSQL("validate client for user where usr_id = '" + display.getVariable("global.usr_id") + 
        	"' and client_id = '" + escapeQuotes(efClientId.getText()) + "' " + 
            "and wh_id = '" + display.getVariable("global.wh_id") + "' ");
          rs.next();
        }
        catch (MocaException e) {
          display.beep();
          frmMain.displayErrorMessage(e);
          return false;
        }
        try {
          rs = null;
          // Only the first returned row is read, and its disass_flg picks the assembly path (0) or
          // the disassembly path (any other value).
          rs = session.executeDSQL(" list work orders where wkonum = '" + escapeQuotes(efWkonum.getText()) + "'" + 
              "  and client_id = '" + escapeQuotes(efClientId.getText()) + "'" + 
            "  and wkorev = '" + escapeQuotes(efWkorev.getText()) + "'" + 
              "  and wh_id = '" + display.getVariable("global.wh_id") + "' ");
          rs.next();
          disass_flg = rs.getInt("disass_flg");
        }
        catch (MocaException e) {
          display.beep();
          frmMain.displayErrorMessage(e);
          return false;
        }
        if (disass_flg == 0) {
          
          try {
            rs = null;
            // retStatus still holds 0 from the started-order check, so only a failure of this call
            // changes it.
            rs = session.executeDSQL("validate rf component assembly " +
            		"where wkonum = '" + escapeQuotes(efWkonum.getText()) + "' and client_id = '" + escapeQuotes(efClientId.getText()) + "' " +
            		"and wkorev = '" + escapeQuotes(efWkorev.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "' ");
          }
          catch (MocaException e) {
            retStatus = e.getErrorCode();
            display.beep();
            frmMain.displayErrorMessage(e);
          }
          // The catch leaves rs null, so this runs only when the component check failed with error
          // code 10383. That case opens a fresh UNDIR_ASSEMBLY form. Any failure of the component
          // check has already been shown, and form exit then stops here.
          if ((rs == null) && (retStatus == WMDErrors.eINT_INV_NOT_DLV)) {
            newFrm = display.createFormLogic("UNDIR_ASSEMBLY");
            newFrm.run();
          }
          // Any failure of the component check stops the exit here, after any fresh form opened
          // above has returned.
          if (retStatus != 0) {
            return false;
          }
          try {
            rs = null;
            retStatus = 0;
            // This query's outcome only decides whether the warning is shown; a failure here is
            // ignored and the flow still goes on to IDENTIFY_LOAD.
            rs = session.executeDSQL("get component status information where " +
            		"wkonum = '" + escapeQuotes(efWkonum.getText()) + "' and client_id = '" + escapeQuotes(efClientId.getText()) + "' " +
            		"and wkorev = '" + escapeQuotes(efWkorev.getText()) + "' and wh_id = '" + display.getVariable("global.wh_id") + "'");
          }
          catch (MocaException e) {
            retStatus = e.getErrorCode();

          }
          if (retStatus == 0) {
            frmMain.promptMessageAnyKey(WARN_INVSTS_CHANGED);
          }
        }
        else {
          // On the disassembly path, a failed finished-goods check shows errNoWkoDisassemble and
          // blocks the exit; there is no status warning on this path.
          try {
            rs = null;
            rs = session.executeDSQL("validate rf finished goods for disassembly " +  
                "   where wkonum = '" + escapeQuotes(efWkonum.getText()) + "'" + 
                "     and client_id = '" + escapeQuotes(efClientId.getText()) + "'" + 
                "     and wkorev = '" + escapeQuotes(efWkorev.getText()) + "'" + 
                "     and wh_id = '" + display.getVariable("global.wh_id") + "' ");
          } catch(MocaException e) {
            display.beep();
            frmMain.promptMessageAnyKey("errNoWkoDisassemble");
            return false;
          }
        }
        // Both paths end here: the part number and the name of this form are passed through
        // display variables before IDENTIFY_LOAD runs.
        display.setVariable("IDENTIFY_LOAD.prtnum", efPrtnum.getText());
        display.setVariable("IDENTIFY_LOAD.prev_form", "UNDIR_ASSEMBLY");
        newFrm = display.createFormLogic("IDENTIFY_LOAD");
        newFrm.run();
      }
      else if (retStatus != 0) {
        frmMain.promptMessageAnyKey("err11248");
        efPrdlin.clear();
        efWkonum.clear();
        efClientId.clear();
        efWkorev.clear();
        newFrm = display.createFormLogic("UNDIR_ASSEMBLY");
        newFrm.run();
      }
      // Reached after IDENTIFY_LOAD runs or after the invalid-order restart, so both end the exit
      // with true.
      return true;
    }

  }

//--------------------------------------------------------------------------
// Constructors
//--------------------------------------------------------------------------

  public UndirAssembly(IDisplay _display)
  throws Exception
  {
    // Build order matters: the form must exist before the form-level actions and the segment, and
    // the field actions are attached after each field is created. The hidden excl_flg field is the
    // one the production line handler reads after its lookup.
    super(_display);
    frmMain = display.createForm("UNDIR_ASSEMBLY");
    actUndirAssembly = new UndirAssemblyActions();
    frmMain.addWidgetAction(actUndirAssembly);
    segDef = frmMain.createSegment("segDef", false);
    efWkoprdlin = segDef.createEntryField("wkoprdlin");
    efWkoprdlin.setVisible(false);
    efJunk = segDef.createEntryField("junk");
    efJunk.setVisible(false);
    efExclFlg = segDef.createEntryField("excl_flg");
    efExclFlg.setVisible(false);
    frmMain.setTitle("ttlUndirAssembly");
   
    // prtnum
    efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
    efPrtnum.setEnabled(true);
    efPrtnum.setVisible(true);
    efPrtnum.setEntryRequired(false);
    actPrtnum = new PrtnumActions();
    efPrtnum.addWidgetAction(actPrtnum);
    //  prt_client_id
    efPrtClientId = segDef.createEntryField("prt_client_id");
    // Hidden field used only as a query filter in the part number handler; without 3PL,
    // onFormEntry fills it with "----".
    efPrtClientId.setVisible(false);
    // prdlin
    efPrdlin = segDef.createEntryField("prdlin", "Label2");
    efPrdlin.setEnabled(true);
    efPrdlin.setVisible(true);
    efPrdlin.setEntryRequired(false);
    actPrdlin = new PrdlinActions();
    efPrdlin.addWidgetAction(actPrdlin);
    // wkonum
    efWkonum = segDef.createEntryField("wkonum", "Label3");
    efWkonum.setEnabled(true);
    efWkonum.setVisible(true);
    efWkonum.setEntryRequired(false);
    actWkonum = new WkonumActions();
    efWkonum.addWidgetAction(actWkonum);
    // client_id
    efClientId = segDef.createEntryField("client_id", "Label4");
    efClientId.setEnabled(true);
    efClientId.setVisible(true);
    efClientId.setEntryRequired(false);
    // wkorev
    efWkorev = segDef.createEntryField("wkorev", "Label5");
    efWkorev.setEnabled(true);
    efWkorev.setVisible(true);
    efWkorev.setEntryRequired(false);
    // commands
    frmMain.unbind(frmMain.getCancelCommand());
    cmdFkeyBack = new FkeyBackCommand();
    // All three commands are hidden but still bound to keys, so the keys work even though no label
    // is shown.
    cmdFkeyBack.setVisible(false);
    frmMain.bind(cmdFkeyBack);
    cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
    cmdFkeyStartWko = new FkeyStartWkoCommand();
    cmdFkeyStartWko.setVisible(false);
    frmMain.bind(cmdFkeyStartWko);
    cmdFkeyStartWko.bind(WMDConstants.VK_FKEY_STARTWKO);
    cmdFkeyStopWko = new FkeyStopWkoCommand();
    cmdFkeyStopWko.setVisible(false);
    frmMain.bind(cmdFkeyStopWko);
    cmdFkeyStopWko.bind(WMDConstants.VK_FKEY_STOPWKO);
  }

//--------------------------------------------------------------------------
// Methods
//--------------------------------------------------------------------------

  @Override
  public void run()
  throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
      XFormAlreadyOnStack
  {
    // Control stays in frmMain.interact, where the form-entry, field-exit and form-exit actions
    // registered in the constructor fire.
    frmMain.interact();
  }

//--------------------------------------------------------------------------
// Helper Methods
//--------------------------------------------------------------------------

  // Doubles single quotes so entered text stays inside its quoted literal.
  private static String escapeQuotes(String value)
  {
    // For example, ab'c becomes ab''c, and null is returned as null rather than failing.
    return (value == null) ? null : value.replace("'", "''");
  }
}
