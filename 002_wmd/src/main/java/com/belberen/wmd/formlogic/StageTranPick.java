/*
 * Drives an RF screen that shows the first load staged for transfer at the current work source
 * location, takes a scanned identifier, resolves it to a load and moves that load onto the device.
 * On form entry the staged-load lookup fills the read-only fields, including the storage location
 * that the later move and remaining-load queries read back. On field exit the scan is resolved by
 * findLodnum and moved by movInvToRf. Then either a fresh instance of this form or the deposit
 * form starts, depending on the vehicle load limit and on whether staged loads remain. F6 opens
 * the deposit form and F1 steps back.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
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
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import org.apache.log4j.Logger;

/**
 * The StageTranPick form class captures the scanned identifier, translates
 *  it to a load staged for transfer and moves that load to the RF device.
 */
public class StageTranPick extends AFormLogic
{
    /**
     * Utility method which is used to move the scanned in inventory into RF
     * 
     * When the ID scanned in is matched to a load, it is moved to the RF using instructions.
     * 
     * @param scannedLodnum
     * @throws MocaException
     */
    private void movInvToRf(String scannedLodnum) throws MocaException
    {
        // rs holds the work row found at the source location; its reqnum is needed later to
        // complete that work.
        MocaResults rs = null;
        String cmd = null;
        
        // Looks up work at the displayed storage location for operation code STN.
        cmd = String.format
            (" list work" +
             "     where srcloc = '%s'" +
             "      and oprcod = '%s'",
             efStoloc.getText(),
             "STN");
        
        rs = session.executeCommand(cmd);
        
        // Only the first returned row is used. This lookup sits outside the try, so a failure here
        // reaches the caller instead of the fallback move.
        rs.next();
        
        try 
        {
            // Moves the scanned load from the storage location to a destination named by the
            // device code, which places it on the RF device. Quotes in the load number are doubled
            // so the value stays inside the quoted string.
            cmd = String.format
                (" process inventory move" +
                 "     where srclod = '%s'" +
                 "      and srcloc = '%s'" +
                 "      and dstloc = '%s'" +
                 "      and oprcod = '%s'" +
                 "      and wh_id = '%s'" +
                 "      and devcod = '%s'",
                 String.valueOf(scannedLodnum).replace("'", "''"),
                 efStoloc.getText(),                              
                 display.getVariable("global.devcod"),
                 "STN",                                 
                 display.getVariable("global.wh_id"),                                
                 display.getVariable("global.devcod"));
          
            session.executeCommand(cmd);
          
            // Closes the work request read above, passing prcmod 'nomove' together with the
            // current user and device.
            cmd = String.format
                (" complete work" + 
                 " where reqnum = '%s'" +
                 "    and prcmod = 'nomove'" + 
                 "    and usr_id = '%s'" +
                 "    and devcod = '%s'", 
                 rs.getString("reqnum"),
                 display.getVariable("global.usr_id"),
                 display.getVariable("global.devcod"));
            
            session.executeCommand(cmd);
        }
        catch (NotFoundException e)
        {      
            //Fallback move from the storage location onto the RF device
            
            cmd = String.format
                (" process inventory move" +
                 "     where srclod = '%s'" +
                 "      and srcloc = '%s'" +
                 "      and dstloc = '%s'" +
                 "      and oprcod = '%s'" +
                 "      and wh_id = '%s'" +
                 "      and devcod = '%s'",
                 String.valueOf(scannedLodnum).replace("'", "''"),
                 efStoloc.getText(),
                 display.getVariable("global.devcod"),
                 "STN",                                         
                 display.getVariable("global.wh_id"),                                
                 display.getVariable("global.devcod"));
            
            // Reached when either the move or the work completion raises NotFoundException. The
            // same move is then issued again, with no work completion.
            session.executeCommand(cmd);               
        }
    }

