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
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.COrderNotesDsp;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * Form logic for PICKUP_A. The inner command classes handle function keys 1 (notes), 3 (location),
 * 4 (skip), 5 (to-id), 6 (done) and 9 (list summary). Each command passes values to the next form
 * through display variables set before that form runs.
 */
public class PickupA extends AFormLogic {

   /**
    * The appqty
    */
   public IEntryField efAppqty;

   /**
    * The bstqty
    */
   public IEntryField efBstqty;

   /**
    * The bstuom
    */
   public IEntryField efBstuom;

   /**
    * The btodlvseq
    */
   public IEntryField efBtoDlvSeq;

   /**
    * The dspftp
    */
   public IEntryField efDspftp;

   /**
    * The dspprt
    */
   public IEntryField efDspprt;

   /**
    * The dspprt cli
    */
   public IEntryField efDspprtcli;

   /**
    * The ef dstlod
    */
   public IEntryField efDstlod;

   /**
    * The invtid
    */
   public IEntryField efInvtid;

   /**
    * The list group id
    */
   public IEntryField efListGrpId;

   /**
    * The parm list
    */
   public IEntryField efParmList;

   /**
    * The pckqty
    */
   public IEntryField efPckqty;

   /**
    * The storage location
    */
   public IEntryField efStoloc;

   /**
    * The tot pckqty
    */
   public IEntryField efTotPckqty;

   /**
    * The untqty
    */
   public IEntryField efUntqty;

   /**
    * The uomcod
    */
   public IEntryField efUomcod;

   /**
    * The wrkref
    */
   public IEntryField efWrkref;
   
   /**
    * The indicator
    */
   public IEntryField efIndicator;

   /**
    * The WMD MTF object
    */
   public CWmdMtfUtil wmdMtf = (CWmdMtfUtil) session.getGlobalObjMap().get(
         "WMDMTF");

   /**
    * The to id caption enabled
    */
   private boolean toIdCaptionEnabled = false;
   
   /**
    * Whether the order notes display is shown instead of the order details display
    */
   private boolean dspcstinfo = false;
   
   
   /**
    * The exit point list
    */
   public String exitpnt_lst = "\"'DEPTOPRCARE','PRE-PICK','POST-PICK','MOVEFRMPRCARE','MVLSTFRMPRCORD','FST-LOD-PCK'\"";
   /**
    * The logger for the class
    */
   private static final Logger log = Logger.getLogger(PickupA.class);

