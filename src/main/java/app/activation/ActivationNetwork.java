/*
 * Sends buffered data with retries and activates or detaches the device against a server whose
 * base address comes from a string resource. sendWithRetry gives a keyed buffer to DataSender and
 * records each outcome through SendStatus, calling itself again until keys come back as sent or
 * the attempt count reaches three. activate and detachDevices each build an HTTPS POST from
 * getActivationUrl plus an endpoint name. Both install a TlsSocketFactory and turn response codes
 * and exceptions into ActivationException with resource messages. readStream collects the body of
 * a successful activation reply.
 */
package app.activation;

import android.content.Context;

import app.activation.sender.DataSender;
import app.activation.sender.SendResult;
import app.activation.status.SendStatus;
import app.net.TlsSocketFactory;
import app.resources.AppResources;
import net.telephony.NetworkUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ActivationNetwork {

    private static final String logTag = "NetworkUtil";
    public final static String apiKey = "YOUR_API_KEY";
    

    /**
     * Returns the keys the sender reports as sent, or an empty list once attempt reaches 3.
     * Starting at 0 gives at most three sends: 0, 1 and 2 fail, and the call with 3 returns the
     * empty list.
     */
    public static <T> List<Integer> sendWithRetry(Context context, Map<Integer, T> bufferToSend, String data, int attempt) {
        if (attempt < 3) {
            // The failed flag is cleared before each try and set again only when nothing was sent,
            // so after the chain ends it reflects the last attempt.
            SendStatus.setFailed(context, false);
            // This fresh result is what gets checked when the buffer is null or empty or when send
            // throws.
            SendResult sendResult = new SendResult();

            if (bufferToSend != null && bufferToSend.size() > 0) {
                try {
                    sendResult = new DataSender(context).send(bufferToSend, data);
                } catch (Exception e) {
                    // The exception is swallowed, so a throwing send counts as an unsent attempt
                    // and leads to the retry below.
                    e.printStackTrace();
                }
            }

            if (sendResult.getSentKeys().size() > 0) {
                System.out.println("***UTIL data sent SUCCESSFULLY!");
                return sendResult.getSentKeys();
            } else {
                System.out.println("***UTIL DATA NOT SENT!!");
                SendStatus.setFailed(context, true);
                // Pre-increment passes the next attempt number, which moves the recursion toward
                // the limit of 3.
                return sendWithRetry(context, bufferToSend, data, ++attempt);
            }
        } else {
            return new ArrayList<Integer>();
        }
    }


    /**
     * Returns the response body on HTTP 200; every failure, including a missing IMSI, is raised as
     * ActivationException with code 5.
     */
    public static String activate(String activationCode, Context context) throws ActivationException{
        String imsi = NetworkUtils.getImsi(context);
        String mediaDrmId = NetworkUtils.getDrmDeviceId();
        // The IMSI is sent as the password field, so no request is made without one.
        if  (imsi == null) {
            throw new ActivationException(5, context.getString(AppResources.Strings.sim_required));
        }

        HttpsURLConnection conn = null;
        String activationUrl = getActivationUrl(context);
        try {
            URL url = new URL(activationUrl + "activate");
            // Each form value is URL-encoded as UTF-8 before the pairs are joined with '&'.
            String urlParameters = "activationcode=" + URLEncoder.encode(activationCode, "UTF-8")
                    + "&password=" + URLEncoder.encode(imsi, "UTF-8")
                    +"&media_drm_hash=" + (mediaDrmId != null ? URLEncoder.encode(mediaDrmId, "UTF-8") : null);

            TlsSocketFactory sslFactory = new TlsSocketFactory();
            // This also replaces the process-wide default, which affects HttpsURLConnections
            // opened later elsewhere.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setSSLSocketFactory(sslFactory);

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Fixed-length streaming needs the exact byte count. The URL-encoded body is pure
            // ASCII, so this length matches the one byte per char that writeBytes writes.
            conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);

            // Try-with-resources closes the output stream before getResponseCode completes the
            // request.
            try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                wr.writeBytes(urlParameters);
                wr.flush();
            }

            String response = null;
            switch (conn.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                DebugLog.log(context, "Login succeded with " + activationCode);
                response = readStream(conn.getInputStream());

                return response;
            // HTTP 409 adds the device-limit text to the general failure message.
            case HttpURLConnection.HTTP_CONFLICT:
                throw new ActivationException(5, context.getString(AppResources.Strings.activation_failed) + ". " +
                        context.getString(AppResources.Strings.number_devices_exceeded));
            default:
                throw new ActivationException(5, context.getString(AppResources.Strings.activation_failed));
            }

        } catch (MalformedURLException ex) {
            // This handler comes before IOException because MalformedURLException is a subclass of
            // it. A bad base address therefore gets the plain message, without the connection
            // hint.
            throw new ActivationException(5, context.getString(AppResources.Strings.activation_failed));
        } catch (IOException ex) {
            throw new ActivationException(5, context.getString(AppResources.Strings.activation_failed) +
                    ". " + context.getString(AppResources.Strings.make_sure_you_have_connection));
        } catch (Exception ex) {
            throw new ActivationException(5, ex.getMessage());
        } finally {
            // Disconnecting in finally releases the connection on success and on every exception
            // path.
            if (conn != null) conn.disconnect();
        }

    }


    /**
     * Joins lines with their terminators dropped, so "a\nb" returns "ab". Bytes are decoded with
     * the platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(is));
        String aux;
        StringBuilder out = new StringBuilder();
        while ((aux = in.readLine()) != null) {
            out.append(aux);
        }
        return out.toString();
    }

    /**
     * Endpoint names are appended directly to this value, so the resource must end with the path
     * separator.
     */
    public static String getActivationUrl(Context context) {
        return context.getString(AppResources.Strings.fecs_url_address);
    }

    /**
     * Returns 200 on success; any other code or exception becomes ActivationException with code
     * 13.
     */
    public static int detachDevices(String activationCode, Context context) throws ActivationException {
        int responseCode;

        String mediaDrmId = NetworkUtils.getDrmDeviceId();
        HttpsURLConnection conn = null;

        try{
            String urlParameters = "activationCode=" + URLEncoder.encode(activationCode, "UTF-8")
                    + "&media_drm_id_hash=" + (mediaDrmId != null ? URLEncoder.encode(mediaDrmId, "UTF-8") : null);

            String activationUrl = getActivationUrl(context);
            // The parameters go in the query string, and no request body is written for this POST.
            URL url = new URL(activationUrl + "detachDevices?" + urlParameters);

            TlsSocketFactory sslFactory = new TlsSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setSSLSocketFactory(sslFactory);

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // getResponseCode sends the request and waits for the reply.
            responseCode = conn.getResponseCode();

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    DebugLog.log(context, "Detach succeded with " + activationCode);
                    return responseCode;
                default:
                    throw new ActivationException(13, context.getString(AppResources.Strings.detach_failed));
            }
        } catch (Exception ex){
            throw new ActivationException(13, context.getString(AppResources.Strings.detach_failed));
        }
        finally {
            if (conn != null) conn.disconnect();
        }
    }
}
