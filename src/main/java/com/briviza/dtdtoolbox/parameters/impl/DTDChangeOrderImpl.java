package com.briviza.dtdtoolbox.parameters.impl;

import com.briviza.dtdtoolbox.commons.utils.Utils;

import java.io.File;
import java.util.Properties;

/**
 * DTD_CHANGE order: the new DTD's dtd.systemId and optional dtd.publicId, and the optional
 * xml.output folder (the files are changed in place without it).
 */
public class DTDChangeOrderImpl extends XMLCheckerOrderImpl
{
    private String systemId;
    private String publicId;
    private File   xmlOutput;

    @Override
    public void loadFromProperties(Properties properties, File baseDir)
    {
        super.loadFromProperties(properties, baseDir);
        systemId = properties.getProperty("dtd.systemId");
        publicId = properties.getProperty("dtd.publicId");
        xmlOutput = Utils.resolve(baseDir, properties.getProperty("xml.output"));
    }

    public String getSystemId()
    {
        return systemId;
    }

    public String getPublicId()
    {
        return publicId;
    }

    public File getXmlOutput()
    {
        return xmlOutput;
    }
}
