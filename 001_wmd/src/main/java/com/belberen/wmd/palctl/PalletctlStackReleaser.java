/*
 * Changes locked (LOCK) work for a trailer's carrier move back to PEND under pallet control, with
 * the strategy chosen by the exit point. For TRLRTODOCK, the transport-mode flags decide between
 * releasing all locked work, releasing only stacks whose inventory sits wholly in staging areas,
 * or releasing a default number of stacks. For POST_LOAD_PLAN, the trailer's dock-door status
 * decides between that default stack release and locking all pick work, then unlocking it per
 * unique pallet ID. Default stack release locks everything first, then pulls the next stack from
 * getPalletPositions on each pass. Every query and trace goes through the one MOCA context
 * captured at construction.
 */
package com.belberen.wmd.palctl;

import java.util.HashMap;
import java.util.Map;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.util.MocaUtils;

/**
 * This MOCA command handles the release of stacks to users.
 */
public class PalletctlStackReleaser
{
    /**
     * Set once in the constructor and used by every query and trace in this class, so an instance
     * stays tied to the context that was current when it was built.
     */
    private final MocaContext _moca;

    /**
     * Takes whatever context MocaUtils reports as current at construction time rather than
     * receiving one as a parameter.
     */
    public PalletctlStackReleaser()
    {
        _moca = MocaUtils.currentContext();
    }
    
