/*
 * Carries out a staging location override for one of two RF forms, identified as
 * TOOLS_OVERRIDE_LOC or FLUID_LOAD, by running a fixed sequence of MOCA commands through the
 * form's session. processOverride reads its inputs through getVariable, which maps logical names
 * such as dsploc or lodnum onto each form's own display variables. It writes results back through
 * setVariable, which uses the same mapping. The sequence validates the destination, clears
 * matching split-transaction device context rows, runs the picked or pallet override command, and
 * then updates the device's current location, so later steps rely on values set by earlier ones.
 * For FLUID_LOAD the reason code is not read from the form but chosen by getDefaultReasonCode from
 * the codes listed for the source location.
 */
package com.belberen.wmd.mtfutil;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.wmd.WMDErrors;

import org.apache.log4j.Logger;

/**
 * This class constitutes the override of a shipping staging locations.
 * 
 * 
 */

public final class CShpStgOvrd {

    /*
     * Constructor
     */
    private CShpStgOvrd() {}
    /**
     * Override destination location.
     * 
     * @param frmMain The TMA form logic of Shipping Staging Override form.
     * @param isSrcPicked The Source is Picked or not.
     * 
     */
    public static void processOverride(IForm frmMain, Boolean isSrcPicked) throws MocaException {
        MocaResults rs = null;
        String devcod = null;
        String dsploc = null;
        String dstloc = null;
        String lodlvl = null;
        String lodnum = null;
        String reacod = null;
        String wh_id = null;
        String wrkref = null;
      
        IDisplay display = frmMain.getDisplay();
        IFrameworkSession session = display.getSession();
             
        // Each getVariable call throws MocaException when the form is not one of the two known
        // identifiers or the mapped display variable is null, so the override stops before the
        // validation command runs.
        dstloc = getVariable(frmMain, "dstloc");
        dsploc = getVariable(frmMain, "dsploc");
        lodnum = getVariable(frmMain, "lodnum");
        lodlvl = getVariable(frmMain, "lodlvl");
        reacod = getVariable(frmMain, "reacod");
        // wrkref is read straight from another form's display variable rather than through the
        // form mapping, so a null here does not throw; it is only passed to the picked-source
        // command.
        wrkref = display.getVariable("DEPOSIT_A.wrkref");
        wh_id = display.getVariable("global.wh_id");

        // devcod identifies the device whose split-transaction rows are deleted in step 3 and
        // whose current location is changed in step 5.
        devcod = display.getVariable("global.devcod");

        // Step 1, validate rf destination location.
        rs = session.executeDSQL(
                "validate rf dstloc" +
                "     where dsploc   = '" + escapeQuotes(dsploc) + "'" +
                "      and dstloc   = '" + escapeQuotes(dstloc) + "'" +
                "      and lodlvl   = '" + escapeQuotes(lodlvl) + "'" +
                "      and lodnum   = '" + escapeQuotes(lodnum) + "'" +
                "      and wh_id    = '" + escapeQuotes(wh_id) + "'" +
                "      and ovrd_loc = 1");
        
        // The return of next() is not checked; the getString calls below read the first row of the
        // validation result, and its lodnum, lodlvl and dstloc overwrite the form's values.
        rs.next();

        
        // Step 2, set form variables, such as dstloc
        setVariable(frmMain, "lodnum", rs.getString("lodnum"));
       
        setVariable(frmMain, "lodlvl", rs.getString("lodlvl"));        
        setVariable(frmMain, "dstloc", rs.getString("dstloc"));
        
        // Step 3, remove split transaction
        rs = session.executeDSQL(
                "[delete from device_context "+
                "   where devcod     = '" + escapeQuotes(devcod) + "'" + 
                "      and dev_varnam = 'split_trn_lod|nxtloc' " +
                "      and substr(value, 1, instr(value, '|')-1) = '" + escapeQuotes(lodnum) + "'" +
                "      and wh_id = '" + escapeQuotes(wh_id) + "'] catch(-1403)");  
        
        // Step 4, process staging override.
        if (isSrcPicked) {
            // Process with pick container.
            rs = session.executeDSQL(
                    "process rf staging location override " +
                    "   where dsploc = '" + escapeQuotes(dsploc) + "'" +
                    "      and wh_id  = '" + escapeQuotes(wh_id) + "'" +
                    "      and dstloc = '" + escapeQuotes(dstloc) + "'" +
                    "      and lodnum = '" + escapeQuotes(lodnum) + "'" +
                    "      and lodlvl = '" + escapeQuotes(lodlvl) + "'" +
                    "      and wrkref = '" + escapeQuotes(wrkref) + "'" +
                    "      and devcod = '" + escapeQuotes(devcod) + "'" +
                    "      and reacod = '" + escapeQuotes(reacod) + "'");
        
            // The returned dstloc is written to both the displayed and the destination fields, so
            // the form then shows the new location as its current one; for TOOLS_OVERRIDE_LOC the
            // dsploc name lands in the stoloc variable.
            rs.next();
            setVariable(frmMain, "dsploc", rs.getString("dstloc"));
            setVariable(frmMain, "dstloc", rs.getString("dstloc"));
        }
        else {
        // Process with pallet.
           
            rs = session.executeDSQL(
                    "process rf receiving staging override " +
                    "    where dsploc = '" + escapeQuotes(dsploc) + "'" +
                    "      and dstloc = '" + escapeQuotes(dstloc) + "'" +
                    "      and lodnum = '" + escapeQuotes(lodnum) + "'" +
                    "      and wh_id  = '" + escapeQuotes(wh_id) + "'" +                  
                    "      and reacod = '" + escapeQuotes(reacod) + "'");
           
            // Same write-back as the picked branch; this command is given neither wrkref nor
            // devcod.
            rs.next();
        
            setVariable(frmMain, "dsploc", rs.getString("dstloc"));
            setVariable(frmMain, "dstloc", rs.getString("dstloc"));
          
        }
    
        // Step 5, change device status
        
        rs = session.executeDSQL(
                "change rf device " +
                "   where devcod    = '" + escapeQuotes(devcod) + "'" +
                "      and curstoloc = '" + escapeQuotes(dstloc) + "'" +
                "      and wh_id     = '" + escapeQuotes(wh_id) + "'");

     }
     
 
    /*
     * Set vars of current form. The two known forms are TOOLS_OVERRIDE_LOC and
     * FLUID_LOAD.
     *
     * @param frmMain    >>> The main menu (form logic).
     * @param var_nam    >>> The type of variable.
     * @param value      >>> The value of the variable.
     * 
     * @return The given value. 
     */
    private static String setVariable (IForm frmMain, final String var_nam, String value)
        throws MocaException
    {
        IDisplay display = frmMain.getDisplay();
        // The dsploc test is a separate if, not part of the else-if chain below, but because the
        // names differ at most one assignment happens per call.
        if (frmMain.getIdentifier().equals("TOOLS_OVERRIDE_LOC")) {
            if (var_nam.equals("dsploc"))
                display.setVariable("TOOLS_OVERRIDE_LOC.stoloc", value);
            
            if (var_nam.equals("dstloc" ))
                display.setVariable("TOOLS_OVERRIDE_LOC.dstloc", value);
            else if (var_nam.equals("lodlvl" ))
                display.setVariable("TOOLS_OVERRIDE_LOC.lodlvl", value);
            else if (var_nam.equals("lodnum" ))
                display.setVariable("TOOLS_OVERRIDE_LOC.lodnum", value);

        }
        else if (frmMain.getIdentifier().equals("FLUID_LOAD")) {
            // FLUID_LOAD stores dsploc in staging_loc and lodnum in invtid, the same names
            // getVariable reads from.
            if (var_nam.equals("dsploc")) {
                display.setVariable("FLUID_LOAD.staging_loc", value);
            }
            else if (var_nam.equals("dstloc")) {
                display.setVariable("FLUID_LOAD.dstloc", value);
            }
            else if (var_nam.equals("lodlvl")) {
                display.setVariable("FLUID_LOAD.lodlvl", value);
            }
            else if (var_nam.equals("lodnum")) {
                display.setVariable("FLUID_LOAD.invtid", value);
            }

        }
        
        // The check looks at the value, not at whether a mapping matched: a null value throws even
        // after it has been written, while an unknown form or name with a non-null value is
        // returned without setting anything.
        if (value == null) {
            log.debug("Invalid arguments: frmMain is not TOOLS_OVERRIDE_LOC or FLUID_LOAD, "
            +         "or invalid variable referenced ("+var_nam+").");
            throw new MocaException(WMDErrors.eINT_INVALID_ARG);
        }
        return value;
    }


