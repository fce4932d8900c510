package com.belberen.wmd.pick;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaArgument;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.RequiredArgumentException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.util.MocaUtils;
import com.belberen.wmd.WMDErrors;
import com.belberen.wmd.pm.ManifestExecutor;
import com.belberen.wmd.pm.ShipmentManifestResult;
import com.belberen.wmd.pm.ShipmentManifester;
import com.belberen.wmd.pm.ShipmentManifesterCallable;
import com.belberen.wmd.pm.ShipmentManifesterImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;

/**
 * Registers allocation completion for each candidate shipment and returns one row per shipment it
 * tried to register. The policy flags below are instance fields set by loadPolicies, and
 * getUnregisterPick and registerPick read them, so each call must load policies first.
 */
public class ProcessPickReleaseRegistration
{

    /**
     * wh_id is required. pcksts defaults to "P", and comflg and skip_rpl_chk default to 0. When no
     * candidate shipment exists, an empty result is returned and nothing is registered.
     */
    public MocaResults execProcessPickReleaseRegistration(String pcksts,
            String cmbcod, String wrkref, String ship_id, String wh_id,
            Integer comflg, Integer skip_rpl_chk) throws MocaException
    {
        if (wh_id == null || wh_id.isEmpty())
        {
            throw new RequiredArgumentException("process",
                    "pick release registration", "warehouse id");
        }

        pcksts = (pcksts == null) ? "P" : pcksts;

        comflg = (comflg == null) ? 0 : comflg;

        skip_rpl_chk = (skip_rpl_chk == null) ? 0 : skip_rpl_chk;

        // This must run before getUnregisterPick, because palletctl and skipping_rplchk decide
        // which filters go into its SQL.
        loadPolicies(wh_id, skip_rpl_chk);

        MocaResults rsUnregisterPick = getUnregisterPick(cmbcod, wrkref,
                ship_id, pcksts, wh_id);

        if (!rsUnregisterPick.hasNext())
        {
            // There are no unregistered picks.  Report this to the user
            // and then simply return.
            _moca
                    .trace("There are currently no unregistered (incomplete alloc) shipments!");
            return new SimpleResults();
        }

        _moca.trace("Read the unregistered shipments " + 
                (skipping_rplchk ? "replenishments ignored" : "skipped any with replenishments"));

        return (registerPick(rsUnregisterPick, cmbcod, wrkref, ship_id, comflg));
    }

