/*
 * Resolves an allocation's absolute order inventory window and returns it in minutes as a one-row,
 * one-column result. execAbsoluteOrderInventoryWindow takes one of two paths. It either uses a
 * caller-supplied window and code, or checks a warehouse policy switch and then walks a list of
 * sources, calling one private lookup per source until one reports success. Each lookup that finds
 * a row writes the shared window and code fields. convertWindowToMinutes then scales and possibly
 * negates those fields, so it has to run after the lookups.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Looks up the absolute order inventory window for an allocation request and publishes it in
 * minutes. The window and its code are kept in instance fields. The lookup helpers overwrite them
 * and convertWindowToMinutes rewrites them, so state carries between helpers and from one call to the
 * next.
 */
public class AbsoluteOrderInventoryWindow {
    
    /**
     * The context is captured once when the object is built, and every query and trace below goes
     * through it.
     */
    private MocaContext _moca = MocaUtils.currentContext();
    
    /**
     * Window as read from a source. After convertWindowToMinutes it is in minutes and may be negative.
     */
    private int abs_ordinv_win_loc;
    /**
     * Unit code for the window. convertWindowToMinutes scales by 60 for "HR" and by 1440 for
     * "DAY", leaves other codes unscaled, and zeroes the window when this is null. The lookup
     * helpers treat a null or empty code as a failed lookup.
     */
    private String abs_ordinv_code_loc;

