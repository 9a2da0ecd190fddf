/*
 * Fetches the text body of a URL on a background thread and delivers it to a Handler.Callback on
 * the UI thread as Message.obj. The callback is passed as the first argument to execute rather
 * than to the constructor. doFetch stores it in a field during the background step and
 * deliverResult reads it afterwards, so execute must receive at least one callback. The result is
 * null when the fetch fails.
 */
package kr.mirino.phoneusage;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class TextDownloadTask extends AsyncTask<Handler.Callback, Void, String> {

    private String url;
    private Handler.Callback callback;

    public TextDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected String doInBackground(Handler.Callback... params) {
        return doFetch(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected String doFetch(Handler.Callback... params) {
        callback = params[0];
        return fetchText(url);

    }

    protected void deliverResult(String result) {
        Message msg = new Message();
        msg.obj = result;
        callback.handleMessage(msg);
    }

    /**
     * If the URL is malformed or the connection cannot be opened, connection stays null. The
     * getInputStream call then throws, and the second catch turns that into a null result.
     */
    String fetchText(String url) {

        URLConnection connection = null;
        try {
            URL uri = new URL(url);
            connection = uri.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends a newline after every line read, so \r\n endings become \n and non-empty output ends
     * with \n. An empty body gives an empty string, and a read error returns the text read so far.
     */
    private static String readAll(InputStream stream) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

        StringBuilder builder = new StringBuilder();
        try {
            String line = null;

            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();

    }

}
