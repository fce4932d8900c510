// Plain stand-in for the RF terminal framework, a host that can't be had: only the members the project calls.
package com.belberen.mtf.foundation.presentation;

/** Item translation of a part-number field. */
public class CDisplayItem implements ITranslation {
    private String filterCriteria;
    private String inputPrtNum;

    public void setFilterCriteria(String filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public String getInputPrtNum() {
        return inputPrtNum;
    }
}