    /**
     * Publishes the absolute order inventory window in minutes. When a code and an
     * ordinv are passed in they are used directly; otherwise the window is looked up
     * by walking the configured precedence of sources.
     */
    public MocaResults execAbsoluteOrderInventoryWindow(String csttyp, String clientId, String cstnum, 
            								String prtnum, String prtClientId, String whId, String wkonum, 
            								String wkorev, String wkolin, String ordnum, String ordlin, String ordinv,
            								String ordinvCode, Integer ordinvWin) throws MocaException {
    
        // Every branch adds the single abs_ordinv_win column and one row to this result before it
        // is returned.
        EditableResults retResults = new SimpleResults();        
        MocaResults rs = null; 
    
	    // Holds the source names to try: the policy's order first, then the remaining defaults.
	    // resolvedOrdinv is filled in place by the lookups as an output parameter.
	    List<String> prec_order = new ArrayList<String>();
	    StringBuffer resolvedOrdinv = new StringBuffer();
        boolean found_win = false;
        
        // Trimming first makes a value of only blanks count as empty in the direct-path test
        // below.
        if (ordinvCode != null)
        	ordinvCode = ordinvCode.trim();
        if (ordinv != null)
        	ordinv = ordinv.trim();
        	
        // Direct path: both the code and ordinv must be non-empty after trimming. The passed
        // window is taken in its given units and converted, with ordinv as the type that decides
        // negation. For example, code "DAY", window 2 and ordinv "FEFO-ORDER-BY" give 2 * 1440 =
        // 2880, negated to -2880.
        if (ordinvCode != null && !ordinvCode.isEmpty() &&
        	ordinv != null && !ordinv.isEmpty()) {
        	
        	abs_ordinv_code_loc = ordinvCode;
        	abs_ordinv_win_loc = ordinvWin;
        	
        	retResults.addColumn("abs_ordinv_win", MocaType.INTEGER);
        	retResults.addRow();
        	
        	_moca.trace("Getting window in minutes....abs_ordinv_code_loc(" + abs_ordinv_code_loc
        			+ ") abs_ordinv_win_loc(" + abs_ordinv_win_loc + ")");
        	
        	convertWindowToMinutes(ordinv, whId);
        	
        	retResults.setIntValue("abs_ordinv_win", abs_ordinv_win_loc);
        }
        else {
		
	        String          buffer = null;
	        String[] policy_prec_order = new String[0];
	        
	        
	        // The policy keys are constants formatted into the command text, while wh_id is bound
	        // as an argument.
	        buffer = String.format("[select distinct rtnum1 enabled " +
	                "    from poldat_view  " +
	                " where polcod = '%s' " +
	                "     and polvar = '%s' " +
	                "  and polval = '%s' " +
	                "     and wh_id = @wh_id] ", "ALLOCATE-INV",
	                "ORDER-INV", "OUT-WIN-ENABLE");
	        	                
	        // A missing policy row leaves rs null, which the next test treats as disabled.
	        try{
	        	rs = _moca.executeCommand(buffer,
	        			new MocaArgument[] {new MocaArgument("wh_id", whId)});
	        }
	        catch(NotFoundException nf){}
	        
	        // Only an enabled value of exactly 1 on the first row turns the lookup on. Any other
	        // value, or no row, takes the else branch, which returns 0 without consulting any
	        // source.
	        if(rs != null && rs.next() && rs.getInt("enabled") == 1){
	        	found_win = true;
	        	// The window field is cleared before the walk but the code field is not, so a code
	        	// kept from an earlier call on this object still feeds the success checks and the
	        	// conversion.
	        	abs_ordinv_win_loc = 0;
	        }        
	        
	        if(found_win == true){
	        	
		        buffer = String.format(
		                "[select rtstr1 prec " +
		                "    from poldat_view " +
		                "   where polcod = '%s' " +
		                "     and polvar = '%s' " +
		                "     and polval = '%s' " +
		                "     and wh_id = @wh_id " +
		                "   order by srtseq]", "ALLOCATE-INV", 
		                "ORDER-INV", "ABS-ORDINV-PREC");
				// Only the first precedence row is read, as a comma-separated list of source
				// names. If there is no row, the empty array is kept and the defaults alone decide
				// the order.
				try {
		            rs = _moca.executeCommand(buffer,
		            		new MocaArgument[] {new MocaArgument("wh_id", whId)});
		            if(rs.next()) {
		            	policy_prec_order = rs.getString("prec").split(",");
		            }
		        } catch (NotFoundException nf) {
		        	// Use default order.
		        }
		        
		        // Entries are trimmed and blank ones are dropped, so "ord_line,,prtmst" or a
		        // trailing comma adds no empty name.
		        for(int i = 0; i < policy_prec_order.length; i++){
		        	String table_name = policy_prec_order[i].trim();
		        	if(table_name.length() > 0)
		        		prec_order.add(table_name);
		        }
		        
				// With policy "prtmst, cstmst" the final order is prtmst, cstmst, ord_line,
				// wkodtl, cstprt, csttyp_pfl, policy. wkohdr is not a default, so it is tried only
				// when the policy names it.
				final String[] defaultOrder = {"ord_line", "wkodtl", "cstprt", "cstmst", "csttyp_pfl", "prtmst", "policy"};
	        	
				// Sources missing from the policy are tried afterwards in the default order.
				for(int i = 0; i < defaultOrder.length; i++){
					if(!prec_order.contains(defaultOrder[i]))
						prec_order.add(defaultOrder[i]);
				}
	        	
		        // Reset because found_win is still true from the enable check. The loop stops at
		        // the first source whose lookup returns true.
		        found_win = false;
		        String table_name = "";
		        Iterator<String> it_prec_order = prec_order.iterator();
		        while(it_prec_order.hasNext() && found_win == false){
		        	table_name = it_prec_order.next();
		        	// Names matched by no branch, including ones that differ only in case, are
		        	// skipped and leave found_win false.
		        	if (table_name.equals("csttyp_pfl")){
		        		found_win = getCustomerTypePflWindow(csttyp, ordinv, resolvedOrdinv);
		        	}
		        	else if (table_name.equals("cstmst")){
		        		found_win = getCustomerWindow(clientId, cstnum, ordinv, resolvedOrdinv);
		        	}
		        	else if (table_name.equals("cstprt")){
		        		found_win = getCustomerPartWindow(clientId, cstnum, prtnum, prtClientId, ordinv, resolvedOrdinv);
		        	}
		        	else if (table_name.equals("prtmst")){
		        		found_win = getPartWindow(prtClientId, prtnum, whId, ordinv, resolvedOrdinv);
		        	}
		        	else if (table_name.equals("wkohdr")){
		        		// Both work order lookups only resolve ordinv. On a row they return true
		        		// without setting the window or code, so the walk stops with the fields as
		        		// earlier steps left them.
		        		found_win = getWorkOrderWindow(clientId, wkonum, 
		        										wkorev, whId, ordinv, resolvedOrdinv);
		        	}
		        	else if (table_name.equals("wkodtl")){
		        		found_win = getWorkOrderDetailWindow(clientId, wkonum, wkorev, 
		        											wkolin, whId, ordinv, resolvedOrdinv);
		        	}
		        	else if (table_name.equals("ord_line")){
		        		found_win = getOrderLineWindow(clientId, ordnum,
	        											ordlin, whId, ordinv, resolvedOrdinv);
		        	}
		        	else if (table_name.equals("policy")){
			        	found_win = getPolicyWindow(whId, ordinv, resolvedOrdinv);
		        	}
		        }
	        
		        retResults.addColumn("abs_ordinv_win", MocaType.INTEGER);
				retResults.addRow();     
				
				// Passes the caller's ordinv, not resolvedOrdinv, so when none was given the type is read
				// from policy. If no source succeeded, the conversion runs on whatever the fields
				// hold.
				convertWindowToMinutes(ordinv, whId);
				
				retResults.setIntValue("abs_ordinv_win",
						abs_ordinv_win_loc);
				
			}
			else{
				
	            // Disabled branch: 0 is published directly, and neither the fields nor the
	            // conversion are touched.
	            retResults.addColumn("abs_ordinv_win", MocaType.INTEGER);
	            retResults.addRow();     
	            retResults.setIntValue("abs_ordinv_win", 0);
	          	
			}
        }
        
        return retResults;
        
    }

