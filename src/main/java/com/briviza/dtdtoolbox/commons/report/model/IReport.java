package com.briviza.dtdtoolbox.commons.report.model;

/**
 * The result of a job.
 */
public interface IReport
{
    /**
     * -1 if the report holds an error, else 1 if it holds a warning, else 0.
     */
    int getStatusCode();
}
