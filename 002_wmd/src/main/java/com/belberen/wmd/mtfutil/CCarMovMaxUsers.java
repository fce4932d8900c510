/*
 * Builds and runs one server command that removes RF carrier move assignments for a device, user
 * and warehouse. Four further optional keys narrow the removal.
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.mtf.session.IFrameworkSession;

public class CCarMovMaxUsers
{

   /**
    * devcod, usr_id and wh_id are required and trimmed. Each of the other four keys is added as an
    * extra condition only when it is non-null and not blank.
    */
   public static void removeCarrierMoveAssignments(IFrameworkSession session,
         String devcod, String usr_id, String car_move_id, String reqnum,
         String wrkref, String invtid, String wh_id) throws MocaException {

      // Initialize variables
      String cmd = null;

      // Do a bit of null checking
      if (devcod == null || devcod.trim().length() == 0) {
         // A blank value counts as missing, so "  " fails just as null does.
         throw new MissingArgumentException("devcod");
      }
      if (usr_id == null || usr_id.trim().length() == 0) {
         throw new MissingArgumentException("usr_id");
      }
      if (wh_id == null || wh_id.trim().length() == 0) {
         throw new MissingArgumentException("wh_id");
      }

      // remove rf assignments
      cmd = "remove rf carrier move assignments "
            + "   where devcod = '" + devcod.trim() + "'"
            + "      and usr_id = '" + usr_id.trim() + "'"
            + "      and wh_id = '" + wh_id.trim() + "'";

      // If there is a car_move_id add it
      if (car_move_id != null && car_move_id.trim().length() > 0) {
         // Adding optional keys only narrows the match. For example, with only reqnum given, every
         // assignment for that device, user, warehouse and reqnum is removed.
         cmd += " and car_move_id = '" + car_move_id.trim() + "'";
      }

      if (reqnum != null && reqnum.trim().length() > 0) {
         cmd += " and reqnum = '" + reqnum.trim() + "'";
      }

      if (wrkref != null && wrkref.trim().length() > 0) {
         cmd += " and wrkref = '" + wrkref.trim() + "'";
      }

      if (invtid != null && invtid.trim().length() > 0) {
         cmd += " and invtid = '" + invtid.trim() + "'";
      }

      session.executeCommand(cmd);
   }
}
