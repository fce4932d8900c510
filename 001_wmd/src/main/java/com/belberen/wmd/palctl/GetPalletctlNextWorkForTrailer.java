package com.belberen.wmd.palctl;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

/**
 * "get palletctl next work for trailer" Moca command implementation.
 * 
 * Finds the car move of the work acknowledged by the device and, based on
 * the stop sequence and then the minimum height, sets the first locked
 * work request of that car move to pending.
 */
public class GetPalletctlNextWorkForTrailer  {
    /** The MOCA context */
    private final MocaContext _moca;
    /**
     * Constructs a new instance of this object.
     */
    public GetPalletctlNextWorkForTrailer() {
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * Execute the Moca command
     * 
     * @param wh_id
     *                Warehouse Id (Required)
     * @param devcod
     *                Device code ack the work (Required)
     * @return <code>MocaResults</code> containing 0 rows.
     */
    public MocaResults execGetPalletctlNextWorkForTrailer(String wh_id, String devcod
            ) throws MocaException {

        MocaResults rs   = _moca.newResults();
        
  // Validate all of the　required arguments
        validateRequiredArguments(wh_id, devcod);
        
        try{

            // Find the car move of the work acknowledged by this device
        	rs = _moca.executeCommand(
        			" [select distinct car_move.car_move_id" +
        			"     from pckwrk_view," +
        			"          wrkque," +
        			"          car_move," +
        			"         stop," +
        			"          shipment" +
        			"    where pckwrk_view.ship_id = shipment.ship_id" +
        			"      and shipment.stop_id    = stop.stop_id" +
        			"      and stop.car_move_id    = car_move.car_move_id" +
        			"      and (wrkque.wrkref      = pckwrk_view.wrkref" +
        			"       or  wrkque.list_id     = pckwrk_view.list_id)" +
        			"      and pckwrk_view.pcksts  = 'R'" +
        			"      and pckwrk_view.wh_id   = @wh_id" +
        			"     and wrksts              = 'ACK' "+
        			"     and wrkque.ackdevcod    = @devcod" +
        			"]",
        			new MocaArgument("wh_id", wh_id),
        			new MocaArgument("devcod", devcod)
        			);

        	if (rs.next())
        	{
//                Find the min height of the requested Work
        		String carmoveid = rs.getString("car_move_id");

                MocaResults minHeightRes = null;
                try {
                minHeightRes = _moca.executeCommand(
                    "[select min (substr (substr (pallet_pos, instr (pallet_pos, '-') +1),1,"+
                    "             length (substr (pallet_pos, instr (pallet_pos, '-') +1)) -1))  MIN_HEIGHT," +
                    "         min(pallet_load_seq) MIN_POSITION," +
                    "         reqnum" +  
                    "    from pckwrk_view," +
                    "        wrkque," +
                    "        car_move," +
                    "        stop," +
                    "        shipment" +  
                    "   where pckwrk_view.ship_id  = shipment.ship_id" + 
                    "    and shipment.stop_id     = stop.stop_id" +  
                    "    and stop.car_move_id     = car_move.car_move_id" +  
                    "    and (wrkque.wrkref       = pckwrk_view.wrkref" +  
                    "      or  wrkque.list_id      = pckwrk_view.list_id) " +  
                    "    and pckwrk_view.pcksts   = 'R'" + 
                    "    and pckwrk_view.wh_id    = @wh_id"+
                    "    and wrksts               = 'LOCK'"+
                    "    and car_move.car_move_id = @car_move_id"+
                    "  group by stop_seq,"+
                    "reqnum " +  
                    "  order by stop_seq, min_position, min_height] >> res "
                                    +  "| "
                                    +  "if(@? = 0) "
                                    +  "{ " 
                    +  "    publish top rows " 
                    +  "      where res = @res " 
                    +  "        and rows = 1 " 
                    +  "}",
                    new MocaArgument("wh_id", wh_id),
                    new MocaArgument("car_move_id", carmoveid)
                    );
                } catch (NotFoundException e) {
                    return new SimpleResults();
                } catch (MocaException exc) {
                    throw exc;
                }
                
                if(minHeightRes.next())
                {
                	try
                	{
	                	_moca.executeCommand(
	                        "[update wrkque " + 
	                        "    set wrksts = 'PEND' "  +
	                        "  where reqnum = @reqnum]",
	                        new MocaArgument("reqnum", minHeightRes.getString("reqnum"))); 
	                } catch (MocaException ex) {
	                	throw ex;
	                }
                  
                }
                
            }
        } catch (NotFoundException e) { 
            return new SimpleResults(); 
        } catch (MocaException e) 
        {
            //gets here if NotFoundException is not thrown
            throw e;    
        }
        return new SimpleResults();        

    }
        
    /**
     * Ensures that all of the required arguments are present.
     * 
     * @param wh_id
     * @param devcod
     * @throws MissingArgumentException if an arguments are missing/empty.
     */
    private void validateRequiredArguments(
        String wh_id,String devcod)
        throws MissingArgumentException {
        if ((wh_id == null) || (wh_id.trim().isEmpty())) {
            throw new MissingArgumentException("wh_id");
        } 
        
        if ((devcod == null) || (devcod.trim().isEmpty())) {
            throw new MissingArgumentException("devcod");
        } 
        
    }
}