    /**
     * Converts the current window to minutes based on its code and negates it for
     * the "order by" window types.
     */
    private void convertWindowToMinutes(String win_typ, String wh_id) throws MocaException {
    	
        // A null warehouse id is sent as "----", so the query always binds a value.
        String   wh_id_loc   = "----";
                     
        if (wh_id != null)
            wh_id_loc = wh_id;
        
        // Stays "----" when the type policy has no row. That matches no order-by type, so the
        // window is never negated in that case.
        String win_typ_loc = "----";
        
        // Only a null type reads the policy; an empty string is compared as is and matches no
        // order-by type.
        if (win_typ == null){
        	String  buffer = String.format( 
                    " [select distinct rtstr1 prec, srtseq " +
                    "    from poldat_view " + 
                    "   where polcod = '%s' " + 
                    "     and polvar = '%s' " + 
                    "     and polval = '%s' " + 
                    "     and wh_id = @wh_id " + 
                    "   order by srtseq]" 
                    ,"ALLOCATE-INV", "ORDER-INV", "ABS-ORDINV-TYPE");
    
            try {
                MocaResults rs = _moca.executeCommand(buffer,
                        new MocaArgument[] {new MocaArgument("wh_id", wh_id_loc)});
                // Only the first row in srtseq order is used.
                if(rs.next()) {
                	win_typ_loc = rs.getString("prec");                    
                }
            } catch (NotFoundException nf) {
            }
        }
        else{
        	win_typ_loc = win_typ;
        }

        // Scaling rewrites the field in place. For example, window 2 with "HR" becomes 120, and a
        // second call without a fresh lookup would make it 7200.
        if (abs_ordinv_code_loc == null){
            abs_ordinv_win_loc = 0;
        }
        else if (abs_ordinv_code_loc.compareTo("HR") == 0 )
        {
            abs_ordinv_win_loc *= 60;
        }
        else if (abs_ordinv_code_loc.compareTo("DAY") == 0) {
            abs_ordinv_win_loc = abs_ordinv_win_loc * 60 * 24;
        }

        // The four order-by types flip the sign, so 120 becomes -120, and every other type keeps
        // it positive. The comparison is exact and case sensitive.
        if (win_typ_loc.compareTo("FIFO-ORDER-BY-ABSOLUTE") == 0      ||
            win_typ_loc.compareTo("FEFO-ORDER-BY-ABSOLUTE") == 0      ||
            win_typ_loc.compareTo("FEFO-ORDER-BY") == 0               ||
            win_typ_loc.compareTo("FIFO-ORDER-BY") == 0)
            {
            abs_ordinv_win_loc = -abs_ordinv_win_loc;
        }
        
    }

