package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.util.MocaUtils;

/**
 * Removes an invdtl record together with the serial numbers, holds and
 * confirmation records associated with the lpn detail. If the detail is the
 * only one on its subload, the subload is removed instead.
 */

public class RemoveDetail
{
    /** Uses the current MOCA context. */
    public RemoveDetail()
    {
        // The context is taken once at construction, so the instance stays bound to the context
        // that was current at that time.
        _moca = MocaUtils.currentContext();
    }
    
    /** Uses the given MOCA context. */
    public RemoveDetail(MocaContext moca)
    {
        _moca = moca;
    }

    /**
     * Remove the passed-in dtlnum along with the ser_num data associated with it.
     * If no other details share its subload, the subload is removed instead.
     * Otherwise the identification is reversed and the detail records are
     * deleted.
     * 
     * @param dtlnum_i
     *            the dtlnum to remove.
     * @return null.
     */

    public MocaResults execRemoveDetail(String  dtlnum_i)
            throws MocaException
    {
        MocaResults res = null;
		String subloadNumber = "";
        //
        // We must have dtlnum
        //
        if ((dtlnum_i == null) || (dtlnum_i.isEmpty()))
        {
            // Null and empty dtlnum are both rejected before any query runs.
            throw new MissingArgumentException("dtlnum");
        }

        //
        // Find the sub number associated with the dtlnum. If we didn't find the
        // subnum then it is an invalid argument.
        //
        try 
        {
            res = _moca.executeCommand("[select subnum " +  
           		   "   from invdtl " + 
           		   "  where dtlnum = @dtlnum]",
           		   new MocaArgument("dtlnum", dtlnum_i));
            // The select throws NotFoundException when it finds nothing, so a row is present here.
            // Only subnum is read.
            res.next();
            subloadNumber = res.getString("subnum");
        }
        catch (NotFoundException e)
        {
            // An unknown dtlnum is reported as an invalid argument, not a missing one.
            throw new InvalidArgumentException("dtlnum");
        }
        
        //
        // Check for other details that are associated with this subnum. If we
        // found any other details we do not want to remove this subload because
        // it contains other details.
        //

        try 
        {
        	// Only whether this select finds a row matters, and its results are not read.
        	// NotFoundException means the detail is alone on its subload.
        	_moca.executeCommand("[select dtlnum " +  
            		   "   from invdtl " + 
            		   "  where subnum = @subnum" +
            		   "    and dtlnum <> @dtlnum]",
            		   new MocaArgument("subnum", subloadNumber),
            		   new MocaArgument("dtlnum", dtlnum_i));
        }
        catch (NotFoundException e)
        {
        	//
            // No other details are associated with this subnum therefore delete this subload
            //
        	_moca.executeCommand("remove subload where subnum = @subnum",
        	        new MocaArgument("subnum", subloadNumber));
        	
        	// The whole subload is removed, so the reversal, area check and record deletes below
        	// do not run on this path.
        	return null;
        }
        //
        // Get information to generate reverse ident.
        //
        res = _moca.executeCommand("[select locmst.wh_id, " +
        		   "        locmst.stoloc " + 
        		   "   from locmst " +
        		   "   join invlod " + 
        		   "     on locmst.stoloc = invlod.stoloc "   +  
        		   "   join invsub " + 
        		   "     on invsub.lodnum = invlod.lodnum "   +  
        		   "   join invdtl " + 
        		   "     on invdtl.subnum = invsub.subnum "   +  
        		   "  where invdtl.dtlnum = @dtlnum]",
        		   new MocaArgument("dtlnum", dtlnum_i));
        res.next();
        String warehouseId = res.getString("wh_id");
        // The same stoloc is passed as source and destination, so the reversal happens in place.
        // The area check that follows runs only after the reversal has been issued.
        String storageLocation = res.getString("stoloc");
        
        //
        // Reverse the identification of this detail in its current location.
        //
        _moca.executeCommand("reverse identified inventory " +
        						"  where srcloc = @stoloc" +
        						"   and dstloc = @stoloc" +
        						"   and dtlnum = @dtlnum" +
        						"   and wh_id = @wh_id",
        						new MocaArgument("stoloc", storageLocation),
        						new MocaArgument("dtlnum", dtlnum_i),
        						new MocaArgument("wh_id", warehouseId));
   
        //
        // The detail must be in an expense or adjustment area and its load
        // must have no inventory movement records; otherwise this fails.
        //
        _moca.executeCommand("[select 1 " +
        					 "   from aremst " +
        					 "   join locmst " + 
        					 "     on aremst.arecod = locmst.arecod " + 
        					 "    and aremst.wh_id = locmst.wh_id " +
        					 "   join invlod " + 
        					 "     on locmst.stoloc = invlod.stoloc " + 
        					 "   join invsub " + 
        					 "     on invsub.lodnum = invlod.lodnum " + 
        					 "   join invdtl " + 
        					 "     on invdtl.subnum = invsub.subnum " + 
        					 "   left outer join invmov " + 
        					 "     on invlod.lodnum = invmov.lodnum " + 
        					 "  where invmov.lodnum is null " + 
        					 "    and 1 in (aremst.expflg, aremst.adjflg) " +
        					 "    and invdtl.dtlnum = @dtlnum]",
        					 new MocaArgument("dtlnum", dtlnum_i));
        
        //
        // Remove the serial number data associated with this detail.
        //
        
        _moca.executeCommand(" list captured serial numbers " + 
                "  where dtlnum = @dtlnum " + 
                " | " + 
                " [delete " + 
                "   from inv_ser_num " +  
                "  where ser_num = @ser_num " + 
                "    and ser_num_typ_id = @ser_num_typ_id " + 
                "    and ser_lvl = @ser_lvl] catch (-1403)",
                new MocaArgument("dtlnum", dtlnum_i));
        
        //
        // Remove the invhld records associated with this detail.
        //
        _moca.executeCommand("[delete from invhld " + 
                             "  where dtlnum = @dtlnum] catch (-1403)",
                             new MocaArgument("dtlnum", dtlnum_i));
        
        //
        // remove inventory record based on the invtid of the detail record.
        //
        _moca.executeCommand("[delete from cnfrm_inv_serv " + 
                "  where invtid = @dtlnum] catch (-1403)",
                new MocaArgument("dtlnum", dtlnum_i));
        
        //
        // remove the inventory detail record.
        //
        _moca.executeCommand("[delete from invdtl " + 
                "  where dtlnum = @dtlnum] catch (-1403)",
                new MocaArgument("dtlnum", dtlnum_i));
        
        // Every path returns null. The deletes use catch (-1403), so finding no matching rows is
        // not an error. Any other failure propagates as MocaException.
        return null;
    } 
    
    private final MocaContext _moca;
}
