/*
 * Drives one handheld form for a single storage location. After the operator scans a location, the
 * form shows its stored maximum and takes a new one. The operator can also reset the status, set
 * the location full, or build a capacity from the item footprints. The location exit fills shared
 * state first: loccod, locsts, the two area flags and the key enablement. The command keys set
 * mode flags that the exit of the new-maximum field reads. The capacity key walks itemRes one item
 * at a time, pages unit-of-measure quantities four at a time, and sums totqvl into the new-maximum
 * field.
 */
package com.belberen.wmd.formlogic;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

/**
 * Maintain locations screen.  This screen resets a location's status or sets
 * it full, and maintains or calculates its maximum capacity based on the
 * configuration.
 */
public class MntLocation extends AFormLogic
{
    public IWidgetActionValidator actMntLocation;
    public IFormSegment segDef;
    private IStaticText labLabel2;
    /**
     * Kept hidden. The location translation command writes its first output into :junk and its
     * second into :stoloc, so this field exists to receive that first value.
     */
    public IEntryField efJunk;

    /**
     * efMaxqvl is read-only and shows the stored maximum read on location exit. efNewMaxqvl
     * (below) holds the value that is written back when the operator leaves it.
     */
    public IEntryField efMaxqvl;
    public IWidgetActionValidator actMaxqvl;
    public IEntryField efNewMaxqvl;

    /**
     * The only field required on entry. Its exit handler loads every piece of location state that
     * the other handlers depend on.
     */
    public IEntryField efStoloc;
    public IWidgetActionValidator actStoloc;

    /**
     * The footprint code is hidden and read-only, except for a location whose status is E. There
     * the operator must type it, and its exit loads the unit-of-measure page.
     */
    public IEntryField efFtpcod;
    public IWidgetActionValidator actFtpcod;

    public IEntryField efPrtnum;
    public IEntryField efPrtClientId;

    /**
     * Four quantity/code pairs make one page of units of measure, matching UOMS_PER_SCREEN. The
     * code fields are only ever filled by the program. The quantity fields all share one
     * UomqtyActions handler, which tells them apart by identifier.
     */
    public IEntryField efUomqty1;
    public IEntryField efUomcod1;
    public IEntryField efUomqty2;
    public IEntryField efUomcod2;
    public IEntryField efUomqty3;
    public IEntryField efUomcod3;
    public IEntryField efUomqty4;
    public IEntryField efUomcod4;
    public IWidgetActionValidator actUomqty;

    public ICommand cmdFkeyBack;
    public ICommand cmdFkeyResetLoc;
    public ICommand cmdFkeySetLocCapacity;
    public ICommand cmdFkeyCalculateCapacity;

    /**
     * Both start as empty strings so the many equals checks never see null before a location is
     * read. loccod picks the capacity formula and label; locsts decides whether stock or
     * replenishment rows drive the calculation.
     */
    private String loccod = "";
    private String locsts = "";
    /**
     * Running capacity total. It is set to 0 when Calculate Capacity starts and then accumulates
     * across every page and every item of itemRes, until it is written into the new-maximum field.
     */
    private double totqvl = 0;
    /**
     * numOfUnits collects each-equivalents for pallet and asset-tracked locations; numOfPallets is
     * derived from it by calculatePalletQvl. Both are zeroed by populateFields for each new item.
     */
    private int numOfPallets = 0;
    private int numOfUnits = 0;
    /**
     * Paging state for the unit-of-measure fields: numOfUoms is the total row count, uomSetLoaded
     * counts pages shown so far, and remUoms is what UomqtyActions computes as still unshown.
     */
    private int numOfUoms = 0;
    private int remUoms = 0;
    private int uomSetLoaded = 0;
    /**
     * isReplenConfigExists is set by getReplenishmentConfiguration. The two area flags come from
     * set_locsts_flg and set_maxqvl_flg, and both are forced false for a location whose status is
     * E.
     */
    private boolean isReplenConfigExists = false;
    private boolean isSetLocFullFlagEnabled = false;
    private boolean isSetMaxCapFlagEnabled = false;
    private boolean isAssetTracked = false;
    /**
     * Mode chosen by the Set Location Capacity or Reset Location key. The next exit of the
     * new-maximum field runs the matching routine, and that routine clears the flag again.
     */
    private boolean isSetLocFullFkeyPressed = false;
    private boolean isResetLocFkeyPressed = false;

    /**
     * itemRes is the cursor of items still to calculate. uomcodRes keeps its cursor between pages,
     * so each page continues where the previous one stopped.
     */
    private MocaResults itemRes = null;
    private MocaResults replenConfigRes = null;
    private MocaResults uomcodRes = null;
    /**
     * Error code from the maxqvl update in updateQty. The new-maximum exit reports it as its own
     * status when it takes the direct-update path.
     */
    private int updQtyStatus = 0;

    public final static String MSG_NOT_UPDATED = "stsEntryNotUpdated";
    public final static String MSG_INV_LOC = "stsInvalidLocnum";

    /**
     * Page size for the unit-of-measure fields; resetUomFields, populateUomFields and
     * UomqtyActions all page by this value.
     */
    public final static int UOMS_PER_SCREEN = 4;

