/*
 * Works out how many more units of a part may still be received against an expected quantity,
 * using the over-receiving policy rows loaded for the warehouse. The whole-unit path scans those
 * rows in up to four passes, most specific first: part plus client, then supplier, then client id,
 * then the default row. It applies the rule of the first row that matches. The catch-quantity path
 * instead takes the first usable BY-CATCH_QTY configuration row. Both paths return the expected
 * quantity raised by the allowance, minus what is already received, floored at zero.
 */
package com.belberen.wmd.receiving;

import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.util.MocaUtils;

public class OvrRcvUtils {

    //Store mnemonic constants to use in over-receiving
    private static final int CHECK_BY_PART_AND_CLIENT = 0;
    private static final int CHECK_BY_SUPPLIER = 1;
    private static final int CHECK_BY_CLIENT_ID = 2;
    /**
     * Set to 4 rather than 3 because pass 3, which has no named constant, is the default NONE/NONE
     * pass in the final else branch; reaching 4 means either a row matched or all four passes came
     * up empty.
     */
    private static final int FINISHED_CHECKING = 4;

    /**
     * Reloads the warehouse's policies on every call and returns the units still receivable; e.g.
     * expected 100, a 10 PRCT rule and 95 already received give 110 - 95 = 15.
     */
    public static int calculateAvailableOverReceivingQty(int expQty, int curQty,
            String supnum, String prtnum, String prtClientId, String whId)
            throws MocaException {
        MocaResults policies = loadCache(whId);

        return calculateAvailableQty(policies, expQty, curQty, supnum, prtnum,
                prtClientId, whId);
    }

    /**
     * The result depends only on the loaded policy rows and the two quantities; the supplier, part
     * and client arguments do not change it.
     */
    public static double calculateAvailableOverReceivingCatchQty(double expQty,
            double curQty, String supnum, String prtnum, String prtClientId,
            String whId) throws MocaException {
        MocaResults policies = loadCache(whId);

        return calculateAvailableCatchQty(policies, expQty, curQty);
    }

    private static double calculateAvailableCatchQty(MocaResults policies,
            double expQty, double curQty) {
        MocaContext moca = MocaUtils.currentContext();
        double rtflt1;
        // Rewinds so the scan starts at the first row whatever position the result set was left
        // in.
        policies.reset();
        while (policies.hasNext()) {
            policies.next();
            // Unlike the unit calculation, rows here are not filtered by wh_id. Rows with a
            // missing or non-positive value or an unknown rtstr1 are skipped and the next row is
            // tried, while the first usable row ends the scan through the break below.
            if ("BY-CATCH_QTY".equals(policies.getString("polvar"))
                    && "CONFIGURATION".equals(policies.getString("polval"))) {
                String rtstr1 = policies.getString("rtstr1");
                if ("PRCT".equalsIgnoreCase(rtstr1)) {
                    if (policies.isNull("rtflt1")) {
                        continue;
                    }
                    rtflt1 = policies.getDouble("rtflt1");
                    //If it is not greater than 0, then it is disabled or useless
                    if (!(rtflt1 > 0.0)) {
                        continue;
                    }
                    // Only the increment is truncated to a whole number: expected 12.5 with rtflt1
                    // 10 adds (int) 1.25 = 1, giving 13.5.
                    expQty += (int) (expQty * (rtflt1 / 100));
                    moca.trace("Over-receive allowed by " + rtflt1 + "%");
                }
                else if ("UQTY".equalsIgnoreCase(rtstr1)) {
                    if (policies.isNull("rtnum1")) {
                        continue;
                    }
                    int rtnum1 = policies.getInt("rtnum1");
                    if (rtnum1 <= 0) {
                        continue;
                    }
                    expQty += rtnum1;
                    moca.trace("Over-receive allowed by " + rtnum1);
                }
                else {
                    //Unrecognized policy type, so skip it
                    continue;
                }
                break;
            }
        }
        return Math.max(0, expQty - curQty);

    }