    /**
     * Reads the window and its code from the warehouse policies.
     */
    private boolean getPolicyWindow(String wh_id, String ordinv, StringBuffer resolvedOrdinv) throws MocaException {
    	
        // Runs two independent policy queries, one for the window and one for the code. A row from
        // either sets found_win, but the final check still fails without a non-empty code.
        String   wh_id_loc   = "----";
        boolean found_win = false;
    
        if (wh_id != null)
            wh_id_loc = wh_id;
    
        String buffer = String.format(
       "[select distinct rtnum1 abs_ordinv_win " +
       "   from poldat_view  " +
       " where polcod = '%s' "+
       "    and polvar = '%s' "+
       "    and polval = '%s' "+
       "    and wh_id = @wh_id] ","ALLOCATE-INV", "ORDER-INV", "ABS-ORDINV-WIN");
    
        MocaResults rs;
		
        try {
		    rs = _moca.executeCommand(buffer,
		            new MocaArgument[] {new MocaArgument("wh_id", wh_id_loc)});
		    // With no window row the field keeps whatever value it already held.
		    if(rs.next()) {      
		        abs_ordinv_win_loc = rs.getInt("abs_ordinv_win");
		        found_win = true;
		    }
		} catch (NotFoundException nf) {
		}
    
        buffer = String.format(
                "[select distinct rtstr1 abs_ordinv_code "+
                "   from poldat_view  " +
                " where polcod = '%s' "+ 
                "    and polvar = '%s' "+
                "    and polval = '%s' "+
                "    and wh_id = @wh_id] " ,"ALLOCATE-INV", "ORDER-INV",
                "ABS-ORDINV-CODE");
        
		
        try {
		    rs = _moca.executeCommand(buffer,
		            new MocaArgument[] {new MocaArgument("wh_id", wh_id_loc)});
		    if(rs.next()) {
		        abs_ordinv_code_loc = rs.getString("abs_ordinv_code");
		        found_win = true;
		    }
		} catch (NotFoundException nf) {
		}
        
        // resolvedOrdinv receives the caller's ordinv, or "----" when none was passed.
        if (ordinv != null) {
            setStringBufferValue(resolvedOrdinv, ordinv);
        } else {
        	setStringBufferValue(resolvedOrdinv, "----");
        }
        
        // This tests the field, not the query result, so a code left by an earlier lookup or call
        // also counts as success here.
        if(abs_ordinv_code_loc == null || abs_ordinv_code_loc.equals("")) found_win = false;
        
        return found_win;
        
    }