    /*
     * If policies loaded indicate that the Process Pick Release Command is not
     * configured for this system, throw Exception and exit.
     */
    private void loadPolicies(String wh_id, Integer skip_rpl_chk)
            throws MocaException
    {
        MocaResults rs = new SimpleResults();

        try
        {
            // Determine if Pick Release is enabled in the installed
            // configuration
            rs = _moca
                    .executeCommand("   get installed configuration "
                            + " where component = 'PICK-RELEASE'   and wh_id = @wh_id ",
                            new MocaArgument("wh_id", wh_id));
            rs.next();
            // Each configuration lookup reads the first row without checking for one. A
            // PICK-RELEASE value of 0 aborts with error 10058 before any shipment is touched.
            if (rs.getInt("installed") == 0)
            {
                _moca
                        .trace("Policies loaded indicate that the Process Pick Release Command is not configured for this system");
                _moca.trace("Aborting.");
                // WM_CODE "_policy_not_configured"
                throw new MocaException(WMDErrors.eINT_MISSING_POLDAT);
            }
            
            // Determine if cross-docking is configured
            rs = _moca.executeCommand("   get installed configuration "
                    + " where component = 'CROSS-DOCKING'   and wh_id = @wh_id ",
                    new MocaArgument("wh_id", wh_id));
            rs.next();
            // Cross-docking counts as configured only when installed is exactly 1.
            xDock = (rs.getInt("installed") == 1);            
            
            // Determine if PALLETCTL is configured
            rs = _moca.executeCommand("   get installed configuration "
                    + " where component = 'PALLETCTL'   and wh_id = @wh_id ",
                    new MocaArgument("wh_id", wh_id));
            rs.next();
            palletctl = (rs.getInt("installed") == 1);            

            rs = _moca
                    .executeCommand("  list policies "
                            + " where polcod = 'PICK-RELEASE'   and polvar = 'MISCELLANEOUS'   and polval = 'RELEASE-BY-GROUPING'   and wh_id = @wh_id catch(-1403)",
                            new MocaArgument("wh_id", wh_id));
            // When the RELEASE-BY-GROUPING policy row or its rtstr1 is missing, skipping_rplchk
            // stays false even if the caller passed skip_rpl_chk = 1.
            if (rs.hasNext())
            {
                rs.next();
                if (!rs.isNull("rtstr1"))
                {
                    // Replenishment checks are skipped when the policy value is NONE or the caller
                    // asks for it with 1.
                    skipping_rplchk = rs.getString("rtstr1").equals("NONE")
                            || skip_rpl_chk == 1;
                }
            }
            
            // Determine if threaded manifesting after registration is enabled
            rs = _moca
                    .executeCommand("  list policies "
                            + " where polcod = 'PARCEL-MANIFEST'   " +
                            		"and polvar = 'THREADING'" +
                            		"   " +
                            		"and polval = 'ENABLED' " +
                            		"  and wh_id = @wh_id catch(-1403)",
                            new MocaArgument("wh_id", wh_id));
            if (rs.hasNext())
            {
                rs.next();
                if (!rs.isNull("rtnum1"))
                {
                    // Only an rtnum1 of 1 turns on queueing of registered shipments for
                    // manifesting.
                    manifestToHoldEnabled = rs.getInt("rtnum1") == 1;
                }
                
                
            }
            return;
        }
        catch (MocaException ex)
        {
            throw ex;
        }
    }

    private MocaResults getUnregisterPick(String cmbcod, String wrkref,
            String ship_id, String pcksts, String wh_id) throws MocaException
    {
        MocaResults rs = new SimpleResults();

        // Yields one row per distinct ship_id, schbat and wh_id. The cmbcod, wrkref and ship_id
        // filters are added only when the argument is non-null. Shipments are left out if their
        // batch is in AINP status, their alcdte is already set, any of their picks has pipflg = 1,
        // or (unless skipping_rplchk) they have a replenishment whose status is not X or W.
        String selectUnregisterPick = ("[select pps.*"
                + "   from (select distinct pw.ship_id, pw.schbat, pw.wh_id"
                + "           from pckbat pb, pckwrk_view pw, shipment sh"
                + "          where pw.pcksts  = @pcksts "
                + "           and pb.batsts != '" + "AINP"
                + "' " + "           and pb.schbat = pw.schbat "
                + "           and pw.ship_id = sh.ship_id "
                + (cmbcod == null ? "" : "           and pw.cmbcod = @cmbcod ")
                + (wrkref == null ? "" : "           and pw.wrkref = @wrkref ")
                + (ship_id == null ? "" : "           and pw.ship_id = @ship_id ")
                + (palletctl ? "           and (pw.palctlsts = 'DONE' "
                        + "               or pw.palctlsts is null )" : "")
                + "           and pw.wh_id = @wh_id "
                + "           and sh.alcdte is null "
                + "      group by pw.ship_id, pw.schbat, pw.wh_id) pps "
                + "  where "
                + "    not exists "
                + "      (select 1 "
                + "         from pckwrk_view "
                + "        where pckwrk_view.pipflg = 1 "
                + "          and pckwrk_view.ship_id = pps.ship_id)" +
                // Exclude shipments that still have open replenishment work
                (skipping_rplchk ? "" : "    and not exists       (select 1          from rplwrk r         where r.rplsts not in             ('X',             'W')           and r.ship_id      = pps.ship_id)")
                + "]");

        try
        {
            rs = _moca.executeCommand(selectUnregisterPick,
                    new MocaArgument("pcksts", pcksts),
                    new MocaArgument("cmbcod", cmbcod),
                    new MocaArgument("wrkref", wrkref),
                    new MocaArgument("ship_id", ship_id),
                    new MocaArgument("wh_id", wh_id));
            return rs;
        }
        catch (NotFoundException e)
        {
            // No match yields an empty result, so the caller takes its "no unregistered picks"
            // path instead of failing.
            return new SimpleResults();
        }
        catch (MocaException ex)
        {
            throw ex;

        }

    }

