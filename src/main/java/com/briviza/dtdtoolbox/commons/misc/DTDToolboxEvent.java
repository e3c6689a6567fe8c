package com.briviza.dtdtoolbox.commons.misc;

/**
 * An event sent to the observers: a PROGRESS percentage or the TASK being done.
 */
public class DTDToolboxEvent
{
    public enum DTDToolboxEventType
    {
        PROGRESS, TASK
    }

    private final DTDToolboxEventType type;
    private final String              name;
    private final String              value;

    public DTDToolboxEvent(DTDToolboxEventType type, String name, String value)
    {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public DTDToolboxEventType getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