    /**
     * Builds the form. Only the location and new-maximum fields start editable; every item,
     * footprint and unit-of-measure field starts hidden and disabled until a calculation shows
     * them. The cancel command is unbound, and the four function-key commands are bound hidden.
     */
    public MntLocation(IDisplay _display) throws Exception
    {
        super(_display);

        // create the form
        frmMain = display.createForm("MNT_LOCATION");
        // set actions
        actMntLocation = new MntLocationActions();
        // The form-level handler clears the screen on entry and restarts the screen on exit.
        frmMain.addWidgetAction(actMntLocation);
        segDef = frmMain.createSegment("segDef", false);
        efJunk = segDef.createEntryField("junk");
        efJunk.setVisible(false);
        frmMain.setTitle("ttlMntLocation");
        labLabel2 = segDef.createStaticText("Label2");
        efStoloc = segDef.createEntryField("stoloc");
        efStoloc.setEnabled(true);
        efStoloc.setVisible(true);
        efStoloc.setEntryRequired(true);
        actStoloc = new StolocActions();
        efStoloc.addWidgetAction(actStoloc);
        efFtpcod = segDef.createEntryField("ftpcod", "LblFtpcod");
        efFtpcod.setEnabled(false);
        efFtpcod.setVisible(false);
        efFtpcod.setEntryRequired(false);
        actFtpcod = new FtpcodActions();
        efFtpcod.addWidgetAction(actFtpcod);
        efPrtnum = segDef.createEntryField("prtnum", "LblPrtnum");
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(false);
        efPrtnum.setEntryRequired(false);
        efPrtClientId = segDef.createEntryField("prt_client_id", "LblPrtClientId");
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(false);
        efPrtClientId.setEntryRequired(false);
        // A single instance is attached to all four quantity fields; its exit reads the widget
        // identifier to learn which slot was left.
        actUomqty = new UomqtyActions();
        efUomqty1 = segDef.createEntryField("uomqty1", "LblUomqty");
        efUomqty1.setEnabled(false);
        efUomqty1.setVisible(false);
        efUomqty1.setEntryRequired(false);
        efUomqty1.addWidgetAction(actUomqty);
        efUomcod1 = segDef.createEntryField("uomcod1");
        efUomcod1.setEnabled(false);
        efUomcod1.setVisible(false);
        efUomcod1.setEntryRequired(false);
        efUomqty2 = segDef.createEntryField("uomqty2");
        efUomqty2.setEnabled(false);
        efUomqty2.setVisible(false);
        efUomqty2.setEntryRequired(false);
        efUomqty2.addWidgetAction(actUomqty);
        efUomcod2 = segDef.createEntryField("uomcod2");
        efUomcod2.setEnabled(false);
        efUomcod2.setVisible(false);
        efUomcod2.setEntryRequired(false);
        efUomqty3 = segDef.createEntryField("uomqty3");
        efUomqty3.setEnabled(false);
        efUomqty3.setVisible(false);
        efUomqty3.setEntryRequired(false);
        efUomqty3.addWidgetAction(actUomqty);
        efUomcod3 = segDef.createEntryField("uomcod3");
        efUomcod3.setEnabled(false);
        efUomcod3.setVisible(false);
        efUomcod3.setEntryRequired(false);
        efUomqty4 = segDef.createEntryField("uomqty4");
        efUomqty4.setEnabled(false);
        efUomqty4.setVisible(false);
        efUomqty4.setEntryRequired(false);
        efUomqty4.addWidgetAction(actUomqty);
        efUomcod4 = segDef.createEntryField("uomcod4");
        efUomcod4.setEnabled(false);
        efUomcod4.setVisible(false);
        efUomcod4.setEntryRequired(false);
        // The editable new maximum, whose exit handler performs the save, the reset or the
        // set-full, depending on which key was pressed.
        efNewMaxqvl = segDef.createEntryField("new_maxqvl", "Label5");
        efNewMaxqvl.setEnabled(true);
        efNewMaxqvl.setVisible(true);
        efNewMaxqvl.setEntryRequired(false);
        actMaxqvl = new MaxqvlActions();
        efNewMaxqvl.addWidgetAction(actMaxqvl);
        efMaxqvl = segDef.createEntryField("maxqvl", "LblMaxqvl");
        efMaxqvl.setEnabled(false);
        efMaxqvl.setVisible(true);
        efMaxqvl.setEntryRequired(false);

        // commands
        frmMain.unbind(frmMain.getCancelCommand());

        // Back
        cmdFkeyBack = new FkeyBackCommand();
        cmdFkeyBack.setVisible(false);
        frmMain.bind(cmdFkeyBack);
        cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);
        // Reset Location
        cmdFkeyResetLoc = new FkeyResetLocCommand();
        cmdFkeyResetLoc.setVisible(false);
        frmMain.bind(cmdFkeyResetLoc);
        cmdFkeyResetLoc.bind(WMDConstants.VK_FKEY_RESET_LOC);
        // Set Location Capacity
        cmdFkeySetLocCapacity = new FkeySetLocCapacityCommand();
        cmdFkeySetLocCapacity.setVisible(false);
        // Stays disabled until the location exit finds at least one of the two area flags on.
        cmdFkeySetLocCapacity.setEnabled(false);
        frmMain.bind(cmdFkeySetLocCapacity);
        cmdFkeySetLocCapacity.bind(WMDConstants.VK_FKEY_SET_LOC_CAPACITY);
        // Calculate Capacity
        cmdFkeyCalculateCapacity = new FkeyCalculateCapacityCommand();
        cmdFkeyCalculateCapacity.setVisible(false);
        // Enabled here, but onFormEntry disables it again. It only becomes usable after a valid
        // location is scanned.
        cmdFkeyCalculateCapacity.setEnabled(true);
        frmMain.bind(cmdFkeyCalculateCapacity);
        cmdFkeyCalculateCapacity.bind(WMDConstants.VK_FKEY_CALCULATE_CAPACITY);
    }

    /**
     * Blocks inside the form's interaction loop; the handlers below do all the work while it runs.
     */
    public void run() throws XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest,
        XFormAlreadyOnStack
    {
        frmMain.interact();
    }

    /**
     * Doubles each single quote so that the value stays inside the '...' literal it is
     * concatenated into, e.g. A'1 becomes A''1. A null argument is returned as null.
     */
    private static String escapeQuotes(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks for replenishment rows for the scanned location. The UNION joins two lookups. The
     * first matches STORE-ASG-LOC policy ranges whose polval equals client|part of a replenishment
     * row in the same area. The second matches replenishment rows that name the location directly.
     * The result sets isReplenConfigExists.
     */
    private void getReplenishmentConfiguration()
    {
        int retStatus = 0;
        try{
            // Cleared first so that a failed call leaves null behind. FkeyCalculateCapacityCommand
            // relies on that null to skip the calculation.
            replenConfigRes = null;
            retStatus = 0;
            replenConfigRes = session.executeDSQL(
            " [select lm1.stoloc,         rc1.prtnum,         rc1.prt_client_id " +
            "    from locmst lm1 " +
            "    join poldat_view pw " +
            "      on lm1.stoloc between pw.rtstr1 " +
            "     and nvl (pw.rtstr2, pw.rtstr1) " +
            "     and lm1.wh_id = pw.wh_id " +
            "    join rplcfg rc1 " +
            "      on lm1.arecod = rc1.arecod " +
            "     and lm1.wh_id  = rc1.wh_id " +
            "   where pw.polcod  = 'STORE-ASG-LOC' " +
            "     and pw.polvar  = 'prtnum' " +
            "     and pw.polval  = rc1.prt_client_id||'|'||rc1.prtnum " +
            "     and lm1.stoloc = '" + escapeQuotes(efStoloc.getText()) + "' " +
            "     and pw.wh_id   = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
            "   UNION " +
            "  select lm.stoloc," +
            " rc.prtnum," +
            " rc.prt_client_id " +
            "    from locmst lm " +
            "    join rplcfg rc " +
            "      on lm.arecod = rc.arecod " +
            "     and lm.stoloc = rc.stoloc " +
            "     and lm.wh_id  = rc.wh_id " +
            "     and lm.stoloc = '" + escapeQuotes(efStoloc.getText()) + "' " +
            "     and lm.wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ");
        }catch(MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        // Both no-rows codes mean no configuration. Any other error leaves the result null, so
        // neither branch runs and the flag keeps its previous value.
        if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
            isReplenConfigExists = false;
        else if (replenConfigRes != null)
        {
            if (retStatus == 0)
            {
                // A successful call can still return zero rows, which also counts as no
                // configuration.
                if (replenConfigRes.getRowCount() > 0)
                    isReplenConfigExists = true;
                else
                    isReplenConfigExists = false;
            }
        }
    }

    /**
     * Returns true only when the INV asset category check for this warehouse succeeds and the
     * ena_flg of its first row is "1". Any error gives false.
     */
    private boolean checkAssetTrackingEnabled()
    {
        MocaResults rs = null;
        int retStatus = 0;
        try
        {
            rs = null;
            retStatus = 0;
            rs = session.executeDSQL(" check asset category enabled configuration " +
            "     where asset_cat = 'INV' " +
            "       and wh_id     = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ");
        }
        catch(MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        if (rs == null || retStatus != 0)
            return false;
        else
        {
            rs.next();
            return rs.getString("ena_flg").equals("1");
        }
    }

    /**
     * Adds the capacity of the first uomsToCount quantity slots of the current page. Volume
     * locations add quantity × len × wid × hgt and length locations add quantity × len, both into
     * totqvl. Each locations add quantity × untqty into totqvl. Pallet and asset-tracked locations
     * add quantity × untqty into numOfUnits. The lookups use the footprint row for that unit of
     * measure. Example: quantity 3 of a unit with untqty 12 in an E location adds 36.
     */
    private void calculateMaxqvl(int uomsToCount)
    {
        MocaResults rs = null;
        int retStatus = 0;
        String dimensions = "";
        String uomqtyVar = "";
        String uomcodVar = "";
        String uomcod = "";
        int qty = 0;

        // Length or Volume locations use the footprint dimensions,
        // Eaches or Pallets locations use the unit quantity,
        // a tracked asset location needs both
        if (loccod.equals("V"))
        {
            // For E and P locations dimensions stays empty, but it is then never used, because the
            // dimension query below runs only for V and L.
            dimensions = "len * wid * hgt";
        }
        else if (loccod.equals("L"))
        {
            dimensions = "len";
        }

        for (int uom = 1; uom <= uomsToCount; uom++ )
        {
            uomqtyVar = "uomqty" + uom;
            uomcodVar = "uomcod" + uom;
            // An empty quantity counts as 0; other text must parse as an integer or
            // NumberFormatException is thrown out of the field exit.
            qty = (display.getVariable(uomqtyVar) == null || display.getVariable(uomqtyVar).isEmpty())
                ? 0 : Integer.parseInt(display.getVariable(uomqtyVar));
            uomcod = display.getVariable(uomcodVar);
            // Zero or empty quantities contribute nothing. So does everything before a location
            // has set loccod.
            if (!loccod.isEmpty() && qty > 0)
            {
                if (loccod.equals("V") || loccod.equals("L"))
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        // The 1.0 factor makes the product decimal. Example: len 2, wid 3, hgt 4
                        // with quantity 5 gives 120.0.
                        rs = session.executeDSQL(
                        " [select ((1.0 * " + dimensions + ") * " + qty + ") capacity " +
                        "    from prtftp_dtl " +
                        "   where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'" +
                        "    and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
                        "    and ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "'" +
                        "    and uomcod = '" + escapeQuotes(uomcod) + "'" +
                        "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    // A failed lookup adds nothing, and the loop moves on to the next slot.
                    if (rs != null && retStatus == 0)
                    {
                        rs.next();
                        totqvl += rs.getDouble("capacity");
                    }
                }
                // This is not an else: an asset-tracked V or L location runs both queries, adding
                // volume to totqvl and units to numOfUnits for the pallet count.
                if ((loccod.equals("E") || loccod.equals("P")) || isAssetTracked)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(" [ select (" + qty + " * untqty) capacity " +
                        "     from prtftp_dtl " +
                        "    where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'" +
                        "     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
                        "     and ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "'" +
                        "     and uomcod = '" + escapeQuotes(uomcod) + "'" +
                        "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ");
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            // Only E adds units straight into the total. P and asset-tracked
                            // locations accumulate units that calculatePalletQvl later converts
                            // into pallets.
                            if (loccod.equals("E"))
                                totqvl += rs.getInt("capacity");
                            else
                                numOfUnits += rs.getInt("capacity");
                        }
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
            }
        }
    }

    /**
     * Converts numOfUnits into whole pallets using the untqty of the footprint's pallet-level row
     * (pal_flg = 1) and rounds up. Example: 100 units at 40 per pallet gives 2.5, so 3. P
     * locations pass true to add the pallets to totqvl. Asset volume passes false and only needs
     * numOfPallets.
     */
    private void calculatePalletQvl(boolean sumToTotal)
    {
        MocaResults rs = null;
        int retStatus = 0;
        try
        {
            rs = null;
            retStatus = 0;
            // The double cast makes the literal decimal, e.g. 100.0, so the division in the query
            // is not done on whole numbers.
            rs = session.executeDSQL(" [ select (" + (double) numOfUnits + " / untqty) numpal " +
            "     from prtftp_dtl " +
            "    where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'" +
            "     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
            "     and ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "'" +
            "     and pal_flg = 1 " +
            "      and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ");
        }
        catch(MocaException e)
        {
            retStatus = e.getErrorCode();
        }
        if (rs != null && retStatus == 0)
        {
            rs.next();
            // Stored even when sumToTotal is false, because calculateAssetVolume multiplies asset
            // dimensions by this count.
            numOfPallets = (int)Math.ceil(rs.getDouble("numpal"));
            if (sumToTotal)
                totqvl += Math.ceil(rs.getDouble("numpal"));
        }
    }

    /**
     * For asset-tracked locations, adds the largest asset volume or length for the current item.
     * It first computes the pallet count. It then finds asset types through a fallback chain:
     * types on loads of this item and footprint in the location, then the footprint's default
     * type, then the default type of the item's default footprint. Each later query runs only when
     * the earlier one reported no rows; any other error ends the chain.
     */
    private void calculateAssetVolume()
    {
        MocaResults assetTypeRes = null;
        MocaResults rs = null;
        int retStatus = 0;
        String dimensions = "";
        String queryChkInvInLoc = "";
        String queryChkDefAssetForFtpcod = "";
        String queryChkDefAssetForDefFtpcod = "";
        double assetVol = 0;
        boolean assetTypeFound = false;

        if (isAssetTracked)
        {
            queryChkInvInLoc =
            " [select distinct invlod.asset_typ" +
            "    from invlod, " +
            "         invsub, " +
            "         invdtl " +
            "    where invlod.lodnum = invsub.lodnum " +
            "     and invsub.subnum = invdtl.subnum " +
            "     and invdtl.prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
            "     and invdtl.prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
            "     and invdtl.ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "' " +
            "     and invlod.stoloc = '" + escapeQuotes(efStoloc.getText()) + "' " +
            "     and invlod.wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
            "     and invlod.asset_typ is not null] ";

            queryChkDefAssetForFtpcod =
            " [select def_asset_typ asset_typ " +
            "   from prtftp " +
            "   where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
            "     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
            "     and ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "' " +
            "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
            "     and def_asset_typ is not null] ";

            queryChkDefAssetForDefFtpcod =
            " [select def_asset_typ asset_typ " +
            "   from prtftp " +
            "   where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "' " +
            "     and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "' " +
            "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
            "     and defftp_flg = 1 " +
            "     and def_asset_typ is not null] ";

            // The pallet count must exist before the asset queries, since each asset's dimensions
            // are multiplied by it.
            calculatePalletQvl(false);
            // For a location whose status is E, the inventory query is skipped and the chain
            // starts at the footprint default.
            if (!locsts.equals("E"))
            {
                try
                {
                    retStatus = 0;
                    assetTypeRes = session.executeDSQL(queryChkInvInLoc);
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (assetTypeRes != null && retStatus == 0)
                    assetTypeFound = true;
                else
                {
                    if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                    {
                        try
                        {
                            retStatus = 0;
                            assetTypeRes = session.executeDSQL(queryChkDefAssetForFtpcod);
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (assetTypeRes != null && retStatus == 0)
                            assetTypeFound = true;
                        else
                        {
                            if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                            {
                                try
                                {
                                    retStatus = 0;
                                    assetTypeRes = session.executeDSQL(queryChkDefAssetForDefFtpcod);
                                }
                                catch(MocaException e)
                                {
                                    retStatus = e.getErrorCode();
                                }
                                if (assetTypeRes != null && retStatus == 0)
                                    assetTypeFound = true;
                                else if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                                    assetTypeFound = false;
                            }
                        }
                    }
                }
            }
            else
            {
                if (locsts.equals("E"))
                {
                    try
                    {
                        retStatus = 0;
                        assetTypeRes = session.executeDSQL(queryChkDefAssetForFtpcod);
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (assetTypeRes != null && retStatus == 0)
                        assetTypeFound = true;
                    else
                    {
                        if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                        {
                            try
                            {
                                retStatus = 0;
                                assetTypeRes = session.executeDSQL(queryChkDefAssetForDefFtpcod);
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                            if (assetTypeRes != null && retStatus == 0)
                                assetTypeFound = true;
                            else
                                if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                                    assetTypeFound = false;
                        }
                    }
                }
            }

            // Same V/L choice as calculateMaxqvl, but using the asset dimensions from asset_typ.
            if (loccod.equals("V"))
            {
                dimensions = "asset_len * asset_wid * asset_hgt";
            }
            else if (loccod.equals("L"))
            {
                dimensions = "asset_len";
            }

            // retStatus must still be 0 from the query that found the types. A no-rows result or
            // an error leaves totqvl unchanged.
            if (assetTypeFound && assetTypeRes != null && retStatus == 0)
            {
                // The do-while reads a row before testing hasNext and keeps only the largest
                // value. Example: two types giving 1.5 and 2.0 add 2.0 to totqvl.
                do
                {
                    assetTypeRes.next();
                    try
                    {
                        retStatus = 0;
                        rs = session.executeDSQL(
                        " [select ((1.0 * " + dimensions + ") * " + numOfPallets + ") asset_vol " +
                        "    from asset_typ " +
                        "   where asset_typ = '" + escapeQuotes(assetTypeRes.getString("asset_typ")) + "'] ");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                    if (rs != null && retStatus == 0)
                    {
                        rs.next();
                        if (rs.getDouble("asset_vol") > assetVol)
                            assetVol = rs.getDouble("asset_vol");
                    }
                }
                while(assetTypeRes.hasNext());
                totqvl += assetVol;
            }
        }
    }

    /**
     * Clears and hides the four quantity/code slots, looking each up by its form-qualified name.
     * Slots that are already hidden are left as they are. A quantity field loses focus before it
     * is disabled.
     */
    private void resetUomFields()
    {
        // Reset UOM quantity fields for next set of values
        for (int uom = 1; uom <= UOMS_PER_SCREEN ; uom++)
        {
            String uomqtyField = "MNT_LOCATION.uomqty" + uom;
            String uomcodField = "MNT_LOCATION.uomcod" + uom;
            if (display.getEntryField(uomqtyField).isVisible())
            {
                display.getEntryField(uomqtyField).clear();
                ((IInteractiveWidget)display.getEntryField(uomqtyField)).loseFocus();
                display.getEntryField(uomqtyField).setEnabled(false);
                display.getEntryField(uomqtyField).setVisible(false);
            }
            if (display.getEntryField(uomcodField).isVisible())
            {
                display.getEntryField(uomcodField).clear();
                display.getEntryField(uomcodField).setEnabled(false);
                display.getEntryField(uomcodField).setVisible(false);
            }
        }
    }

    /**
     * Hides the item identity fields: footprint, part and client. Callers run it before showing a
     * new item or after a key press takes over the new-maximum field.
     */
    private void resetFtpFields()
    {
        efFtpcod.clear();
        efFtpcod.setEnabled(false);
        efFtpcod.setVisible(false);
        efPrtnum.clear();
        efPrtnum.setEnabled(false);
        efPrtnum.setVisible(false);
        efPrtClientId.clear();
        efPrtClientId.setEnabled(false);
        efPrtClientId.setVisible(false);
    }

    /**
     * Picks the catalog entries for both capacity labels. On form entry the generic maxqvl is
     * used; otherwise the entry follows loccod. The new-maximum label is the same id with new_ in
     * front, e.g. P gives max_pallets and new_max_pallets. Any other loccod leaves the id empty.
     */
    private void setMaxqvlLabel(boolean isFormEntry)
    {
        String mlsId = "";

        if (isFormEntry)
            mlsId = "maxqvl";
        else
        {
            if (loccod.equals("E"))
                mlsId = "max_eaches";
            else if (loccod.equals("L"))
                mlsId = "max_lgth";
            else if (loccod.equals("P"))
                mlsId = "max_pallets";
            else if (loccod.equals("V"))
                mlsId = "max_vol";
        }
        efMaxqvl.getAssociatedLabel().setText(session.getMlsCatalogEntry(mlsId));
        efNewMaxqvl.getAssociatedLabel().setText(session.getMlsCatalogEntry("new_" + mlsId));
        frmMain.refresh();
    }

    /**
     * Advances itemRes by one row and shows its part and client. The client is shown only when
     * INIT_POLICIES.is3plinstalled is Y. If the status is not E, the footprint comes from the row
     * and the first unit page loads at once. For status E the footprint field is opened and
     * focused, and FtpcodActions loads the units once the operator leaves it.
     */
    private void populateFields()
    {
        if (itemRes != null)
        {
            itemRes.next();
            efPrtnum.setText(itemRes.getString("prtnum"));
            efPrtnum.setVisible(true);
            efPrtClientId.setText(itemRes.getString("prt_client_id"));
            if (display.getVariable("INIT_POLICIES.is3plinstalled").equals("Y"))
                efPrtClientId.setVisible(true);
            else
                efPrtClientId.setVisible(false);

            //Populate FTPCOD 
            uomSetLoaded = 0;
            if (!locsts.equals("E"))
            {
                efFtpcod.setText(itemRes.getString("ftpcod"));
                efFtpcod.setVisible(true);
                populateUomFields();
            }
            else if (locsts.equals("E"))
            {
                efFtpcod.setVisible(true);
                efFtpcod.setEnabled(true);
                efFtpcod.setFocus();
            }

            //Reset values
            numOfUnits = 0;
            numOfPallets = 0;
        }
    }

    /**
     * Shows one page of units of measure. On the first page (uomSetLoaded 0) it queries the valid
     * units and uses their count; later pages show remUoms more rows from the same cursor. Example
     * with 6 units: page one shows 4, and after the fourth quantity remUoms is 2, so page two
     * shows 2 and uomSetLoaded becomes 2.
     */
    private void populateUomFields()
    {
        int retStatus = 0;
        String uomqtyField = "";
        String uomcodField = "";
        int uomCount = 0;

        if (uomSetLoaded == 0)
        {
                //Populate UOM fields
                uomcodRes = null;
                try
                {
                    retStatus = 0;
                    uomcodRes = session.executeDSQL(" get valid part uom " +
                    "     where prtnum = '" + escapeQuotes(efPrtnum.getText()) + "'" +
                    "       and prt_client_id = '" + escapeQuotes(efPrtClientId.getText()) + "'" +
                    "       and ftpcod = '" + escapeQuotes(efFtpcod.getText()) + "'" +
                    "       and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' ");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (uomcodRes != null && retStatus == 0)
                {
                    numOfUoms = uomcodRes.getRowCount();
                    uomCount = numOfUoms;
                }
        }
        else
            uomCount = remUoms;
        // If the query failed, uomcodRes is null and no slot is shown. The quantity exits are then
        // never reached for this item.
        if (uomcodRes != null)
        {
            if (uomcodRes.hasNext())
            {
                for (int uom = 1; uom <= uomCount && uom <= UOMS_PER_SCREEN; uom++)
                {
                    uomcodRes.next();
                    uomqtyField = "MNT_LOCATION.uomqty" + uom;
                    uomcodField = "MNT_LOCATION.uomcod" + uom;
                    // Only the code is filled; the quantity stays empty for the operator, and
                    // calculateMaxqvl reads both back by slot number.
                    display.setVariable(uomcodField,uomcodRes.getString("uomcod"));
                    display.getEntryField(uomqtyField).setVisible(true);
                    display.getEntryField(uomqtyField).setEnabled(true);
                    display.getEntryField(uomcodField).setVisible(true);
                    display.getEntryField(uomcodField).setEnabled(false);
                }
                uomSetLoaded += 1;
                efUomqty1.setFocus();
            }
        }
    }

    /**
     * Saves the new maximum. The status is then reset only when the location has no production
     * line and its area has neither stgflg nor praflg set to '1'. The select catches -1403, so
     * when no row matches, @? is nonzero and the reset is skipped without raising. An error from
     * the update is kept in updQtyStatus; errors from the reset are ignored.
     */
    private void updateQty()
    {
        // Cleared first so that a code left over from an earlier save is not reported again.
        updQtyStatus = 0;
        try
        {
            session.executeDSQL("[update locmst" +
                "     set maxqvl = '" + escapeQuotes(efNewMaxqvl.getText()) + "'" +
                "  where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
        }
        catch (MocaException e)
        {
            updQtyStatus = e.getErrorCode();
        }
        try
        {
            session.executeDSQL ("[select 'x'" +
                "  from locmst lm," +
                "      aremst am" +
                " where lm.arecod = am.arecod" +
                "   and lm.wh_id  = am.wh_id" +
                "   and am.stgflg != '1'" +
                "   and am.praflg != '1'" +
                "   and lm.prdlin is null" +
                "   and lm.stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "  and lm.wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']catch (-1403)" +
                "|" +
                "if (@? = 0)" +
                "{" +
                " reset location status " +
                " where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "   and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "' " +
                "}");
        }
        catch (MocaException e) {}
    }

    private void resetLocation()
    {
        // Update maximum capacity
        if (isSetMaxCapFlagEnabled)
        {
            try
            {
                session.executeDSQL("[update locmst" +
                "     set maxqvl = '" + escapeQuotes(efNewMaxqvl.getText()) + "'" +
                "  where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
            }
            catch (MocaException e) {}
        }
        // Recalculate the status from the current quantity (only if the
        // set_locsts_flg has been switched ON).
        if (isSetLocFullFlagEnabled)
        {
            try
            {
                session.executeDSQL(" get location curqvl " +
                "     where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "       and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                " | " +
                " [update locmst " +
                "     set locsts = decode(locmst.locsts, 'I', " +
                "'I', " +
                "  decode(@curqvl, 0, 'E', " +
                " decode(sign(locmst.maxqvl - @curqvl),'1','P','" +
                "F'))) " +
                "   where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ");
            }
            catch (MocaException e) {}
        }
        frmMain.promptMessageWParms("stsLocationReset",
            "STOLOC=" + efStoloc.getText());
        // Clears the mode so the next exit of the new-maximum field does a normal save again.
        isResetLocFkeyPressed = false;
    }

    /**
     * Runs on the new-maximum exit after Set Location Capacity. If the max flag is on, it saves
     * the entered maximum and recomputes the status with the same decode as resetLocation. If only
     * the full flag is on, it writes F directly. A failed status update shows the not-updated
     * message and returns with the mode still set.
     */
    private void setLocationCapacity()
    {
        String strCmd = "";
        
        if (isSetMaxCapFlagEnabled)
        {
            try
            {
                session.executeDSQL("[update locmst" +
                "     set maxqvl = '" + escapeQuotes(efNewMaxqvl.getText()) + "'" +
                "  where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "    and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
            }
            catch (MocaException e) {}
        }
        if (isSetLocFullFlagEnabled)
        {
            if (isSetMaxCapFlagEnabled)
            {
                strCmd =
                " get location curqvl " +
                "     where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "       and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                " | " +
                " [update locmst " +
                "     set locsts = decode(locmst.locsts, 'I', " +
                "'I', " +
                "  decode(@curqvl, 0, 'E', " +
                "  decode(sign(locmst.maxqvl - @curqvl),'1','" + 
                "P','" +
                "F'))) " +
                "   where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                "     and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ";
            }
            else
                strCmd = " [update locmst" +
                     "      set locsts = 'F'" +
                     "    where stoloc = '" + escapeQuotes(efStoloc.getText()) + "' " +
                     "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ";
            try
            {
                session.executeDSQL(strCmd);
            }
            catch (MocaException e)
            {
                frmMain.promptMessageAnyKey(MSG_NOT_UPDATED);
                // Returning here skips clearing isSetLocFullFkeyPressed, so the next exit of the
                // field takes this path again.
                return;
            }
        }
        // The message depends only on the max flag, not on which of the steps above ran.
        if (isSetMaxCapFlagEnabled)
        {
            frmMain.promptMessageAnyKey("stsMaximumCapacityChanged");
        }
        else
            frmMain.promptMessageWParms("stsLocationFull",
                "STOLOC=" + efStoloc.getText());
        isSetLocFullFkeyPressed = false;
    }

    /**
     * Form-level handler. Entry puts the screen back to its unscanned state. Exit builds a new
     * MNT_LOCATION logic, runs it, and returns false to the framework.
     */
    private class MntLocationActions extends CWidgetActionAdapter
    {
        public boolean onFormEntry(IForm _frm) throws Exception
        {
            // Disable Reset Location, Set Location Capacity and Calculate Capacity fkeys by default
            cmdFkeyResetLoc.setEnabled(false);
            cmdFkeySetLocCapacity.setEnabled(false);
            cmdFkeyCalculateCapacity.setEnabled(false);
            isSetLocFullFkeyPressed = false;
            isResetLocFkeyPressed = false;

            // clear fields, prompt for input
            frmMain.clearForm();
            setMaxqvlLabel(true);
            resetFtpFields();
            resetUomFields();
            return true;
        }

        public boolean onFormExit(IForm _frm) throws Exception
        {          
            AFormLogic newFrm = null;
            newFrm = display.createFormLogic("MNT_LOCATION");
            newFrm.run();
            return false;
        }
    }

    /**
     * Leaves the screen through the framework's form stack.
     */
    private class FkeyBackCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyBackCommand()
        {
            super("cmdFkeyBack", "FkeyBack", "lblFkeyBack", '1');
        }

        public void execute(IContainer _container) throws XFormAlreadyOnStack
        {
            frmMain.formBack();
        }
    }

    /**
     * Reset Location, active only once a location is entered. With the max flag on, the new
     * maximum is prefilled from def_maxqvl; otherwise the stored maximum is copied in. Item fields
     * are hidden, focus moves to the new maximum, and reset mode is set. MaxqvlActions then
     * refuses edits, and its exit calls resetLocation.
     */
    private class FkeyResetLocCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyResetLocCommand()
        {
            super("cmdFkeyResetLoc", "FkeyResetLoc", "lblFkeyResetLoc", '9');
        }

        public void execute(IContainer _container)
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (efStoloc.getText() != null && efStoloc.getText().length() > 0)
            {
                if (isSetMaxCapFlagEnabled)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(" [select def_maxqvl " +
                        "    from locmst " +
                        "   where stoloc = '" + escapeQuotes(efStoloc.getText()) + "' " +
                        "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ");
                        // Reached only when no exception was thrown, so retStatus is always 0
                        // here.
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            efNewMaxqvl.setText(rs.getString("def_maxqvl"));
                        }
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                else
                    efNewMaxqvl.setText(efMaxqvl.getText());
                resetFtpFields();
                resetUomFields();
                efNewMaxqvl.setFocus();
                isResetLocFkeyPressed = true;
            }
        }
    }

    /**
     * Set Location Capacity. With the max flag on, the new maximum is prefilled with the current
     * quantity, so the location becomes full at what it holds now. Otherwise the stored maximum is
     * copied in, and MaxqvlActions refuses edits. The mode flag makes the next exit of the field
     * call setLocationCapacity.
     */
    private class FkeySetLocCapacityCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeySetLocCapacityCommand()
        {
            super("cmdFkeySetLocCapacity", "FkeySetLocCapacity", "lblFkeySetLocCapacity", '8');
        }

        public void execute(IContainer _container)
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (efStoloc.getText() != null && efStoloc.getText().length() > 0)
            {
                if (isSetMaxCapFlagEnabled)
                {
                    try
                    {
                        rs = null;
                        retStatus = 0;
                        rs = session.executeDSQL(" [select curqvl " +
                        "    from locmst " +
                        "   where stoloc = '" + escapeQuotes(efStoloc.getText()) + "' " +
                        "     and wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'] ");
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            efNewMaxqvl.setText(rs.getString("curqvl"));
                        }
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                else
                    efNewMaxqvl.setText(efMaxqvl.getText());
                resetFtpFields();
                resetUomFields();
                efNewMaxqvl.setFocus();
                isSetLocFullFkeyPressed = true;
            }
        }
    }

    /**
     * Calculate Capacity: collects the items of the location and starts the page-by-page quantity
     * entry that fills totqvl.
     */
    private class FkeyCalculateCapacityCommand extends ACommand
    {
        private static final long serialVersionUID = 0L;

        public FkeyCalculateCapacityCommand()
        {
            super("cmdFkeyCalculateCapacity", "FkeyCalculateCapacity", "lblFkeyCalculateCapacity", '4');
        }

        /**
         * Builds itemRes, the items to calculate for. A non-empty location uses the distinct
         * footprint, part and client in stock there; an empty one reads its replenishment rows
         * again. Nothing happens if neither is available.
         */
        public void execute(IContainer _container)
        {
            int retStatus = 0;
            itemRes = null;

            if (efStoloc.getText() != null && efStoloc.getText().length() > 0)
            {
                // If a location is a partial tracked asset location, then capacity
                // should be calculated using asset volume instead
                if (checkAssetTrackingEnabled() && (loccod.equals("V") || loccod.equals("L")))
                {
                    isAssetTracked = true;
                }
                else
                    isAssetTracked = false;

                // A location whose status is not E uses its stock. A location with status E uses
                // the replenishment rows, since it has no stock to read.
                if (!locsts.equals("E"))
                {
                    try
                    {
                        retStatus = 0;
                        itemRes = session.executeDSQL(" [select distinct invdtl.ftpcod," +
                        "          invdtl.prtnum," +
                        "          invdtl.prt_client_id" +
                        "     from invdtl," +
                        "          invsub," +
                        "          invlod," +
                        "          prtftp," +
                        "          prtmst_view" +
                        "    where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                        "    and invlod.wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                        "    and invlod.lodnum = invsub.lodnum " +
                        "     and invsub.subnum = invdtl.subnum " +
                        "     and invdtl.ftpcod = prtftp.ftpcod" +
                        "     and invdtl.prtnum = prtmst_view.prtnum" +
                        "     and invdtl.prt_client_id = prtmst_view.prt_client_id" +
                        "     and prtftp.wh_id = invlod.wh_id " +
                        "     and prtmst_view.wh_id = invlod.wh_id] ");
                    }
                    catch(MocaException e)
                    {
                        retStatus = e.getErrorCode();
                    }
                }
                else if (locsts.equals("E"))
                {
                    getReplenishmentConfiguration();
                    if (isReplenConfigExists && replenConfigRes != null)
                        itemRes = replenConfigRes;
                }
                
                // On the replenishment path retStatus stays 0, so only a null itemRes stops it.
                if (itemRes != null && retStatus == 0)
                {
                    isSetLocFullFkeyPressed = false;
                    isResetLocFkeyPressed = false;
                    efNewMaxqvl.clear();

                    //Reset values
                    totqvl = 0;

                    //Reset field information
                    resetFtpFields();
                    resetUomFields();
                    // Shows the first item; the next ones are shown by UomqtyActions after each
                    // item's last quantity.
                    populateFields();
                }
            }
        }
    }

    /**
     * Used when the operator types the footprint for a location with status E. Each exit throws
     * away any shown units and reloads page one for that footprint.
     */
    private class FtpcodActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            resetUomFields();
            uomSetLoaded = 0;
            populateUomFields();
            return true;
        }
    }

    /**
     * Location field handlers. On entry the message line is cleared; on exit the location is
     * validated and all location state is loaded.
     */
    private class StolocActions extends CWidgetActionAdapter
    {
        public boolean onFieldEntry(IInteractiveWidget _ef) throws Exception
        {
            frmMain.resetMessageLine();
            return true;
        }

        /**
         * Runs only when CMtfUtil.length(efStoloc) returns 1. It translates the input, reads the
         * stored location and maximum, then reads loccod, locsts and the flags of the area with
         * sigflg = 1. Those values set the labels, flags and key enablement. Any failure in the
         * first two steps beeps, shows the invalid-location message and asks for the field again.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs = session.getGlobalMocaResults();
            int retStatus = 0;

            if (CMtfUtil.length(efStoloc) == 1)
            {
                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("get translated storage location into :junk, :stoloc " +
                        "where inpval = '" + escapeQuotes(efStoloc.getText()) +
                        "' and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                if (rs != null && retStatus == 0)
                {
                    // The status returned by CMtfUtil.getResults decides whether the translation
                    // is accepted.
                    retStatus = CMtfUtil.getResults(display);
                    rs = session.getGlobalMocaResults();
                }
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(MSG_INV_LOC);
                    return CMtfUtil.reenter("");
                }

                try
                {
                    rs = null;
                    retStatus = 0;
                    rs = session.executeDSQL("[select stoloc, maxqvl" +
                            "    from locmst" +
                            "   where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                            "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                }
                catch(MocaException e)
                {
                    retStatus = e.getErrorCode();
                }
                // An unknown location ends here, because a no-rows result also arrives as a
                // nonzero error code.
                if (retStatus != 0)
                {
                    display.beep();
                    frmMain.promptMessageAnyKey(MSG_INV_LOC);
                    return CMtfUtil.reenter("");
                }
                else
                {
                    if (retStatus == 0)
                    {
                        rs.next();
                        // The stored stoloc replaces the typed text, and the later queries use it.
                        efStoloc.setText(rs.getString("stoloc"));
                        efMaxqvl.setText(rs.getValue("maxqvl").toString());
                        try
                        {
                            rs = null;
                            retStatus = 0;
                            rs = session.executeDSQL(
                            "[select loccod," +
                            "         locsts," +
                            "         set_locsts_flg," +
                            "         set_maxqvl_flg" +
                            "    from aremst," +
                            "         locmst" +
                            "   where stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                            "   and locmst.wh_id  = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'"+
                            "   and locmst.arecod = aremst.arecod " +
                            "    and aremst.wh_id = locmst.wh_id " +
                            "    and aremst.sigflg = 1] ");
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            loccod = rs.getString("loccod");
                            locsts = rs.getString("locsts");
                            setMaxqvlLabel(false);

                            // Refreshes isReplenConfigExists for this location. A location with
                            // status E and no configuration has nothing to calculate from, so the
                            // key is disabled.
                            getReplenishmentConfiguration();
                            if (locsts.equals("E") && !isReplenConfigExists)
                                cmdFkeyCalculateCapacity.setEnabled(false);
                            else
                                cmdFkeyCalculateCapacity.setEnabled(true);

                            if (!locsts.equals("E"))
                            {
                                // Each area flag is on only when its value reads "1"; a location
                                // with status E gets both off.
                                if (rs.getValue("set_locsts_flg").toString().equals("1"))
                                    isSetLocFullFlagEnabled = true;
                                else
                                    isSetLocFullFlagEnabled = false;
                                if (rs.getValue("set_maxqvl_flg").toString().equals("1"))
                                    isSetMaxCapFlagEnabled = true;
                                else
                                    isSetMaxCapFlagEnabled = false;
                            }
                            else
                            {
                                if (locsts.equals("E"))
                                {
                                    isSetLocFullFlagEnabled = false;
                                    isSetMaxCapFlagEnabled = false;
                                }
                            }

                            // Set Location Capacity needs at least one flag, and Reset Location
                            // always follows its state.
                            if (!isSetLocFullFlagEnabled && !isSetMaxCapFlagEnabled)
                                cmdFkeySetLocCapacity.setEnabled(false);
                            else
                                cmdFkeySetLocCapacity.setEnabled(true);

                            if (cmdFkeySetLocCapacity.isEnabled())
                                cmdFkeyResetLoc.setEnabled(true);
                            else
                                cmdFkeyResetLoc.setEnabled(false);
                        }
                        else
                        {
                            // With no matching area row, calculation is disabled. Other errors
                            // leave the keys as they were.
                            if (retStatus == WMDErrors.eDB_NO_ROWS_AFFECTED || retStatus == WMDErrors.eSRV_NO_ROWS_AFFECTED)
                                cmdFkeyCalculateCapacity.setEnabled(false);
                        }
                        // Whatever the area lookup gave, any earlier item display, pressed mode
                        // and typed maximum is cleared for the new location.
                        resetFtpFields();
                        resetUomFields();
                        isSetLocFullFkeyPressed = false;
                        isResetLocFkeyPressed = false;
                        efNewMaxqvl.clear();
                    }
                }
            }
            return true;
        }
    }

    /**
     * New-maximum handlers. The change check keeps the value prefilled by a key, and the exit
     * saves according to the mode.
     */
    private class MaxqvlActions extends CWidgetActionAdapter
    {
        public boolean onFieldChange(IInteractiveWidget _ef, String _strOldValue, String _strNewValue)
        {
            // Edits are refused in reset mode, and in set-full mode when the max flag is off; in
            // both cases the prefilled value is the one used.
            if ((isSetLocFullFkeyPressed && !isSetMaxCapFlagEnabled) || isResetLocFkeyPressed)
                return false;
            else
                return true;
        }

        /**
         * Works only after a location is loaded and when CMtfUtil.compare says the value is above
         * 0. In a key-set mode it runs that routine. Otherwise it reads the pallet stacking rule
         * of a P or V area and the stacking data of the location's first inventory row. It then
         * updates locmst directly or calls change location, shows a message, and on failure asks
         * for the field again.
         */
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            MocaResults rs =  session.getGlobalMocaResults();
            MocaResults rsFtp =  session.getGlobalMocaResults();
            int retStatus = 0;
            String invtid = "";
            boolean qtyUpadteFlg = false;

            if (CMtfUtil.length(efStoloc) == 1)
            {
                // Only check input if New MaxQvl > 0
                if (CMtfUtil.compare(efNewMaxqvl.getText(), "0") == 1)
                {
                    if (isSetLocFullFkeyPressed)
                    {
                        setLocationCapacity();
                    }
                    else if (isResetLocFkeyPressed)
                    {
                        resetLocation();
                    }
                    else
                    {
                        rs = null;
                        rsFtp = null;
                        retStatus = 0;
                        try
                        {
                            // For a location outside P or V areas, or with no area row, this fails
                            // and rs stays null. The direct-update decision is then skipped, and
                            // change location is used.
                            rs = session.executeDSQL(" [select locmst.pal_stck_rst" +
                                "     from aremst," +
                                "        locmst " +
                                "    where aremst.arecod = locmst.arecod " +
                                "     and aremst.wh_id = locmst.wh_id " +
                                "     and locmst.stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                                "     and locmst.wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'" +
                                "     and aremst.loccod in ('P" +
                                "','V') " +
                                "     and aremst.sigflg = 1 ]");
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }
                        
                        // Runs even if the area query failed, and sets retStatus for itself. An
                        // empty location fails here too and goes straight to change location.
                        try
                        {
                            rsFtp = session.executeDSQL(
                                    "[select lodlvl,lodnum,subnum,dtlnum " +
                                    " from inventory_view iv " +
                                    " left join prtmst_view pv " +
                                    "   on iv.prtnum = pv.prtnum " +
                                    "  and iv.prt_client_id = pv.prt_client_id " +
                                    "  and iv.wh_id = pv.wh_id" +
                                    " where iv.stoloc = '" + escapeQuotes(efStoloc.getText()) + "'" +
                                    "  and iv.wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                            rsFtp.next();
                        }
                        catch(MocaException e)
                        {
                            retStatus = e.getErrorCode();
                        }

                        // The first inventory row's load level picks the key column: L uses
                        // lodnum, S uses subnum, D uses dtlnum.
                        if(retStatus == 0){
                            if (rsFtp.getString("lodlvl").equals("L")){
                                invtid = " lodnum = '" + escapeQuotes(rsFtp.getString("lodnum")) + "'";
                            }else if(rsFtp.getString("lodlvl").equals("S")){
                                invtid = " subnum = '" + escapeQuotes(rsFtp.getString("subnum")) + "'";
                            }else if(rsFtp.getString("lodlvl").equals("D")){
                                invtid = " dtlnum = '" + escapeQuotes(rsFtp.getString("dtlnum")) + "'";
                            }
                            try{
                                rsFtp = null;
                                rsFtp =  session.executeDSQL(
                                        " [select prtftp.stkmtd," +
                                        "       prtftp.pal_stck_hgt" +
                                        "   from inventory_view," +
                                        "       prtftp " +
                                        "where prtftp.ftpcod = inventory_view.ftpcod " +
                                        "   and prtftp.wh_id = inventory_view.wh_id " +
                                        "   and prtftp.prtnum = inventory_view.prtnum " +
                                        "   and prtftp.prt_client_id = inventory_view.prt_client_id " +
                                        "   and "+ invtid +
                                        "   and inventory_view.wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "']");
                                rsFtp.next();
                            }catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        }
                        if (rs != null && retStatus == 0)
                        {
                            rs.next();
                            if (rs.getString("pal_stck_rst").equals("P")
                                &&
                                (rsFtp.getInt("pal_stck_hgt") > 0))
                                {
                                    updateQty();
                                    qtyUpadteFlg = true;
                                }
                            else if (rs.getString("pal_stck_rst").equals("I")
                                    &&
                                    (rsFtp.getString("stkmtd") != null))
                                    {
                                        updateQty();
                                        qtyUpadteFlg = true;
                                    }
                            else if (rs.getString("pal_stck_rst").equals("I")
                                        &&
                                        (rsFtp.getString("stkmtd") == null)
                                        &&
                                        (rsFtp.getInt("pal_stck_hgt")>0))
                                        {
                                            updateQty();
                                            qtyUpadteFlg = true;
                                        }
                            // On the direct path the screen reports the maxqvl update's error
                            // code, not the status reset's.
                            if (qtyUpadteFlg)
                                retStatus = updQtyStatus;
                        }
                        // Every other case saves through change location with a fresh retStatus.
                        if (qtyUpadteFlg == false)
                        {
                            try
                            {
                                rs = null;
                                retStatus = 0;
                                rs = session.executeDSQL("change location " +
                                "  where maxqvl = '" + escapeQuotes(efNewMaxqvl.getText()) + "' " +
                                "    and stoloc = '" + escapeQuotes(efStoloc.getText()) + "' " +
                                "    and wh_id = '" + escapeQuotes(display.getVariable("global.wh_id")) + "'");
                            }
                            catch(MocaException e)
                            {
                                retStatus = e.getErrorCode();
                            }
                        }
                        if (retStatus == 0)
                        {
                            // While a calculation is still waiting for quantities, the message
                            // asks the operator to continue the calculation instead of confirming
                            // the update.
                            if (cmdFkeyCalculateCapacity.isEnabled() &&
                                efUomqty1.isVisible() && efUomqty1.isEnabled())
                            {
                                frmMain.promptMessageAnyKey("stsCalculateLocationCapacity");
                            }
                            else
                            {
                                frmMain.promptMessageAnyKey("stsLocationCapacityHasBeenUpdated");
                            }
                        }
                        else
                        {
                            if (retStatus != 0)
                            {
                                display.beep();
                                frmMain.promptMessageAnyKey(MSG_NOT_UPDATED);
                                return CMtfUtil.reenter("");
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Quantity exit handler. It works out how many units remain after the slot just left, and
     * either turns the page, finishes the item, or does nothing.
     */
    private class UomqtyActions extends CWidgetActionAdapter
    {
        public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
        {
            String id = _ef.getIdentifier();
            int currUom = 0;

            if (id.equals("uomqty1"))
                currUom = 1;
            else if (id.equals("uomqty2"))
                currUom = 2;
            else if (id.equals("uomqty3"))
                currUom = 3;
            else if (id.equals("uomqty4"))
                currUom = 4;

            // Counts units already passed: full earlier pages plus the current slot. Example with
            // 6 units: leaving slot 4 on page 1 gives 6 − (0 + 4) = 2, and leaving slot 2 on page
            // 2 gives 6 − (4 + 2) = 0.
            remUoms = numOfUoms - (((uomSetLoaded - 1) * UOMS_PER_SCREEN) + currUom);
            // A page turns only on leaving the last slot with units left. Leaving any other slot
            // with units left does nothing.
            if (currUom % UOMS_PER_SCREEN == 0 && remUoms > 0)
            {
                calculateMaxqvl(currUom);
                resetUomFields();
                populateUomFields();
            }
            else if (remUoms == 0)
            {
                // Only the slots up to the one just left are added, which covers a partly filled
                // last page.
                calculateMaxqvl(currUom);

                if (loccod.equals("P"))
                    calculatePalletQvl(true);

                if (isAssetTracked)
                    calculateAssetVolume();

                // String.valueOf on the double shows a decimal form, e.g. 36.0, and MaxqvlActions
                // saves this text on exit.
                efNewMaxqvl.setText(String.valueOf(totqvl));

                // When more items remain, the next one is shown while totqvl keeps its value, so
                // the final figure covers all items.
                if (itemRes.hasNext())
                {
                    resetFtpFields();
                    resetUomFields();
                    populateFields();
                }
            }
            return true;
        }
    }
}