    /**
     * Utility method which is used to determine what lodnums should be used.
     * 
     * @param invtid
     * @return the load number to move
     * @throws MocaException
     */
    private String findLodnum(String invtid) throws MocaException
    {
        MocaResults rs = null;
        String cmd = null;            
        // Starts empty and is set by one of the two lookups below before it is used.
        String lodnum = ""; 
        
        try
        {
        // The inner try checks whether the scan is itself a load number. If the invlod select
        // finds no row, its catch translates the identifier instead.
        try
        {
            cmd = String.format
                (" [select 1" +
                 "     from invlod" + 
                 "    where lodnum = '%s']", 
                 String.valueOf(invtid).replace("'", "''"));
            
            session.executeCommand(cmd);
            
            // The select succeeded, so the scanned value is used unchanged as the load number.
            lodnum = invtid;
            
            _LOG.trace("The scanned in identifier of [" + invtid + "] is a lodnum."
                       + "  It can be used to perform the "
                       + " a move.");              
        }
        catch (NotFoundException e)
        {
            // Translates the raw text of the identifier field, not the invtid argument. The only
            // caller passes that same text, so both agree.
            cmd = String.format
                (" get translated inventory identifier" +
                 "      where id = '%s'" +
                 "       and wh_id = '%s'",
                 String.valueOf(efInvtid.getText()).replace("'", "''"),
                 display.getVariable("global.wh_id"));
            
            rs = session.executeCommand(cmd);
            
            rs.next();
            
            // Takes the load number from the first translated row.
            lodnum = rs.getString("lodnum");
            
            _LOG.trace("Found lodnum [" + lodnum + "] for the identifier of [" + efInvtid.getText() + "]"
                       + " scanned in.  This lodnum will be used to perform" 
                       + " the move.");              
        }
        }
        catch (MocaException e)
        {
            // Any MocaException from either lookup, including a failed translation, beeps, shows
            // errInvalidInvtid and is rethrown so the caller gets its error code.
            display.beep();
            
            frmMain.promptMessageAnyKey("errInvalidInvtid");

            throw e;
        }

        try
        {            
            // Confirms that the resolved load is among the staged loads to transfer in this
            // warehouse. The rows are never read; only whether the query succeeds matters.
            cmd = String.format
                (" list rf staged loads to transfer" +
                 "      where lodnum = '%s'" +
                 "       and wh_id  = '%s'",
                 String.valueOf(lodnum).replace("'", "''"),
                 display.getVariable("global.wh_id"));
            
            rs = session.executeCommand(cmd);
            
            return lodnum;
        }
        catch (NotFoundException e)
        {
            // A load that resolves but is not staged for transfer gets errInvalidLodnum. Other
            // MocaExceptions from this query pass up without a message.
            display.beep();
    
            frmMain.promptMessageAnyKey("errInvalidLodnum");

            throw e;
        }
    }

    /******************************
     * Basic form class definition.
     *******************************/

    //形成定义组件为{@link #frmMain}。
    private IFormSegment segDef;

    //Entry field showing the source storage location of the staged loads.
    private IEntryField efStoloc;

    //String variable capturing the load number for the identifier.
    private IEntryField efLodnum;

    //String variable capturing the customer number associated with the identifier.
    private IEntryField efRtcust;

    //String variable capturing the carrier code associated with the identifier.
    private IEntryField efCarcod;

    //String variable which represents the identifier scanned in.
    private IEntryField efInvtid;

    //命令F6完了。
    private ICommand cmdFkeyDone;

    //命令F1后退。
    private ICommand cmdFkeyBack;


    //字段退出时处理扫描的标识。
    private IWidgetActionValidator actInvtid;

    //确保有可以开始的工作。
    private IWidgetActionValidator actStageTranPick;

    // 会话全局对象表中的WMD工具对象。
    private  CWmdMtfUtil wmdMtf = (CWmdMtfUtil)(session.getGlobalObjMap().get("WMDMTF"));

    private static final Logger _LOG = Logger.getLogger(StageTranPick.class);
    