    /**
     * Succeeds when the work order header has a non-null ordinv. It copies an ordinv into
     * resolvedOrdinv but sets neither the window nor the code field.
     */
    private boolean getWorkOrderWindow(String client_id, String wkonum, String wkorev, 
    											String wh_id, String ordinv, StringBuffer resolvedOrdinv) throws MocaException {
        
        String   wh_id_loc   = "----";
        boolean found_win = false;
    
        if (wh_id != null)
            wh_id_loc = wh_id;
    
        // Any missing key returns false before any query runs.
        if (client_id == null || wkonum == null || wkorev == null)
            return found_win;
    
        String buffer = 
       		"[select ordinv " +
       		"   from wkohdr   " + 
       		"where wkonum = @wkonum "+ 
       		"    and wkorev = @wkorev "+
       		"    and client_id = @client_id "+
       		"    and wh_id = @wh_id "+
       		"    and ordinv is not null ] ";

        
        try {
		    MocaResults rs = _moca.executeCommand(buffer, new MocaArgument[] {
		            new MocaArgument("wkonum", wkonum),
		            new MocaArgument("wkorev", wkorev),
		            new MocaArgument("client_id", client_id),
		            new MocaArgument("wh_id", wh_id_loc)});
		    if(rs.next()) {
		        if (ordinv == null) {
		            setStringBufferValue(resolvedOrdinv, rs.getString("ordinv"));
		        } else {
		            setStringBufferValue(resolvedOrdinv, ordinv);
		        }
		        found_win = true;
		    }
		} catch (NotFoundException nf) {
		}
        return found_win;
    }

    /**
     * Works like the header lookup but is also keyed by wkolin. It likewise leaves the window and
     * code fields unchanged.
     */
    private boolean getWorkOrderDetailWindow(String client_id, String wkonum, 
    		String wkorev, String wkolin, String wh_id, String ordinv, StringBuffer resolvedOrdinv) throws MocaException {
    
        String   wh_id_loc   = "----";
        boolean found_win = false;
    
        if (wh_id != null)
            wh_id_loc = wh_id;
    
        if (client_id == null || wkonum == null || wkorev == null 
            || wkolin == null)
            return found_win;
    
        String buffer = 
       		"[select ordinv " +
       		"   from wkodtl   " + 
       		"where wkonum = @wkonum "+ 
       		"    and wkorev = @wkorev "+
       		"    and client_id = @client_id "+
       		"    and wkolin = @wkolin "+
       		"    and wh_id = @wh_id "+
       		"    and ordinv is not null ] ";

        
        try {
		    MocaResults rs = _moca.executeCommand(buffer, new MocaArgument[] {
		            new MocaArgument("wkonum", wkonum),
		            new MocaArgument("wkorev", wkorev),
		            new MocaArgument("client_id", client_id),
		            new MocaArgument("wkolin", wkolin),
		            new MocaArgument("wh_id", wh_id_loc)});
		    if(rs.next()) {
		        // The caller's ordinv takes priority; the stored value is used only when none was
		        // passed.
		        if (ordinv == null) {
		            setStringBufferValue(resolvedOrdinv, rs.getString("ordinv"));
		        } else {
		            setStringBufferValue(resolvedOrdinv, ordinv);
		        }
		        found_win = true;
		    }
		} catch (NotFoundException nf) {
		}
       return found_win;
    }

    /**
     * Reads ordinv, window and code from the order line in one query. Rows with a null ordinv are
     * excluded, so such a line counts as not found.
     */
    private boolean getOrderLineWindow(String client_id, String ordnum, String ordlin, 
    										String wh_id, String ordinv, StringBuffer resolvedOrdinv) throws MocaException {
    
        String   wh_id_loc   = "----";
        boolean found_win = false;
        
        if (wh_id != null)
            wh_id_loc = wh_id;
    
        if (client_id == null || ordnum == null || ordlin == null)
            return found_win;
    
        String buffer = 
      		"[select ordinv, " +
            "        abs_ordinv_win, " +
            "        abs_ordinv_code " +
    		"   from ord_line where ordnum = @ordnum "+ 
    		"    and client_id = @client_id "+
    		"    and ordlin = @ordlin "+
    		"    and wh_id = @wh_id "+
    		"    and ordinv is not null] ";

        
        try {
		    MocaResults rs = _moca.executeCommand(buffer, new MocaArgument[] {
		            new MocaArgument("ordnum", ordnum),
		            new MocaArgument("client_id", client_id),
		            new MocaArgument("ordlin", ordlin),
		            new MocaArgument("wh_id", wh_id_loc)});
		    if(rs.next()) {
		        if (ordinv == null) {
		            setStringBufferValue(resolvedOrdinv, rs.getString("ordinv"));
		        } else {
		            setStringBufferValue(resolvedOrdinv, ordinv);
		        }
		        abs_ordinv_win_loc = rs.getInt("abs_ordinv_win");
		        abs_ordinv_code_loc = rs.getString("abs_ordinv_code");
		        found_win = true;
		    }
		} catch (NotFoundException nf) {
		}
        
        // A row whose code is null or empty turns success back to false, even though its window
        // has already been written to the field.
        if(abs_ordinv_code_loc == null || abs_ordinv_code_loc.equals("")) found_win = false;
        return found_win;
    }