    /**
     * Execute method for PalletctlStackReleaser.
     * @return A MocaResults object containing the results of the command.
     * @throws MocaException
     * @throws MissingArgumentException
     */
    public MocaResults execPalletctlStackReleaser(
        String trlr_id, 
        String exit_pnt, 
        String wh_id) throws MocaException
    {
        // Throws MissingArgumentException before any query runs if an argument is null or blank,
        // which also guarantees exit_pnt is non-null for the equals checks below.
        validateRequiredArguments(trlr_id, exit_pnt, wh_id);

        // Placeholder only: each branch overwrites rs with its own query results, and the method
        // ends by returning a fresh empty SimpleResults rather than rs.
        MocaResults rs = _moca.newResults();

        // Handle the TRLRTODOCK exit point value
        if (exit_pnt.equals("TRLRTODOCK"))
        {
            try 
            {
                // Reads the warehouse transport-mode flags for the trailer. The mode comes from
                // the shipment when it is set, and otherwise from the carrier detail's carrier
                // type for the same carrier and service level. Only modes with palletctl_flg = 1
                // qualify, so a trailer outside pallet control raises NotFoundException and the
                // method returns an empty result.
                rs = _moca.executeCommand(
                    "[select wh_trnsp_mode.stack_cmpl_flg stack_cmpl_flg, " +
                    "        wh_trnsp_mode.trlr_dck_flg trlr_dck_flg, " +
                    "        wh_trnsp_mode.def_stacks_rel def_stacks_rel " +
                         "   from trlr " + 
                         "   join ship_struct_view " +
                         "     on ship_struct_view.trlr_id = trlr.trlr_id " +
                    "   left outer join cardtl " +
                    "     on cardtl.carcod            = ship_struct_view.carcod " + 
                    "    and cardtl.srvlvl            = ship_struct_view.srvlvl " + 
                         "   join trnsp_mode " +
                         "     on trnsp_mode.trnsp_mode    = nvl(ship_struct_view.trans_mode, " +
                         "                                       cardtl.cartyp) " +
                         "   join wh_trnsp_mode " +
                         "     on wh_trnsp_mode.trnsp_mode = trnsp_mode.trnsp_mode " +
                    "    and wh_trnsp_mode.wh_id      = ship_struct_view.wh_id " +
                    "    and wh_trnsp_mode.wh_id      = @wh_id " + 
                         "  where trnsp_mode.palletctl_flg = 1 " +
                    "    and trlr.trlr_id             = @trlr_id " +
                    "]",
                    commandArgs(trlr_id, wh_id)
                    );
                // Only the first row is read, so if the trailer's shipments resolve to several
                // transport modes, the flags of whichever row comes first decide the whole
                // workflow.
                rs.next();
            }
            catch (NotFoundException e) 
            {
                // No pallet-controlled transport mode matches this trailer in this warehouse, so
                // nothing is released and no error reaches the caller.
                return new SimpleResults();
            }
            catch (MocaException e)
            {
                // NotFoundException is caught first because it is a subtype of MocaException;
                // every other failure propagates unchanged, here and in the matching catch blocks
                // below.
                throw e;
            }
            
            int stackCmplFlg = rs.getInt("stack_cmpl_flg");
            int trlrDckFlg = rs.getInt("trlr_dck_flg");
            int defStacksRel = rs.getInt("def_stacks_rel");
            
            // Stack-completion logic runs when the trailer is not docked, or when it is docked
            // with no default stack count. Flag values other than 0 and 1 match neither branch and
            // release nothing. Example: trlr_dck_flg 1 with def_stacks_rel 0 enters here;
            // trlr_dck_flg 1 with def_stacks_rel 3 goes to the default-stack branch.
            if (trlrDckFlg == 0 || (trlrDckFlg == 1 && defStacksRel == 0))
            {
                // With stack completion set to 1, non-load work is released at once and LOD work
                // only per fully staged stack. With it set to 0, all locked work is released at
                // once. Any other value releases nothing.
                if (stackCmplFlg == 1)
                {
                    try 
                    {
                        rs = null;
                        // Each locked non-LOD work entry tied to the trailer, matched through
                        // either its work reference or its list ID, is piped by reqnum into change
                        // work, which sets it to PEND.
                        rs = _moca.executeCommand(
                            "[select wrkque.reqnum " + 
                                 "   from wrkque, " + 
                                 "        pckwrk_view, " + 
                                 "        shipment_line, " + 
                                 "        shipment, " + 
                                 "        stop, " + 
                                 "        car_move " + 
                                 "  where (wrkque.wrkref         = pckwrk_view.wrkref or " + 
                                 "         wrkque.list_id        = pckwrk_view.list_id) " + 
                                 "   and pckwrk_view.ship_line_id   = shipment_line.ship_line_id " + 
                                 "    and shipment_line.ship_id = shipment.ship_id " + 
                                 "    and shipment.stop_id      = stop.stop_id " + 
                                 "    and stop.car_move_id      = car_move.car_move_id " + 
                                 "    and wrkque.oprcod         <> 'LOD' " +
                                 "   and wrkque.wrksts         = 'LOCK' " +
                                 "   and car_move.trlr_id     = @trlr_id]" + 
                            " | " +
                            " change work " +
                            "    where wh_id  = @wh_id " + 
                            "      and wrksts = '" + "PEND" + "'" +
                               "      and reqnum = @reqnum ",
                               commandArgs(trlr_id, wh_id)
                               );
                    }
                    catch (NotFoundException e) 
                    {
                        // No locked work to release
                    }
                    catch (MocaException e)
                    {
                        throw e;
                    }
                    
                    // Release load work for stacks that are completely staged

                    try
                    {
                        rs = null;
                        // Lists the pallet positions of locked LOD work on the trailer, limited to
                        // positions containing "-0". There is no distinct, so a position appears
                        // once per matching work entry.
                        rs = _moca.executeCommand( 
                            "[select pckwrk_view.pallet_pos " +
                                 "   from wrkque, " + 
                                 "        pckwrk_view, " + 
                                 "        shipment_line, " + 
                                 "        shipment, " + 
                                 "        stop, " + 
                                 "        car_move " + 
                                 "  where wrkque.lodnum = pckwrk_view.pallet_id " + 
                                 "    and pckwrk_view.ship_line_id = shipment_line.ship_line_id " + 
                                 "    and shipment_line.ship_id = shipment.ship_id " + 
                                 "    and shipment.stop_id = stop.stop_id " + 
                                 "    and stop.car_move_id = car_move.car_move_id " + 
                                 "    and wrkque.wrksts = 'LOCK' " +
                                 "   and wrkque.oprcod = 'LOD' " + 
                                 "   and car_move.trlr_id = @trlr_id " +
                                 "    and pckwrk_view.pallet_pos like '%-0%' " +
                                 "]",
                                 commandArgs(trlr_id, wh_id)
                                 );
                        
                        // Each position is handled in its own try block, so a NotFoundException
                        // for one position skips only that position and the loop moves on.
                        while(rs.next()) 
                        {
                            String palletPos = rs.getString("pallet_pos");
                            
                            try
                            {
                                MocaResults tempRS = null;
                                Map<String, Object> posArgs = new HashMap<String, Object>();
                                posArgs.put("pallet_pos", palletPos);
                                // Splits the pallet position into its components; only trlr_side
                                // and row from the first returned row are used.
                                tempRS = _moca.executeCommand(
                                    "get palletctl pallet position components " +
                                         "    where pallet_pos = @pallet_pos",
                                    posArgs
                                    );
                                
                                tempRS.next();
                                
                                // Builds the stack key by joining side and row. With trlr_side "X"
                                // and row "07" the key is "X07", and the "%" appended below turns
                                // it into a LIKE prefix that matches every position in that stack.
                                String trlrPos = tempRS.getString("trlr_side") + tempRS.getString( "row");
                                
                                // A fresh map from commandArgs, so adding trlr_pos here cannot
                                // leak into arguments used by other calls.
                                Map<String, Object> stackArgs = commandArgs(trlr_id, wh_id);
                                stackArgs.put("trlr_pos", trlrPos + "%");
                                
                                // Stays false when the staging query returns no rows, so a stack
                                // is released only if at least one row was seen and every row was
                                // staged.
                                boolean isStackCompletelyStaged = false;
                                
                                tempRS = null;
                                // Returns the staging flag of the area for each location holding
                                // inventory whose pick work belongs to this trailer and to a
                                // position in this stack, giving one row per inventory detail.
                                tempRS = _moca.executeCommand(
                                     "[select aremst.stgflg " +
                                          "   from aremst, " +
                                          "        locmst, " +
                                          "        invlod, " +
                                          "        invsub, " +
                                          "        invdtl, " +
                                          "        pckwrk_view " +

                                          "   where aremst.wh_id               = @wh_id " +
                                          "    and aremst.arecod              = locmst.arecod " +
                                          "    and aremst.wh_id               = locmst.wh_id " +
                                          "    and locmst.stoloc              = invlod.stoloc " +
                                          "    and locmst.wh_id               = invlod.wh_id " +
                                          "    and invlod.lodnum              = invsub.lodnum " +
                                          "    and invsub.subnum              = invdtl.subnum " +
                                          "    and invdtl.wrkref              = pckwrk_view.wrkref " +

                                          "    and pckwrk_view.pallet_pos     like @trlr_pos " +

                                          "    and pckwrk_view.wrkref in " +
                                          "        (select pckwrk_view.wrkref " +
                                          "           from pckwrk_view, " +
                                          "                shipment_line, " +
                                          "                shipment, " +
                                          "                stop, " +
                                          "                car_move " +
                                          "          where pckwrk_view.ship_line_id   = shipment_line.ship_line_id " +
                                          "            and shipment_line.ship_id = shipment.ship_id " +
                                          "            and shipment.stop_id      = stop.stop_id " +
                                          "            and stop.car_move_id      = car_move.car_move_id " +
                                          "            and car_move.trlr_id     = @trlr_id)" +
                                          "]",
                                          stackArgs
                                          );
                                
                                // Check in aremst if the stack is completely staged
                                while(tempRS.next())
                                {
                                    // A single row in an area whose stgflg is not 1 marks the
                                    // stack incomplete and ends the scan early; the stack counts
                                    // as complete only if all rows are 1.
                                    if (tempRS.getInt("stgflg") == 1)
                                    {
                                        isStackCompletelyStaged = true;
                                    }
                                    else
                                    {
                                        isStackCompletelyStaged = false;
                                        break;
                                    }
                                }
                                
                                // Releases the locked LOD work for every position in the completed
                                // stack, reusing stackArgs for trlr_pos, trlr_id and wh_id.
                                if (true == isStackCompletelyStaged)
                                {
                                    // Release
                                    _moca.executeCommand(
                                        "[select wrkque.reqnum " +
                                             "   from wrkque, " + 
                                             "        pckwrk_view, " + 
                                             "        shipment_line, " + 
                                             "        shipment, " +  
                                             "        stop, " +  
                                             "        car_move " +  
                                             "  where wrkque.lodnum         = pckwrk_view.pallet_id " + 
                                             "    and pckwrk_view.ship_line_id   = shipment_line.ship_line_id " + 
                                             "    and shipment_line.ship_id = shipment.ship_id " + 
                                             "    and shipment.stop_id      = stop.stop_id " + 
                                             "    and stop.car_move_id      = car_move.car_move_id " + 
                                             "    and wrkque.oprcod         = 'LOD' " + 
                                             "   and wrkque.wrksts         = 'LOCK' " + 

                                             "   and pckwrk_view.pallet_pos     like @trlr_pos " +

                                             "    and car_move.trlr_id      = @trlr_id]" + 
                                         " | " +
                                         " change work " +
                                         "    where wh_id  = @wh_id " + 
                                         "      and wrksts = '" + "PEND" + "'" + 
                                         "      and reqnum = @reqnum ",
                                         stackArgs
                                         );
                                }
                            }
                            catch (NotFoundException e) 
                            {
                                // Nothing to release for this pallet position
                            }
                            catch (MocaException e)
                            {
                                throw e;
                            }
                        }
                    }
                    catch (NotFoundException e) 
                    {
                        // No locked load work for the trailer
                    }
                    catch (MocaException e)
                    {
                        throw e;
                    }
                }
                else if (stackCmplFlg == 0)
                {
                    try 
                    {
                        rs = null;
                        // Releases all locked work for the trailer in one pass. The first half of
                        // the union matches by work reference or list ID with no operation-code
                        // filter; the second matches load work by the pallet ID in lodnum. The
                        // union drops duplicate reqnums before change work sets each one to PEND.
                        rs = _moca.executeCommand(
                            "[select wrkque.reqnum " + 
                                 "   from wrkque, " + 
                                 "        pckwrk_view, " + 
                                 "        shipment_line, " + 
                                 "        shipment, " + 
                                 "        stop, " + 
                                 "        car_move " + 
                                 "  where (wrkque.wrkref        = pckwrk_view.wrkref or " + 
                                 "         wrkque.list_id       = pckwrk_view.list_id) " + 
                                 "   and pckwrk_view.ship_line_id = shipment_line.ship_line_id " + 
                                 "    and shipment_line.ship_id = shipment.ship_id " + 
                                 "    and shipment.stop_id      = stop.stop_id " + 
                                 "    and stop.car_move_id      = car_move.car_move_id " + 
                                 "    and wrkque.wrksts         = 'LOCK' " +
                                 "   and car_move.trlr_id      = @trlr_id " + 
                                 " union " +
                                 " select wrkque.reqnum " + 
                                 "   from wrkque, " + 
                                 "        pckwrk_view, " + 
                                 "        shipment_line, " + 
                                 "        shipment, " + 
                                 "        stop, " + 
                                 "        car_move " + 
                                 "  where wrkque.lodnum         = pckwrk_view.pallet_id " + 
                                 "    and pckwrk_view.ship_line_id = shipment_line.ship_line_id " + 
                                 "    and shipment_line.ship_id = shipment.ship_id " + 
                                 "    and shipment.stop_id      = stop.stop_id " + 
                                 "    and stop.car_move_id      = car_move.car_move_id " + 
                                 "    and wrkque.wrksts         = '" + "LOCK" + "'" +
                                 "    and car_move.trlr_id      = @trlr_id]" + 
                            " | " +
                            " change work " +
                            "    where wh_id  = @wh_id " + 
                            "      and wrksts = '" + "PEND" + "'" +
                               "      and reqnum = @reqnum ",
                               commandArgs(trlr_id, wh_id)
                               );
                    }
                    catch (NotFoundException e) 
                    {
                        // No locked work to release
                    }
                    catch (MocaException e)
                    {
                        throw e;
                    }
                }
            }
            else if (trlrDckFlg == 1 && defStacksRel != 0)
            {
                try 
                {
                    rs = null;
                    // Probes for any pick work on the trailer's carrier move. rownum < 2 limits
                    // this to one row, and only whether NotFoundException is thrown matters, so
                    // the result is discarded.
                    rs = _moca.executeCommand(
                        "[select pckwrk_view.wrkref " + 
                             "   from pckwrk_view, " + 
                             "        shipment_line, " + 
                             "        shipment, " + 
                             "        stop, " + 
                             "        car_move " + 
                             "  where pckwrk_view.ship_line_id   = shipment_line.ship_line_id " + 
                             "    and shipment_line.ship_id = shipment.ship_id " + 
                             "    and shipment.stop_id      = stop.stop_id " + 
                             "    and stop.car_move_id      = car_move.car_move_id " + 
                             "    and car_move.trlr_id     = @trlr_id " +
                             "    and rownum < 2]",
                             commandArgs(trlr_id, wh_id)
                             );
                    
                    rs = null;
                    
                    // Pick work exists for the trailer's carrier move
                    try 
                    {
                        // Releases up to defStacksRel stacks; a NotFoundException from this call
                        // is traced as "no trailer plan" and not rethrown.
                        releaseDefStacks(trlr_id, wh_id, defStacksRel);
                    }
                    catch (NotFoundException e) 
                    {
                        _moca.trace("The is no trailer plan for trailer " + trlr_id + ". Nothing to release.");
                    }
                    catch(MocaException e)
                    {
                        throw e;
                    }
                }
                catch (NotFoundException e) 
                {
                    // Reached only when the probe finds no pick work, because any
                    // NotFoundException from releaseDefStacks is already handled at the call.
                    _moca.trace("The carrier move for trailer " + trlr_id + " has not been allocated. Nothing to release.");
                }
                catch (MocaException e)
                {
                    throw e;
                }
            }
        }
        // Handle Post Load Plan exit value
        else if (exit_pnt.equals("POST_LOAD_PLAN"))
        {
            String yardLoc = null;
            boolean isTrailerAtDockDoor = false;
            
            try 
            {
                rs = null;
                // Reads the trailer's yard location. NotFoundException is not caught separately
                // here, so an unknown trailer propagates it to the caller.
                rs = _moca.executeCommand(
                    "[select yard_loc " + 
                         "   from trlr " + 
                         "  where trlr_id = @trlr_id]",
                         commandArgs(trlr_id, wh_id)
                         );
                rs.next();
                
                yardLoc = rs.getString("yard_loc");
            }
            catch (MocaException ex) 
            {
                throw ex;
            }
            
            // Check if the trailer is parked at a dock door
            try
            {
                // Tests only whether a row exists: any result from list shipment dock doors sets
                // the flag, NotFoundException clears it, and other failures propagate.
                Map<String, Object> dockArgs = new HashMap<String, Object>();
                dockArgs.put("stoloc", String.valueOf(yardLoc));
                dockArgs.put("wh_id", wh_id);
                _moca.executeCommand( 
                    "list shipment dock doors " + 
                    "    where stoloc = @stoloc" +
                    "      and wh_id = @wh_id",
                    dockArgs
                    );
                
                isTrailerAtDockDoor = true;
            }
            catch (NotFoundException ex) 
            {
                isTrailerAtDockDoor = false;
            }
            
            if (true == isTrailerAtDockDoor)
            {
                // Publish service level for a shipment
                try
                {
                    rs = null;
                    // For each shipment service level on the trailer, looks up the flags for the
                    // trailer's carrier with that service level in this warehouse. Unlike the
                    // TRLRTODOCK query, the transport mode here comes only from the carrier
                    // detail's carrier type.
                    rs = _moca.executeCommand(
                        "[select shipment.srvlvl " + 
                             "   from shipment, " + 
                             "        stop, " + 
                             "        car_move " + 
                             "  where shipment.stop_id = stop.stop_id " + 
                             "    and shipment.wh_id   = @wh_id " + 
                             "    and stop.car_move_id = car_move.car_move_id " + 
                             "    and car_move.trlr_id = @trlr_id]" +
                        " | " +
                        "[select wh_trnsp_mode.trlr_dck_flg, " + 
                        "        wh_trnsp_mode.def_stacks_rel " + 
                             "   from trlr, " + 
                             "        cardtl, " + 
                             "        trnsp_mode, " + 
                             "        wh_trnsp_mode " + 
                             "  where trlr.carcod           = cardtl.carcod " + 
                             "    and trlr.trlr_id          = @trlr_id " +
                             "    and cardtl.srvlvl         = @srvlvl " + 
                             "    and cardtl.cartyp         = trnsp_mode.trnsp_mode " + 
                             "    and trnsp_mode.trnsp_mode = wh_trnsp_mode.trnsp_mode " + 
                             "    and wh_trnsp_mode.wh_id   = @wh_id]",
                             commandArgs(trlr_id, wh_id)
                             );
                    // Only the first row's flags are used. A NotFoundException from either stage
                    // of the pipeline propagates, since here it is only rethrown as a
                    // MocaException.
                    rs.next();
                }
                catch (MocaException ex) 
                {
                    throw ex;
                }
                
                int trlrDckFlg = rs.getInt("trlr_dck_flg");
                int defStacksRel = rs.getInt("def_stacks_rel");
                
                // At a dock door with a default stack count, releases that many stacks; otherwise
                // nothing happens in this branch. Unlike the TRLRTODOCK path, any exception from
                // releaseDefStacks propagates.
                if (trlrDckFlg == 1 && defStacksRel != 0)
                {
                    releaseDefStacks(trlr_id, wh_id, defStacksRel);
                }
            }
            else
            {
                // Lock pckwrk_hdr records.
                try 
                {
                    // Not at a dock door: sets lock_flg to 1 on every pick header for the trailer
                    // that has a pallet position. The loop below resets it to 0 per unique pallet
                    // ID.
                    _moca.executeCommand(
                        "[update pckwrk_hdr set lock_flg = 1 where pallet_pos is not null " +
                        "and wrkref in (select pckwrk_view.wrkref from pckwrk_view, " +
                        "shipment_line, shipment, stop, car_move where pckwrk_view.ship_line_id = " +
                        "shipment_line.ship_line_id and shipment_line.ship_id = shipment.ship_id " +
                        "and shipment.stop_id = stop.stop_id and stop.car_move_id = " +
                        "car_move.car_move_id and car_move.trlr_id = @trlr_id)" + 
                        "]",
                        commandArgs(trlr_id, wh_id)
                        );
                }
                catch (NotFoundException ex) 
                {
                }
                catch (MocaException ex)
                {
                    throw ex;
                }
                
                // lock Workques prior to releasing work
                try 
                {
                    // Moves pending non-LOD work for the trailer to LOCK before the per-ID release
                    // below. A NotFoundException means nothing was pending.
                    _moca.executeCommand(
                        "[select wrkque.reqnum from wrkque, pckwrk_view, shipment_line, " +
                        "shipment, stop, car_move where (wrkque.wrkref = pckwrk_view.wrkref or wrkque.list_id = pckwrk_view.list_id) " +
                        "and pckwrk_view.ship_line_id = shipment_line.ship_line_id and shipment_line.ship_id = shipment.ship_id " + 
                        "and shipment.stop_id = stop.stop_id and stop.car_move_id = car_move.car_move_id and wrkque.oprcod <> 'LOD' " + 
                        "and car_move.trlr_id = @trlr_id " +
                        "and wrkque.wrksts = '" + "PEND" + "']" + 
                        "| " + 
                        "change work " + 
                        "where wh_id = @wh_id " + 
                        "and wrksts = '" + "LOCK" + "'" +
                        "and reqnum = @reqnum ",
                        commandArgs(trlr_id, wh_id)
                        );
                }
                catch (NotFoundException ex) 
                {
                }
                catch (MocaException ex)
                {
                    throw ex;
                }
                
                try 
                {
                    MocaResults unfilledPicks = null;
                    // Pipeline in three stages. First it lists unfilled picks (pckqty above
                    // appqty) that carry a unique pallet ID, taking the transport mode from the
                    // carrier move or else the carrier detail. Next it fills a missing pick UOM
                    // through get quantity for picking uom. Last it checks wh_trnsp_mode_uom for
                    // that UOM and mode, with catch(-1403) absorbing empty lookups. A row is
                    // published only when that lookup succeeded (@? = 0) and rel_palletctl_flg is
                    // positive.
                    unfilledPicks = _moca.executeCommand(
                        "[select pckwrk_view.unique_pallet_id, " + 
                        "pckwrk_view.wrkref, " +
                        "pckwrk_view.pck_uom, " +
                        "pckwrk_view.pckqty, " + 
                        "nvl(car_move.trans_mode, max(cardtl.cartyp)) trans_mode " +
                        "from pckwrk_view " + 
                        "join shipment " + 
                        "on shipment.ship_id = pckwrk_view.ship_id " + 
                        "join stop " + 
                        "on stop.stop_id = shipment.stop_id " + 
                        "join car_move " + 
                        "on car_move.car_move_id = stop.car_move_id " + 
                        "and car_move.trlr_id = @trlr_id " + 
                        "left outer join cardtl " + 
                        "on cardtl.carcod = shipment.carcod " + 
                        "and cardtl.srvlvl = shipment.srvlvl " +
                        "where pckwrk_view.unique_pallet_id is not null " + 
                        "and pckwrk_view.pckqty > pckwrk_view.appqty " +
                        "group by pckwrk_view.wrkref, " + 
                        "pckwrk_view.unique_pallet_id, " + 
                        "pckwrk_view.pck_uom, " +
                        "pckwrk_view.pckqty, " + 
                        "car_move.trans_mode " +
                        "order by unique_pallet_id ] " +
                        "| " + 
                        "if (@pck_uom is null or @pck_uom = '') " +
                        "{ " +
                        "get quantity for picking uom " +
                        "where wrkref = @wrkref " +
                        "and untqty = @pckqty " +
                        "| " + 
                        "publish data " + 
                        "where pck_uom = @uomcod " +
                        "} " +
                        "| " + 
                        "[select pw.unique_pallet_id, " +
                        "max(whtrnmd.rel_palletctl_flg) rel_palletctl, " + 
                        "pw.pcksts " + 
                        "from pckwrk_view pw, " + 
                        "wh_trnsp_mode_uom whtrnmd " +
                        "where pw.unique_pallet_id = @unique_pallet_id " +
                        "and pw.wrkref = @wrkref " + 
                        "and nvl(pw.pck_uom,@pck_uom) = whtrnmd.uomcod " +
                        "and pw.wh_id = @wh_id " + 
                        "and pw.wh_id = whtrnmd.wh_id " + 
                        "and whtrnmd.trnsp_mode = @trans_mode " + 
                        "group by unique_pallet_id, pcksts] catch(-1403)" + 
                        "| " + 
                        "if (@? = 0 and @rel_palletctl > 0) " + 
                        "{ " +
                        "publish data " + 
                        "where unique_pallet_id = @unique_pallet_id " +
                        "and pcksts = @pcksts " + 
                        "} ",
                        commandArgs(trlr_id, wh_id)
                        );
                    
                    // Rows arrive sorted by unique_pallet_id, so duplicates are adjacent and
                    // comparing with the previous ID alone is enough to act once per ID.
                    String prev_unique_pallet_id = null;
                    
                    while(unfilledPicks.next())
                    {
                        String unique_pallet_id = unfilledPicks.getString("unique_pallet_id");
                        String pcksts = unfilledPicks.getString("pcksts");
                        
                        Map<String, Object> uidArgs = commandArgs(trlr_id, wh_id);
                        uidArgs.put("unique_pallet_id", unique_pallet_id);

                        // Only the first row for each ID is acted on; later rows for the same ID
                        // are skipped even if their pcksts differs. Example: rows U1, U1, U2 act
                        // on U1 once and U2 once.
                        if (prev_unique_pallet_id != null && prev_unique_pallet_id.equals(unique_pallet_id))
                        {
                            _moca.trace("Skipped '" + unique_pallet_id + "' - duplicate value in result set");
                            continue;
                        }
                        // Update pckwrk_hdr records
                        try 
                        {
                            // Clears lock_flg on all pick headers carrying this unique pallet ID
                            // on the trailer, undoing the bulk lock above for this ID only.
                            _moca.executeCommand(
                                "[update pckwrk_hdr set lock_flg = 0 " + 
                                "where unique_pallet_id = @unique_pallet_id " +
                                "and wrkref in " + 
                                "(select pckwrk_view.wrkref " + 
                                "from pckwrk_view, " + 
                                "shipment_line, " + 
                                "shipment, " + 
                                "stop, " + 
                                "car_move " + 
                                "where pckwrk_view.ship_line_id = " + 
                                "shipment_line.ship_line_id " +
                                "and shipment_line.ship_id = " +
                                "shipment.ship_id " +
                                "and shipment.stop_id = " + 
                                "stop.stop_id " +
                                "and stop.car_move_id = " +
                                "car_move.car_move_id " +
                                "and car_move.trlr_id = @trlr_id)" +
                                "]", uidArgs);
                            
                            _moca.trace("Unlocked pckwrk_hdr records for UID: " + unique_pallet_id);
                        }
                        catch (NotFoundException e) 
                        {
                            _moca.trace("Failed to unlock pckwrk_hdr records for UID: " + unique_pallet_id);
                        }
                        catch (MocaException ex)
                        {
                             throw ex;
                        }
                        
                        // Every published ID gets unlocked, but its locked work is released only
                        // when the published pick status is "R".
                        if (pcksts.equals("R"))
                        {
                            // Release Work
                            try 
                            {
                                // Moves this ID's locked non-LOD work back to PEND. The distinct
                                // stops a reqnum that matches both by work reference and by list
                                // ID from being piped twice.
                                _moca.executeCommand(
                                    "[select distinct wrkque.reqnum from wrkque, pckwrk_view, shipment_line, " +
                                    "shipment, stop, car_move where (wrkque.wrkref = pckwrk_view.wrkref or " +
                                    "wrkque.list_id = pckwrk_view.list_id) and pckwrk_view.ship_line_id = " +
                                    "shipment_line.ship_line_id and shipment_line.ship_id = shipment.ship_id " + 
                                    "and shipment.stop_id = stop.stop_id and stop.car_move_id = car_move.car_move_id " +
                                    "and wrkque.oprcod <> 'LOD'" + 
                                    "and car_move.trlr_id = @trlr_id " +
                                    "and wrkque.wrksts = '" + "LOCK" + "' " +
                                    "and pckwrk_view.unique_pallet_id = @unique_pallet_id]" +
                                    "| " +
                                    "change work " +
                                    "where wh_id = @wh_id " +
                                    "and wrksts = '" + "PEND" + "'" +
                                    "and reqnum = @reqnum ",
                                    uidArgs
                                    );
                            }
                            catch (NotFoundException ex) 
                            {
                               _moca.trace("Failed to unlock pckwrk_hdr records for UID: " + unique_pallet_id);
                            }
                            catch (MocaException ex)
                            {
                                throw ex;
                            }
                        }
                        // Updated only after an ID is fully handled; skipped rows leave it
                        // unchanged, which is harmless because they carry the same ID.
                        prev_unique_pallet_id = unique_pallet_id;
                    }
                }
                catch (NotFoundException ex) 
                {
                }
                catch (MocaException e)
                {
                    throw e;
                }
            }
        }
        else
        {
            // Any exit point other than the two handled above is traced and reported as
            // NotFoundException; the comparison is exact and case-sensitive.
            _moca.trace("Cannot execute workflow for an invalid exit point " +
            "[" + exit_pnt + "] value passed in.");
            throw new NotFoundException();
        }

        // Return empty response
        return new SimpleResults();
    }
    