    //构造函数。
    public StageTranPick(IDisplay dsp) throws Exception
    {
        // The superclass is set up first, because display and session are inherited from it and
        // used below.
        super(dsp);

        frmMain = display.createForm("STAGE_TRAN_PICK");

        //创建事件
        actStageTranPick = new StageTranPickActions();
        // The form-level handler fills the fields on entry and redirects to the look-work form
        // when nothing is staged.
        frmMain.addWidgetAction(actStageTranPick);

        //创建段
        segDef = frmMain.createSegment("segDef", false);

        //设置标题。
        frmMain.setTitle("ttlStageTranPick");

        //显示源存储位置。
        efStoloc = segDef.createEntryField("stoloc", "lblStoloc");
        // Stoloc, lodnum, rtcust and carcod are read-only; onFormEntry fills them from the first
        // staged load.
        efStoloc.setEnabled(false);

        //显示工作加载号。
        efLodnum = segDef.createEntryField("lodnum", "lblLodnum");
        efLodnum.setEnabled(false);                

        //显示工作客户。
        efRtcust = segDef.createEntryField("rtcust", "lblRtcust");
        efRtcust.setEnabled(false);                

        //显示工作承运人。
        efCarcod = segDef.createEntryField("carcod", "lblCarcod");
        efCarcod.setEnabled(false);                

        //键入库存标识。
        efInvtid = segDef.createEntryField("invtid", "lblInvtid");
        // The identifier is the only field the user types into, and it is marked as required.
        efInvtid.setEntryRequired(true);

        // The field-exit handler resolves the scan, moves the load and chooses the next form.
        actInvtid = new InvtIdActions();
        efInvtid.addWidgetAction(actInvtid);

        //解除取消命令的绑定。
        frmMain.unbind(frmMain.getCancelCommand());

        //实例化F6完成命令，转到存放表单。
        cmdFkeyDone = new FkeyDoneCommand();
        // F6 starts hidden and disabled. The field handler enables it only after a successful
        // move, so deposit becomes available once something is on the device.
        cmdFkeyDone.setVisible(false);
        cmdFkeyDone.setEnabled(false);
        frmMain.bind(cmdFkeyDone);
        cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

        //实例化F1后退命令
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(true);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

        //确认实例化成功。
        _LOG.trace("Successfully instantiated [" + getClass().getName() + "] form class");
    }


    /**
     * 显示表单并等待用户交互。
     */
    public void run()
    throws XInvalidState, XInvalidRequest, XInvalidArg, 
           XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**************************************
     * Support classes to handle form flow.
     **************************************/

    /**
     * F6完成命令：转到存放表单。
     */
    private class FkeyDoneCommand extends ACommand
    {
        private static final long serialVersionUID = 1L;
    
        public FkeyDoneCommand()
        {
            super("cmdFkeyDone", "FkeyDone", "lblFkeyDone", '6');
        }
    
