/*
 * Swing counterpart of the command-line runner. It opens a small fixed-size window holding a task
 * label and a progress panel. It then registers an observer on the toolbox: PROGRESS events move
 * the bar and every other event rewrites the label. Configuration and the order file are loaded,
 * and a check or a DTD version change runs. The combined exit code is shown in the label instead
 * of being used to end the process, so the window stays open until the user closes it.
 */
package com.briviza.dtdtoolbox;

import com.briviza.dtdtoolbox.commons.misc.DTDToolboxEvent;
import com.briviza.dtdtoolbox.commons.misc.IDTDToolboxObserver;
import com.briviza.dtdtoolbox.commons.report.model.IReport;
import com.briviza.dtdtoolbox.commons.utils.Utils;
import com.briviza.dtdtoolbox.configuration.DTDToolboxConfiguration;
import com.briviza.dtdtoolbox.parameters.impl.DTDChangeOrderImpl;
import com.briviza.dtdtoolbox.parameters.impl.XMLCheckerOrderImpl;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.commons.lang.StringUtils;

public class StandaloneMainPanel extends JFrame
{
    private static final long   serialVersionUID = 1L;
    /**
     * Combines a task label with a 0–100 bar and shows an estimate of the remaining time.
     */
    private final ProgressBar   progressLevel    = new ProgressBar();
    private final JLabel        currentLabel     = new JLabel();

    public StandaloneMainPanel()
    {
        super("XMLChecker Validation");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setPreferredSize(new Dimension(400, 120));
        setResizable(false);

        // With a null layout, the children appear only where the setBounds calls place them inside
        // the 400x120 window.
        final JPanel panel = new JPanel(null);
        currentLabel.setBounds(10, 10, 370, 20);
        progressLevel.setBounds(10, 35, 370, 50);
        panel.add(currentLabel);
        panel.add(progressLevel);
        setContentPane(panel);
        pack();
        // The frame is shown before any work starts, so events from the run have somewhere to
        // appear.
        setVisible(true);
    }

    public static void main(String[] args)
    {
        final StandaloneMainPanel main = new StandaloneMainPanel();
        int status = 0;
        if (args.length != 2)
        {
            // A wrong argument count only shows usage in the window; nothing runs, and the frame
            // stays open.
            main.currentLabel.setText("Usage: DTDToolbox  <CHECK|DTD_CHANGE> <order.properties>");
        }
        else
        {
            final IDTDToolbox dtdtoolbox = DTDToolboxFactory.getDTDToolboxInstance();

            // The observer is registered before the job starts so it receives every event the run
            // emits.
            dtdtoolbox.registerObserver(new IDTDToolboxObserver()
            {
                @Override
                public void notify(DTDToolboxEvent event)
                {
                    if (event.getType().equals(DTDToolboxEvent.DTDToolboxEventType.PROGRESS))
                    {
                        // A PROGRESS event's value must be an integer string, because
                        // Integer.parseInt throws on anything else. The bar's range is 0–100.
                        main.progressLevel.update(event.getName(), Integer.parseInt(event.getValue()));
                    }
                    else
                    {
                        main.currentLabel.setText("Current Task : " + event.getName() + " " + event.getValue());
                    }
                }
            });

            // init configuration
            final File confFile = new File(System.getenv("DTDTOOLBOX_HOME") + File.separator + "conf" + File.separator
                    + "configuration.properties");
            final DTDToolboxConfiguration conf = new DTDToolboxConfiguration();
            conf.initPropertiesFromFile(confFile);

            // Loading failures print to stderr and exit with -1 inside loadOrderPropertiesFile, so
            // execution only continues past here with a loaded order.
            final Properties orderFile = loadOrderPropertiesFile(args[1]);

            if (args[0].equalsIgnoreCase("CHECK"))
            {
                final XMLCheckerOrderImpl order = new XMLCheckerOrderImpl();
                order.loadFromProperties(orderFile, new File(args[1]).getParentFile());
                final IReport report = dtdtoolbox.performCheck(order);
                // Only the report status is kept here; the execution status is read once, after
                // the branch.
                status = report.getStatusCode();
            }
            else if (args[0].equalsIgnoreCase("DTD_CHANGE"))
            {
                final DTDChangeOrderImpl order = new DTDChangeOrderImpl();
                order.loadFromProperties(orderFile, new File(args[1]).getParentFile());
                final IReport report = dtdtoolbox.performChangeDTDVersion(order);
                status = report.getStatusCode();
            }
            else
            {
                // An unknown mode is reported on stderr rather than in the window, and the exit
                // closes the frame.
                System.err.println("First parameter value must be DTD_CHANGE or CHECK, but found " + args[0]);
                System.exit(-1);
            }
            // The value shown is the -1, 0 or 1 result of getExitStatus.
            main.currentLabel.setText("Validation finished with exit code : "
                    + getExitStatus(dtdtoolbox.getExecutionStatus(), status));
        }
    }

