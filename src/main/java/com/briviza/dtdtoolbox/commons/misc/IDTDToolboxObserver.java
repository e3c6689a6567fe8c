package com.briviza.dtdtoolbox.commons.misc;

/**
 * Receives the toolbox's progress and task events.
 */
public interface IDTDToolboxObserver
{
    void notify(DTDToolboxEvent event);
}
