/*
 * Loads, once at construction, three module-installed flags and three policy settings for one
 * warehouse, and exposes them through getters. The policies come from one chained MOCA command
 * whose last step publishes a single row. The constructor reads that row, turns the two
 * comma-separated policy lists into sorted sets through convertToSet, and turns the velocity value
 * into a boolean. Every field is final, so a new instance is needed to see changed policies.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.shared.SharedUtils;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stores data about the Warehouse.
 */
class WhData
{
    /**
     * Throws MocaException if the command fails for any reason other than the not-found code
     * -1403, which each step catches.
     */
    @SuppressWarnings("boxing")
    public WhData(MocaContext moca, String wh_id)
        throws MocaException
    {
        crossDockInstalled = SharedUtils.getModuleInstalled("CROSS-DOCKING", wh_id);
        pckSrvMgrInstalled = SharedUtils.getModuleInstalled("PCKRSVMGR", wh_id);
        wmInstalled = SharedUtils.getModuleInstalled("WM", wh_id);

        // Each list policies step catches -1403, so a missing policy leaves res empty instead of
        // failing. Only when rows exist is the rtstr1 column joined into one string and published
        // under its own name. The velocity step publishes 1 only when its policy has a row. The
        // final publish data gathers the three names into one row, so a step that published
        // nothing leaves that column unset.
        String cmd =
                         "list policies " +
                         "   where polcod = 'BTO' " +
                         "     and polvar = 'MISCELLANEOUS' " +
                         "     and polval = 'CANT-MODIFY-BTO-ORDLIN-AFTER-INPR' " +
                         "     and rtnum1 = 1 " +
                         "     and wh_id  = @wh_id" +
                         " catch (-1403) >> res" +
                         "|if (rowcount(@res) > 0)" +
                         "{" +
                         "    convert column results to string " + 
                         "        where resultset = @res " +
                         "          and colnam = 'rtstr1'" +
                         "    |" +
                         "    publish data " + 
                         "       where bto_policies = @result_string" +
                         "}" +
                         "|list policies " +
                         "   where polcod = 'ORDER-PROCESSING' " +
                         "     and polvar = 'MISCELLANEOUS' " +
                         "     and polval = 'CANT-MODIFY-ORDLIN-AFTER-INPR' " +
                         "     and rtnum1 = 1 " +
                         "     and wh_id  = @wh_id " +
                         " catch (-1403) >> res" +
                         "|if (rowcount(@res) > 0)" +
                         "{" +
                         "    convert column results to string " + 
                         "        where resultset = @res " +
                         "          and colnam = 'rtstr1'" +
                         "    |" +
                         "    publish data " + 
                         "       where ordlin_policies = @result_string" +
                         "}" +
                         "|list policies " +
                         "   where polcod = 'ITEM-VELOCITY' " +
                         "     and polvar = 'ORDER-QUANTITY' " +
                         "     and polval = 'ENABLED' " +
                         "     and rtnum1 = 1 " +
                         "     and wh_id  = @wh_id " +
                         " catch (-1403) >> res" +
                         "|if (rowcount(@res) > 0)" +
                         "{" +
                         "    publish data  " +
                         "      where item_velocity_enabled = 1" +
                         "}" +
                         "|publish data" +
                         "   where bto_policies = @bto_policies" +
                         "     and ordlin_policies = @ordlin_policies" +
                         "     and item_velocity_enabled = @item_velocity_enabled";
        MocaResults res = moca.executeCommand(cmd,
                new MocaArgument("wh_id", wh_id));

        // The final publish data step yields one row, so a single next positions on it without a
        // loop.
        res.next();
        this.btoPolicies = convertToSet(res, "bto_policies");
        this.ordlinPolicies = convertToSet(res, "ordlin_policies");
        // Unset or zero means disabled, and any nonzero value, normally the 1 published above,
        // enables it. The isNull check comes first so getInt is never read from an unset column.
        if (!res.isNull("item_velocity_enabled") &&
            res.getInt("item_velocity_enabled") != 0)
        {
            this.itemVelocityEnabled = true;
        }
        else
        {
            this.itemVelocityEnabled = false;
        }
    }

    //
    // Convert the current string value in the specified column
    // ("," separated list) to a Set.
    //
    private Set<String> convertToSet(MocaResults res, String column)
    {
        String policies = res.getString(column);

        // null trimmed value or empty value signifies
        // that the policy hasn't been enabled.
        policies = policies == null ? "" : policies.trim();
        // Null, not an empty set, is what getBtoPolicies and getOrdlinPolicies then return, so
        // callers must check for null.
        if (policies.isEmpty())
            return null;

        // Only the whole string was trimmed, not each part. For example, "X,Y,X" becomes the
        // sorted set {X, Y}, while "X, Y" yields {"X", " Y"} with the inner space kept.
        String[] array = policies.split(",");
        Set<String> set = new TreeSet<String>();

        for (String s : array)
        {
            set.add(s);
        }
        return set;
    }

    public boolean isCrossDockInstalled()
    {
        return crossDockInstalled;
    }

    public boolean isPckSrvMgrInstalled()
    {
        return pckSrvMgrInstalled;
    }

    public boolean isWmInstalled()
    {
        return wmInstalled;
    }

    public Set<String> getBtoPolicies()
    {
        return btoPolicies;
    }

    public Set<String> getOrdlinPolicies()
    {
        return ordlinPolicies;
    }

    public boolean isItemVelocityEnabled()
    {
        return itemVelocityEnabled;
    }

    private final boolean crossDockInstalled;
    private final boolean pckSrvMgrInstalled;
    private final boolean wmInstalled;
    private final boolean itemVelocityEnabled;
    /**
     * Null when the matching policy has no rows or a blank rtstr1; otherwise a sorted set of the
     * listed values.
     */
    private final Set<String> btoPolicies;
    private final Set<String> ordlinPolicies;
}