    /**
     * Part master lookup. resolvedOrdinv gets the caller's ordinv or "----", since prtmst_view supplies
     * none.
     */
    private boolean getPartWindow(String prt_client_id, String prtnum, 
    									String wh_id, String ordinv, StringBuffer resolvedOrdinv) throws MocaException {
        
        String   wh_id_loc   = "----";
        boolean found_win = false;
    
        if (wh_id != null)
            wh_id_loc = wh_id;
    
        // Both part keys are required, while a null wh_id falls back to "----" instead.
        if (prt_client_id == null || prtnum == null)
            return found_win;
    
         String buffer = 
      "[select abs_ordinv_win, " +
      "        abs_ordinv_code " +
      "   from prtmst_view  " +
      " where prtnum = @prtnum "+
      "    and prt_client_id = @prt_client_id "+
      "    and wh_id = @wh_id ] ";
         
        
         try {
 		    MocaResults rs = _moca.executeCommand(buffer, new MocaArgument[] {
 		            new MocaArgument("prtnum", prtnum),
 		            new MocaArgument("prt_client_id", prt_client_id),
 		            new MocaArgument("wh_id", wh_id_loc)});
 		    if(rs.next()) {	        
			    if (ordinv != null) {
			        setStringBufferValue(resolvedOrdinv, ordinv);
			    } else {
			    	setStringBufferValue(resolvedOrdinv, "----");
			    }	
			    // No ordinv filter applies here, so any matching part row sets both fields.
			    abs_ordinv_win_loc = rs.getInt("abs_ordinv_win");
		        abs_ordinv_code_loc = rs.getString("abs_ordinv_code");
		        found_win = true;
 		    }
 		} catch (NotFoundException nf) {
 		}
      
        if(abs_ordinv_code_loc == null || abs_ordinv_code_loc.equals("")) found_win = false;
        return found_win;
    }

    /**
     * Matches on customer and client only, with no warehouse argument, and only rows whose ordinv
     * is set.
     */
    private boolean getCustomerWindow(String client_id, String cstnum, 
    											String ordinv, StringBuffer resolvedOrdinv) throws MocaException {
    
	    boolean found_win = false;
	    
	    if (client_id == null || cstnum == null)
	        return found_win;
	
	    String buffer = 
	     "[select ordinv, " +
         "        abs_ordinv_win, " +
         "        abs_ordinv_code " +
	     "   from cstmst    " + 
	     "where cstnum = @cstnum "+
	     "     and client_id = @client_id "+
	     "     and ordinv is not null ] ";
	    
	    try {
		    MocaResults rs = _moca.executeCommand(buffer, new MocaArgument[] {
		            new MocaArgument("cstnum", cstnum),
		            new MocaArgument("client_id", client_id)});
		    if(rs.next()) {
		        if (ordinv == null) {
		            setStringBufferValue(resolvedOrdinv, rs.getString("ordinv"));
		        } else {
		            setStringBufferValue(resolvedOrdinv, ordinv);
		        }
		        abs_ordinv_win_loc = rs.getInt("abs_ordinv_win");
		        abs_ordinv_code_loc = rs.getString("abs_ordinv_code");
		        found_win = true;
		    }
		} catch (NotFoundException nf) {
		}
  
       if(abs_ordinv_code_loc == null || abs_ordinv_code_loc.equals("")) found_win = false;
       return found_win;
    }

