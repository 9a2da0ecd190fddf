/*
 * Only parsing is overridden. trim() lets "1" with a trailing newline compare equal, and null
 * passes through unchanged.
 */
package kr.mirino.phoneusage.wifi.location;

/**
 * req_share_wifi, sent to the same server as WifiLocationRequest: hands the server's plain answer
 * ("1" = shared) to the callback.
 */
public class WifiShareRequest extends WifiLocationRequest {

    @Override
    public void parsing(Object obj) {
        callback.onParsiongData(obj == null ? null : ((String) obj).trim());
    }
}
