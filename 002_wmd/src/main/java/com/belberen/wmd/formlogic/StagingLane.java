/*
 * Collects a destination location and, on field exit, checks that it belongs to a staging area in
 * the current warehouse. On form exit it stores the location in the UNDIR_CLOSE_TRLR.dstloc
 * variable and then opens that close-trailer form. Entry is optional, the cancel command is
 * unbound, and F1 is bound but hidden.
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

/**
 * The StagingLane form class captures and validates the staging lane
 *  and passes it on to the undirected close trailer form.
 */
public class StagingLane extends AFormLogic
{

    /******************************
     * Basic form class definition.
     *******************************/

    //表单退出时将目的地位置传给关闭拖车表单。
    public IWidgetActionValidator actStagingLane; 

    //形成定义组件为{@link #frmMain}。
    public IFormSegment segDef;

    //字符串变量，捕获目的地暂存位置。
    public IEntryField efDstloc;

    //字段退出时验证目的地位置是暂存道。
    public IWidgetActionValidator actDstloc;

    //命令F1后退。
    public ICommand cmdFkeyBack;

    /**
     * 构造函数。
     * @throws Exception 
     */
    public StagingLane(IDisplay dsp) throws Exception
    {
        super(dsp);

        frmMain = display.createForm("STAGING_LANE");

        //创建事件
        actStagingLane = new StagingLaneActions();
        frmMain.addWidgetAction(actStagingLane);

        //创建段
        segDef = frmMain.createSegment("segDef", false);

        //设置标题。
        frmMain.setTitle("ttlStagingLane");

        //键入目的地位置。
        efDstloc = segDef.createEntryField("dstloc", "Label2");
        efDstloc.setEnabled(true);
        efDstloc.setVisible(true);
        // Empty input is allowed; the check in DstlocActions runs only in the case described
        // there.
        efDstloc.setEntryRequired(false);

        actDstloc = new DstlocActions();
        efDstloc.addWidgetAction(actDstloc);

        //解除取消命令的绑定。
        frmMain.unbind(frmMain.getCancelCommand());

        //实例化F1后退命令
        cmdFkeyBack = new FkeyBackCommand();
        // F1 stays hidden, but its key binding still triggers formBack.
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

    }

    /**
     * 显示表单并等待用户交互。
     */
    public void run()    throws XInvalidState, XInvalidRequest, XInvalidArg,
                               XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**************************************
     * Support classes to handle form flow.
     **************************************/

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer container) throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }

   
    private class DstlocActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            // This initial value is replaced before use, because the query path sets rs to null
            // first.
            MocaResults rs = session.getGlobalMocaResults();
            // Validation runs only when CMtfUtil.length reports 1 for the field; any other value
            // accepts the field unchecked.
            int retStatus = 0;

            // check if the entered location is a staging lane
            if (CMtfUtil.length(efDstloc) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    // Matches the location against locmst joined to aremst on area code and
                    // warehouse, keeping only areas with stgflg = 1. Quotes in the typed location
                    // are doubled.
                    rs = session.executeDSQL("[select 'X' from aremst, locmst " +
                                             "where locmst.arecod = aremst.arecod " +
                                             "and locmst.wh_id = aremst.wh_id " +
                                             "and aremst.stgflg = 1 " +
                                             "and locmst.stoloc = '" + String.valueOf(efDstloc.getText()).replace("'", "''") + "' " +
                                             "and locmst.wh_id = '" + display.getVariable("global.wh_id") + "']");
                }
                catch (MocaException e)
                {
                    // Any MocaException stores its error code, and a nonzero code rejects the
                    // entry below.
                    retStatus = e.getErrorCode();
                }
                
                if (rs != null && retStatus == 0)
                {
                    // After a successful query the outcome comes from CMtfUtil.getResults, and rs
                    // is refreshed from the session's global results.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                
                // Rejected input beeps, shows errStgLan, clears the field and returns whatever
                // CMtfUtil.reenter gives.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey("errStgLan");
                    efDstloc.clear();
                    return CMtfUtil.reenter("");
                }
            }
            
            return true;
        }
    }

    private class StagingLaneActions extends CWidgetActionAdapter
    {
        public boolean onFormExit(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            
            // 将目的地位置传给无指令关闭拖车表单并显示该表单。
            display.setVariable("UNDIR_CLOSE_TRLR.dstloc", efDstloc.getText());
            
            // SHOW_FORM is passed as the flow mode. The variable is set first, so it already
            // exists when the new form starts.
            newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR", MtfConstants.EFlow.SHOW_FORM);  
            newFrm.run();

            // Returns false once the close-trailer form's run returns.
            return false;
        }
    }

}