        public void execute(IContainer container)
        throws NullPointerException, ClassNotFoundException, 
               XFormAlreadyOnStack, XInvalidState, XInvalidRequest, 
               XInvalidArg, XFailedRequest, MocaException
        {
            AFormLogic newFrm = null;
            
            // Clears the fields before handing over to the deposit form.
            frmMain.clearForm();

            newFrm = display.createFormLogic("DEPOSIT_A");  
            newFrm.run();
        }
    }

    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 1L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer container) throws XFormAlreadyOnStack
        {                                
            // Clears the fields so the previous load's values are not left on the form, then steps
            // back.
            frmMain.clearForm();
            frmMain.formBack();
        }
    }
        
    private class InvtIdActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget ef) throws Exception
        {
            String scannedLodnum = null;
            AFormLogic newFrm = null;
            String cmd = "";
            // retStatus stays 0 only when findLodnum returns normally. The two other statuses
            // decide which form follows a successful move.
            int retStatus = 0, lodLimitRetStatus = 0, locCapacityRetStatus = 0; 

            //根据扫描的标识确定要移动的加载号。
            // 错误消息由findLodnum显示。
            try
            {
                scannedLodnum = findLodnum(efInvtid.getText());
            }
            catch(MocaException e)
            {
                // findLodnum has already shown its message, so only the error code is kept here,
                // and that skips the move.
                retStatus = e.getErrorCode();
            }
            
            // 找到加载号后，
            // 将其移到RF设备。
            if (retStatus == 0)
            {
                try
                {
                    movInvToRf(scannedLodnum);
                    
                    //移动成功后，清除标识并启用F6完成命令。
                    efInvtid.clear();
                    cmdFkeyDone.setEnabled(true);
                    
                    // check if a valid lodlimit has been reached. if so we need an
                    // immediate deposit.
                    lodLimitRetStatus = 
                        CVehLodLimit.checkVehLoadLimit(
                                display.getVariable("INIT_POLICIES.veh_lod_limit"), 
                                display.getVariable("global.wh_id"),
                                display.getVariable("global.devcod"),
                                session);
                    
                    // 如果源位置已没有待转移的加载，
                    // 则需要立即存放。
                    try {
                        // Checks whether any staged loads remain at this form's source location. A
                        // MocaException here sets a status instead of failing the move that
                        // already happened.
                        cmd = String.format
                                (" list rf staged loads to transfer" +
                                 "      where srcloc = '%s'" +
                                 "       and wh_id = '%s'",
                                 efStoloc.getText(),
                                 display.getVariable("global.wh_id"));
                        session.executeCommand(cmd);
                    } catch(MocaException e) {
                        locCapacityRetStatus = e.getErrorCode();
                    }
                    
                    // The form is cleared before the next form starts, on both branches.
                    frmMain.clearForm();
                    
                    // Example: the load-limit check returns 0 and the staged-load query succeeds,
                    // so a new STAGE_TRAN_PICK instance starts and its entry handler shows the
                    // next staged load. A nonzero result from either check routes to DEPOSIT_A
                    // instead.
                    if (lodLimitRetStatus == 0 && locCapacityRetStatus == 0 )
                    {
                        // 
                        // 如果没有超过载荷限制且仍有待转移的加载，则重新显示此表单。
                        //
                        newFrm = display.createFormLogic("STAGE_TRAN_PICK");
                    }
                    else
                    {
                        // 
                        // 超过装载限制或没有剩余加载，
                        // 强制用户立即存放。
                        //
                        newFrm = display.createFormLogic("DEPOSIT_A");
                    }                
                    newFrm.run();  
                }
                catch(MocaException e)
                {
                    // A MocaException from the move, including the fallback move, skips the clear,
                    // so the scan stays in the field, and errMoveInventory is shown.
                    display.beep();
                    frmMain.promptMessageAnyKey("errMoveInventory");
                }
            }

            // Returns true on every path, including after an error message.
            return true;
        }
    }

    private class StageTranPickActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm frm) throws Exception
        {
            MocaResults rs = null;
            AFormLogic newFrm = null;
            String cmd = null;

            try
            {
                //获取工作源位置上
                // 待转移的第一个加载。
                cmd = String.format
                    (" list rf staged loads to transfer" +
                     "      where srcloc = '%s'" +
                     "       and wh_id = '%s'",
                     wmdMtf.getWrkQue().getSrcLoc(),
                     display.getVariable("global.wh_id"));
                rs = session.executeCommand(cmd);

                // Only the first staged load is shown.
                rs.next();
            }
            catch (MocaException e)
            {
                //没有待转移的加载时，
                // 转到查找工作表单。
                
                _LOG.trace("Failed to get staged loads -- " + e.getErrorCode() + " - " + e.getLocalizedMessage());
                // With no staged load, or on any other MocaException, the look-work form runs and
                // false is returned.
                newFrm = display.createFormLogic("LOOK_WORK");
                newFrm.run();
                return false;
            }

            //用找到的加载信息填充字段。
            efLodnum.setText(rs.getString("lodnum"));
            efRtcust.setText(rs.getString("rtcust"));
            efCarcod.setText(rs.getString("carcod"));
            // efStoloc is set from srcloc here; movInvToRf and the remaining-load check read it
            // back later.
            efStoloc.setText(rs.getString("srcloc"));
                    
            return true;
        }
        
        public boolean onFormExit(IForm frm)
        {
            // Returns false on every form exit.
            return false;
        }
    }

}