   /**
    * Doubles embedded single quotes so the value can be placed inside a
    * quoted string literal of a MOCA command.
    */
   private static String quoted(final String value) {
      // A null value stays null, so concatenating it into a command gives the text "null".
      // Otherwise each single quote is doubled; for example O'Neil becomes O''Neil.
      return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * 
    * COMMAND INNER CLASSES FOLLOW.
    * 
    */

   private class FkeyDoneCommand extends ACommand {

      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyDone Command Class
       */
      public FkeyDoneCommand() {
         super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
      }
      
      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen
       * .mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         AFormLogic newFrm = null;
         // The status starts at 0 and the results start as the session's global results. Each
         // query below resets both before it runs, so a result from an earlier step never counts.
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // refuse to finish while the carton still has unpicked work
         if (display.getVariable("UNDIR_CASE_CONFIRM.invtid").length() > 0
               || display.getVariable("UNDIR_CLUSTER_PICK.subnum").length() > 0) {
            // Only a query that succeeds stops completion. Any MocaException leaves a non-zero
            // status and the flow continues. Pick work of type 'K' is excluded, and so is work
            // where appqty has reached pckqty. Both carton values go into the IN list even when
            // one of them is blank.
            try {
               rs = null;
               retStatus = 0;
               rs = session
                     .executeDSQL(" [select 'x'  "
                           + "   from pckwrk_hdr   "
                           + " where ackdevcod = @@devcod     "
                           + "   and wh_id = '"
                           + quoted(display.getVariable("global.wh_id"))
                           + "'"
                           + "    and wrktyp != '"
                           + "K"
                           + "'"
                           + "    and appqty < pckqty"
                           + "    and ctnnum in ('"
                           + quoted(display.getVariable("UNDIR_CASE_CONFIRM.invtid"))
                           + "', '"
                           + quoted(display.getVariable("UNDIR_CLUSTER_PICK.subnum"))
                           + "')"
                           + "]");
            } catch (MocaException e) {
               retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
               // The status from getResults replaces the query status, so the carton only counts
               // as incomplete if that step also returns 0.
               retStatus = CMtfUtil.getResults(display);
            }
            if (retStatus == 0) {
               frmMain.promptMessageAnyKey("errCartonIncomplete");
               return;
            }
         }
         
         // if pass on / flow to bulk then flow to prcs_uom
         if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),
               "1") == 1) {
            // PRCS_UOM runs twice, first in mode 0 and then in mode 1. The wrkref, quantity and
            // UOM are set between the two runs, so only the second run sees them. Swapping the
            // order would ask for the case quantity without that context.
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // for bulk pick, the display user will enter the number of cases and
            // then once done, the prcs_uom will be called with mode 1 to let the
            // user enter the case qty.
            display.setVariable("PRCS_UOM.wrkref",
                  efWrkref.getText());
            // This uses the unit quantity and UOM from this form as input to the mode 1 run of
            // PRCS_UOM.
            setQtyAndUomcod(efUntqty.getText(), efUomcod.getText());
            // Now flow to the prcs_uom in mode 1 to ask for case qty.
            display.setVariable("PRCS_UOM.mode", "1");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // the qty that came out of the process uom form are going to be passed
            // to bulk pick ent
            display.setVariable("BULK_PICK_ENT.pckqty", display
                  .getVariable("PRCS_UOM.untqty"));
         }
         // undirected mode
         if (CMtfUtil.verify(
               display.getVariable("global.directed_mode"),
               "Y") == 0) {
            // label load - if the policy INIT_POLICIES.lbllodund=y then
            // flow to the label load form
            if (CMtfUtil.verify(display
                  .getVariable("INIT_POLICIES.lbllodund"), "Y") == 1) {
               newFrm = display.createFormLogic("LABEL_LOAD");
               newFrm.run();
            }
            // The length tests check for 1 and for 0 separately, so a result other than these
            // skips both branches.
            if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.subnum")) == 1) {
               if (CMtfUtil.length(display.getEntryField("INIT_POLICIES.pcknpassautodrploc")) == 1) {
                  // call the move to deposit location MOCA command
                  try {
                     rs = null;
                     retStatus = 0;
                     // The carton is moved to the auto drop location only when that policy is set.
                     // A failed move is reported, but the validation and the return to cluster
                     // pick still happen.
                     rs = session.executeDSQL("move rf carton to location where devcod = '"
                           + quoted(display.getVariable("global.devcod"))
                           + "' and dstloc = '"
                           + quoted(display.getVariable("INIT_POLICIES.pcknpassautodrploc"))
                           + "' and wh_id = '" + quoted(display.getVariable("global.wh_id")) + "'");
                  } catch (MocaException e) {
                     retStatus = e.getErrorCode();
                  }
                  if (retStatus != 0) {
                     if (rs != null && retStatus == 0) {
                        retStatus = CMtfUtil.getResults(display);
                        rs = session.getGlobalMocaResults();
                     }
                     // The error is shown, but the flow does not stop here.
                     display.beep();
                     frmMain.displayErrorMessage();
                  }
                  // validate the drop location as a processing area
                  try {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL("validate rf processing area for location where "
                           + "stoloc = '"
                           + quoted(display.getVariable("INIT_POLICIES.pcknpassautodrploc"))
                           + "' and wh_id = '"
                           + quoted(display.getVariable("global.wh_id")) + "'");
                  } catch (MocaException e) {
                     retStatus = e.getErrorCode();
                  }
                  // check whether deposit to prcare exitpnt is defined.
                  if ((retStatus == 0)
                        && (CMtfUtil.verify(display.getVariable(
                              "INIT_POLICIES.exitpntdeptoprcare"), "1") == 1)) {
                     display.setVariable("GET_SERVICES.invtid", display.getVariable(
                           "UNDIR_CLUSTER_PICK.subnum"));
                     display.setVariable("GET_SERVICES.stoloc", display.getVariable(
                           "INIT_POLICIES.pcknpassautodrploc"));
                     display.setVariable("GET_SERVICES.exitpnt_typ", "SERVICE-OUTBOUND");
                     display.setVariable("GET_SERVICES.exitpnt", "DEPTOPRCARE");
                     newFrm = display.createFormLogic("GET_SERVICES", MtfConstants.EFlow.SHOW_FORM);
                     newFrm.run();
                  }
                  // Mode and subnum are reset before UNDIR_CLUSTER_PICK is entered again, so it
                  // opens with no current subnum and pckmod 0.
                  display.setVariable("UNDIR_CLUSTER_PICK.pckmod", "0");
                  display.setVariable("UNDIR_CLUSTER_PICK.subnum", "");
                  newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                  newFrm.run();
               } else if (CMtfUtil.length(display.getEntryField(
                     "INIT_POLICIES.pcknpassautodrploc")) == 0) {
                  // grab the value of pckqty and appqty from pckwrk_hdr so we can
                  // do the analysis below
                  try {
                     rs = null;
                     retStatus = 0;
                     // This branch runs only when no auto drop location is set. In that case
                     // cluster pick is re-entered, and depflg may be raised first.
                     rs = session.executeDSQL("[select pckqty, appqty "
                           + "from pckwrk_hdr pw into :pckqty, :appqty, where "
                           + "pw.wrkref = '" + quoted(efWrkref.getText()) + "'" + "]");
                  } catch (MocaException e) {
                     retStatus = e.getErrorCode();
                  }
                  if (rs != null && retStatus == 0) {
                     retStatus = CMtfUtil.getResults(display);
                     rs = session.getGlobalMocaResults();
                  }
                  // if the qty picked in the task is less than the qty to pick (pckqty)
                  // then set the depflg to 1 so the cluster pick flow can manage it
                  if ((retStatus == 0) && 
                        (CMtfUtil.compare(efAppqty.getText(), efPckqty.getText()) == -1)) {
                     display.setVariable("UNDIR_CLUSTER_PICK.depflg", "1");
                  }
                  newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                  newFrm.run();
               }
            } else if (CMtfUtil.length(display.getEntryField(
                  "UNDIR_CLUSTER_PICK.subnum")) == 0) {
               // With no cluster carton, the flow goes to LOAD_SPLIT_DISPLAY with deposit flow on.
               // prvfrm records PICKUP_A for that form's navigation.
               display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
               display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
               display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
               newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
               newFrm.run();
            }
         } else if (CMtfUtil.verify(display.getVariable("global.directed_mode"), "Y") == 1) {
            // Directed mode always goes to LOAD_SPLIT_DISPLAY. Unlike the undirected path, it also
            // clears assetPickedFlg.
            display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
            display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");
            display.setVariable("LOAD_SPLIT_DISPLAY.FlowToDeposit", "1");
            display.setVariable("UNDIR_LIST_PICK.assetPickedFlg", "0");
            newFrm = display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
         }
      } // end execute
   }// FkeyDoneCommand class
   
   /**
    * prs_to_id_caption key (F5). Enables the to-id caption
    */
   private class FkeyEnaToIdCommand extends ACommand {
      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyEnaToId Command Class
       */
      public FkeyEnaToIdCommand() {
         super("cmdFkeyEnaToId", "FkeyEnaToId", "lblFkeyEnaToId", '5');
      }

      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(
       * com.belberen.mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container) {

         // Only allow the to-id caption to be enabled if we have a present wrkref
         if (CMtfUtil.length(efWrkref) == 1) {

            // clear the to-id field and make it a required entry
            efDstlod.clear();
            // The to-id field is cleared, shown and made required, so the user must enter a to-id
            // before continuing.
            efDstlod.setEnabled(true);
            efDstlod.setVisible(true);
            efDstlod.setEntryRequired(true);
            display.setVariable("UNDIR_LIST_PICK.to_id", "");
            // The flag and the cleared to_id variable are set only when a wrkref is present.
            // Without one, the key just beeps and shows an error.
            toIdCaptionEnabled = true;
         }
         else if (CMtfUtil.length(efWrkref) == 0) {
            display.beep();
            frmMain.displayErrorMessage();
         }
      } // execute()
   } // FkeyEnaToIdCommand class

   /**
    * prs_skip key (F4) class
    */
   private class FkeySkipCommand extends ACommand {

      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeySkip Command Class
       */
      public FkeySkipCommand() {
         super("cmdFkeySkip", "FkeySkip", "lblFkeySkip", '4');
      }
      
      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen
       * .mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         AFormLogic newFrm = null;
         int retStatus = 0;
         int snd_travel_time_flg = 0;
         String prvForm = "";

         // Reserve space is prompted only when btodlvseq has a value. PRCS_UOM first runs in mode
         // 0 for the quantity already picked, then in mode 2 with the total pick quantity.
         if (CMtfUtil.length(efBtoDlvSeq) == 1) {
            // prompt for the quantity already picked
            display.setVariable("PRCS_UOM.mode", "0");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
            // now prompt for the no. of cases picked
            display.setVariable("PRCS_UOM.untqty", efTotPckqty.getText());
            display.setVariable("PRCS_UOM.wrkref", efWrkref.getText());
            display.setVariable("PRCS_UOM.prtnum", efDspprt.getText());
            display.setVariable("PRCS_UOM.prt_client_id", efDspprtcli.getText());
            display.setVariable("PRCS_UOM.ftpcod", efDspftp.getText());
            display.setVariable("PRCS_UOM.mode", "2");
            newFrm = display.createFormLogic("PRCS_UOM", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();

            // build the parameter list for the reserve space prompt
            efBstqty.setText(display.getVariable("PRCS_UOM.untqty"));
            // The parameter list is built as BSTQTY=..|BSTUOM=..|PRTNUM=..|BTO_DLV_SEQ=.. in this
            // order. For example, 12 CS of part P1 with sequence 3 gives
            // "BSTQTY=12|BSTUOM=CS|PRTNUM=P1|BTO_DLV_SEQ=3".
            efBstuom.setText(display.getVariable("PRCS_UOM.uomcod"));
            efParmList.clear();
            efParmList.setText("BSTQTY=");
            efParmList.setText(efParmList.getText() + efBstqty.getText());
            efParmList.setText(efParmList.getText() + "|BSTUOM=");
            efParmList.setText(efParmList.getText() + efBstuom.getText());
            efParmList.setText(efParmList.getText() + "|PRTNUM=");
            efParmList.setText(efParmList.getText() + efDspprt.getText());
            efParmList.setText(efParmList.getText() + "|BTO_DLV_SEQ=");
            efParmList.setText(efParmList.getText() + efBtoDlvSeq.getText());
            frmMain.promptMessageWParms("errReserveSpace", efParmList
                  .getText());
         }

         if (CMtfUtil.verify(
               display.getVariable("global.directed_mode"),
               "Y") == 1) {
            // The travel time flag is 1 only in directed mode. It is added to the command as a
            // bare number, without quotes.
            snd_travel_time_flg = 1;
         }

         // process the skip
         try {
            retStatus = 0;
            // The operation code, source location and destination location come from the current
            // work queue entry. They are quoted like the form values.
            session.executeDSQL("process rf skip pick "
                  + "    where wrkref = '"
                  + quoted(efWrkref.getText())
                  + "'"
                  + "      and devcod = '"
                  + quoted(display.getVariable("global.devcod"))
                  + "'"
                  + "      and bulk_cluster_flg = '"
                  + quoted(display.getVariable("BULK_PICK_ENT.bulk_pick"))
                  + "'"
                  + "      and wh_id = '"
                  + quoted(display.getVariable("global.wh_id"))
                  + "'"
                  + "      and reacod = '"
                  + "MANUAL_SKIP"
                  + "'"
                  + "      and snd_travel_time_flg = "
                  + snd_travel_time_flg
                  + "      and oprcod = '"
                  + quoted(wmdMtf.getWrkQue().getOprCod()) 
                  + "'"
                  + "      and srcloc = '"
                  + quoted(wmdMtf.getWrkQue().getSrcLoc()) 
                  + "'"
                  + "      and dstloc = '"
                  + quoted(wmdMtf.getWrkQue().getDstLoc()) 
                  + "'"
                  );
         } catch (MocaException e) {
            retStatus = e.getErrorCode();
         }

         // A failed skip is reported, but the navigation below still runs, so the user leaves this
         // form either way.
         if (retStatus != 0) {
            display.beep();
            frmMain.displayErrorMessage();
         }

         // For bulk picks, a pick quantity other than "0" is reset to "0" after a skip.
         if ((CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"),
               "1") == 1)
               && (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.pckqty"),
                     "0") == 0)) {
            display.setVariable("BULK_PICK_ENT.pckqty", "0");
         }

         // if list grp id is not blank then go to list_pick or
         // cluster pick, depending on the policy
         if (display.getVariable("UNDIR_LIST_PICK.list_grp_id").length() > 0) {
            // move forward to list pick with pckmod, set to 1, depending on the
            // list_pick or cluster pick policy
            display.setVariable("UNDIR_LIST_PICK.pckmod", "1");
            // The lstpck_to_clstpck policy chooses the form. A value of "1" goes to cluster pick,
            // and any other value goes to list pick.
            if (CMtfUtil.verify(display
                  .getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck"), "1") == 1) {
               newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
               newFrm.run();
            } else if (CMtfUtil.verify(display
                  .getVariable("UNDIR_LIST_PICK.lstpck_to_clstpck"), "1") == 0) {
               newFrm = display.createFormLogic("UNDIR_LIST_PICK");
               newFrm.run();
            }
         }
         if (CMtfUtil.length(display.getEntryField("UNDIR_CLUSTER_PICK.wrkref")) == 1) {
            newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
            newFrm.run();
         }
         // Control goes back to the previous form only when it is one of the two case confirm
         // forms. Otherwise no further form is started.
         prvForm = display.getPreviousFormOnStack().toString();
         log.trace("prvForm = " + prvForm);

         if ("CASE_CONFIRM".equals(prvForm) ||
             "UNDIR_CASE_CONFIRM".equals(prvForm)) {
            newFrm = display.createFormLogic(prvForm);
            newFrm.run();
         }

      } // execute
   } // prs_skip class



   /**
    * prs_sum key (F9) class
    */
   private class FkeySumCommand extends ACommand {

      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeySum Command Class
       */
      public FkeySumCommand() {
         super("cmdFkeySum", "FkeySum", "lblFkeySum", '9');
      }
      
      /*
       * (non-Javadoc)
       * @see
       * com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen
       * .mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         AFormLogic newFrm = null;
         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;
         // Get the list group id
         efListGrpId.setText(display.getVariable("UNDIR_LIST_PICK.list_grp_id"));
         // If the list group id is not empty get the list in the group
         if (!efListGrpId.getText().equals("")) {
            try {
               rs = null;
               retStatus = 0;
               rs = session
                     .executeDSQL("[select list_id from pckwrk_view where list_grp_id = '"
                           + quoted(efListGrpId.getText()) + "']");
            } catch (MocaException e) {
               retStatus = e.getErrorCode();
            }
            if (rs != null && retStatus == 0) {
               retStatus = CMtfUtil.getResults(display);
               rs = session.getGlobalMocaResults();
            }
            // Bring up the list pick summary form if the list group exists
            if (retStatus == 0) {
               // needsRefresh is set before the summary form runs so that form sees it.
               display.setVariable("UNDIR_PICK_LIST_SUMMARY.needsRefresh", "1");
               // forward to a list pick summary form
               newFrm = display.createFormLogic("UNDIR_PICK_LIST_SUMMARY");
               newFrm.run();
            } else if (retStatus != 0) {
               display.beep();
               frmMain.displayErrorMessage();
            }
         }
      }
   }

   /**
    * FKEY_SHOW_NOTES - 1
    */
   private class FkeyShowNotesCommand extends ACommand { 
      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyShowNotes Command Class
       */
      public FkeyShowNotesCommand() {
         super("cmdFkeyShowNotes", "FkeyShowNotes", "lblFkeyShowNotes", '1');
      }

      /*
       * (non-Javadoc)
       * @see com.belberen.mtf.foundation.presentation.ACommand#execute
       * (com.belberen.mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
            NullPointerException, ClassNotFoundException, XFormAlreadyOnStack,
            MocaException {

         // mantriggerflg is set before either display opens, so both paths see it.
         display.setVariable("ORD_DTLS_DSP.mantriggerflg", "1");

         // dspcstinfo picks the order notes display over the order details display. Only the
         // details path passes the indicator.
         if (dspcstinfo) {
        	 COrderNotesDsp.showOrderNotDsp(frmMain, display, session, 
                     exitpnt_lst, efInvtid.getText(), efWrkref.getText(),
                     efStoloc.getText(), "", "");
		} else {
			display.setVariable("ORD_DTLS_DSP.indicator", efIndicator.getText());
			showOrderDtlsDsp(display, exitpnt_lst, efInvtid.getText(), 
                    efWrkref.getText(), efStoloc.getText(), "", "");
		}
      }
   } // FkeyShowNotesCommand
   
 
   /**
    * FKEY_LOC_DISPLAY - 3
    */
   private class FkeyLocDisplayCommand extends ACommand { 
      /**
       * Serialization version.
       */
      private static final long serialVersionUID = 0L;

      /**
       * Creates a new instance of the FkeyLocDisplay Command Class
       */
      public FkeyLocDisplayCommand() {
         super("cmdFkeyLocDisplay", "FkeyLocDisplay", "lblFkeyLocDisplay",
               '3');
      }

      /*
       * (non-Javadoc)
       * @see com.belberen.mtf.foundation.presentation.ACommand#execute
       * (com.belberen.mtf.foundation.presentation.IContainer)
       */
      @Override
      public void execute(final IContainer _container)
            throws NullPointerException, ClassNotFoundException,
            XFormAlreadyOnStack, XInvalidState, XInvalidRequest, XInvalidArg,
            XFailedRequest, MocaException {

         MocaResults rs = session.getGlobalMocaResults();
         int retStatus = 0;

         AFormLogic LocDisplayForm = null;

         // get the dstloc for the selected pckwrk
         try {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL("[select dstloc from pckwrk_dtl where wrkref = '"
                  + quoted(efWrkref.getText()) + "']");
         } catch (MocaException e) {
            retStatus = e.getErrorCode();
         }
         // dstloc is read from the first row for the wrkref. If the query fails,
         // LOCATION_DISPLAY.stoloc keeps whatever value it already had.
         if (rs != null && retStatus == 0) {
            // move to the first row of the result set
            rs.next();
            // store the dstloc value in the variable for the display...
            display.setVariable("LOCATION_DISPLAY.stoloc", rs
                  .getString("dstloc"));
         }

         // store the name of the previous form in the variable to control
         // navigation from the new form
         display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");

         // display the location for the task selected by pushing the location
         // display to the stack.
         LocDisplayForm = display
               .createFormLogic("LOCATION_DISPLAY");
         // The staging mode is set after the form is created but before it runs, so the location
         // display opens in DISPLAY mode.
         display.setVariable("LOCATION_DISPLAY.inlin_rpl_stg", "DISPLAY");
         LocDisplayForm.run();

      } // execute()

   } // FkeyLocDisplayCommand

      
} // PickupA class
