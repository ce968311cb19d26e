package com.bririnex.phonetools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Class with helper methods for bitmap.
 */
public class BitmapUtil {


    /**
     * Encode a bitmap to base64 string.
     * @param bitmap Bitmap to be encoded.
     * @return The string representation of the encoded bitmap or null if exception.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {

        String result = null;
        try {

            // Try to encode
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, but the output is still lossy and any
            // transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // DEFAULT inserts line breaks into the output. decodeBase64ToBitmap uses the same
            // flag, so the two round-trip.
            result = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        catch (Exception ex) {
            Log.e("Error decode bitmap to string base64. " + ex.getMessage());
        }

        return result;
    }


    /**
     * Decode a base64 string to a bitmap.
     * @param picture Base64 string to be decoded.
     * @return The decoded bitmap.
     */
    public static Bitmap decodeBase64ToBitmap(String picture) {

        // Decode
        byte[] byteArray = Base64.decode(picture, Base64.DEFAULT);
        // Returns null if the bytes are not a decodable image. Base64.decode throws
        // IllegalArgumentException on malformed input.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }
}