    /**
     * A false result holds the shipment back in registerPick. The result is true when the
     * shipment's rrlflg is set. Any MocaException from that first lookup, including no row with a
     * non-null rrlflg, gives false.
     */
    private boolean processXDock(String ship_id)
    {
        MocaResults rs = new SimpleResults();
        try
        {
            rs = _moca
                    .executeCommand("[select rrlflg"
                            + "   from shipment " + " where ship_id = @ship_id "
                            + "   and rrlflg is not null]",
                            new MocaArgument("ship_id", ship_id));
            rs.next();
            if (rs.getBoolean("rrlflg"))
                return true;
        }
        catch (MocaException ex)
        {
            return false;
        }
        // The result is false when the shipment has an xdkwrk row with alcqty 0 and none with
        // alcqty above 0. Any MocaException from this lookup, such as no such row, gives true.
        try
        {
            rs = _moca
                    .executeCommand("[select 1"
                            + "   from xdkwrk" + "  where ship_id = @ship_id "
                            + "   and alcqty = 0 " + "   and rownum < 2 "
                            + "   and not exists (select 'x'  "
                            + "                 from xdkwrk "
                            + "                    where ship_id = @ship_id "
                            + "                      and alcqty  > 0)] ",
                            new MocaArgument("ship_id", ship_id));

            return false;
        }
        catch (MocaException ex)
        {
            return true;
        }
    }

