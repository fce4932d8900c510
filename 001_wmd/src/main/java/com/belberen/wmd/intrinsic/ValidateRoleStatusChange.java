package com.belberen.wmd.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.util.MocaUtils;

/**
 * Validates a user's roles for an inventory status change.
 * 
 */

public class ValidateRoleStatusChange
{

    /**
     * Query to validate inventory status for role security.
     * 
     * @param userId - The userId for which validation is made.
     * @param frmInvsts - The from Inventory status for change,
     *        may be ANY also
     * @param toInvsts - The to Inventory status for change,
     *        may be ANY also
     * @return MocaResults with an new column value retstatus
     *               and if
     *               retstatus = 1 - Failed Validation:
     *                           NOT ALLOWED to change invsts
     *               retstatus = 0 - Passed Validation:
     *                           ALLOWED to change invsts
     */
    public final MocaResults execValidateRoleForStatusChange(String userId,
            String frmInvsts, String toInvsts)
            throws MocaException
    {
        MocaResults usrRoleResultSet = null;
        MocaResults invStsRoleResultSet = null;
        
        MocaContext moca = MocaUtils.currentContext();
        EditableResults res = moca.newResults();
        // The flag is inverted: false means the change is allowed and true means it is refused.
        // The result always ends with exactly one row.
        res.addColumn("retstatus", MocaType.BOOLEAN);
        
        try
        {
            // This goes straight to SQL, so the bind variable is written :usr_id rather than
            // @usr_id.
            usrRoleResultSet = moca.executeSQL(
                    "select role_id " +
                    "          from les_usr_role " +
                    "    where usr_id = :usr_id",
                    new MocaArgument[]
                      {
                            new MocaArgument("usr_id", userId)
                      });

            // Each row is read for role_id, frm_invsts and to_invsts. The value ANY in either
            // status column acts as a wildcard.
            invStsRoleResultSet = moca.executeCommand(CMD_INVSTS_ROLE);
            //
            // Loop thru this data to do validation
            //
            moca.trace("Result set received by validate role status change: " +
                    invStsRoleResultSet);
            //
            // Without user roles or status roles the change is not allowed
            //
            if (usrRoleResultSet != null && usrRoleResultSet.hasNext() &&
                    invStsRoleResultSet != null && invStsRoleResultSet.hasNext())
            {
            while (invStsRoleResultSet.next())
            {
                // The user roles are scanned again for every status role row, so the cursor is
                // rewound before each pass.
                usrRoleResultSet.reset();
                while (usrRoleResultSet.next())
                {
                  // 
                  // return false when below conditions are met:
                  // 1. user has access to all status changes.
                  // 2. User tries to change status from any to toInvsts.
                  // 3. User tries to change status from frmInvsts to any.
                  // 4. User has explicit access to change status from frmInvsts
                  //    to toInvsts status.
                  //
                  if (usrRoleResultSet.getString("role_id") != null &&
                      usrRoleResultSet.getString("role_id").
                          equals(invStsRoleResultSet.getString("role_id")) &&
                          frmInvsts.equals(invStsRoleResultSet.getString("frm_invsts")) &&
                          toInvsts.equals(invStsRoleResultSet.getString("to_invsts")))
                    {
                      moca.trace("User allowed to change status " +
                          " FROM " + frmInvsts + " TO " + toInvsts);
                      res.addRow();
                      res.setBooleanValue("retstatus", false);
                    }
                  // 
                  // When user is attempting to change from ANY
                  //
                  else if (usrRoleResultSet.getString("role_id").
                          equals(invStsRoleResultSet.getString("role_id")) &&
                          "ANY".equals(invStsRoleResultSet.getString("frm_invsts")) &&
                          toInvsts.equals(invStsRoleResultSet.getString("to_invsts")))
                  {
                    // All four branches give the same result, and their order only picks the trace
                    // message. For a change from S1 to S2, a row (R, ANY, S2) matches here when
                    // the user holds role R.
                    moca.trace("User allowed to change status " +
                        " FROM ANY " +  "TO " + toInvsts);
                    res.addRow();
                    res.setBooleanValue("retstatus", false);
                     
                  }
                  
                  // 
                  // When user is attempting to change to ANY
                  //
                  else if (usrRoleResultSet.getString("role_id").
                          equals(invStsRoleResultSet.getString("role_id")) &&
                          frmInvsts.equals(invStsRoleResultSet.getString("frm_invsts")) &&
                          "ANY".equals(invStsRoleResultSet.getString("to_invsts")))
                  {
                    moca.trace("User allowed to change status " +
                        " FROM " + frmInvsts + " TO ANY status");
                    res.addRow();
                    res.setBooleanValue("retstatus", false);
                     
                  }
                  // 
                  // User is attempting to change status ANY to ANY
                  //
                  else if (usrRoleResultSet.getString("role_id").
                          equals(invStsRoleResultSet.getString("role_id")) &&
                          "ANY".equals(invStsRoleResultSet.getString("frm_invsts")) &&
                          "ANY".equals(invStsRoleResultSet.getString("to_invsts")))
                  {
                    moca.trace("User allowed to perform " +
                        " any status changes " +
                        "ANY TO ANY ");
                    res.addRow();
                    res.setBooleanValue("retstatus", false);
                     
                  }

                  // The first matching pair of user role and status role ends the search and
                  // returns the single allowed row.
                  if (res.getRowCount() > 0)
                  {
                      //
                      // User has access to change status. Allow the change.
                      // Don't check the other roles.
                      //
                      return(res);
                  }
                }
            }
            }
        }
        catch (MocaException e)
        {
            // A failed query is only traced. Control falls through and the change is refused.
            moca.trace("ERROR: " + e.getErrorCode() +
                    " - " + e.getMessage() + ".");
        }
     //
      // Status change not allowed or tried all roles, so return 
      // true since no access to change status
      // to the given value.
      //
      moca.trace("Status change not allowed");
      // Reached when no pair matched, when either list was empty, or after an error.
      res.addRow();
      res.setBooleanValue("retstatus", true);
      return(res);
    }

    //
    // List all status and role dependency attributes in one query
    //
    private static final String CMD_INVSTS_ROLE = 
        "list inventory status roles";
}
