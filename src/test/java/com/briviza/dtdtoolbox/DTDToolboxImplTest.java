/*
 * Runs each job through the factory's instance and checks the report lines, the status codes and
 * the observer events. The check test reads the example folder and its configuration, while the
 * change test and the missing-input test build their own files in a temporary folder. Each test
 * uses a fresh toolbox, so the observer registered in one test does not see the events of another.
 */
package com.briviza.dtdtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent;
import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.configuration.DTDToolboxConfiguration;
import com.briviza.dtdtoolbox.parameters.impl.DTDChangeOrderImpl;
import com.briviza.dtdtoolbox.parameters.impl.XMLCheckerOrderImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs as the launchers join them, on the example folder.
 */
public class DTDToolboxImplTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final IDTDToolbox toolbox = DTDToolboxFactory.getDTDToolboxInstance();

    /**
     * Turns key, value, key, value arguments into Properties; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Properties order(String... keyValues)
    {
        Properties properties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2)
        {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return properties;
    }

    @Test
    public void checkResolvesHttpDtdFromFolderAndReportsProgress()
    {
        // Sets the static DTD folder, so the DTDs are found locally; the setting stays in place
        // for later tests in the same JVM.
        new DTDToolboxConfiguration().initPropertiesFromFile(new File("example/conf/configuration.properties"));
        final List<String> progress = new ArrayList<String>();
        toolbox.registerObserver(event ->
        {
            if (event.getType() == DTDToolboxEvent.DTDToolboxEventType.PROGRESS)
            {
                progress.add(event.getValue());
            }
        });
        XMLCheckerOrderImpl order = new XMLCheckerOrderImpl();
        // The relative "xml" is resolved against "example", giving example/xml.
        order.loadFromProperties(order("xml.input", "xml"), new File("example"));
        IReport report = toolbox.performCheck(order);
        String invalid = "example" + File.separator + "xml" + File.separator + "invalid.xml";
        String valid = "example" + File.separator + "xml" + File.separator + "valid.xml";
        assertTrue(report.toString().startsWith(invalid + ": ERROR line 3: "));
        assertTrue(report.toString().contains(valid + ": OK"));
        assertEquals(-1, report.getStatusCode());
        // Validation errors set the report status but not the execution status, which only tracks
        // whether the job could run.
        assertEquals(0, toolbox.getExecutionStatus());
        // Two files give 0 before the loop, then 1*100/2 = 50 and 2*100/2 = 100.
        assertEquals("[0, 50, 100]", progress.toString());
    }

    @Test
    public void changeReplacesExternalIdAndWarnsWithoutDoctype() throws Exception
    {
        File in = tmp.newFolder("in");
        // The internal subset and the single-byte é check that everything after the external id is
        // kept byte for byte.
        String tail = " [<!ENTITY e 'x'>]>\n<r>\u00e9</r>\n";
        Files.write(new File(in, "a.xml").toPath(),
                ("<!DOCTYPE r SYSTEM 'r-1.dtd'" + tail).getBytes(StandardCharsets.ISO_8859_1));
        Files.write(new File(in, "b.xml").toPath(), "<r/>".getBytes(StandardCharsets.ISO_8859_1));
        DTDChangeOrderImpl order = new DTDChangeOrderImpl();
        // "out" is relative, so it resolves to tmp/out, which perform creates.
        order.loadFromProperties(order("xml.input", in.getPath(), "xml.output", "out", "dtd.systemId", "r-2.dtd"),
                tmp.getRoot());
        IReport report = toolbox.performChangeDTDVersion(order);
        // b.xml adds a WARNING and a.xml adds OK, with no ERROR, so the status is 1.
        assertEquals(1, report.getStatusCode());
        assertTrue(report.toString().contains("b.xml: WARNING no DOCTYPE to change"));
        File out = new File(tmp.getRoot(), "out");
        // The single-quoted SYSTEM literal becomes double-quoted "r-2.dtd", and the rest of the
        // file is unchanged.
        assertEquals("<!DOCTYPE r SYSTEM \"r-2.dtd\"" + tail,
                new String(Files.readAllBytes(new File(out, "a.xml").toPath()), StandardCharsets.ISO_8859_1));
        // The file without a DOCTYPE is still copied to the output folder unchanged.
        assertEquals("<r/>", new String(Files.readAllBytes(new File(out, "b.xml").toPath())));
    }

    @Test
    public void missingInputFailsExecution()
    {
        XMLCheckerOrderImpl order = new XMLCheckerOrderImpl();
        order.loadFromProperties(order("xml.input", "none.xml"), tmp.getRoot());
        IReport report = toolbox.performCheck(order);
        // A missing input returns before any file is read, so execution fails and the report stays
        // empty.
        assertEquals(-1, toolbox.getExecutionStatus());
        assertEquals("", report.toString());
    }
}
