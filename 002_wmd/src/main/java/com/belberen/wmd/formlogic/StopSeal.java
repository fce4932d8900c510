/*
 * Shows a stop ID read-only and collects an optional seal number. On form exit it stores both
 * values in UNDIR_CLOSE_TRLR variables and opens that close-trailer form. The seal field is
 * cleared on each form entry, so an earlier value is not carried over. The cancel command is
 * unbound, and F1 is bound but hidden.
 */
package com.belberen.wmd.formlogic;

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
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

/**
 * The StopSeal form class captures the seal number for a stop
 *  and passes it on to the undirected close trailer form.
 */
public class StopSeal extends AFormLogic
{

    /******************************
     * Basic form class definition.
     *******************************/

    //表单进入时清除封号，退出时将停止ID和封号传给关闭拖车表单。
    public IWidgetActionValidator actStopSeal; 

    //形成定义组件为{@link #frmMain}。
    public IFormSegment segDef;

    //显示停止ID。
    public IEntryField efStopId;

    //字符串变量，用于捕获要使用的停止封号。
    public IEntryField efStopSeal;

    //命令F1后退。
    public ICommand cmdFkeyBack;

    /**
     * 构造函数。
     * @throws Exception 
     */
    public StopSeal(IDisplay dsp) throws Exception
    {
        super(dsp);

        frmMain = display.createForm("STOP_SEAL");

        //创建事件
        actStopSeal = new StopSealActions();
        frmMain.addWidgetAction(actStopSeal);

        //创建段
        segDef = frmMain.createSegment("segDef", false);

        //设置标题。
        frmMain.setTitle("ttlStopSeal");

        //停止ID。
        efStopId = segDef.createEntryField("stop_id", "Label2");
        // The stop ID cannot be edited on this form.
        efStopId.setEnabled(false);
        efStopId.setVisible(true);
        efStopId.setEntryRequired(false);

        //键入停止密封。
        efStopSeal = segDef.createEntryField("stop_seal", "LblStopSeal");
        efStopSeal.setEnabled(true);
        efStopSeal.setVisible(true);
        // A blank seal is accepted and passed on as is.
        efStopSeal.setEntryRequired(false);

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
            // Steps back without clearing; only the entry handler clears, and only the seal.
            frmMain.formBack();
        }
    }

    private class StopSealActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm frm) throws Exception
        {
            // 清除上次输入的停止封号。
            efStopSeal.clear();

            return true;
        }
        
        public boolean onFormExit(IForm frm) throws Exception
        {
            AFormLogic newFrm = null;
            
            // 将停止ID和封号传给无指令关闭拖车表单并显示该表单。
            display.setVariable("UNDIR_CLOSE_TRLR.stop_id", efStopId.getText());
            // Both variables are set before the close-trailer form is created, so they exist when
            // it starts.
            display.setVariable("UNDIR_CLOSE_TRLR.stop_seal", efStopSeal.getText());
            
            newFrm = display.createFormLogic("UNDIR_CLOSE_TRLR", MtfConstants.EFlow.SHOW_FORM);  
            newFrm.run();

            // Returns false once the close-trailer form's run returns.
            return false;
        }
    }
}
