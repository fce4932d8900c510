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
import com.belberen.wmd.mtfutil.CCarMovMaxUsers;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

public class PickupA extends AFormLogic
{
    public IEntryField efCtncod;
    public IEntryField efDsplod;
    public IEntryField efDstlod;
    public IEntryField efLodnum;
    public IEntryField efPrtnumInd;
    public CWmdMtfUtil wmdMtf = 
        (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

    private String whId;
    private String devCode;

    private static String quoteLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }
        public void execute(IContainer _container)
            throws  NullPointerException,
                    ClassNotFoundException,
                    XFormAlreadyOnStack,
                    XInvalidState,
                    XInvalidRequest,
                    XInvalidArg,
                    XFailedRequest,
                    MocaException
        {
            AFormLogic newFrm = null;
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            display.setVariable("UNDIR_CASE_CONFIRM.subnum", "");
            display.setVariable("CASE_CONFIRM.subnum", "");
            display.setVariable("UNDIR_PICKUP.wrkref", "");

            if(efDstlod.getLength() > 0)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                        ("list inventory where lodnum = '" + quoteLiteral(efDstlod.getText()) +
                         "' and invlod.wh_id = '" + display.getVariable("global.wh_id") + "'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (retStatus != 0)
                {
                    rs = null;
                    retStatus = 0;
                    try
                    {
                        // Remove the empty load, or move a permanent load back to its home location
                        rs = session.executeDSQL("" +
                        "       list permanent loads " +
                        "         where lodnum = '" + quoteLiteral(efDstlod.getText()) + "'" +
                        "           and invlod.wh_id = '" + display.getVariable("global.wh_id") + "' catch(-1403)" +
                        "       | " +
                        "       if(@? = -1403 or (@? = 0 and @hmeloc is null)) " +
                        "       { " +
                        "           [delete from invlod " +
                        "               where lodnum = '" + quoteLiteral(efDstlod.getText()) + "'" +
                        "                 and invlod.wh_id = '" + display.getVariable("global.wh_id") + "']" +
                        "       } " +
                        "       else if(@? = 0 and @hmeloc is not null) " +
                        "       { " +
                        "           move permanent load " +
                        "              where lodnum = '" + quoteLiteral(efDstlod.getText()) + "'" +
                        "                and stoloc = @hmeloc " +
                        "       } ");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (retStatus != 0)
                    {
                        retStatus = 0;
                    }
                }
            }

            //  Verify that In-line Last RPM Pick should be canceled

            if (display.getPreviousFormOnStack().getIdentifier().
                equals("LOCATION_DISPLAY")
                &&
                display.getVariable("LOCATION_DISPLAY.inlin_rpl_stg").equals("RPLPCK") )
            {
                if (frmMain.promptMessageYN("dlgOkToExitInLineReplen") != 1)
                {
                    return;
                }
                display.setVariable("LOCATION_DISPLAY.inlin_rpl_stg", "RPLPCK");
            }

            if (display.getPreviousFormOnStack().getIdentifier().
                equals("UNDIR_LIST_PICK"))
            {
                display.setVariable("UNDIR_LIST_PICK.assetPickedFlg", "0");
            }

            if (CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) ==
                1 || CMtfUtil.verifyPreviousForm(display, "UNDIR_CLUSTER_PICK") == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("[select 1 from pckwrk_hdr where " +
                        "ackdevcod = '" + display.getVariable("global.devcod") +
                        "' and ctnnum is not null " +
                        "and wh_id = '" + display.getVariable("global.wh_id") + "' " +
                        "group by ctnnum " +
                        "having sum(appqty) > 0 and sum(appqty) < sum(pckqty)]");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if(retStatus == 0)
                {
                    frmMain.promptMessageAnyKey("errCartonIncomplete");
                    newFrm = display.createFormLogic("PICKUP_A");
                    newFrm.run();
                }

                if (display.getVariable("UNDIR_LIST_PICK.wrkref").length() == 0
                    ||
                    retStatus ==  -1403)
                {
                    display.setVariable("UNDIR_CLUSTER_PICK.subnum", "");
                    display.setVariable("UNDIR_CLUSTER_PICK.pckmod", "0");
                    display.clearField("UNDIR_CLUSTER_PICK.wrkref");
                    display.clearField("UNDIR_CLUSTER_PICK.carton");
                }
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("deassign user from picks where devcod = '" +
                        display.getVariable("global.devcod") + "' " +
                        "and wh_id = '" + display.getVariable("global.wh_id") +"'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    ("deassign rf user from carton where devcod = '" +
                    display.getVariable("global.devcod") + "' " +
                    "and wh_id = '" + display.getVariable("global.wh_id") +"'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                display.clearField("UNDIR_CLUSTER_PICK.subnum");
                display.clearField("UNDIR_CLUSTER_PICK.msgflda");
                display.clearField("UNDIR_CLUSTER_PICK.msgfldb");
                display.setVariable("UNDIR_LIST_PICK.pckmod", "0");

                //remove list group id

                if (CMtfUtil.length(display.getEntryField("UNDIR_LIST_PICK.wrkref")) ==
                    1)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                             " [select * " +
                             "    from pckwrk_hdr" +
                             "    where pcksts = 'R' " +
                             "    and appqty < pckqty " +
                             "     and list_id = '" +
                             display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
                             "    and ackdevcod != '" + devCode + "'" +
                             "    and ackdevcod is not null " +
                             "     and wh_id = '" + whId + "']");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    //returns -1403 if not found
                    if (retStatus == -1403)
                    {
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                                 " change pick list " +
                                 "     where list_id = '" +
                                 display.getVariable("UNDIR_LIST_PICK.list_id") + "' " +
                                 "     and list_sts = '" + "R" + "'");
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                    }
                    else
                    if (retStatus != 0)
                    {
                        display.beep();
                        frmMain.displayErrorMessage();
                    }

                    String reqnum = wmdMtf.getWrkQue().getReqNum();
                    if (reqnum.equals("0"))
                    {
                        try
                        {
                            rs = null;
                            rs = session.executeDSQL(
                                 "[select reqnum " +
                                 "   from wrkque " +
                                 "  where list_id = '" + display.getVariable("UNDIR_LIST_PICK.list_id") + "'" +
                                 "    and wrksts = '" + "ACK" + "' " +
                                 "    and wh_id = '" + whId + "']");
                        }
                        catch(MocaException e)
                        {
                            // There is no work
                        }
                        if (rs != null && rs.next())
                        {
                            reqnum =  rs.getString("reqnum");
                        }
                    }

                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(
                             " [select 1 " +
                             "    from invlod, " +
                             "        invsub, " +
                             "        invdtl, " +
                             "        pckwrk_hdr pkwh " +
                             "   where invlod.stoloc = '" + devCode + "'" +
                             "     and invlod.lodnum = invsub.lodnum " +
                             "     and invsub.subnum = invdtl.subnum " +
                             "     and invdtl.wrkref = pkwh.wrkref " +
                             "     and pkwh.wh_id = invlod.wh_id " +
                             "     and pkwh.wh_id = '" + whId + "'" +
                             "     and pkwh.list_grp_id = '" + display.getVariable("UNDIR_LIST_PICK.list_grp_id") + "']");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    //returns -1403 if not found
                    if (retStatus != 0)
                    {
                        try
                        {
                            rs = null;
                            rs = session.executeDSQL(
                                 " process work nack " +
                                 "  where reqnum = '" + reqnum + "'" +
                                 "    and wh_id  = '" + whId + "'");
                        }
                        catch(MocaException e)
                        {
                            //no need to do anything
                        }
                    }
                    else
                    {
                    executeRemoveListGrp();

                    display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
                    display.setVariable("DEPOSIT_A.lodnum", efLodnum.getText());
                    display.setVariable("DEPOSIT_A.prvfrm",
                        display.getVariable("UNDIR_LIST_PICK.back_form"));
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    newFrm = display.createFormLogic("DEPOSIT_A");
                    newFrm.run();
                    }
                    executeRemoveListGrp();

                    display.clearField("UNDIR_LIST_PICK.wrklst_id");
                    // clear out the field for the prv. list
                    display.clearField("UNDIR_LIST_PICK.list_id");
                    display.clearField("UNDIR_LIST_PICK.list_id_list");
                    display.clearField("UNDIR_LIST_PICK.wrkref");
                    display.clearField("UNDIR_LIST_PICK.to_id");
                    //clear out the To ID map
                    wmdMtf.clearToIdMap();
                    // Clear out all entries from the work area
                    wmdMtf.clearWorkArea();

                    // Set back form to pckmod
                    display.setVariable("UNDIR_LIST_PICK.pckmod", "0");
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    newFrm = display.createFormLogic(display.getVariable("UNDIR_LIST_PICK.back_form"));
                    newFrm.run();

                }
            }

            //Unassign vehicle move on front end when user bails out of pick
            if(display.getVariable("UNDIR_PICKUP.wrkref") != null && display.getVariable("UNDIR_PICKUP.wrkref").trim().length() > 0)
            {
                try
                {
                    CCarMovMaxUsers.removeCarrierMoveAssignments(session,
                                display.getVariable("global.devcod"),
                                display.getVariable("global.usr_id"),
                                null,
                                null,
                                display.getVariable("UNDIR_PICKUP.wrkref").trim(),
                                null,
                                display.getVariable("global.wh_id"));
                }
                catch (MocaException e)
                {
                    display.beep();
                    frmMain.displayErrorMessage();
                }
            }
            //Check to see if this is the case pick form
            if (CMtfUtil.length(display.getEntryField("DIR_CASE_CONFIRM.subnum")) == 1)
            {
                display.setVariable("DIR_CASE_CONFIRM.subnum", "");
                newFrm = display.createFormLogic("ASSIGN_WORK");
                newFrm.run();
            }
            else if (CMtfUtil.length(display.getEntryField("DIR_CASE_CONFIRM.subnum")) == 0)
            {
                if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 1)
                {
                    display.setVariable("BULK_PICK_ENT.bulk_pick", "0");
                    display.setVariable("BULK_PICK_ENT.pckqty", "0");
                    newFrm = display.createFormLogic("UNDIR_CLUSTER_PICK");
                    newFrm.run();
                }
                else if (CMtfUtil.verify(display.getVariable("BULK_PICK_ENT.bulk_pick"), "1") == 0)
                {
                    if(display.getVariable("UNDIR_PICKUP.wrkref").length() > 0)
                    {
                        //if the source form is UNDIR_PICKUP_ we need to clear the wrkref for cluster picks
                        if(display.getVariable("INIT_POLICIES.prvfrm").equals("UNDIR_PICKUP"))
                        {
                            display.setVariable("UNDIR_PICKUP.wrkref", "");
                        }
                    }
                    //set the INIT_POLICIES previous form to PICKUP_A and go back
                    display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
                    frmMain.clearForm();
                    efPrtnumInd.setText("*");
                    // to indicate where we went back to - the cluster screen
                    session.setGlobalVar("clust_back_flg", "1");
                    frmMain.formBack();
                }
            }
        }
    }

    private class FkeyHoldCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyHoldCommand()
        {
            super("cmdFkeyHold", "FkeyHold", "lblFkeyHold", '4');
        }
        public void execute(IContainer _container)
            throws  NullPointerException,
                    ClassNotFoundException,
                    XFormAlreadyOnStack,
                    XInvalidState,
                    XInvalidRequest,
                    XInvalidArg,
                    XFailedRequest,
                    MocaException
        {
            AFormLogic newFrm = null;

            display.setVariable("HOLD_DETAIL.invtid", efLodnum.getText());

            newFrm = display.createFormLogic("HOLD_DETAIL", MtfConstants.EFlow.SHOW_FORM);
            newFrm.run();
        }
    }

    private class FkeyCtnExpCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyCtnExpCommand()
        {
            super("cmdFkeyCtnExp", "FkeyCtnExp", "lblCtnExp", '8');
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
           MocaResults rs = session.getGlobalMocaResults();
           int retStatus = 0;
           String ctnNum = "";
           //Let the carton exception screen know where it is being called from so that it can call the corresponding back form
           if (CMtfUtil.length(efLodnum) == 1)
           {
                display.setVariable("CARTON_EXCEPTION.ctnnum", efLodnum.getText());
               ctnNum = efLodnum.getText();
                 try
                 {
                     rs = null;
                     retStatus = 0;
                     rs = session.executeDSQL
                     ("[select ctncod into :ctncod from pckwrk_view where subnum = '" +
                     quoteLiteral(efLodnum.getText()) + "']");
                 }
                 catch(MocaException e)
                 {
                     retStatus = e.getErrorCode();
                 }
                 if (rs != null && retStatus == 0)
                 {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                 }
           }
           else
           {
                if (CMtfUtil.verifyPreviousForm(display, "UNDIR_CLUSTER_PICK")
                    == 1)
                {
                    display.setVariable("CARTON_EXCEPTION.ctnnum",
                        display.getVariable("UNDIR_CLUSTER_PICK.subnum"));
                    ctnNum = display.getVariable("UNDIR_CLUSTER_PICK.subnum");
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL
                        ("[select ctncod into :ctncod from pckwrk_view where subnum = '" +
                        quoteLiteral(display.getVariable("UNDIR_CLUSTER_PICK.subnum")) + "']");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                else
                {
                    display.setVariable("CARTON_EXCEPTION.prvfrm",
                         display.getPreviousFormOnStack().getIdentifier());
                    display.setVariable("CARTON_EXCEPTION.ctnnum",
                         efDsplod.getText());
                    ctnNum = efDsplod.getText();
                    try
                    {
                         rs = null;
                         retStatus = 0;
                         rs = session.executeDSQL
                         ("[select ctncod into :ctncod from pckwrk_view where subnum = '" +
                         quoteLiteral(efDsplod.getText()) + "']");
                    }
                    catch(MocaException e)
                    {
                         retStatus = e.getErrorCode();
                    }
                }
                if (rs != null && retStatus == 0)
                {
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
           }

           if (retStatus == 0)
           {
                display.setVariable("CARTON_EXCEPTION.ctncod", efCtncod.getText());
               try
               {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL
                    ("[select sum(appqty)as appqty from pckwrk_hdr where ctnnum = '" +
                    quoteLiteral(ctnNum) + "' and wh_id ='" + display.getVariable("global.wh_id") + "']");
               }
               catch(MocaException e)
               {
                    retStatus = e.getErrorCode();
               }
               if (rs != null && retStatus == 0)
               {
                    rs.next();
                    if(rs.getInt("appqty") > 0)
                    {
                        display.setVariable("CARTON_EXCEPTION.optLoadedflg", "0");
                        display.setVariable("CARTON_EXCEPTION.count", "0");
                    }
               }
                 newFrm = display.createFormLogic("CARTON_EXCEPTION", MtfConstants.EFlow.SHOW_FORM);
                 newFrm.run();
           }
        }
    }

}
