/*
 * Reads, once at construction, whether four modules are installed for the given warehouse via
 * SharedUtils.getModuleInstalled, and exposes each result through a getter. The flags are final
 * and never re-read, so a new instance is needed to see a changed installation.
 */
package com.belberen.wmd.intrinsic;

import com.belberen.mcs.shared.SharedUtils;

class WhConfig
{
    public WhConfig(String wh_id)
    {
        custreqInstalled = SharedUtils.getModuleInstalled("CUSTOMER-REQUIREMNT-PROCESSING", wh_id);
        pckrsvmgrInstalled = SharedUtils.getModuleInstalled("PCKRSVMGR", wh_id);
        crossdockInstalled = SharedUtils.getModuleInstalled("CROSS-DOCKING", wh_id);
        wmInstalled = SharedUtils.getModuleInstalled("WM", wh_id);
    }

    public boolean isCustreqInstalled()
    {
        return custreqInstalled;
    }

    public boolean isPckrsvmgrInstalled()
    {
        return pckrsvmgrInstalled;
    }

    public boolean isCrossdockInstalled()
    {
        return crossdockInstalled;
    }

    public boolean isWmInstalled()
    {
        return wmInstalled;
    }

    private final boolean custreqInstalled;
    private final boolean pckrsvmgrInstalled;
    private final boolean crossdockInstalled;
    private final boolean wmInstalled;
}
