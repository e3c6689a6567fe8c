/*
 * Runs two jobs over one XML file or every *.xml file of a folder, in path order: a validating SAX
 * check that reports each warning and error, and a rewrite of the DOCTYPE's external id to the
 * order's new DTD. Both jobs go through perform, which resets executionStatus, fires PROGRESS and
 * TASK events to the registered observers, and fills one ReportImpl with a line per file or
 * finding. Local DTD copies come from the static folder that DTDToolboxConfiguration loaded
 * earlier, so the configuration must be loaded before a check for them to be used.
 */
package com.briviza.dtdtoolbox;

import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent;
import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent.DTDToolboxEventType;
import com.briviza.dtdtoolbox.commons.misc.IDTDToolboxObserver;
import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.commons.report.model.ReportImpl;
import com.briviza.dtdtoolbox.configuration.DTDToolboxConfiguration;
import com.briviza.dtdtoolbox.parameters.impl.DTDChangeOrderImpl;
import com.briviza.dtdtoolbox.parameters.impl.XMLCheckerOrderImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks XML files with the JDK's validating parser and rewrites the external id of their DOCTYPE.
 */
public class DTDToolboxImpl implements IDTDToolbox
{
    /** Group 1 is the external id of a DOCTYPE. */
    private static final Pattern            DOCTYPE   = Pattern.compile(
            "<!DOCTYPE\\s+[^\\s\\[>]+\\s+((?:PUBLIC\\s+(?:\"[^\"]*\"|'[^']*')|SYSTEM)\\s+(?:\"[^\"]*\"|'[^']*'))");
    /**
     * Observers are kept in registration order and are notified synchronously on the calling
     * thread.
     */
    private final List<IDTDToolboxObserver> observers = new ArrayList<IDTDToolboxObserver>();
    /**
     * Shared by all jobs on this instance: each perform call resets it to 0, so it only reflects
     * the last job.
     */
    private int                             executionStatus;

    @Override
    public void registerObserver(IDTDToolboxObserver observer)
    {
        observers.add(observer);
    }

    @Override
    public IReport performCheck(XMLCheckerOrderImpl order)
    {
        return perform(order, null);
    }

    @Override
    public IReport performChangeDTDVersion(DTDChangeOrderImpl order)
    {
        return perform(order, order);
    }

    @Override
    public int getExecutionStatus()
    {
        return executionStatus;
    }

    /**
     * Runs the check, or the change when change is set, on each file of the order's input.
     */
    private IReport perform(XMLCheckerOrderImpl order, DTDChangeOrderImpl change)
    {
        // A report with errors still leaves this at 0; only a missing input or a failed write sets
        // -1.
        executionStatus = 0;
        ReportImpl report = new ReportImpl();
        File input = order.getXmlInput();
        if (input == null || !input.exists())
        {
            System.err.println("XML input '" + input + "' was not found");
            executionStatus = -1;
            return report;
        }
        // Files with names ending in .xml are kept; subfolders and files in other cases such as
        // .XML are skipped.
        File[] files = input.isDirectory() ? input.listFiles((dir, name) -> name.endsWith(".xml"))
                : new File[] { input };
        // Sorting by path makes the report order and the progress sequence repeatable from run to
        // run.
        Arrays.sort(files);
        if (change != null && change.getXmlOutput() != null)
        {
            change.getXmlOutput().mkdirs();
        }
        String task = change == null ? "XML check" : "DTD change";
        // An empty folder skips the loop, so observers only see this "0".
        fire(DTDToolboxEventType.PROGRESS, task, "0");
        for (int i = 0; i < files.length; i++)
        {
            fire(DTDToolboxEventType.TASK, change == null ? "Checking" : "Changing", files[i].getPath());
            if (change == null)
            {
                check(files[i], report);
            }
            else
            {
                change(files[i], change, report);
            }
            // Integer division: with 2 files this sends 50 then 100, with 3 files 33, 66 then 100.
            fire(DTDToolboxEventType.PROGRESS, task, String.valueOf((i + 1) * 100 / files.length));
        }
        // The whole report is also printed to standard output before it is returned.
        System.out.print(report);
        return report;
    }

    private void fire(DTDToolboxEventType type, String name, String value)
    {
        DTDToolboxEvent event = new DTDToolboxEvent(type, name, value);
        for (IDTDToolboxObserver observer : observers)
        {
            observer.notify(event);
        }
    }

    private void check(File file, final ReportImpl report)
    {
        final String path = file.getPath();
        // A one-slot array lets the anonymous handler count findings, which decides whether the
        // file gets its OK line.
        final int[] findings = { 0 };
        DefaultHandler handler = new DefaultHandler()
        {
            /** Uses the DTD folder's copy named like the system id's last segment, if any. */
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
            {
                File dir = DTDToolboxConfiguration.getDTDDirectory();
                // Only the last path segment of the system id is kept, so a URL ending in /r.dtd
                // looks for r.dtd in the folder; returning null lets the parser load the system id
                // itself.
                File copy = new File(dir, systemId.substring(systemId.lastIndexOf('/') + 1));
                return dir != null && copy.isFile() ? new InputSource(copy.toURI().toString()) : null;
            }

            @Override
            public void warning(SAXParseException e)
            {
                findings[0]++;
                report.add(path, "WARNING line " + e.getLineNumber() + ": " + e.getMessage());
            }

            @Override
            public void error(SAXParseException e)
            {
                findings[0]++;
                report.add(path, "ERROR line " + e.getLineNumber() + ": " + e.getMessage());
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXParseException
            {
                // Counts and reports the fatal error as an ERROR line, then rethrows it so that
                // parsing stops.
                error(e);
                throw e;
            }
        };
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(true);
            factory.newSAXParser().parse(file, handler);
        }
        catch (SAXParseException e)
        {
            // already reported by fatalError
        }
        catch (Exception e)
        {
            // Other failures, such as a parser setup or I/O problem, also count as a finding, so
            // the file gets no OK line.
            findings[0]++;
            report.add(path, "ERROR " + e);
        }
        if (findings[0] == 0)
        {
            report.add(path, "OK");
        }
    }

    private void change(File file, DTDChangeOrderImpl order, ReportImpl report)
    {
        // With no public id this gives SYSTEM "new.dtd", otherwise PUBLIC "pid" "new.dtd"; both
        // literals are always double-quoted.
        String id = (order.getPublicId() == null ? "SYSTEM" : "PUBLIC \"" + order.getPublicId() + "\"") + " \""
                + order.getSystemId() + "\"";
        // Without an output folder the input file is overwritten.
        File out = order.getXmlOutput() == null ? file : new File(order.getXmlOutput(), file.getName());
        try
        {
            // ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes survive the round
            // trip in any encoding.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher matcher = DOCTYPE.matcher(text);
            if (matcher.find())
            {
                // Only the first DOCTYPE is changed, and only its group 1 span, so the root name
                // and any internal subset stay as they were.
                text = text.substring(0, matcher.start(1)) + id + text.substring(matcher.end(1));
                report.add(file.getPath(), "OK");
            }
            else
            {
                report.add(file.getPath(), "WARNING no DOCTYPE to change");
            }
            // A file is written even without a DOCTYPE, so an output folder also receives an
            // unchanged copy.
            Files.write(out.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        }
        catch (IOException e)
        {
            // A failed read or write adds no report line for the file, but the remaining files are
            // still processed.
            System.err.println("XML file '" + out + "' could not be written: " + e);
            executionStatus = -1;
        }
    }
}
