/*
 * Records which weekdays are pick days as policy rows for a warehouse. execChangePickWeek turns
 * each supplied day value into Y or N, asks isPolicyExists whether a row for that day name exists,
 * and then calls policyInsert or policyUpdate. All three helpers run MOCA commands through the
 * context captured at construction. They report failures as integer codes rather than exceptions
 * and treat WMDErrors.eDB_NO_ROWS_AFFECTED as "not found". Work stops at the first nonzero status,
 * so days processed before it keep their changes.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;

import java.util.HashMap;
import java.util.Map;

public class ChangePickWeek
{
   /**
    * Taken from MocaUtils when the object is built; every policy query runs through it.
    */
   private final MocaContext _moca;

   public ChangePickWeek()
   {
      _moca = MocaUtils.currentContext();
   }

   /**
    * Pairs alternating name and value items into a map and drops a trailing unpaired item; each
    * name must be a String.
    */
   private static Map<String, Object> commandArgs(Object... namesAndValues)
   {
      Map<String, Object> args = new HashMap<String, Object>();
      for (int i = 0; i + 1 < namesAndValues.length; i += 2)
      {
         args.put((String) namesAndValues[i], namesAndValues[i + 1]);
      }
      return args;
   }

   /**
    * Each day is optional. Null or a negative value leaves the day untouched, 1 stores Y, and any
    * other non-negative value stores N; for example, 2 stores N. The method returns 0 or the first
    * error code met.
    */
   public int execChangePickWeek(Integer sunday, Integer monday, Integer tuesday, Integer wednesday, Integer thursday, Integer friday, Integer saturday, 
	  String wh_id, String cmnt) throws MocaException
   {
      int retstatus;
      String rtstr1 = "";
      String rtstr2 = "";
      int rtnum1 = 0;
      int rtnum2 = 0;
      
      // Array of integers for each day of the week
      // -1 == no value was passed in
      int day[] = {(sunday != null) ? sunday.intValue() : -1, 
                   (monday != null) ? monday.intValue() : -1, 
                   (tuesday != null) ? tuesday.intValue() : -1,
                   (wednesday != null) ? wednesday.intValue() : -1,
                   (thursday != null) ? thursday.intValue() : -1,
                   (friday != null) ? friday.intValue() : -1,
                   (saturday != null) ? saturday.intValue() : -1};
      
      // Array of literals for each day of the week
      String dayText[] = {"SUNDAY","MONDAY","TUESDAY","WEDNESDAY","THURSDAY", "FRIDAY", "SATURDAY"};
      
      // Only null is rejected; an empty warehouse string is passed on to the queries.
      if (wh_id == null)
      {
         throw new MissingArgumentException("wh_id");
      }
      
      for(int i = 0; i < 7; i++)
      {
         if (day[i] >= 0)
         {
            rtstr1 = "";
            // rtstr1 is left empty so that the existence check filters on the day name alone.
            rtstr2 = dayText[i];
            rtnum1 = 0;
            rtnum2 = 0;
            retstatus = isPolicyExists("MISCELLANEOUS", "PICK-WEEK", rtstr1, rtstr2, wh_id);
            if (retstatus == 0)
            {
               // the day index is the sort sequence, keeping the days in order (SUN to SAT)
               rtstr1 = (day[i] == 1) ? "Y" : "N";
               // Status 0 from isPolicyExists means no row matched, so a new row is created.
               retstatus =  policyInsert("MISCELLANEOUS", "PICK-WEEK", rtstr1, rtstr2, rtnum1, rtnum2, i, wh_id);
            }
            else if (retstatus == 1)
            {
               rtstr1 = (day[i] == 1) ? "Y" : "N";
               // Status 1 means the row exists. The update finds it by day name alone, because
               // rtstr1 is null, and rewrites the Y/N flag while keeping the same day name.
               retstatus =  policyUpdate("MISCELLANEOUS", "PICK-WEEK", null, rtstr2, rtstr1, rtstr2, rtnum1, rtnum2, wh_id, cmnt);
            }
            
            // Any lookup error other than no-rows falls through here unchanged and ends the loop.
            if (retstatus != 0)
            {
               return retstatus;
            }
         }
      }
      
      return 0;
   }
   
   
   /**
  	 * This procedure defines logic for update to the POLDAT entry.
	 *
	 */
   private int policyUpdate(String polvar, String polval, String rtstr1, String rtstr2, 
	   	String rtstr1_set, String rtstr2_set, int rtnum1, int rtnum2, String wh_id, String cmnt)
   {
      String strBuffer = "";
      MocaResults rs = _moca.newResults();
      int retStatus = 0;
      int srtseq_tmp = 0;
      
      //look up the sort sequence of the existing entry
      strBuffer = "[select srtseq " + 
				      "   from poldat " + 
				      "   where polcod   =  'ALLOCATE-INV' " +
                      "   and polvar  = @polvar" +
                      "    and polval  = @polval" +
                      "    and wh_id_tmpl  = @wh_id";
  	
  	  // Filters are added only for non-blank values, with the value quoted straight into the
  	  // command text. A blank or null argument therefore matches any stored value.
  	  if (rtstr1 != null && rtstr1.trim().length() != 0) {
         strBuffer = strBuffer + " and rtstr1 = '" + rtstr1 + "'";
      }
  	
  	  if (rtstr2  != null && rtstr2.trim().length() != 0) {
         strBuffer = strBuffer + " and rtstr2 = '" + rtstr2 + "'";
      }
  	
      strBuffer = strBuffer + "]";
      
      try
      {
         // Get the sequence number
         rs = _moca.executeCommand(strBuffer, commandArgs("polvar", polvar,
                                                          "polval", polval,
                                                          "wh_id", wh_id));
         rs.next();
      }
      catch (MocaException e)
      {
         // Any error from the lookup, including finding no row, is captured as a code.
         retStatus = e.getErrorCode();
      }
      
      /* If there are no results for the above command due to an error other
       * than -1403, return that error code
       */ 
      if (retStatus != 0 && retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
      {
         return (retStatus);
      
      // If there are no results due to -1403 error, then create the record
      } 
      else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
      {
    	  // Creates the row with sort sequence 0, adding cmnt only when it is non-blank.
    	  strBuffer = "create policy " +
		      "  where polcod   =  'ALLOCATE-INV' " +
		      "   and polvar  = @polvar" +
		      "    and polval  = @polval" +
              "    and wh_id  = @wh_id" +
		      "   and srtseq = 0 ";
    	  if (cmnt != null && cmnt.trim().length() != 0) {
    	         strBuffer = strBuffer + " and cmnt = @cmnt";
    	      }

          try
          {
             rs = _moca.executeCommand(strBuffer, commandArgs("polvar", polvar,
                                                              "polval", polval,
                                                              "wh_id", wh_id,
                                                              "cmnt", cmnt));
          }
          catch (MocaException e)
          {
             retStatus = e.getErrorCode();
          }
          
          //match this case in the select above
          if (retStatus != 0)
          {
             srtseq_tmp = 0;
             return (retStatus);
          }
      }
      else
      {
    	  //retStatus got a response from the select command in the beginning
         srtseq_tmp = rs.getInt("srtseq");
      }
      
      // Sets rtstr1 and rtstr2 to the new values and writes rtnum1, rtnum2 and srtseq into the
      // text. srtseq_tmp carries the sequence the lookup read, so an existing row keeps its
      // position.
      strBuffer = "change policy " +
    		  "  where rtstr1   =  @rtstr1" +
    		  "    and rtstr2  = @rtstr2" +
    		  "    and rtnum1  = '" + rtnum1 + "'" +
    		  "    and rtnum2  = '" + rtnum2 + "'" +
		      "    and polcod  = '" + "ALLOCATE-INV" + "'" +
		      "    and polvar  = @polvar" +
		      "    and polval  = @polval" +
              "    and wh_id   = @wh_id" +
		      "    and cmnt    = @cmnt" +
		      "    and srtseq    =  " + srtseq_tmp + 
		      "    and auto_create = 1 ";
      
      try
      {
         // A null cmnt is sent as an empty string, because the change always filters on cmnt.
         rs = _moca.executeCommand(strBuffer, commandArgs("rtstr1", rtstr1_set,
                                                          "rtstr2", rtstr2_set,
                                                          "polvar", polvar,
                                                          "polval", polval,
                                                          "wh_id", wh_id,
                                                          "cmnt", (cmnt == null ? "" : cmnt)));
         rs.next();
      }
      catch (MocaException e)
      {
         retStatus = e.getErrorCode();
      }
   
      // Returns 0 when the change ran without error, otherwise its error code.
      return (retStatus);
   }
   
   /**
  	 * This procedure defines logic to insert to POLDAT.
	 *
	 */
   private int policyInsert(String polvar, String polval, String rtstr1, String rtstr2, int rtnum1, int rtnum2, int seq_i, String wh_id)
   {
      String strBuffer = "";
      MocaResults rs = _moca.newResults();
      int retStatus = 0;
      
      // polcod is fixed. The sort sequence and numeric values are written into the text, while
      // polvar, polval, warehouse and the two strings are bound as arguments.
      strBuffer = "create policy " +
      		  "  where polcod   =  'ALLOCATE-INV' " +
  		      "   and polvar  = @polvar" +
  		      "    and polval  = @polval" +
              "    and wh_id  = @wh_id" +
  		      "    and srtseq  = '" + seq_i + "'" +
  		      "    and rtstr1  = @rtstr1" +
  		      "    and rtstr2  = @rtstr2" +
              "    and rtnum1  = '" + rtnum1 + "'" +
              "    and rtnum2  = '" + rtnum2 + "'";

      try
      {
         rs = _moca.executeCommand(strBuffer, commandArgs("polvar", polvar,
                                                          "polval", polval,
                                                          "wh_id", wh_id,
                                                          "rtstr1", rtstr1,
                                                          "rtstr2", rtstr2));
         rs.next();
      }
      catch (MocaException e)
      {
         retStatus = e.getErrorCode();
      }
   
      // Returns 0 on success, otherwise the error code raised by create policy.
      return (retStatus);
   }
   
   /**
  	 * This procedure checks if a POLICY entry exists
  	 * in the database.  
  	 * A return value of 0 indicates that the policy does not 
  	 * exist; a return value of 1 indicates that the policy
  	 * already exists. Any other lookup error code is returned as is.
	 *
	 */
   private int isPolicyExists(String polvar, String polval, String rtstr1, String rtstr2, String wh_id) throws MocaException
   {
      String strBuffer = "";
      MocaResults rs = _moca.newResults();
      int retStatus = 0;
      
      //look up the policy entry
      strBuffer = "[select * " + 
				      "   from poldat " + 
				      "   where polcod   =  'ALLOCATE-INV' " +
                      "   and polvar  = @polvar" +
                      "    and polval  = @polval" +
                      "    and wh_id_tmpl  = @wh_id"; 
  	
  	  // These optional filters match the lookup in policyUpdate; the empty rtstr1 from the caller
  	  // therefore matches any stored rtstr1.
  	  if (rtstr1 != null && rtstr1.trim().length() != 0) {
         strBuffer = strBuffer + " and rtstr1 = '" + rtstr1 + "'";
      }
  	
  	  if (rtstr2  != null && rtstr2.trim().length() != 0) {
         strBuffer = strBuffer + " and rtstr2 = '" + rtstr2 + "'";
      }
  	
      strBuffer = strBuffer + "]";
      
      try
      {
         rs = _moca.executeCommand(strBuffer, commandArgs("polvar", polvar,
                                                          "polval", polval,
                                                          "wh_id", wh_id));
         rs.next();
      }
      catch (MocaException e)
      {
         retStatus = e.getErrorCode();
      }
      
      // A row found maps to 1 and a no-rows error maps to 0. Any other error code is passed back
      // unchanged.
      if (retStatus != 0 && retStatus != WMDErrors.eDB_NO_ROWS_AFFECTED)
      {
         return retStatus;
      }
      else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED)
      {
         return (0);
      }
      else
      {
         return (1);
      }
   }   
}