    /**
     * skipflg is 1 when completeAllocation returned COMPLETE_WITH_SKIP. A shipment held back by
     * the replenishment or cross-dock checks gets no row at all.
     */
    private EditableResults registerPick(MocaResults rsUnregisterPick,
            String _cmbcod, String _wrkref, String _ship_id, Integer commit)
            throws MocaException
    {

        EditableResults rsRegisteredPicks = _moca.newResults();
        MocaResults rs = new SimpleResults();

        rsRegisteredPicks.addColumn("ship_id", MocaType.STRING, 120);
        rsRegisteredPicks.addColumn("schbat", MocaType.STRING, 120);
        rsRegisteredPicks.addColumn("wh_id", MocaType.STRING, 120);

        // skipflg indicates whether registering the shipment's allocation
        // completion failed
        rsRegisteredPicks.addColumn("skipflg", MocaType.INTEGER);

        while (rsUnregisterPick.next())
        {
            RegistrationShipment shipment = new RegistrationShipmentImpl(
                    rsUnregisterPick.getString("ship_id"));
            String schbat = rsUnregisterPick.getString("schbat");
            String wh_id = rsUnregisterPick.getString("wh_id");
            int rplCount = 0;

            // This path runs only for a specific work reference. If that work belongs to a
            // cross-dock order line with a destination location, the shipment is registered at
            // once. The replenishment and processXDock checks are bypassed. catch(-1403) turns "no
            // rows" into an empty result, so hasNext decides.
            if (xDock && _wrkref != null)
            {
                // We might be dealing with xdocks.
                rs = _moca
                        .executeCommand("[select sh.dstloc "
                                + "   from pckwrk_dtl p, "
                                + "        shp_dst_loc sh, "
                                + "        ord_line ol "
                                + "  where p.wrkref    = @wrkref "
                                + "    and sh.dstloc is not null "
                                + "    and ol.xdkflg   = '1' "
                                + "    and p.ship_id   = sh.ship_id "
                                + "    and p.client_id = ol.client_id "
                                + "    and p.ordnum    = ol.ordnum "
                                + "    and p.wh_id     = ol.wh_id "
                                + "    and p.ordlin    = ol.ordlin "
                                + "    and p.ordsln    = ol.ordsln] catch(-1403)",
                                new MocaArgument("wrkref", _wrkref));
                if (rs.hasNext())
                {
                    // We have found an XDOCK.  Handle this appropriately.
                    RegisterResult result = completeAllocation(shipment, schbat,
                            wh_id, commit);
                    rsRegisteredPicks.addRow();
                    rsRegisteredPicks.setStringValue("ship_id", shipment
                            .getShipmentID());
                    rsRegisteredPicks.setStringValue("schbat", schbat);
                    rsRegisteredPicks.setStringValue("wh_id", wh_id);
                    rsRegisteredPicks.setIntValue("skipflg", result == RegisterResult.COMPLETE ? 0 : 1);
                    continue;
                }
            }

            // Check that there are no outstanding Replenishments
            if (!skipping_rplchk)
            {
                // Replenishments referenced by xdkwrk are left out of the count, so cross-dock
                // replenishments never block registration.
                rs = _moca
                        .executeCommand("[select count(rplwrk.rplref) rplcnt "
                                + "  from shipment_line shplin, rplwrk "
                                + " where rplwrk.ship_line_id = shplin.ship_line_id "
                                + "   and shplin.ship_id = @ship_id "
                                + "   and rplwrk.rplref not in "
                                + "                (select xdkwrk.rplref "
                                + "                   from xdkwrk "
                                + "                  where xdkwrk.rplref = rplwrk.rplref)]",
                                new MocaArgument("ship_id", shipment.getShipmentID()));
                rs.next();
                rplCount = rs.getInt("rplcnt");
            }

            if (rplCount > 0)
            {
                // Don't include anything with replenishment records, except
                // for crossdock replenishments.
                // A specific request (work reference, combination code or
                // shipment) fails; otherwise the shipment is skipped.
                if (_wrkref != null || _cmbcod != null || _ship_id != null)
                {
                    _moca
                            .trace("  ...Replenishments still exist on specific read, returning error ...");
                    // WM_CODE "_repl_still_exist"
                    throw new MocaException(WMDErrors.eINT_PICK_REL_REPLENS_EXIST);
                }
                else
                {
                    continue;
                }
            }

            // Follows the same rule with error 10325: a specific request fails, and a general run
            // skips the shipment.
            if (xDock && !processXDock(shipment.getShipmentID()))
            {
                // A specific request fails; otherwise the shipment is skipped.
                if (_wrkref != null || _cmbcod != null || _ship_id != null)
                {
                    _moca
                            .trace("  ...XDocks still exist on specific read, returning error ...");
                    // WM_CODE "_xdk_still_exist"
                    throw new MocaException(WMDErrors.eINT_XDOCK_EXISTS);
                }
                else
                {
                    continue;
                }
            }

            RegisterResult result = completeAllocation(shipment, schbat, wh_id, commit);

            rsRegisteredPicks.addRow();
            rsRegisteredPicks.setStringValue("ship_id", shipment
                    .getShipmentID());
            rsRegisteredPicks.setStringValue("schbat", schbat);
            rsRegisteredPicks.setStringValue("wh_id", wh_id);
            rsRegisteredPicks.setIntValue("skipflg", result ==
                    RegisterResult.COMPLETE ? 0 : 1);
        }

        // Manifest any needed shipments here at the global registration level
        // rather than individually processing them after each registration
        manifestRegisteredShipments(shipmentManifestSet);

        return rsRegisteredPicks;
    }
    