    /*
     * Get vars of current form. The two known forms are TOOLS_OVERRIDE_LOC and
     * FLUID_LOAD.
     *
     * @param frmMain    >>> The main menu (form logic).
     * @param var_nam    >>> The type of variable.
     * 
     * @return The value of the requested variable.
     */
     private static String getVariable (IForm frmMain, final String var_nam)
        throws MocaException
    {
         // value stays null when neither form identifier nor any name matches, and the check at
         // the end turns that into an exception.
         String value             = null;
        IDisplay display         = frmMain.getDisplay();
        if (frmMain.getIdentifier().equals("TOOLS_OVERRIDE_LOC")) {
            if (var_nam.equals("dsploc")) {
                value = display.getVariable("TOOLS_OVERRIDE_LOC.stoloc");
            }
            else if (var_nam.equals("dstloc")) {
                value = display.getVariable("TOOLS_OVERRIDE_LOC.dstloc");
            }
            else if (var_nam.equals("lodlvl")) {
                value = display.getVariable("TOOLS_OVERRIDE_LOC.lodlvl");
            }  
            else if (var_nam.equals("lodnum")) {
                value = display.getVariable("TOOLS_OVERRIDE_LOC.lodnum");
            }           
            else if (var_nam.equals("reacod")) {
                // TOOLS_OVERRIDE_LOC keeps its reason in the ovr_loc_cod variable.
                value = display.getVariable("TOOLS_OVERRIDE_LOC.ovr_loc_cod");
            }

        }
        else if (frmMain.getIdentifier().equals("FLUID_LOAD")) {
            if (var_nam.equals("dsploc")) {
                value = display.getVariable("FLUID_LOAD.staging_loc");
            }
            else if (var_nam.equals("dstloc")) {
                value = display.getVariable("FLUID_LOAD.dstloc");
            }
            else if (var_nam.equals("lodlvl")) {
                value = display.getVariable("FLUID_LOAD.lodlvl");
            }  
            else if (var_nam.equals("lodnum")) {
                value = display.getVariable("FLUID_LOAD.invtid");
            }           
            else if (var_nam.equals("reacod")) {
                // FLUID_LOAD has no reason field, so the code comes from getDefaultReasonCode,
                // which returns an empty string rather than null when nothing is found, so this
                // path does not throw.
                value = getDefaultReasonCode(frmMain);
            }
        }      

        if (value == null) {
           log.debug("Invalid arguments: frmMain is not TOOLS_OVERRIDE_LOC or FLUID_LOAD, "
                      +"or invalid variable referenced ("
                      + var_nam+").");
           throw new MocaException(WMDErrors.eINT_INVALID_ARG);
        }
       
        return value;
    }
     /**
      * Returns the default reason code that the transaction
      * record will indicate caused the override.
      *
      * @param frmMain    >>> The main menu (form logic).
      * 
      * @return The default reason code.
      */
       public static String getDefaultReasonCode(IForm frmMain) 
          throws MocaException
       {
           MocaResults rs = null;
           IDisplay display = frmMain.getDisplay();
        IFrameworkSession session = display.getSession();
        
        String wh_id = display.getVariable("global.wh_id");
        // This goes through the same form mapping, so the method also throws for any form other
        // than the two known ones; asking only for dsploc keeps getVariable from calling back into
        // this method.
        String dsploc = getVariable(frmMain, "dsploc");
        String return_reacod = "";
        String reacod = "";

        // Determine the default reason code.
        rs = session.executeDSQL(
                 "list override location codes " +
                 "   where dsploc = '" + escapeQuotes(dsploc) + "'" +
                 "      and wh_id = '" + escapeQuotes(wh_id) + "' catch(-1403)");
         
        // Takes the first listed code unless LOC_FULL appears, which replaces it and ends the
        // scan; for example rows A, LOC_FULL, B give LOC_FULL, and rows A, B give A. With no rows
        // the loop does not run and the result stays empty.
        while (rs.next()) {
           reacod = rs.getString("ovr_loc_cod");
           if (return_reacod.length() == 0) {
             return_reacod = reacod;
          }
           // If LOC_FULL is allowable for this shipping lane, use it.
          if (reacod.equals("LOC_FULL")) {
              return_reacod = reacod;
              break;
          }
        } // while (rs.next())

        // An empty result is only logged, not thrown, so callers receive an empty reason code.
        if (return_reacod.length() == 0) {
           log.debug("Could not obtain a ship staging location override reason code." +
                 " The daily transaction record will not log a reason code for this override.");
        }
        return return_reacod;
     
    }

    /*
     * Doubles single quotes so a value stays inside its quoted literal.
     */
    private static String escapeQuotes(String value) {
        // A null value stays null, and string concatenation in the callers then puts the text null
        // between the quotes; for example A'B becomes A''B.
        return value == null ? null : value.replace("'", "''");
    }

    // Constant fields
    private static final Logger log = 
      Logger.getLogger(CShpStgOvrd.class);

}
