/*
 * Holds the state of one dekit as plain strings plus an in-progress flag, with getters and setters
 * for each. completeDekit moves the current load to the permanent adjustment location and then
 * tries to remove serialized component info for that load, ignoring any failure in that second
 * step.
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.mtf.session.IFrameworkSession;

public class CDekit
{
   // Variables
   private String                 invtId;

   private String                 defLod;

   private String                 orgLod;

   private String                 curLod;

   private String                 lstPrt;

   private boolean                inProg;

   private String                 oprCod;

   public CDekit() {
      // Initialize the class variables
      clear();
   }

   /**
    * Resets every string field to an empty string rather than null, so the getters return "" until
    * a value is set. It also clears the in-progress flag.
    */
   public void clear() {

      invtId = "";

      defLod = "";

      orgLod = "";

      curLod = "";

      lstPrt = "";

      inProg = false;

      oprCod = "";
   }

   public String getInvtId() {
      return invtId;
   }

   public String getDefLod() {
      return defLod;
   }

   public String getOrgLod() {
      return orgLod;
   }

   public String getCurLod() {
      return curLod;
   }

   public String getLstPrt() {
      return lstPrt;
   }

   public boolean getInProgBool() {
      return inProg;
   }

   /**
    * String form of the in-progress flag, "1" or "0", which matches what setInProg(String)
    * accepts.
    */
   public String getInProg() {
      if (inProg) {
         return "1";
      }
      return "0";
   }

   public String getOprCod() {
      return oprCod;
   }

   public void setInvtId(String invtId) {
      this.invtId = invtId;
   }

   public void setDefLod(String defLod) {
      this.defLod = defLod;
   }

   public void setOrgLod(String orgLod) {
      this.orgLod = orgLod;
   }

   public void setCurLod(String curLod) {
      this.curLod = curLod;
   }

   public void setLstPrt(String lstPrt) {
      this.lstPrt = lstPrt;
   }

   public void setInProg(boolean inProg) {
      this.inProg = inProg;
   }

   public void setInProg(String inProg) {
      // Only the exact string "1" sets the flag. Any other value, including "0", "Y" or "true",
      // clears it, and a null argument throws NullPointerException.
      this.inProg = inProg.equals("1");
   }

   public void setOprCod(String oprCod) {
      this.oprCod = oprCod;
   }

   // Completes the dekit command
   public void completeDekit(String whID, IFrameworkSession _session)
         throws MocaException {

      // Move the current load to the permanent adjustment location
      _session.executeCommand("move inventory "
            + "    where lodnum = '" + curLod
            + "'"
            + "      and dstloc = 'PERM-ADJ-LOC'"
            + "      and reacod= '"
            + "DEKIT-ADJOUT"
            + "'"
            + "      and wh_id = '" + whID
            + "'");

      // Try to remove the invt info
      try {

         // Remove serialized component info for the invtid
         _session.executeCommand("remove serialized component info "
               + " where invtid = '" + curLod + "'");

      } catch (MocaException me) {
         // Don't need to do anything
      }
   }

}
