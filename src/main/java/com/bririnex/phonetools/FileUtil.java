package com.bririnex.phonetools;

/**
 * Class with helper methods for files.
 */
public class FileUtil {


    /**
     * Format a size given in bytes to Mb, Gb usage.
     * @param byteNumber Number to be formatted.
     * @return Formated number.
     */
    public static String formatByteNumber(double byteNumber){

        // MegaBytes
        double mb = byteNumber/(1024*1024);
        // Up to 1024 MB stays in MB; above that the value switches to GB, rounded to two decimals.
        // For example, 1,572,864 bytes gives "1.5 MB" and 3072 MB gives "3.0 GB".
        if(mb > 1024){
            double gb = mb/1024;
            return String.valueOf(Math.round(gb*100)/100D)+" GB";
        }
        else
            return String.valueOf(Math.round(mb*100)/100D)+" MB";
    }


    /**
     * Validate an scanned file entry.
     * @param allowedExt Allowed extentions.
     * @param filename The file name to consider.
     * @return True if the file contains an extention of the allowed extensions, false otherwise.
     */
    public static boolean validateExtension(String[] allowedExt,String filename){

        // declare variables
        boolean flag = false;

        // iterate through all the allowedExt
        for(int i=0;(i<allowedExt.length);i++){

            // check if file  belongs to this extension
            if(filename.toLowerCase().endsWith(allowedExt[i].toLowerCase()))
                flag=true;
        }
        // return function result
        return flag;
    }
}