    /**
     * Checks trlr_id, exit_pnt and wh_id in that order and reports only the first missing one.
     * Because of trim, whitespace-only values count as missing.
     */
    private void validateRequiredArguments(String trlr_id, String exit_pnt, String wh_id)
    throws MissingArgumentException
    {
        if (trlr_id == null || trlr_id.trim().isEmpty())
        {
            throw new MissingArgumentException("trlr_id");
        }
        if (exit_pnt == null || exit_pnt.trim().isEmpty())
        {
            throw new MissingArgumentException("exit_pnt");
        }
        if (wh_id == null || wh_id.trim().isEmpty())
        {
            throw new MissingArgumentException("wh_id");
        }
    }
    
    /**
     * Returns a new mutable map on every call, so callers can add their own keys such as trlr_pos
     * or pallet_pos_base without sharing state.
     */
    private Map<String, Object> commandArgs(String trlr_id, String wh_id)
    {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("trlr_id", trlr_id);
        args.put("wh_id", wh_id);
        return args;
    }
    
    /**
     * Returns the first three characters of the earliest pallet position still held back for the
     * trailer, or "" when there is none. releaseDefStacks uses that prefix as the stack key.
     */
    private String getPalletPositions(String trlr_id) throws MocaException
    {
        MocaResults rs = null;
        
        Map<String, Object> trlrArgs = new HashMap<String, Object>();
        trlrArgs.put("trlr_id", trlr_id);
        
        // The empty string is the "no more stacks" signal that releaseDefStacks checks.
        String palletPosBase = "";
        
        // Get pallet positions that are locked starting from lowest stop sequence and
        // lowest pallet load sequence
        try {
            
            // A position counts as held back if it has locked non-LOD work, or if its pick header
            // is still locked and its status is not "R". Ordering by stop sequence, then pallet
            // load sequence, puts the stack with the lowest of both first. Example: a pallet_pos
            // beginning "ABC" yields "ABC".
            rs = _moca.executeCommand(
                "[select substr(pallet_pos,1,3) pallet_base " + 
                     "   from (select pallet_pos, " + 
                     "                pallet_load_seq, " + 
                     "                 stop_seq " +
                    "           from pckwrk_view, " + 
                    "                wrkque, " + 
                     "                shipment_line, " + 
                     "                shipment, " + 
                     "                 stop, " +
                     "                     car_move " +
                     "           where (wrkque.wrkref = pckwrk_view.wrkref " + 
                     "                 or  " +  
                     "                  wrkque.list_id = pckwrk_view.list_id) " +
                     "             and pckwrk_view.ship_line_id = shipment_line.ship_line_id " +
                     "              and shipment_line.ship_id    = shipment.ship_id " +
                     "              and shipment.stop_id         = stop.stop_id " +
                     "              and stop.car_move_id         = car_move.car_move_id " +
                     "              and car_move.trlr_id         = @trlr_id " +
                     "             and wrkque.oprcod            <> '" + "LOD" + "'" +
                     "             and wrkque.wrksts            = '" + "LOCK" + "'" +
                     "        union " +
                     "        select pallet_pos, " +
                     "               pallet_load_seq, " +
                     "               stop_seq " +
                     "          from pckwrk_view,      " +
                     "               shipment_line, " +
                     "               shipment," +
                     "               stop, " +
                     "               car_move  " +
                     "         where pckwrk_view.ship_line_id = shipment_line.ship_line_id " +
                     "           and shipment_line.ship_id = shipment.ship_id " +
                     "           and shipment.stop_id = stop.stop_id " +
                     "           and stop.car_move_id = car_move.car_move_id " +
                     "           and car_move.trlr_id = @trlr_id " +
                     "           and pckwrk_view.lock_flg = 1 " +
                     // Unreleased Work
                     "           and pckwrk_view.pcksts <> '" + "R" + "') rel_pallets " +                     
                     "  where rel_pallets.pallet_pos is not null " +
                     // Order By lowest stop sequence & pallet load sequence
                     "  order by rel_pallets.stop_seq, " +
                     "           rel_pallets.pallet_load_seq ]",
                    trlrArgs
                    );
            
            // Only the first row is read; on an empty result, the NotFoundException leaves
            // palletPosBase as "".
            rs.next();
            
            palletPosBase = rs.getString("pallet_base");
        }
        catch (NotFoundException e) 
        {
        }
        catch (MocaException e)
        {
            throw e;
        }
        
        return palletPosBase;
    }
    
