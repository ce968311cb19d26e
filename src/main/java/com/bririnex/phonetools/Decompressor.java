package com.bririnex.phonetools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class to uncompress. This is done using the java.util.zip packages
 */
public abstract class Decompressor {

    /**
     * Uncompress the passed InputStream and writes the result to the destination
     * location
     *
     * @param zipInputStream
     *            InputStream to be uncompressed
     * @param destinationLocation
     *            destination to unzip the stream
     * @return true when every entry was read and written
     */
    public static boolean unzip(InputStream zipInputStream, File destinationLocation) {

        ZipInputStream zipStream = null;
        FileOutputStream fout = null;
        File dstFile = null;
        try {
            zipStream = new ZipInputStream(zipInputStream);
            ZipEntry entry = null;
            while ((entry = zipStream.getNextEntry()) != null) {
                android.util.Log.v("Decompress", "Unzipping " + entry.getName());

                dstFile = new File(destinationLocation, entry.getName());

                // skip entries that would end up outside the destination folder
                String destinationPath = destinationLocation.getCanonicalPath();
                String dstPath = dstFile.getCanonicalPath();
                // Canonical paths resolve ".." and symbolic links, so an entry like "../x" lands
                // outside and is skipped. The separator suffix keeps "out2" from matching a
                // destination named "out".
                if (!dstPath.equals(destinationPath) && !dstPath.startsWith(destinationPath + File.separator)) {
                    zipStream.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    dstFile.mkdirs();
                    continue;
                }

                // A file's folder may have no entry of its own.
                dstFile.getParentFile().mkdirs();
                fout = new FileOutputStream(dstFile);
                byte readed[] = new byte[1024];
                int read = 0;

                while ((read = zipStream.read(readed)) > 0) {
                    fout.write(readed, 0, read);
                }
                android.util.Log.d("Decompress", "Writed file : " + dstFile.getAbsolutePath());

                fout.flush();
                fout.close();
                fout = null;
                zipStream.closeEntry();
            }
            zipStream.close();
            return true;

        } catch (Exception e) {
            // Any failure stops extraction, is logged and returns false. Files already written
            // stay on disk; the one being written is deleted.
            android.util.Log.e("Decompress", "unzip", e);
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                    dstFile.delete();
                }
                if (zipStream != null)
                    zipStream.close();
            } catch (Exception e) {
                android.util.Log.e("Decompress", "unzip close", e);
            }
        }
        return false;
    }

}
