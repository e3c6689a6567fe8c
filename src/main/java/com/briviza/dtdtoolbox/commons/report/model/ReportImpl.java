package com.briviza.dtdtoolbox.commons.report.model;

/**
 * Report made of one line per finding, such as {@code a.xml: ERROR line 3: ...}.
 */
public class ReportImpl implements IReport
{
    private final StringBuilder lines  = new StringBuilder();
    private int                 status = 0;

    /**
     * Adds the line {@code path: text}; a text starting with ERROR or WARNING sets the status.
     */
    public void add(String path, String text)
    {
        lines.append(path).append(": ").append(text).append(System.lineSeparator());
        if (text.startsWith("ERROR"))
        {
            status = -1;
        }
        else if (text.startsWith("WARNING") && status == 0)
        {
            status = 1;
        }
    }

    @Override
    public int getStatusCode()
    {
        return status;
    }

    @Override
    public String toString()
    {
        return lines.toString();
    }
}
