/*
 * Numeric codes for the transfer protocols, plus a TYPE_KEY string and a default code. The enum's
 * int valueOf turns a code back into a Protocol.
 */
package com.ericsson.android.network.common.model;

public interface ProtocolConstants {

    int HTTP_CODE = 1;
    int HTTPS_CODE = 2;
    int FTP_CODE = 0;
    int UDP_CODE = 3;
    int PROTOCOL_COUNT = 4;
    String TYPE_KEY = "type_key";
    int DEFAULT_CODE = 0;

    enum Protocol{FTP,HTTP,HTTPS,UDP;
        public static Protocol valueOf(int code) {
            if (code == FTP_CODE)
                return FTP;
            if (code == HTTP_CODE)
                return HTTP;
            if (code == HTTPS_CODE)
                return HTTPS;
            if (code == UDP_CODE)
                return UDP;

            // Any unknown code, such as 7 or -1, falls back to HTTP. DEFAULT_CODE equals FTP_CODE,
            // so the default code maps to FTP.
            return HTTP;
        }

    }
}
