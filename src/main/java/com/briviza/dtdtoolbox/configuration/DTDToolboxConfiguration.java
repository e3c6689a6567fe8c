package com.briviza.dtdtoolbox.configuration;

import com.briviza.dtdtoolbox.commons.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The toolbox configuration. The launchers never hand it to the toolbox, so what it loads is
 * static and read by the jobs when they run.
 */
public class DTDToolboxConfiguration
{
    private static File dtdDirectory;

    /**
     * Loads dtd.directory, the folder of local DTD copies, relative to the file's folder.
     */
    public void initPropertiesFromFile(File confFile)
    {
        dtdDirectory = null;
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(confFile))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            System.err.println("Configuration file '" + confFile + "' could not be loaded.");
            return;
        }
        dtdDirectory = Utils.resolve(confFile.getParentFile(), properties.getProperty("dtd.directory"));
    }

    /**
     * The folder of local DTD copies, or null.
     */
    public static File getDTDDirectory()
    {
        return dtdDirectory;
    }
}
