package com.briviza.dtdtoolbox.commons.utils;

import java.io.File;

/**
 * Small helpers shared by the toolbox.
 */
public class Utils
{
    /**
     * Formats a duration as HH:MM:SS.
     */
    public static String formatElapsedTime(long millis)
    {
        long seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Takes a path against baseDir unless it is absolute; null stays null.
     */
    public static File resolve(File baseDir, String path)
    {
        File file = path == null ? null : new File(path);
        return file == null || file.isAbsolute() ? file : new File(baseDir, path);
    }
}
