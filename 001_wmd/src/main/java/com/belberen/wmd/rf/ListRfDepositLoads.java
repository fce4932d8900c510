package com.belberen.wmd.rf;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

/**
 * Lists the loads on the given device and warehouse that are to be deposited, following the
 * deposit sequence of the inventory.
 *
 */
public class ListRfDepositLoads
{
    private final MocaContext _moca = MocaUtils.currentContext();
    private EditableResults retResults = _moca.newResults();

    
    /**
     * @param devcod - device code
     * @param wh_id - warehouse id
     * @return MocaResuts object
     * @throws MocaException
     */
    public MocaResults execListRfDepositLoads(String devcod, String wh_id)
                        throws MocaException
    {
        MocaResults rsListInv = _moca.newResults();
        MocaResults rs = _moca.newResults();
        // "NOMATCH" in old_lodlvl is neither L nor S, so the first inventory row always passes the
        // load-change test and gets a lookup.
        String old_lodnum = "NOMATCH";
        String old_lodlvl = "NOMATCH";
        String old_wh_id = "NOMATCH";
        String old_stoloc = "NOMATCH";
        int retStatus = 0;
        
        // define columns for output result
        retResults.addColumn("lodnum", MocaType.STRING);
        retResults.addColumn("lodlvl", MocaType.STRING);
        retResults.addColumn("stoloc", MocaType.STRING);
        retResults.addColumn("wh_id",  MocaType.STRING);
        retResults.addColumn("invmov_typ", MocaType.STRING);
        retResults.addColumn("wko_pick", MocaType.BOOLEAN);
        
        //fetch information from inventory base on given device code and warehouse number
        try 
        {
        // If this command fails, the error is traced and passed on to the caller. With no rows
        // (-1403) rsListInv stays the empty result created above, and only the column layout is
        // returned.
        rsListInv = _moca.executeCommand(
            "list rf inventory for deposit sequence " +
                " where  devcod = @devcod" +
                "   and  wh_id  = @wh_id",
            new MocaArgument("devcod", devcod),
            new MocaArgument("wh_id", wh_id));
        } 
        catch(MocaException ex) 
        {
            _moca.trace("Error occured: " + ex.getErrorCode());
            if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
                throw ex;
        }
        // cycle throught result
        while(rsListInv.next()) 
        {
            // Cleared for each row so that an error code from an earlier row can't trigger the
            // fallback lookups for this one.
            retStatus = 0;
            // check if the row belongs to a different load than the last one handled
            if((old_lodlvl.equals("L") && !old_lodnum.equals(rsListInv.getString("lodnum")) || 
                (old_lodlvl.equals("S") && !old_lodnum.equals(rsListInv.getString("subnum")) ||
                 (!old_lodlvl.equals("L") && !old_lodlvl.equals("S")))))
            {
                // A row is skipped only while the last level is L or S and the row's lodnum or
                // subnum matches the last load. Any other level, including the start value, always
                // triggers a lookup.
                try 
                {
                // Lookups go from detail to sub-load to load. Only error code 10495 moves on to
                // the next level; any other error skips the rest and ends in the load-only row
                // below.
                rs = _moca.executeCommand(
                    "get rf next deposit load " + 
                    " where devcod = @devcod" +
                    "   and invtid = @invtid" +
                    "   and wh_id  = @wh_id" +
                    "   and usr_id = '' ",
                    new MocaArgument("devcod", devcod),
                    new MocaArgument("invtid", rsListInv.getString("dtlnum")),
                    new MocaArgument("wh_id", wh_id));
                } 
                catch(MocaException ex) 
                {
                    retStatus = ex.getErrorCode();
                    _moca.trace("Error occured:" + ex.getErrorCode());
                }
                // if nothing was found for the detail, retry with the sub-load
                if(rs == null || retStatus == WMDErrors.eINT_INVENTORY_NOT_ON_DEVICE)
                {
                    try 
                    {
                    // Reset so that a success here clears the status left by the failed detail
                    // lookup.
                    retStatus = 0;
                    rs = _moca.executeCommand(
                        "get rf next deposit load " + 
                        " where devcod = @devcod" +
                        "   and invtid = @invtid" +
                        "   and wh_id  = @wh_id" +
                        "   and usr_id = '' ",
                        new MocaArgument("devcod", devcod),
                        new MocaArgument("invtid", rsListInv.getString("subnum")),
                        new MocaArgument("wh_id", wh_id));
                    } 
                    catch(MocaException ex) 
                    {
                        retStatus = ex.getErrorCode();
                        _moca.trace("Error occured:" + ex.getErrorCode());
                    }
                }
                // if nothing was found for the sub-load, retry with the load
                if(rs == null || retStatus == WMDErrors.eINT_INVENTORY_NOT_ON_DEVICE)
                {
                    try 
                    {
                    retStatus = 0;
                    rs = _moca.executeCommand(
                        "get rf next deposit load " + 
                        " where devcod = @devcod" +
                        "   and invtid = @invtid" +
                        "   and wh_id  = @wh_id" +
                        "   and usr_id = '' ",
                        new MocaArgument("devcod", devcod),
                        new MocaArgument("invtid", rsListInv.getString("lodnum")),
                        new MocaArgument("wh_id", wh_id));
                    } 
                    catch(MocaException ex) 
                    {
                        retStatus = ex.getErrorCode();
                        _moca.trace("Error occured:" + ex.getErrorCode());
                    }
                }                    
                // if any lookup succeeded, add its load unless it repeats the previous one
                if(rs != null && retStatus == 0) 
                {
                    // Only the first row of the successful lookup is used.
                    rs.next();
                    // This compares against the last row added, so only consecutive duplicates are
                    // dropped. A load seen earlier can appear again after a different one.
                    if(!old_lodnum.equals(rs.getString("lodnum")) ||
                       !old_lodlvl.equals(rs.getString("lodlvl")) ||
                       !old_wh_id.equals(rs.getString("wh_id"))   ||
                       !old_stoloc.equals(rs.getString("stoloc")))
                    {
                        // These values feed the load-change test at the top of the loop.
                        old_lodnum = rs.getString("lodnum");
                        old_lodlvl = rs.getString("lodlvl");
                        old_stoloc = rs.getString("stoloc");
                        old_wh_id = rs.getString("wh_id");
                
                        retResults.addRow();
                        retResults.setValue("lodnum", rs.getString("lodnum"));
                        retResults.setValue("lodlvl", rs.getString("lodlvl"));
                        retResults.setValue("stoloc", rs.getString("stoloc"));
                        retResults.setValue("wh_id",  rs.getString("wh_id"));
                        retResults.setValue("invmov_typ", rs.getString("invmov_typ"));
                        retResults.setValue("wko_pick", rs.getValue("wko_pick"));
                    }      
                }
                // otherwise add the inventory's own load once
                else if(!old_lodnum.equals(rsListInv.getString("lodnum")))
                {
                    // Only old_lodnum changes here. old_lodlvl keeps its previous value, so the
                    // next load-change test still uses the earlier level.
                    old_lodnum = rsListInv.getString("lodnum");
                    
                    // The fallback row reports level L, empty location, warehouse and move type,
                    // and wko_pick false.
                    retResults.addRow();
                    retResults.setValue("lodnum", old_lodnum);
                    retResults.setValue("lodlvl", "L");
                    retResults.setValue("stoloc", "");
                    retResults.setValue("wh_id", "");
                    retResults.setValue("invmov_typ", "");
                    retResults.setValue("wko_pick", false);
                }
            }
        }
        
    return retResults;
    
    }

}
