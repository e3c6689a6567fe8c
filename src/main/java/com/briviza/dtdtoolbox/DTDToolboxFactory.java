package com.briviza.dtdtoolbox;

/**
 * Creates the toolbox instances used by the launchers.
 */
public class DTDToolboxFactory
{
    public static IDTDToolbox getDTDToolboxInstance()
    {
        return new DTDToolboxImpl();
    }
}
