package com.briviza.dtdtoolbox.parameters.impl;

import com.briviza.dtdtoolbox.commons.utils.Utils;

import java.io.File;
import java.util.Properties;

/**
 * CHECK order: xml.input, one XML file or a folder of *.xml files.
 */
public class XMLCheckerOrderImpl
{
    private File xmlInput;

    /**
     * Relative paths are taken against baseDir, the order file's folder.
     */
    public void loadFromProperties(Properties properties, File baseDir)
    {
        xmlInput = Utils.resolve(baseDir, properties.getProperty("xml.input"));
    }

    public File getXmlInput()
    {
        return xmlInput;
    }
}
