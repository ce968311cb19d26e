package com.bririnex.phonetools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class PhoneToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    // Rule: md5 gives the hex MD5; an unknown algorithm returns the input unchanged.
    @Test
    public void digests() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtils.md5("abc"));
        assertEquals("abc", CryptUtils.digest("abc", "NO-SUCH-ALGORITHM"));
    }

    // Rule: sizes stay in MB up to 1024 MB and switch to GB above.
    @Test
    public void formatsByteNumbers() {
        assertEquals("1.5 MB", FileUtil.formatByteNumber(1572864));
        assertEquals("1024.0 MB", FileUtil.formatByteNumber(1024.0 * 1024 * 1024));
        assertEquals("3.0 GB", FileUtil.formatByteNumber(3072.0 * 1024 * 1024));
    }

    // Rule: the extension check ignores case and needs one of the allowed endings.
    @Test
    public void validatesExtensions() {
        String[] allowed = {".zip", ".jpg"};
        assertTrue(FileUtil.validateExtension(allowed, "PHOTO.JPG"));
        assertFalse(FileUtil.validateExtension(allowed, "photo.png"));
    }

    // Unzip writes the entries into the folder, creating folders that have no entry of their
    // own, and skips one that would land outside it.
    @Test
    public void unzipsInsideTargetOnly() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("sub/"));
            addEntry(out, "../evil.txt", "evil");
            addEntry(out, "sub/a.txt", "alpha");
            addEntry(out, "b.txt", "beta");
            addEntry(out, "other/c.txt", "gamma");
        }
        File target = tmp.newFolder("out");

        assertTrue(Decompressor.unzip(new ByteArrayInputStream(zip.toByteArray()), target));

        assertEquals("alpha", read(new File(target, "sub/a.txt")));
        assertEquals("beta", read(new File(target, "b.txt")));
        assertEquals("gamma", read(new File(target, "other/c.txt")));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    // A damaged archive is reported, and the file it was writing is not left behind.
    @Test
    public void unzipReportsDamagedArchive() throws Exception {
        StringBuilder text = new StringBuilder();
        Random random = new Random(1);
        for (int i = 0; i < 5000; i++) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            addEntry(out, "a.txt", text.toString());
        }
        File target = tmp.newFolder("damaged");

        // cut in the middle of the entry's data
        assertFalse(Decompressor.unzip(new ByteArrayInputStream(zip.toByteArray(), 0, 1000), target));
        assertFalse(new File(target, "a.txt").exists());
    }

    // A bitmap encoded to base64 decodes to a bitmap of the same size.
    @Test
    public void bitmapBase64RoundTrip() {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

        Bitmap decoded = BitmapUtil.decodeBase64ToBitmap(BitmapUtil.encodeBitmapToBase64(bitmap));

        assertEquals(30, decoded.getWidth());
        assertEquals(20, decoded.getHeight());
    }

    // Vibrate plays the given pattern once, or the default one; a null pattern does nothing.
    @Test
    public void vibrates() {
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));

        DeviceUtil.vibrate(context, null);
        assertFalse(vibrator.isVibrating());

        DeviceUtil.vibrate(context, new long[] {0, 100, 50, 200});
        assertArrayEquals(new long[] {0, 100, 50, 200}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        DeviceUtil.vibrate(context);
        assertArrayEquals(new long[] {10, 500, 10, 500}, vibrator.getPattern());
    }

    // Rule: the device is online with a connected network and offline without an active one.
    @Test
    public void onlineOnlyWithActiveNetwork() {
        assertTrue(NetUtil.isDeviceOnline(context));

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        assertFalse(NetUtil.isDeviceOnline(context));
    }

    private static void addEntry(ZipOutputStream out, String name, String content) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
