/*
 * Sends fire-and-forget HTTP GET or POST requests. The async methods queue work on one shared
 * background thread, which runs the blocking request method. Responses are read only to be logged,
 * and nothing is returned to the caller.
 */
package com.pelvador.vhallrtc.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest
{
    private static final String TAG = "HttpRequest";
    /**
     * With one worker thread, queued requests run one at a time in submission order, and a slow
     * request delays those behind it.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static void httpGetAsyncRequest(final String urlStr){
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                httpSyncRequest("GET", urlStr, null);
            }
        });
    }

    public static void httpPostAsyncRequest(final String urlStr, final String post){
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                httpSyncRequest("POST", urlStr, post);
            }
        });
    }

    /**
     * Blocking; errors of any kind, including a malformed URL, are caught and printed, so callers
     * never see a failure.
     */
    public static void httpSyncRequest(String httpMethod, String urlStr, String post) {
        HttpURLConnection url_con = null;
        try {
            URL url = new URL(urlStr);
            url_con = (HttpURLConnection) url.openConnection();
            // Output is enabled only for POST: HttpURLConnection turns a GET with output enabled
            // into a POST.
            url_con.setDoOutput(httpMethod.equals("POST"));
            url_con.setDoInput(true);
            url_con.setUseCaches(false);
            // Allows up to 15 s to connect and 5 s between reads.
            url_con.setConnectTimeout(15000);
            url_con.setReadTimeout(5000);
            url_con.setRequestMethod(httpMethod);
            if (httpMethod.equals("POST")) {
                PrintWriter writer = new PrintWriter(url_con.getOutputStream());
                writer.write(post);
                writer.flush();
                writer.close();
            }
            int responseCode = url_con.getResponseCode();
            // Only a 200 body is read; other status codes are ignored without any log.
            if(200 == responseCode){
                InputStream is = url_con.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder data = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is logged as one joined string.
                while ((line = br.readLine()) != null) {
                    data.append(line);
                }

                LogManager.d(TAG, "respone data: " + data.toString());
            }

        } catch(Exception e){
            e.printStackTrace();
        }finally {
            // Disconnect releases the connection whether the request succeeded or threw.
            if(url_con != null){
                url_con.disconnect();
            }
        }
    }
}
