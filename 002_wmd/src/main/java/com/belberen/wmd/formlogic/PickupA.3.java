package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.wmd.mtfutil.CVehLodLimit;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class PickupA extends AFormLogic
{
    public IEntryField efDsploc;

    public IEntryField efDstlod;

    public IEntryField efListGrpId;

    public IEntryField efPrtClientId;

    public IEntryField efDspqty;

    public IEntryField efDspuom;

    public IEntryField efDspftp;

    public IEntryField efDspprt;

    public IEntryField efUntqty;

    public IEntryField efUomcod;

    public IEntryField efWrkref;

    public IEntryField efDsplod;

    public ICommand cmdFkeyEnaToId;

    public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

    private final SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");

    public MocaResults rsInv = session.getGlobalMocaResults();

    private String whId;
    
    private boolean toIdCaptionEnabled = false;
    private boolean clrDstlocFlg = false;
    private boolean recalcPutaway = false;
    private boolean isCartonInListGroup;
    private boolean isMultiplePicks;
    
    private final static Logger log = Logger.getLogger(PickupA.class);

    /**
     * This method executes when the toForm Add method is invoked by its
     * frmFrom form.
     *
     * @throws XInvalidRequest
     * @throws XInvalidState
     * @throws XInvalidArg
     * @throws XFailedRequest
     * @throws XFormAlreadyOnStack 
     *
     */
    @Override
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
                             XFailedRequest, XFormAlreadyOnStack
    {
        frmMain.interact();

    }
    
    private String getListGroupId()
    {
        String listGroupId = this.efListGrpId.getText();
        
        // The display variable is used when the field is null or empty. The result may still be
        // null.
        if (listGroupId == null || listGroupId.isEmpty())
        {
            listGroupId = (String)this.display.getVariable("UNDIR_LIST_PICK.list_grp_id");
        }
        
        return listGroupId;
    }
    
    public final boolean isUserClusterListPicking()
    {
        // Cluster list picking is inferred from the to-ID function key being disabled.
        return !this.cmdFkeyEnaToId.isEnabled();
    }
    
    private boolean isSingleList()
    {
        String listCountValue = "";
        boolean singleList = true;
        
        //Get list count value - we came into this logic, so we will either have 1 or multiple lists
        listCountValue = (String)this.display.getVariable("UNDIR_LIST_PICK.listCount");
        
        if (listCountValue != null && !listCountValue.isEmpty())
        {
            int count = 0;
            
            try
            {
                // The value is parsed as a double and truncated, so "2" and "2.0" both count as
                // two lists, while "1.9" counts as one. A non-numeric value leaves the result as a
                // single list.
                count = (int)Double.parseDouble(listCountValue);
                if (count > 1)
                {
                    singleList = false;
                }                
            } catch (NumberFormatException nfEx)
            {
                PickupA.log.trace(nfEx.toString());
                PickupA.log.trace("Cannot get listCount value from form variables, assuming this list picking effort is for a single  list only.");
            }
        }
        
        return singleList;
    }
    
    private boolean isProductPutRequired()
    {
        boolean productPutRequired = false;
        
        // A product put is needed when the carton is in the list group or there are multiple
        // picks.
        if (this.isCartonInListGroup || this.isMultiplePicks)
        {
            productPutRequired = true;
        }
        
        return productPutRequired;
    }
    
    private boolean isAutoPopulate(String listId) throws MocaException
    {
        //Determine whether or not toId or posId field should be auto-populated
        boolean autoPopulate = false;
        
        if (this.toIdCaptionEnabled)
        {
            //the to id caption is enabled, so the field is always populated
            autoPopulate = true;
        }
        else if (!this.isUserClusterListPicking())
        {
            // auto-population is used only when the list group resolves to a single to ID
            // and a single position ID
            
            boolean multipleToIds = false;
            boolean multiplePosIds = false;
            
            // isSingleList is read again in the else-if. A single list with at most one to ID
            // leaves multipleToIds false.
            if (this.isSingleList() && this.wmdMtf.getNumberOfToIds(listId) > 1) //an order pick list may not have a 1 to 1 relationship order to toId, ie 2 orders going to the same toId
            {
                multipleToIds = true;
            }
            else if (!this.isSingleList())
            {
                //we know we are working with multiple lists within the list group
                
                boolean multiUse = false;
                
                //check if any destination/tote ids will be reused in different lists
                List<String> allListIds = this.wmdMtf.getCollectiveListIds();
                Iterator<String> iter = allListIds.iterator();
                String nextListId;
                
                while (iter.hasNext())
                {
                    nextListId = iter.next();
                    
                    // The loop stops at the first list that shares a to ID with this list, since
                    // one overlap is enough.
                    if (this.wmdMtf.containsOverlappingToIds(listId, nextListId)) //will be multiple picks with the same tote/toId for multiple lists within the list group
                    {
                        multiUse = true;
                        break;
                    }
                }
                
                //tote reuse amongst lists, or more than one toId for this list, means multiple to ids
                if (multiUse || this.wmdMtf.getNumberOfToIds(listId) > 1)
                {
                    multipleToIds = true;
                }
            }
            
            //check whether the list group picks from more than one position id
            
            if (!multipleToIds)
            {
                try
                {
                    MocaResults posRes = this.session.executeDSQL( String.format(
                    
                    "[select distinct pos_id " +
                        "               from pckwrk_view " +
                    "                  where wh_id        = '%s' " +
                        "            and list_grp_id  = '%s' " +
                        "            and wrktyp      in ('%s', '%s')]", 
                    
                    
                    quoteText(this.display.getVariable("global.wh_id")),
                    quoteText(this.getListGroupId()),
                    "P",
                    "B") );
                    
                    // More than one distinct position for the list group's pick work rules out
                    // auto-population.
                    if (posRes.getRowCount() > 1)
                    {
                        multiplePosIds = true;
                    }
                } catch (NotFoundException noPosEx)
                {
                    // With no rows found, multiplePosIds stays false, so auto-population then
                    // depends only on the to-ID checks above.
                    PickupA.log.trace("No position id values found for given list group, assuming no auto-populate for id field.");
                }
            }
            
            if (!multipleToIds && !multiplePosIds)
            {
                autoPopulate = true;
            }
        }
        
        //if we still have the toid caption showing, record the destination load as the to id mapping for this list
        if (this.toIdCaptionEnabled)
        {
            this.toIdCaptionEnabled = false;
            this.wmdMtf.setToIdMap(listId, this.efDstlod.getText());
        }      
        
        return autoPopulate;
    }

    
    /**
     * Method "validateVehLodLimit".
     */
    private void validateVehLodLimit() throws Exception
    {
        int retStatus = 0;
        AFormLogic newFrm = null;

        // A nonzero status means the device has reached its load limit and triggers the deposit
        // flow below.
        retStatus = CVehLodLimit.checkVehLoadLimit( (String)this.display.getVariable("INIT_POLICIES.veh_lod_limit"), 
                                                    (String)this.display.getVariable("global.wh_id"), 
                                                    (String)this.display.getVariable("global.devcod"), this.session );
        
        if (retStatus != 0)
        {
            // The work is completed as no-move only in directed mode when arriving from
            // ASSIGN_WORK.
            if ( ( (String)this.display.getVariable("global.directed_mode")).equals("Y") && 
                  ( (String)this.display.getVariable("INIT_POLICIES.prvfrm")).equals("ASSIGN_WORK") )
            {
                // we are in directed work, need to set the work to NMV

                // check if the work has been acknowledged or not.
                // If it's already been Acknowledged then there is no reason to
                // complete it.  We only do this for assigned work.
                MocaResults rs = null;
                try
                { 
                    retStatus = 0;
                    String cmd = " [select reqnum " +
                                 "    from wrkque " +
                                 "   where wrkque.reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "' " +
                                 "     and wrkque.wrksts = '" + "ACK" + "']";
                                 
                    rs = this.session.executeDSQL(cmd);  
                }                        
                catch (MocaException e)
                {
                    retStatus = e.getErrorCode();                        
                }

                // Work is completed only when the ACK query returned without error. Any
                // MocaException from that query leaves rs null or sets retStatus, and the
                // completion is skipped.
                if (rs != null && retStatus == 0)
                {
                    try
                    { 
                        rs = null;
                        retStatus = 0;                  
                        String cmd = "complete work " +
                                     "    where reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "' " +
                                     "      and prcmod = '" + "nomove" + "'" +
                                     "      and usr_id = '" + quoteText(this.display.getVariable("global.usr_id")) + "' " +
                                     "      and devcod = '" + quoteText(this.display.getVariable("global.devcod")) + "'";
                        rs = this.session.executeDSQL(cmd);   
                    }                        
                    catch (MocaException e)
                    {
                        // A failed completion beeps and prompts, but control still passes to the
                        // load split display below.
                        retStatus = e.getErrorCode();  
                        this.display.beep();                      
                        this.frmMain.promptMessageAnyKey("errCompleteWrkreq");
                    }
                }
            }
            // control is passed to Load Split Display
            PickupA.log.trace("The device has reached its load limit. Initiating product deposit");
            // These variables must be set before createFormLogic, so the new form reads them.
            // prvfrm names this form as the one to return to.
            this.display.setVariable("INIT_POLICIES.prvfrm", "PICKUP_A");
            this.display.setVariable("DEPOSIT_A.lodnum", "");
            this.display.setVariable("LOAD_SPLIT_DISPLAY.InitialRun", "1");            
            this.display.setVariable("LOAD_SPLIT_DISPLAY.prvfrm", "PICKUP_A");
            newFrm = this.display.createFormLogic("LOAD_SPLIT_DISPLAY");
            newFrm.run();
        }
    }

    /**
     * Method "performReCalPutAway".
     */
    private void performReCalPutAway() throws Exception
    {
        MocaResults rs = null;
        AFormLogic newFrm = null;

        // Nothing is done unless a putaway recalculation was requested.
        if (this.recalcPutaway == false)
            return;
            
        // With no load on the field, take the first load stored at the device location, ordered by
        // movement sequence. The left outer join keeps loads that have no invmov row.
        if (CMtfUtil.length(this.efDsplod) == 0)
        {
            try
            { 
                String cmd =  "[select invlod.lodnum " +
                              "   from invlod " +
                              "   left outer join invmov " +
                              "     on (invlod.lodnum = invmov.lodnum) " +
                              " where invlod.stoloc = '" +
                               quoteText(this.display.getVariable("global.devcod")) + "'" +
                              "   and invlod.wh_id = '" + 
                               quoteText(this.display.getVariable("global.wh_id")) + "' " +
                              " order by invmov.seqnum]";
                rs = this.session.executeDSQL(cmd);
            }                        
            catch (MocaException e)
            {
                // Any query error here abandons the whole recalculation without a prompt.
                return;
            }

            if (rs != null && rs.next())
            {
                this.efDsplod.setText(rs.getString("lodnum"));
            }
        }                
        
        // Only the outcome of this check matters. An error, such as no RCV movement for the load,
        // returns before work is completed.
        if (this.clrDstlocFlg == false)
        {
            try
            {
                String cmd = " [select 'x' "  +
                             "    from invmov " +
                             "   where lodnum = '" + quoteText(this.efDsplod.getText()) + "' " +
                             "   and invmov_typ = '" + "RCV" + "'] ";

                rs = this.session.executeDSQL(cmd);
            }                        
            catch (MocaException e)
            {
                return;
            }
        }

        try
        {
            // catch(-1403) turns a missing wrkque row into a status instead of an error, and @? is
            // 0 only when the row was found. So work is completed only while the request still
            // exists in the work queue.
            String cmd = "[select 'x' " +
                         "   from wrkque " +
                         "  where reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "'" +
                         "] catch(-1403) " +
                         "|" +
                         "if (@? = 0) " +
                         "{" +
                         "    complete work " +
                         " where reqnum = '" + quoteText(this.wmdMtf.getWrkQue().getReqNum()) + "'" +
                         " and prcmod = '" + "nomove" + "'" +
                         " and usr_id = '" + quoteText(this.display.getVariable("global.usr_id")) + "'" +
                         " and devcod = '" + quoteText(this.display.getVariable("global.devcod")) + "'" +
                         "}";
            rs = this.session.executeDSQL(cmd);
        }                        
        catch (MocaException e)
        {
            // The re-putaway form is still shown after a failed completion, once the user has
            // acknowledged the prompt.
            this.display.beep();                      
            this.frmMain.promptMessageAnyKey("errCompleteWrkreq");
        }

        newFrm = this.display.createFormLogic("RE_PUTAWAY_LOAD",
                 MtfConstants.EFlow.SHOW_FORM);
        newFrm.run();
    }


    /**
     * Method "executeListInventory".
     */
    public void executeListInventory()
    {
        try
        {
            // Cleared first, so a failed query leaves rsInv null rather than holding the previous
            // results.
            this.rsInv = null;
    
            this.rsInv = this.session.executeDSQL("list available inventory for pick in location where wrkref = '" +
                                                  quoteText(this.efWrkref.getText()) +
                                                  "' and wh_id = '" + quoteText(this.display.getVariable("global.wh_id")) + "'");    
        }
        catch (MocaException e)
        {
            
        }
        
    }
    
    /**
     * Method "executeRemoveListGrp".
     */
    public void executeRemoveListGrp()
    {
        try
        {
            this.session.executeDSQL(" remove lists from pick list group "
                                            + "  where list_grp_id = '"
                                            + quoteText(this.display.getVariable("UNDIR_LIST_PICK.list_grp_id"))
                                            + "'" + "    and wh_id = '"
                                            + quoteText(this.whId) + "'");
        }
        catch (MocaException e)
        {
            
        }
    }
    
    
   /********************************************************
    ** This methods used to set PICKUP_B field attributes **
    ********************************************************/
    
    /**
    * Sets the attributes of pickup_B Entry and Display Fields
    * 
    * 
    */
    private void setFieldState(String tag, boolean enabled, boolean visible,
                               boolean required)
    {
    
        IEntryField ef = display.getEntryField(tag);
        // Tags with no matching field on the display are ignored rather than failing.
        if (ef != null)
        {
            ef.setEnabled(enabled);
            ef.setVisible(visible);
            ef.setEntryRequired(required);
        }
    
    }
    
    /**
    * Sets the values of pickup_B Entry and Display fields
    * 
    * 
    */
    private void setFieldValue(String tag, String value)
    {
    
        IEntryField ef = display.getEntryField(tag);
        if (ef != null)
         ef.setText(value);
    
    }
    
    /**
    * Get the display field tag depending the entry field name for invdtl attributes
    * 
    * 
    */
    
    private String getDsptag(String tag)
    {
        // The listed tags have irregular display names. Any other tag gets a "dsp_" prefix, so
        // "inv_attr_str1" becomes "dsp_inv_attr_str1".
        if (tag.equals("lotnum"))
            return "dsplot";
        else if (tag.equals("orgcod"))
            return "dsporg";
        else if (tag.equals("revlvl"))
            return "dsprev";
        else if (tag.equals("sup_lotnum"))
            return "dspsuplot";
        else if (tag.equals("mandte"))
            return "dspman";
        else if (tag.equals("expire_dte"))
            return "dspexpire";
        else if (tag.equals("supnum"))
            return "dspsup";
        else if (tag.equals("rttn_id"))
            return "dsprttn_id";
        else
            return "dsp_" + tag;
    }
    
    /**
    * Get the flag name depending the entry field name for invdtl attributes
    * 
    * 
    */
    
    private String getFlgnam(String tag)
    {
        // The default strips the first "inv_" found anywhere in the tag, not only a leading one.
        // For example, "inv_attr_str1" becomes "attr_str1_flg".
        if (tag.equals("lotnum"))
            return "lotflg";
        else if (tag.equals("orgcod"))
            return "orgflg";
        else if (tag.equals("revlvl"))
            return "revflg";
        else if (tag.equals("sup_lotnum"))
            return "sup_lot_flg";
        else if (tag.equals("mandte"))
            return "mandte_flg";
        else if (tag.equals("expire_dte"))
            return "expire_dte_flg";
        else if (tag.equals("supnum"))
            return "supflg";
        else if (tag.equals("rttn_id"))
            return "rttn_id_flg";
        else
            return tag.replaceFirst("inv_", "") + "_flg";
    }
    
    /**
    * Enable the visibility of Pickup_B invdtl attributes fields 
    * 
    * 
    */
    private void setupPickupB() throws MocaException
    {
        String cmd = ("get pick attributes for verification " +
                "   where wrkref = '" + quoteText(this.efWrkref.getText()) + "'");
                
        MocaResults rs = session.executeDSQL(cmd);
        // Only the first returned row is used for all fields.
        rs.next();
        setFieldValue("PICKUP_B.wrkref", rs.getString("wrkref"));
        setFieldValue("PICKUP_B.stoloc", rs.getString("stoloc"));
        setFieldValue("PICKUP_B.prtnum", rs.getString("prtnum"));
        setFieldValue("PICKUP_B.prt_client_id", rs.getString("prt_client_id"));
    
        // _PICKUP_B_TAGS is a static array which stores all the attributes of pickup_B form.
        for (String tag : _PICKUP_B_TAGS) 
        {
        String dsptag = getDsptag(tag);
        String pb_eftag = "PICKUP_B." + tag;
        String pb_dftag = "PICKUP_B." + dsptag;
        String flgnam = getFlgnam(tag);
        int flg = rs.getInt(flgnam);
        
            // A zero flag hides, disables and empties both the entry field and the display field.
            if (flg == 0)
            {
                setFieldState(pb_eftag, false, false, false);
                setFieldState(pb_dftag, false, false, false);
                setFieldValue(pb_eftag,"");
                setFieldValue(pb_dftag,"");
            }
            else
            {
                // If attribute is Return Request Id , enable it only when
                // customs is installed
                if (tag.equals("rttn_id") || dsptag.equals("dsprttn_id"))
                {    
                    // The return request id is shown only when the customs policy is exactly "Y".
                    // Otherwise it stays hidden even with a nonzero flag.
                    if (display.getVariable("INIT_POLICIES.iscustomsinstalled").equals("Y"))
                    {
                        setFieldState(pb_eftag, true, true, false);
                        setFieldState(pb_dftag, true, true, false);
                    }
                    else
                    {
                        setFieldState(pb_eftag, false, false, false);
                        setFieldState(pb_dftag, false, false, false);
                    }
                }
                else
                {
                    setFieldState(pb_eftag,true,true,false);
                    setFieldState(pb_dftag,true,true,false);
                }
                
                // Format the date fields in the custom date format
                Object entval = rs.getValue(tag);
                Object dspval = rs.getValue(dsptag);
                
                // Dates are first rendered as a fourteen-digit yyyyMMddHHmmss string, then
                // converted to the form's custom date format.
                if ( entval instanceof Date )
                {
                    entval = sdf.format(entval);
                    entval = wmdMtf.getDateInCustomFormat(tag, (String)
                    entval, "PICKUP_B");
                }
                
                if ( dspval instanceof Date )
                {
                    dspval = sdf.format(dspval);
                    dspval = wmdMtf.getDateInCustomFormat(tag, (String)
                    dspval, "PICKUP_B");
                }
                
                // Null values become empty strings, so the fields are never given null text.
                entval = (entval == null) ? "" : entval.toString();
                dspval = (dspval == null) ? "" : dspval.toString();
                
                setFieldValue(pb_eftag,(String)entval);
                setFieldValue(pb_dftag,(String)dspval);
            } // else
        } // for
    }
    
    /**
    * Get the new quantity when switching pick uom. 
    * 
    * 
    */
    private void getQuantityForPickingUom()
    {
        MocaResults rs = null;
        try
        {      
            rs = null;
            // BigDecimal checks and normalises the quantity, because it goes into the command
            // without quotes. For example, " 12 " becomes "12" and "1E+1" becomes "10". A
            // non-numeric value raises NumberFormatException and clears the form.
            String untqty = new java.math.BigDecimal(this.efUntqty.getText().trim()).toPlainString();
            String cmd = "get quantity for picking uom " +
                         "   where prtnum = '" + quoteText(this.efDspprt.getText()) +"' " +
                         "     and prt_client_id = '" + quoteText(this.efPrtClientId.getText()) + "' " +
                         "     and stoloc = '" + quoteText(this.efDsploc.getText()) + "' " +
                         "     and untqty = " + untqty +
                         "     and wh_id = '" + quoteText(this.display.getVariable("global.wh_id")) + "' " +
                         "     and wrkref = '" + quoteText(this.efWrkref.getText()) + "' " +
                         "     and ftpcod = '" + quoteText(this.efDspftp.getText()) + "'";

            rs = this.session.executeDSQL(cmd);
            rs.next();
            this.efDspqty.setText(rs.getString("uomqty"));
            this.efDspuom.setText(rs.getString("uomcod"));
            // Fill these fields for processing
            this.efUntqty.setText(this.efDspqty.getText());
            this.efUomcod.setText(this.efDspuom.getText());
        }
        catch (MocaException e)
        {
            this.frmMain.clearForm();
        }  
        catch (NumberFormatException e)
        {
            this.frmMain.clearForm();
        }  
    }  

    /**
    * Doubles single quotes so a value can be placed inside a quoted
    * MOCA/SQL string literal.
    */
    private static String quoteText(Object value)
    {
        // Quotes are doubled, so a'b becomes a''b. A null value becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }
  
    /**
    * Validate REQNUM, WRKREF
    * 
    * 
    */
    private MocaResults validateWorkReference(final String reqNum,
            final String devCod, final String wrkRef, final String whId)
                    throws MocaException
    {
        MocaResults rs = this.session.executeCommand(
            "validate rf wrkref"
            + "     where reqnum = '"
            + quoteText(reqNum)
            + "'"
            + "      and devcod = '"
            + quoteText(devCod)
            + "'"
            + "      and wrkref = '"
            + quoteText(wrkRef)
            + "'"
            + "      and wh_id  = '" + quoteText(whId) + "'");
        return rs;
    }
        
}
