package com.belberen.wmd.intrinsic;

import com.belberen.mcs.MissingArgumentException;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;

import java.util.Date;

/**
 * MOCA command that records item freshness for customers on a trailer or manifest and returns one
 * row per item, client and customer processed.
 */
public class ProcessCustomerPartFreshnessDates {
    
    private final MocaContext mocaCtxt;

    /**
     * Creates a new instance of this Java MOCA command. This constructor uses
     * the context of the current thread.
     */
    public ProcessCustomerPartFreshnessDates() {
        mocaCtxt = MocaUtils.currentContext();
    }

    /**
     * Creates a new instance of this Java MOCA command using the specified
     * context.
     * 
     * @param context the MOCA context to use
     */
    public ProcessCustomerPartFreshnessDates(MocaContext context) {
        mocaCtxt = context;
    }
    
    /**
     * At least one of trailerId or manifestId must be non-empty. When both are given, only the
     * trailer is used. Returns an empty result set when no freshness details are found.
     */
    public final MocaResults execProcessCustomerPartFreshnessDates(String trailerId, String manifestId)
        throws MocaException {
        // The error names trlr_id even when the manifest ID is the missing one.
        if ((trailerId == null || trailerId.isEmpty()) && (manifestId == null || manifestId.isEmpty())) {
            throw new MissingArgumentException("trlr_id");
        }

        // Each row names, in rtstr1, a column of the freshness-detail rows that may hold a
        // customer number. This runs outside the try, so a NotFoundException here is not turned
        // into an empty result.
        MocaResults cstOrdRes = getCustomerReqOrder();
        MocaResults invRes = null;
        // Stop processing if no records returned
        try {
            if (trailerId != null && !trailerId.isEmpty()) {
                invRes = getTrailerOrderLineFreshnessDetails(trailerId);
            } else {
                invRes = getManifestOrderLineFreshnessDetails(manifestId);
            }
        } catch (NotFoundException nfEx) {
            // An empty detail lookup is a normal outcome, so it returns empty results rather than
            // an error.
            return new SimpleResults();
        }

        EditableResults retRes = new SimpleResults();
        retRes.addColumn("cstnum", MocaType.STRING);
        retRes.addColumn("client_id", MocaType.STRING);
        retRes.addColumn("prtnum", MocaType.STRING);
        retRes.addColumn("frsdte", MocaType.DATETIME);

        while (invRes.next()) {
            // Rewinds the customer columns so that every detail row is checked against all of them
            // from the first.
            cstOrdRes.reset();
            while (cstOrdRes.next()) {
                // Get customer number column
                String columnName = cstOrdRes.getString("rtstr1");
                // The column name comes from the data, so each detail row may take its customer
                // number from a different column. Only the first non-empty one is processed,
                // because of the break below.
                String custNumber = invRes.getString(columnName);

                // Process customer number
                if ((custNumber != null && !custNumber.isEmpty())) {
                    // Process item freshness date by expiration date
                    processItemFreshnessByExpirationDate(invRes.getString("prtnum"), invRes.getString("client_id"),
                            custNumber, invRes.getDateTime("expire_dte"));

                    // Add item to result set
                    addResults(retRes, invRes.getString("prtnum"), invRes.getString("client_id"), custNumber,
                            invRes.getDateTime("expire_dte"));

                    // Break out of column loop
                    break;
                }
            }
        }

        // An empty result set is replaced by a fresh one with no columns.
        retRes.reset();
        if (retRes.getRowCount() == 0) {
            retRes = new SimpleResults();
        }

        // Done
        return retRes;
    }
    
    /**
     * Executes the Get Customer Requirement Order command.
     * @return the results of the get command
     * @throws MocaException if a MOCA error occurs
     */
    private MocaResults getCustomerReqOrder() throws MocaException {
        return mocaCtxt.executeInline("get customer requirement order");
    }
    
    /**
     * Executes the Get Trailer Order Line Freshness Details command.
     * @param trailerId the trailer ID to get
     * @return the results of the get command
     * @throws MocaException if a MOCA error occurs
     */
    private MocaResults getTrailerOrderLineFreshnessDetails(String trailerId) throws MocaException {
        return mocaCtxt.executeCommand(
                            "get trailer order line freshness details " +
                                "    where trlr_id = @trlr_id",
                            new MocaArgument[] { new MocaArgument("trlr_id", trailerId) });
    }
    
    /**
     * Executes the Get Manifest Order Line Freshness Details command.
     * @param manifestId the manifest ID to get
     * @return the results of the get command
     * @throws MocaException if a MOCA error occurs
     */
    private MocaResults getManifestOrderLineFreshnessDetails(String manifestId) throws MocaException {
        return mocaCtxt.executeInline(
                            "get manifest order line freshness details " +
                                "    where mfstid = @mfstid",
                            new MocaArgument[] { new MocaArgument("mfstid", manifestId) });
    }
    
    /**
     * Executes the Process Item Freshness by Expiration Date command.
     * @param itemNumber item number to process
     * @param clientId client ID to process
     * @param customerNumber customer number to process
     * @param expirationDate expiration date to process
     * @throws MocaException if a MOCA error occurs
     */
    private void processItemFreshnessByExpirationDate(String itemNumber, String clientId, String customerNumber, Date expirationDate) throws MocaException {
        mocaCtxt.executeCommand(
                            "process item freshness by expiration date " +
                                "    where prtnum     = @prtnum " +
                                "                 and client_id  = @client_id " +
                                "              and cstnum     = @cstnum " +
                                "                 and expire_dte = @expire_dte",
                    new MocaArgument[] { new MocaArgument("prtnum", itemNumber),
                                         new MocaArgument("client_id", clientId),
                                         new MocaArgument("cstnum", customerNumber),
                                         new MocaArgument("expire_dte", expirationDate) });
    }
    
    /**
     * The expiration date passed in is written to the frsdte column.
     */
    private void addResults(EditableResults retRes, String itemNumber, String clientId, String customerNumber, Date freshnessDate) throws MocaException {
        retRes.addRow();
        retRes.setStringValue("cstnum", customerNumber);
        retRes.setStringValue("client_id", clientId);
        retRes.setStringValue("prtnum", itemNumber);
        retRes.setDateValue("frsdte", freshnessDate);
    }
}
