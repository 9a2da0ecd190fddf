/*
 * Static helpers shared by the fetcher and the view. They read a stream as text or as bytes, check
 * the OS version and connectivity, and keep a persistent random device ID in the default shared
 * preferences.
 */
package com.calbevik.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * 共通処理
 *
 */
public class AdUtils {

    /**
     * streamの読み込み
     *
     */
    static String readString(InputStream in) {
        // Uses the platform default charset, and readLine drops line terminators, so a multi-line
        // body is joined without newlines; JSON parsing is unaffected because newlines outside
        // strings are only whitespace.
        InputStreamReader inputStreamReader = new InputStreamReader(in);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null only when reading throws; an empty stream yields an empty string.
        return null;
    }

    /**
     * OSバージョンがサポート対象かをチェック
     *
     */
    static boolean isSdkSupported() {
        // True for API level 14 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * ネットワークの疎通をチェック
     *
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (networkInfo == null) {
            // アクティブなネットワークが無い
            return false;
        }
        // Requires the active network to be connected, not just connecting; it does not test
        // whether the ad server itself is reachable.
        return networkInfo.isConnected();
    }

    /**
     * streamの読み込み（画像なのでバイト単位）
     *
     */
    static byte[] readBytes(InputStream in, int size) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // サイズ不明（-1）や0の場合は既定のバッファサイズを使う
        byte[] buffer = new byte[size > 0 ? size : 8192];
        int len;
        try {
            // The buffer sets only the chunk size; the loop reads until end of stream, so a wrong
            // Content-Length does not cut the image short.
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 端末識別用のUUIDを取得、無ければ生成して保存する
     *
     */
    static String getOrCreateUuid(Context context) {
        String KEY = "com.calbevik.ad.uuid";
        String uuidString = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A non-string value stored under this key throws ClassCastException; it is treated as
            // absent and overwritten with a new ID.
            uuidString = sharedPreferences.getString(KEY, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (uuidString == null) {
            UUID uuid = UUID.randomUUID();
            // 頭にエミュレータかエミュレータ以外かのプレフィックスを付ける
            uuidString = (Build.FINGERPRINT.startsWith("generic")) ? "e" + uuid.toString() : "r" + uuid.toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY, uuidString);
            // commit writes synchronously; a failed commit is only logged, and the newly generated
            // ID is still returned.
            if (!editor.commit()) {
                Log.d("SharedPreference", "failed to commit.");
            }
        }
        return uuidString;
    }

}