    /**
     * Locks all pick work for the trailer, then releases up to defStacksRel stacks one at a time,
     * in the order getPalletPositions returns them.
     */
    private void releaseDefStacks(String trlr_id, String wh_id, int defStacksRel) 
    throws MocaException
    {
        // Lock the pckwrk_hdr records for the trailer
        try 
        {
            // Sets lock_flg on every pick header for the trailer, with no pallet_pos filter,
            // unlike the POST_LOAD_PLAN bulk lock.
            _moca.executeCommand(
                "[update pckwrk_hdr set lock_flg = 1 where " + 
                "wrkref in (select pckwrk_view.wrkref " + 
                "from pckwrk_view, " + 
                "shipment_line, " + 
                "shipment, " + 
                "stop, " + 
                "car_move " + 
                "where pckwrk_view.ship_line_id = " + 
                "shipment_line.ship_line_id " +
                "and shipment_line.ship_id = " + 
                "shipment.ship_id " +
                "and shipment.stop_id = " + 
                "stop.stop_id " +
                "and stop.car_move_id = " + 
                "car_move.car_move_id " +
                "and car_move.trlr_id = @trlr_id)" +
                "]",
                commandArgs(trlr_id, wh_id)
                );
        }
        catch (NotFoundException ex) 
        {
           
        }
        catch (MocaException ex)
        {
            throw ex;
        }
        
        // Obtain lock on current stack work
        try 
        {
            // For each non-LOD work entry on the trailer, the if block changes it to LOCK only
            // when its status is PEND, leaving work in any other status untouched.
            _moca.executeCommand(
                "[select wrkque.reqnum, wrkque.wrksts " + 
                "from wrkque, " + 
                "pckwrk_view, " + 
                "shipment_line, " + 
                "shipment, " + 
                "stop, " +
                "car_move " +
                "where (wrkque.wrkref = pckwrk_view.wrkref " + 
                "or " + 
                "wrkque.list_id = pckwrk_view.list_id) " +
                "and pckwrk_view.ship_line_id = shipment_line.ship_line_id " +
                "and shipment_line.ship_id = shipment.ship_id " +
                "and shipment.stop_id = stop.stop_id " +
                "and stop.car_move_id = car_move.car_move_id " +
                "and wrkque.oprcod <> 'LOD'" +
                "and car_move.trlr_id = @trlr_id " +
                "] " + 
                "| " +
                "if (@wrksts = '" + "PEND" + "' )" + 
                "{" + 
                "change work " +
                "where wh_id = @wh_id " +
                "and wrksts = '" + "LOCK" + "'" +
                "and reqnum = @reqnum " +
                "}",
                commandArgs(trlr_id, wh_id)
                );
        }
        catch (NotFoundException ex) 
        {
            
        }
        catch (MocaException ex)
        {
            throw ex;
        }
        
        // Release defaulted number of stacks to dock (defStacksRel)
        for (int i = 1; i <= defStacksRel; i++)
        {
            String palletPosBase = "";
            
            // Get the next locked pallet position base to release
            palletPosBase = getPalletPositions(trlr_id);
            
            // No more work to be released
            if (palletPosBase.length() == 0)
            {
                break;
            }
            
            Map<String, Object> stackArgs = commandArgs(trlr_id, wh_id);
            // The "%" turns the three-character base into a LIKE prefix, so base "ABC" matches
            // every position starting with "ABC".
            stackArgs.put("pallet_pos_base", palletPosBase + "%");
            
            // Unlock the pckwrk_hdr records
            try 
            {
                // Clears lock_flg on every pick header on the trailer whose position falls in this
                // stack.
                _moca.executeCommand(
                "[update pckwrk_hdr set lock_flg = 0 " +
                "where wrkref in (select pckwrk_view.wrkref " +
                "from pckwrk_view, " +
                "shipment_line, " + 
                "shipment, " + 
                "stop, " + 
                "car_move " + 
                "where pckwrk_view.ship_line_id = " + 
                "shipment_line.ship_line_id " + 
                "and shipment_line.ship_id = " + 
                "shipment.ship_id " + 
                "and shipment.stop_id = " + 
                "stop.stop_id " + 
                "and stop.car_move_id = " + 
                "car_move.car_move_id " +
                "and pckwrk_view.pallet_pos like @pallet_pos_base " + 
                "and car_move.trlr_id = @trlr_id)" + 
                "]",
                stackArgs
                    );
            }
            catch (NotFoundException ex) 
            {
            }
            catch (MocaException ex)
            {
                throw ex;
            }        
            
            // Release locked work for the stack
            try 
            {
                // Moves this stack's locked non-LOD work to PEND. A NotFoundException means the
                // stack had no locked work, and the loop carries on.
                _moca.executeCommand(
                "[select wrkque.reqnum " +
                "from wrkque, " + 
                "pckwrk_view, " + 
                "shipment_line, " + 
                "shipment, " + 
                "stop, " +
                "car_move " +
                "where (wrkque.wrkref = pckwrk_view.wrkref " +
                "or wrkque.list_id = pckwrk_view.list_id) " +
                "and pckwrk_view.ship_line_id = shipment_line.ship_line_id " +
                "and shipment_line.ship_id = shipment.ship_id " +
                "and shipment.stop_id = stop.stop_id " + 
                "and stop.car_move_id = car_move.car_move_id " + 
                "and wrkque.oprcod <> 'LOD'" +
                "and pckwrk_view.pallet_pos like @pallet_pos_base " + 
                "and car_move.trlr_id = @trlr_id " +
                "and wrkque.wrksts = '" + "LOCK" + "']" +
                "| " + 
                "change work " + 
                "where wh_id = @wh_id " + 
                "and wrksts = '" + "PEND" + "'" +
                "and reqnum = @reqnum ",
                stackArgs
                    );
            }
            catch (NotFoundException ex) 
            {
            }
            catch (MocaException ex)
            {
                throw ex;
            }
        }
    }
}
