/*
 * Static query helpers for receiving. Two methods compare identified and expected or received
 * quantities on rcvlin lines; others read a truck's trailer id and sum unit quantities for a load.
 * The device_context helpers keep one row per device, warehouse, trailer id (dev_varnam) and load
 * number (value): a caller can take the next srtseq from getSortSequenceInTrailerDeviceContext and
 * pass it to updateTrailerDeviceContext, which updates or inserts after checking
 * trailerDeviceContextExists. Every method absorbs MocaException, returning false, null or 0 or
 * only logging, so callers cannot tell a failure from missing data.
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.session.IFrameworkSession;

import org.apache.log4j.Logger;

public class ReceivingUtils {
	
	private static final Logger log = Logger.getLogger(ReceivingUtils.class);
	
	/**
	 * Generic method to check if all pieces were received in case the retailer 
	 * is using picklists, where the idnqty is the full pick quantity and the 
	 * expqty is the picked quantity
	 * @return True if all packages got received, returns false otherwise
	 */
	 public static boolean isInventoryIdentified(IFrameworkSession session,
			 									 String trkNum,
			 									 String clientId,
			 									 String supNum,
			 									 String invNum,
			 									 int blindFlg,
			 									 String whId) 
	 {
		 try
		 {	     
			 // Sums across all matching lines, so one short line can be offset by another
			 // over-identified line.
			 MocaResults rs = session.executeDSQL("[select sum(idnqty) idnqty, "+
					                              "        sum(expqty) expqty "+
					                              "  from rcvlin "+
					                              "  where trknum = '"+ escape(trkNum) +"'"+
					                              "    and client_id = '"+ escape(clientId) +"'"+
					                              "    and supnum = '"+escape(supNum)+"'"+
					                              "    and invnum = '"+escape(invNum)+"'"+
					                              "    and blind_flg = "+ blindFlg +
					                              "    and wh_id = '"+escape(whId)+"']");					

			 rs.next();

			 // Returns false only when identified is below expected, for example idnqty 8 against
			 // expqty 10; 10 against 10 returns true.
			 if (rs.getInt("idnqty") < rs.getInt("expqty") ) return false;
		 }
		 catch (MocaException _moca)
		 {
			 // Any command error, including a query that returns no rows, is reported as "not all
			 // received".
			 return false;
		 }
		 
		 return true;
	 }
	 
	 /**
	  * Method to handle isInventoryIdentified checking to see if 
	  * ASN value for ASN receiving is satisfied
	  */
	 public static boolean isASNInventoryIdentified(IFrameworkSession session,
			 									 String trkNum,
			 									 String clientId,
			 									 String supNum,
			 									 String invNum,
			 									 int asnIdnQty,
			 									 String whId) 
	 {
		 try
		 {	     
			 // Only lines still short of their identified quantity count, and blind_flg is not
			 // filtered here.
			 MocaResults rs = session.executeDSQL("[select sum(idnqty - rcvqty) yettorcv "+
					                              "  from rcvlin "+
					                              "  where trknum = '"+ escape(trkNum) +"'"+
					                              "    and client_id = '"+ escape(clientId) +"'"+
					                              "    and supnum = '"+escape(supNum)+"'"+
					                              "    and invnum = '"+escape(invNum)+"'"+					                              
					                              "    and idnqty > rcvqty "+
					                              "    and wh_id = '"+escape(whId)+"']");					

			 rs.next();

			 // Lines (idnqty 10, rcvqty 4) and (5, 5) give yettorcv 6, since the second is
			 // excluded; asnIdnQty 6 returns true and 5 returns false.
			 if (asnIdnQty < rs.getInt("yettorcv") ) return false;
		 }
		 catch (MocaException _moca)
		 {
			 return false;
		 }
		 
		 return true;
	 }
	 
	public static String getTrailerIdForReceivingTruck(IFrameworkSession session,
                                                       String trkNum, String whId){
        try
        {
            MocaResults rs = session.executeCommand(" [select trlr_id " +
                    "  from rcvtrk  where trknum = '" + escape(trkNum) + "'" +
                    "   and wh_id = '" + escape(whId) + "']");
            // Takes the first row's trailer id; no row or an error yields null.
            if (rs != null && rs.next())
                return rs.getString("trlr_id");
            else return null;
        }
        catch (MocaException _moca)
        {
            return null;
        }
    }
	public static void updateTrailerDeviceContext(IFrameworkSession session,
                                                  String whId, String trlrId,String devCode,String userId,
                                                  String lodNum, int sortSequence)
	{
	    log.trace("Starting the update of device context for trailer: [wh_id: " + whId +
               "]; [trlr_id: " + trlrId + "]; [devcod: "+ devCode + "]; [lodnum: " + lodNum + "]");
	    
	    // The existence check chooses between update and insert, both keyed on warehouse, device,
	    // trailer id and load number.
	    if(trailerDeviceContextExists(session,whId, trlrId,devCode, lodNum)){
	        
        try
        {
            // Overwrites the sort sequence and update audit fields; a failure is only logged, so
            // the caller is not told.
            session.executeCommand(" [update device_context " + 
            		"   set srtseq           = "+sortSequence+"," + 
                    "       last_upd_dt      = sysdate, " +
                    "       last_upd_user_id = '" + escape(userId) + "'" +
                    " where dev_varnam       = '"+escape(trlrId)+"'"+
            		"   and value            = '"+escape(lodNum)+"'"+
            		"   and devcod           = '"+escape(devCode)+"'"+
            		"   and wh_id            = '"+escape(whId)+"']");
        }
        catch (MocaException _moca)
        {
            log.error("Failed to update the appropriate record in device_context table.");
        }
	    }
	  else{
	     
	    try{
              // The inserting user is stored as both the insert and the last-update user; a
              // failure is only logged.
              session.executeCommand("  [insert into device_context " +
					  "  (devcod, wh_id, dev_varnam, " +
		   "   srtseq, value, ins_dt, " +
		   "   last_upd_dt, ins_user_id, " +
		   "  last_upd_user_id) values ('"+
		   escape(devCode)+"', '"+
		   escape(whId)+"', '"+
		   escape(trlrId)+"', "+
		   sortSequence+", '"+
		   escape(lodNum)+"', sysdate, sysdate, '"+
		   escape(userId)+"', '"+escape(userId)+"')] ");
	    }
	    catch(MocaException _moca){
          log.error("Failed to insert a new record in device_context table.");
        }
      }
	}
	public static boolean trailerDeviceContextExists(IFrameworkSession session,
            String whId, String trlrId, String devCode, String lodNum)
	{
	    try
	    {
	        MocaResults rs = session.executeCommand(" [select 'x' " +
	                "  from device_context " +
	                " where dev_varnam = '"+escape(trlrId)+"'"+
	                "   and value      = '"+escape(lodNum)+"'"+
	                "   and devcod     = '"+escape(devCode)+"'"+
	                "   and wh_id      = '"+escape(whId)+"']");

	        // Any matching row counts; errors report false, which makes the caller attempt an
	        // insert.
	        if(rs != null && rs.next())
	            return true;
	        else
	            return false;
	    }
	    catch(MocaException _moca)
	    {
	        return false;
	    }
	}
	
	public static int getSortSequenceInTrailerDeviceContext(IFrameworkSession session,
            String whId, String trlrId, String devCode){

	    // Stays 0 when the query returns no row or fails.
	    int sortSequence=0;
	    try {
	        MocaResults rs = null;

	        rs= session.executeCommand(" [select max(srtseq) srtseq " +
	                " from device_context " +
	                " where dev_varnam = '" + escape(trlrId) + "'" +
	                "   and devcod     = '" + escape(devCode) +"'" +
	                "   and wh_id      = '"+escape(whId)+"']");

	        // The next sequence is the current maximum plus one, for example a maximum of 3 gives
	        // 4.
	        if (rs.next())
	            sortSequence=(rs.getInt("srtseq")+1);
	    } catch (MocaException _moca) {

	    }

	    return sortSequence;
	}
	
    public static int getUntQtyForLod(IFrameworkSession session, String Lodnum, String whId){
        try
        {
            // Sums unit quantities over every detail of every sub-load of the one load, joining
            // detail to sub-load to load; no row or an error gives 0.
            MocaResults rs = session.executeCommand(" [select sum(untqty) untqty " +
                    "  from invdtl, " +
                    "       invsub, " +
                    "       invlod " +
                    "  where invdtl.subnum = invsub.subnum " +
                    "  and invsub.lodnum = invlod.lodnum " +
                    "  and invlod.lodnum = '"+escape(Lodnum)+"'"+
                    "   and wh_id = '"+escape(whId)+"']");
            if(rs != null && rs.next())
                return rs.getInt("untqty");
            else return 0;
        }
        catch (MocaException _moca)
        {
            return 0;
        }
    }

    /**
     * Same quote doubling as in CVehLodLimit: A'B becomes A''B, and null stays null.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