    /**
     * Keyed by customer type alone. The first row with a non-null ordinv supplies the window and
     * code.
     */
    private boolean getCustomerTypePflWindow(String csttyp, String ordinv, StringBuffer resolvedOrdinv) throws MocaException {
    	
        boolean found_win = false;
        
        if (csttyp == null)
            return found_win;
        
        String buffer = 
                   "[select ordinv, " +
                   "        abs_ordinv_win, " +
                   "        abs_ordinv_code " +
                   "   from csttyp_pfl   " + 
                   "where csttyp = @csttyp "+
                   "   and ordinv is not null ] ";
        
        
        try {
		    MocaResults rs = _moca.executeCommand(buffer, new MocaArgument[] {
		            new MocaArgument("csttyp", csttyp)});
		    if(rs.next()) {	        
			    if (ordinv == null) {
			        setStringBufferValue(resolvedOrdinv, rs.getString("ordinv"));
			    } else {
			        setStringBufferValue(resolvedOrdinv, ordinv);
			    }	
			    abs_ordinv_win_loc = rs.getInt("abs_ordinv_win");
		        abs_ordinv_code_loc = rs.getString("abs_ordinv_code");
		        found_win = true;
 		    }
 		} catch (NotFoundException nf) {
 		}
        
        if(abs_ordinv_code_loc == null || abs_ordinv_code_loc.equals("")) found_win = false;
        
        return found_win;
    }

    /**
     * Reads window and code from cstprq for the customer and part keys. It has no ordinv column,
     * so resolvedOrdinv gets the caller's value or "----".
     */
    private boolean getCustomerPartWindow(String client_id, String cstnum, 
    		String prtnum, String prt_client_id, String ordinv, StringBuffer resolvedOrdinv) throws MocaException {

        boolean found_win = false;
        
        if (client_id == null || cstnum == null || prt_client_id == null)
            return found_win;
        
        String buffer = 
                   "[select abs_ordinv_win, " +
                   "        abs_ordinv_code " +
                   "   from cstprq   " + 
                   "where cstnum        = @cstnum "+
                   "    and client_id     = @client_id "+
                   "    and prtnum        = @prtnum "+
                   "    and prt_client_id = @prt_client_id ] ";
        

        
        try {
		    MocaResults rs = _moca.executeCommand(buffer, new MocaArgument[] {
		            new MocaArgument("cstnum", cstnum),
		            new MocaArgument("client_id", client_id),
		            new MocaArgument("prtnum", prtnum),
		            new MocaArgument("prt_client_id", prt_client_id)});
		    if(rs.next()) {
		        if (ordinv != null) {
		            setStringBufferValue(resolvedOrdinv, ordinv);
		        } else {
		            setStringBufferValue(resolvedOrdinv, "----");
		        }
		
		        abs_ordinv_win_loc = rs.getInt("abs_ordinv_win");
		        abs_ordinv_code_loc = rs.getString("abs_ordinv_code");
		        found_win = true;
		    }
		} catch (NotFoundException nf) {
		}
        
       if(abs_ordinv_code_loc == null || abs_ordinv_code_loc.equals("")) found_win = false;
        
       return found_win;
    }  
 
    /**
     * Replaces the buffer's whole contents, so the caller's StringBuffer works as an output
     * parameter shared by the lookups. It holds the value from the last lookup that found a row.
     */
    private void setStringBufferValue(StringBuffer buf, String val) {
    	buf.delete(0, buf.length());
    	buf.append(val);
    }
 
}