    /**
     * Loads the order properties file, doubling every backslash before parsing.
     */
    private static Properties loadOrderPropertiesFile(String orderPath)
    {
        Properties orderFile = new Properties();
        // The reader is declared outside the try so the finally block can close it on every path.
        BufferedReader reader = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new FileReader(new File(orderPath)));
            String tmp;
            // parse the file line by line
            while ((tmp = reader.readLine()) != null)
            {
                // replace all backslash characters (\) by a pair of backslash characters (\\)
                // to avoid problem with properties files
                sb.append(StringUtils.replace(tmp, "\\", "\\\\"));
                sb.append("\n");
            }
            // Properties.load sees the doubled backslashes, so single backslashes in paths survive
            // parsing.
            orderFile.load(new ByteArrayInputStream(sb.toString().getBytes()));
        }
        catch (FileNotFoundException e)
        {
            System.err.println("Config file '" + orderPath + "' was not found");
            System.exit(-1);
        }
        catch (IOException e)
        {
            System.err.println("Config file '" + orderPath + "' could not be loaded.");
            System.exit(-1);
        }
        finally
        {
            // The reader is still null when the FileReader constructor threw, for example on a
            // missing file.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // nothing to do here
                }
            }
        }
        return orderFile;
    }

    /**
     * Gives -1 if either status is negative, otherwise 1 if either is positive, otherwise 0. For
     * example, execution 0 with report 2 gives 1.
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

    private class ProgressBar extends JPanel
    {
        private static final long serialVersionUID = 1L;
        private final JProgressBar  pbar             = new JProgressBar();
        private final JLabel label;
        /**
         * Holds the time of the most recent update with value 0, or of construction; it is the
         * base for the remaining-time estimate.
         */
        private long startTime;

        public ProgressBar()
        {
            super(new GridLayout(0, 1));
            pbar.setMinimum(0);
            pbar.setMaximum(100);
            pbar.setStringPainted(true);
            label = new JLabel();
            label.setText("-- no task --");
            add(label);
            add(pbar);
            startTime = System.currentTimeMillis();
        }

        public void update(String text, int newValue)
        {
            // A value of 0 marks the start of a new task and restarts the clock.
            if (newValue == 0)
            {
                startTime = System.currentTimeMillis();
            }
            pbar.setValue(newValue);
            final long curTime = System.currentTimeMillis();
            final long remainingTime;
            // At 0 no rate is known yet, and at 100 or above nothing remains, so both cases show
            // zero.
            if (newValue >= 100 || newValue == 0)
            {
                remainingTime = 0;
            }
            else
            {
                // Extrapolates linearly as time per percent times percent left. For example, 25
                // percent reached after 10000 ms gives 75 * 10000 / 25 = 30000 ms remaining. The
                // arithmetic is done in long because the elapsed time is long.
                remainingTime = (100 - newValue) * (curTime - startTime) / newValue;
            }
            // Shows the task name followed by the remaining time as formatted by
            // Utils.formatElapsedTime.
            label.setText(text + " : " + Utils.formatElapsedTime(remainingTime));
        }
    }
}