    /**
     * Completes allocation  
     * @param shipment the shipment to complete allocation for
     * @param schbat the schbat the shipment belongs to
     * @param wh_id the warehouse the shipment belongs to
     * @param commit 0 to indicate that we should not commit, or 1 to indicate we should
     * @return the result of this operation. If successful, a COMPLETE result is returned.
     * If the registration failed, a COMPLETE_WITH_SKIP result will be returned
     * @throws MocaException if there is a problem while handling a failed registration
     */
    private RegisterResult completeAllocation(RegistrationShipment shipment, String schbat, 
            String wh_id, Integer commit) throws MocaException
    {
        // On any failure the shipment's alcdte is reset to null. That keeps it matching the
        // unregistered-pick query, so a later run picks it up again. Error 10172 also raises the
        // cartonization failure event. Nothing is committed unless commit is 1.
        int errcode = 0;
        try
        {
            _moca
                    .executeCommand("register shipment allocation complete "
                            + "   where ship_id   = @ship_id "
                            + "     and schbat    = @schbat "
                            + "     and wh_id     = @wh_id ",
                            new MocaArgument("ship_id", shipment.getShipmentID()),
                            new MocaArgument("schbat", schbat),
                            new MocaArgument("wh_id", wh_id)
            );

            // Prepare to mark the shipment as ready for manifesting
            if (manifestToHoldEnabled && commit == 1)
            {
                prepareToManifest(shipment);
                _moca.commit();
            }
            else if (commit == 1)
            {
                _moca.commit();
            }
            return RegisterResult.COMPLETE;
        }
        catch (MocaException ex)
        {
            _moca.trace("Error when registering completion of ship  "
                    + shipment.getShipmentID());
            errcode = ex.getErrorCode();
            // Reset the shipment's allocation date
            _moca.executeCommand("[update shipment "
                    + "   set alcdte = NULL " + " where ship_id     = @ship_id ]",
                    new MocaArgument("ship_id", shipment.getShipmentID()));
            // WM_CODE "_cartonization_failure"
            if (errcode == WMDErrors.eINT_PARM_MISMATCH)
            {
                // Raise event for cartonization fail
                _moca
                        .executeCommand(" raise ems event for cartonization failure "
                                + "   where ship_id   = @ship_id "
                                + "     and wh_id     = @wh_id ",
                                new MocaArgument("ship_id", shipment.getShipmentID()),
                                new MocaArgument("wh_id", wh_id)
                );
            }
            if (commit == 1)
            {
                _moca.commit();
            }
            return RegisterResult.COMPLETE_WITH_SKIP;
        }
    }

    /**
     * 
     * Queues the shipment for manifesting and clears its allocation date
     * 
     * @param shipment the shipment that should be manifested later on.
     * @throws MocaException
     */
    private void prepareToManifest(RegistrationShipment shipment) 
        throws MocaException
    {
        // The set holds each ship_id once, because RegistrationShipmentImpl compares and hashes by
        // shipment ID.
        shipmentManifestSet.add(shipment);
        _moca.executeCommand("[update shipment "
                + "   set alcdte = NULL "
                + " where ship_id = @ship_id]",
                new MocaArgument("ship_id", shipment.getShipmentID()));
    }

    /**
     * Manifests all of the shipments passed into this function. This call is made after
     * registration is complete so that the scope of the registration transaction doesn't
     * span over into manifesting scope.
     * 
     * @param shipments the groups of shipments to be manifested once registration is
     *          complete
     */
    private void manifestRegisteredShipments(Set<RegistrationShipment> shipments)
        throws MocaException
    {
        // Returns without work when manifesting after registration is off or nothing was queued.
        if (!manifestToHoldEnabled)
        {
            return;
        }
        
        if (shipments.isEmpty())
        {
            return;
        }
        
        ManifestExecutor executor = ManifestExecutor.getInstance();

        _moca.trace("Manifesting " + shipments.size() +
                " shipment(s) on " + executor.getPoolSize() + 
                " threads");   
        
        long startTime = System.nanoTime();
        double totalThreadExecTime = 0.0;
        if (executor.getPoolSize() == 1)
        {
            // If the executor has a pool size of one, then don't spend the time
            // and cycles to create a pooled process. Manifest the tasks on
            // the main thread.
            totalThreadExecTime = singleThreadedManifest(shipments);
        }
        else
        {
            // Else, run this over a thread pool so that the tasks can be run in parallel
            totalThreadExecTime = multiThreadedManifest(executor, shipments);
        }

        long endTime = System.nanoTime();
        // Integer division truncates nanoseconds to tenths of a second. For example, 2,345,000,000
        // ns gives 23, which is reported as 2.3.
        long elapsedTenths = (endTime - startTime) / 100000000;
        double seconds = Double.valueOf(elapsedTenths) / 10;
        // The early return on an empty set means shipments.size() is at least 1 here.
        BigDecimal aveManifestTime = new BigDecimal(totalThreadExecTime/shipments.size());
        aveManifestTime = aveManifestTime.setScale(3, BigDecimal.ROUND_HALF_UP);
        BigDecimal totThreadTime = new BigDecimal(totalThreadExecTime);
        totThreadTime = totThreadTime.setScale(3, BigDecimal.ROUND_HALF_UP);
        _moca.trace("Shipments processed     : " + shipments.size());
        _moca.trace("Threads                 : " + executor.getPoolSize());
        _moca.trace("Average processing time : " + aveManifestTime.doubleValue());
        _moca.trace("Total thread exec time  : " + totThreadTime);
        _moca.trace("Mainline Execution time : " + seconds);
    }
    