    /**
     * Each pass walks every row, ignoring rows of other warehouses, and looks for one
     * polvar/polval pair; when a pass ends without a match the counter moves to the next pass and
     * the rows are rewound. An empty result set skips the loop and leaves the expected quantity
     * unchanged. whId must be non-null since it is the receiver of equals.
     */
    private static int calculateAvailableQty(MocaResults policies, int expQty,
            int curQty, String supnum, String prtnum, String prtClientId,
            String whId) throws MocaException {
        MocaContext moca = MocaUtils.currentContext();
        int currentlyCheckingBy = CHECK_BY_PART_AND_CLIENT;

        policies.reset();

        if (policies.hasNext()) {
            while (currentlyCheckingBy < FINISHED_CHECKING) {
                policies.next();
                if (whId.equals(policies.getString("wh_id"))) {
                    if (currentlyCheckingBy == CHECK_BY_PART_AND_CLIENT) {
                        // Part-level policy values are stored as part number and part client
                        // joined with a pipe, e.g. part A1 for client C1 matches polval A1|C1.
                        String prtClient = prtnum + "|" + prtClientId;
                        if (policyMatchVarAndVal(policies, "prtnum",
                                prtClient)) {
                            moca.trace("Over-receive policy found for part/client[" +
                                     prtClient + "]");
                            currentlyCheckingBy = FINISHED_CHECKING;
                        }
                    }
                    else if (currentlyCheckingBy == CHECK_BY_SUPPLIER) {
                        if (policyMatchVarAndVal(policies, "supnum", supnum)) {
                            moca.trace("Over-receive policy found for supplier[" +
                                    supnum + "]");
                            currentlyCheckingBy = FINISHED_CHECKING;
                        }
                    }
                    else if (currentlyCheckingBy == CHECK_BY_CLIENT_ID) {
                        if (policyMatchVarAndVal(policies, "client_id",
                                prtClientId)) {
                            moca.trace("Over-receive policy found for client_id[" +
                                    prtClientId + "]");
                            currentlyCheckingBy = FINISHED_CHECKING;
                        }
                    }
                    else {
                        if (policyMatchVarAndVal(policies, "NONE", "NONE")) {
                            moca.trace("Using the default over-receive policy");
                            currentlyCheckingBy = FINISHED_CHECKING;
                        }
                    }

                    //We found a match, so lets go ahead and calculate the values
                    if (currentlyCheckingBy == FINISHED_CHECKING) {
                        String rtstr1 = policies.getString("rtstr1");
                        if ("PRCT".equalsIgnoreCase(rtstr1)) {
                            int pct = policies.getInt("rtnum1");
                            // The compound assignment narrows back to int, so the result is
                            // truncated: expected 15 at 10% gives 15 + 1.5 = 16.5, stored as 16.
                            expQty += expQty * (pct / 100.0);
                            moca.trace("Over-receive allowed by " + pct + "%");
                        }
                        else if ("UQTY".equalsIgnoreCase(rtstr1)) {
                            int qty = policies.getInt("rtnum1");
                            expQty += qty;
                            moca.trace("Over-receive allowed by qty of " + qty);
                        }
                        else if ("CST_THRESH".equalsIgnoreCase(rtstr1)) {
                            // The cost threshold becomes extra units by dividing it by the part's
                            // unit cost; a threshold of 50 at unit cost 20 adds 2.5, so expected
                            // 100 becomes 102 after truncation. A non-positive threshold, or a
                            // null or zero cost, leaves the quantity as it was.
                            double thresh = policies.getDouble("rtflt1");
                            if (thresh > 0) {
                                String query = "select untcst "
                                        + "  from prtmst_view "
                                        + " where prtnum = :prtnum "
                                        + "   and prt_client_id = :prt_client_id "
                                        + "   and wh_id = :wh_id ";

                                MocaArgument[] args = new MocaArgument[] {
                                        new MocaArgument("prtnum", prtnum),
                                        new MocaArgument("prt_client_id",
                                                prtClientId),
                                        new MocaArgument("wh_id", whId) };

                                MocaResults rs = moca.getDb().executeSQL(
                                        query, args);
                                rs.next();
                                if (!rs.isNull("untcst")) {
                                    double untcst = rs.getDouble("untcst");
                                    if (untcst != 0) {
                                        double rtflt1 = policies
                                                .getDouble("rtflt1");

                                        expQty += (rtflt1 / untcst);
                                        moca.trace("Over-receive allowed by cost of " +
                                                rtflt1 + "%");
                                    }
                                }
                            }
                        }
                        else {
                            //Unrecognized policy type, so stop without
                            //adjusting the quantity
                            break;
                        }
                        break;
                    }
                }
                // Advances to the next pass after the last row; when the default pass also fails
                // this sets the counter to 4 and the loop exits with no adjustment.
                if (!policies.hasNext() && currentlyCheckingBy < FINISHED_CHECKING) {
                    currentlyCheckingBy += 1;
                    policies.reset();
                }
            }
        }

        return Math.max(0, expQty - curQty);
    }

    private static boolean policyMatchVarAndVal(MocaResults policies,
            String polvar, String polval) {
        // Both sides compare case-insensitively, and a null column value never matches.
        return polvar.equalsIgnoreCase(policies.getString("polvar"))
                && polval.equalsIgnoreCase(policies.getString("polval"));
    }

    /**
     * Holds nothing itself; each call traces and fetches the warehouse's over-receive policy rows
     * through ReceivingPolicies.
     */
    private static MocaResults loadCache(String whId) throws MocaException {
        MocaContext moca = MocaUtils.currentContext();

        moca.trace("loading policies");

        return ReceivingPolicies.getAllOverReceivePolicies(whId);
    }
}
