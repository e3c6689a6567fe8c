package com.briviza.dtdtoolbox;

import com.briviza.dtdtoolbox.commons.misc.IDTDToolboxObserver;
import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.parameters.impl.DTDChangeOrderImpl;
import com.briviza.dtdtoolbox.parameters.impl.XMLCheckerOrderImpl;

/**
 * The toolbox's jobs: checks XML files against their DTDs and changes their DTD version.
 */
public interface IDTDToolbox
{
    void registerObserver(IDTDToolboxObserver observer);

    IReport performCheck(XMLCheckerOrderImpl order);

    IReport performChangeDTDVersion(DTDChangeOrderImpl order);

    /**
     * 0 when the last job ran, -1 when it could not run or write its files.
     */
    int getExecutionStatus();
}