    /**
     * Single-threaded manifest step
     * 
     * @param shipments the shipments to manifest
     * @return the total thread execution time spent in individual manifesting threads processing
     * @throws MocaException if there is some error during manifesting
     */
    private double singleThreadedManifest(Set<RegistrationShipment> shipments)
            throws MocaException
    {
        ShipmentManifester manifester = new ShipmentManifesterImpl();
        double totalExecTime = 0.0;
        _moca.trace("Using main execution thread for manifesting");
        // The first manifesting error stops the loop and propagates. Shipments already manifested
        // stay manifested.
        for (RegistrationShipment shipment : shipments)
        {   
            try
            {
                ShipmentManifestResult result = manifester.processShipment(shipment.getShipmentID());
                totalExecTime += result.getManifestTime();
            }
            catch (MocaException e)
            {                    
                _moca.trace("Exception while manifesting shipment " 
                        + shipment.getShipmentID());
                throw e;
            }
        }
        return totalExecTime;
    }
    
    /**
     * Multi-threaded manifesting step
     * 
     * @param executor the ManifestExecutor to use for producing the multithreaded
     *      execution
     * @param shipments the shipments to manifest 
     * @return the total thread execution time spent in individual manifesting threads processing
     */
    private double multiThreadedManifest(ManifestExecutor executor, Set<RegistrationShipment> shipments)
    {
        ArrayList<Callable<Object>> callables = new ArrayList<Callable<Object>>();
        for (RegistrationShipment shipment : shipments)
        {
            callables.add(new ShipmentManifesterCallable(shipment.getShipmentID()));
        }
        CompletionService<Object> completionService = executor.executeGroupAsynchronously(callables);
        double totalThreadExecTime = 0.0;
        // One callable is submitted per shipment, so take() is called exactly that many times.
        for (int i = 0; i < shipments.size(); i++)
        {
            try
            {   
                // The cast expects each task to produce a ShipmentManifestResult.
                ShipmentManifestResult result = (ShipmentManifestResult) completionService.take().get();
                totalThreadExecTime += result.getManifestTime();
            }
            catch (InterruptedException e)
            {
                _moca.logDebug(e.getMessage());
                // On interrupt the partial sum is returned, and results still pending are not
                // awaited.
                return totalThreadExecTime;
            }
            catch (ExecutionException e)
            {
                // Only log the failure and continue with the remaining shipments.
                _moca.logDebug(e.getMessage());
            }
        }

        return totalThreadExecTime;
    }
    
    /**
     * The context is captured when the instance is created.
     */
    private final MocaContext _moca = MocaUtils.currentContext();
    
    // Are we skipping replenishments
    boolean skipping_rplchk = false;
    
    // Is PALLETCTL configured
    boolean palletctl = false;
    
    // Is XDOCKING configured
    boolean xDock = false;
    
    // Are shipments manifested after registration completes
    boolean manifestToHoldEnabled = false;
    
    Set<RegistrationShipment> shipmentManifestSet =
        new HashSet<RegistrationShipment>();
    
    enum RegisterResult {COMPLETE, COMPLETE_WITH_SKIP};

}
