package com.belberen.wmd.rf;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

public class ValidateRFFinishedGoodsForDisassembly {
	private final MocaContext _moca = MocaUtils.currentContext();
	
	/**
	 * This method is used to validate finished good work order for disassembly.
	 * Check to make sure WKO has been started and the quantity done to date is not zero
	 * and return the error message if necessary.
	 */
	public MocaResults execValidateRFFinishedGoodsForDisassembly(String wkonum, String client_id,
		String wh_id, String wkorev) throws MocaException {
		
		// A value that is blank after trimming counts as missing, the same as null.
		if (wkonum == null || wkonum.trim().length() == 0) { 
			throw new MissingArgumentException("wkonum");
		}
		
		if (client_id == null || client_id.trim().length() == 0) { 
			throw new MissingArgumentException("client_id");
		}
		
		if (wh_id == null || wh_id.trim().length() == 0) { 
			throw new MissingArgumentException("wh_id");
		}
		
		if (wkorev == null || wkorev.trim().length() == 0) { 
			throw new MissingArgumentException("wkorev");
		}
		
		  // This check runs first, so a work order that does not exist, or has not started, fails
		  // with 11248 before the delivered quantity is checked.
		  try {
		      _moca.executeCommand(
		          "[select 'x'"
	              + "    from wkohdr "
	              + "  where wkonum = @wkonum " 
		          + "    and client_id = @client_id "
		          + "    and wh_id = @wh_id " 
		          + "    and wkorev = @wkorev " 
		          + "    and start_flg = 1]",
		          new MocaArgument("wkonum", wkonum),
		          new MocaArgument("client_id", client_id),
		          new MocaArgument("wh_id", wh_id),
		          new MocaArgument("wkorev", wkorev));
		  } catch (NotFoundException ex) {
		      throw new MocaException(WMDErrors.eINT_WORK_ORDER_NOT_STARTED); //Work order has not started
		  } catch ( MocaException ex ) {
			    throw ex;
		  }
		  
		  // Finding a row here means nothing was delivered; nvl counts a null tot_dlvqty as zero.
		  // The 11472 error is passed on by the MocaException catch below. No row means the order
		  // is valid, and empty results are returned.
		  try {
		      _moca.executeCommand(
		          "[select 'x'"
	              + "    from wkohdr "
	              + "  where wkonum = @wkonum "
	        	  + "    and client_id = @client_id "
		          + "    and wh_id = @wh_id "
		          + "    and wkorev = @wkorev "
		          + "    and nvl(tot_dlvqty, 0) = 0]",
		          new MocaArgument("wkonum", wkonum),
		          new MocaArgument("client_id", client_id),
		          new MocaArgument("wh_id", wh_id),
		          new MocaArgument("wkorev", wkorev));
		      
		      //Nothing has been delivered to date on the work order (zero tot_dlvqty)
			   throw new MocaException(WMDErrors.eINT_FINISH_GOODS_NOT_DLV);
		  } catch (NotFoundException ex) {
			  return new SimpleResults();
		  }
		  catch (MocaException ex) {
			    throw ex;
		  }
	}
}
