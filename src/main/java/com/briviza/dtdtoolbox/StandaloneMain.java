/*
 * Command-line entry point that runs one toolbox job from an order properties file and turns its
 * outcome into the process exit code. The order file is read with every backslash doubled and
 * parsed into Properties. Tool configuration is then loaded from conf/configuration.properties
 * under DTDTOOLBOX_HOME. The first argument picks either a check or a DTD version change. Each run
 * exits through System.exit with -1, 0 or 1.
 */
package com.briviza.dtdtoolbox;

import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.configuration.DTDToolboxConfiguration;
import com.briviza.dtdtoolbox.parameters.impl.DTDChangeOrderImpl;
import com.briviza.dtdtoolbox.parameters.impl.XMLCheckerOrderImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class StandaloneMain
{
    public static void main(String[] args)
    {
        // Exactly two arguments are expected: the mode and the order file path. Any other count
        // prints usage and returns without calling System.exit.
        if (args.length != 2)
        {
            usage();
        }
        else
        {
            Properties orderFile = new Properties();

            try
            {
                // The file is rebuilt in memory so that Properties parses the backslash-doubled
                // text. Properties.load treats a lone backslash as an escape, so a path like
                // C:\data would otherwise lose its separators.
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(new File(args[1])));
                String tmp;
                // parse the file line by line
                while ((tmp = reader.readLine()) != null)
                {
                    // replace all backslash characters (\) by a pair of backslash characters (\\)
                    // to avoid problem with properties files
                    sb.append(StringUtils.replace(tmp, "\\", "\\\\"));
                    // readLine strips line terminators, so each line is re-terminated to keep
                    // entries apart.
                    sb.append("\n");
                }
                reader.close();
                orderFile.load(new ByteArrayInputStream(sb.toString().getBytes()));
            }
            catch (FileNotFoundException e)
            {
                System.err.println("Order file '" + args[1] + "' was not found");
                // Exiting here means no job ever runs without a loaded order.
                System.exit(-1);
            }
            catch (IOException e)
            {
                System.err.println("Order file '" + args[1] + "' could not be loaded.");
                System.exit(-1);
            }

            IDTDToolbox dtdtoolbox = DTDToolboxFactory.getDTDToolboxInstance();
            // init conf
            File confFile = new File(System.getenv("DTDTOOLBOX_HOME") + File.separator + "conf" + File.separator
                    + "configuration.properties");
            // If DTDTOOLBOX_HOME is unset, getenv returns null and the concatenated path begins
            // with the text "null".
            DTDToolboxConfiguration conf = new DTDToolboxConfiguration();
            conf.initPropertiesFromFile(confFile);

            // The mode match ignores case, so "check" selects the same branch as "CHECK".
            if (args[0].equalsIgnoreCase("CHECK"))
            {
                XMLCheckerOrderImpl order = new XMLCheckerOrderImpl();
                // The loader also receives the order file's parent directory; for a bare name like
                // order.properties, getParentFile returns null.
                order.loadFromProperties(orderFile, new File(args[1]).getParentFile());
                IReport report = dtdtoolbox.performCheck(order);
                System.exit(getExitStatus(dtdtoolbox.getExecutionStatus(), report.getStatusCode()));
            }
            else if (args[0].equalsIgnoreCase("DTD_CHANGE"))
            {
                DTDChangeOrderImpl order = new DTDChangeOrderImpl();
                order.loadFromProperties(orderFile, new File(args[1]).getParentFile());
                IReport report = dtdtoolbox.performChangeDTDVersion(order);
                System.exit(getExitStatus(dtdtoolbox.getExecutionStatus(), report.getStatusCode()));
            }
            else
            {
                System.err.println("First parameter value must be DTD_CHANGE or CHECK, but found " + args[0]);
                System.exit(-1);
            }
        }
    }

    private static synchronized void usage()
    {
        System.err.println("Usage: DTDToolbox  <CHECK|DTD_CHANGE> <order.properties>");
    }

    /**
     * Folds the two statuses into -1, 0 or 1, and a negative value takes priority over a positive
     * one. For example, execution 2 with report -3 gives -1, execution 0 with report 4 gives 1,
     * and both zero gives 0.
     */
    private static int getExitStatus(int executionStatus, int reportStatus)
    {
        int exitStatus = 0;
        if (reportStatus < 0 || executionStatus < 0)
        {
            exitStatus = -1;
        }
        else if (reportStatus > 0 || executionStatus > 0)
        {
            exitStatus = 1;
        }
        return exitStatus;
    }
}
