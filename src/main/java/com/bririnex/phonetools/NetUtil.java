package com.bririnex.phonetools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/**
 * Application wide methods used for network access.
 */
public class NetUtil {


    /**
     * Check if the device is currently connected or trying to connect to the network.
     * @param context Context invocator.
     * @return True if the client is connected or trying to connect to the network, false otherwise.
     */
    public static boolean isDeviceOnline(Context context) {

        // getActiveNetworkInfo returns null when no network is active. "Connecting" counts as
        // online, so true does not guarantee traffic will pass.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    /**
     * Determines if the target host is reachable or not.
     * @param stringUrl Full address to be checked.
     * @return True if the host is reachable, false otherwise.
     */
    public static boolean isHostReachable(String stringUrl) {

        // A null or empty URL returns false without touching the network.
        if (TextUtils.isEmpty(stringUrl)) {
            return false;
        }

        // declare variables
        Exception error   = null;
        boolean   result  = false;
        URL       url     = null;
        int       port    = 0;


        try {

            // extract protocol value, host and port number from URL
            url     = new URL(stringUrl);
            port    = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();

            // try to connect to the provided endpoint
            InetAddress       inet    = InetAddress.getByName(url.getHost());
            InetSocketAddress addr    = new InetSocketAddress(inet, port);
            Socket            sock    = new Socket();
            // Two attempts of up to 2000 ms plus a 500 ms pause and DNS lookups can block for over
            // 4.5 s. On the main thread, Android raises NetworkOnMainThreadException, which the
            // catch turns into false.
            sock.connect(addr, 2000);    // timeout
            result = true;
            sock.close();

        }
        catch (Exception e){

            // retain exception info
            error = e;

        }

        // check result
        if (error != null) {

            Log.e("Error connecting socket first time. " + error.getMessage());

            // If the URL failed to parse, url is null and this retry throws at once, so a
            // malformed address returns false after the pause.
            try {

                // exception detected, try once more
                SystemClock.sleep(500);

                // declare variables
                InetAddress       inet    = InetAddress.getByName(url.getHost());
                InetSocketAddress addr    = new InetSocketAddress(inet, port);
                Socket            sock    = new Socket();
                sock.connect(addr, 2000);    // timeout
                result = true;
                sock.close();

            }
            catch (Exception e){

                // log the first error
                Log.e("Error connecting socket second time. " + error.getMessage());

            }
        }


        return result;
    }


    /**
     * Retrieve content found in the given remote url.
     * @param urlString Full remote url to get content from.
     * @return The remote file or null if it couldn't be read.
     */
    public static InputStream retrieveStream(String urlString) {


        // declare variables
        InputStream result = null;

        try {

            // No connect or read timeout is set, so the call can block as long as the platform
            // default allows.
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            // Only http and https connections pass. Other schemes throw here, are logged, and
            // yield null.
            if ( ! (conn instanceof HttpURLConnection))
                throw new IOException("URL is not an Http URL");

            HttpURLConnection con=(HttpURLConnection)conn;

            con.setAllowUserInteraction(false);
            // HttpURLConnection follows redirects only within the same protocol, not from http to
            // https.
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("GET");
            con.connect();
            int responseCode=con.getResponseCode();
            // Any status other than 200 returns null, including other 2xx codes.
            if(responseCode==HttpURLConnection.HTTP_OK)
                result = con.getInputStream();
            else
                con.disconnect();
        }
        catch (MalformedURLException ex){
            Log.e("Error : " + ex.getMessage());
        }
        catch (IOException e) {
            Log.e("Error retrieving stream : " + e.getMessage());
        }

        // The caller owns the returned stream and must close it.
        return result;
    }

}
