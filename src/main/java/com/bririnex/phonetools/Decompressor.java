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
     */
    public static void unzip(InputStream zipInputStream, File destinationLocation) {

        try {
            ZipInputStream zipStream = new ZipInputStream(zipInputStream);
            ZipEntry entry = null;
            while ((entry = zipStream.getNextEntry()) != null) {
                android.util.Log.v("Decompress", "Unzipping " + entry.getName());

                File dstFile = new File(destinationLocation, entry.getName());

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
                    // Folders are created only for directory entries. A file whose folder has no
                    // entry of its own fails to open, and that ends the whole extraction.
                    dstFile.mkdirs();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(dstFile);
                byte readed[] = new byte[1024];
                int read = 0;

                while ((read = zipStream.read(readed)) > 0) {
                    fout.write(readed, 0, read);
                }
                android.util.Log.d("Decompress", "Writed file : " + dstFile.getAbsolutePath());

                fout.flush();
                fout.close();
                zipStream.closeEntry();
            }
            zipStream.close();

        } catch (Exception e) {
            // Any failure stops extraction and is only logged. Files already written stay on disk,
            // and the caller gets no indication.
            android.util.Log.e("Decompress", "unzip", e);
        }

    }

}
