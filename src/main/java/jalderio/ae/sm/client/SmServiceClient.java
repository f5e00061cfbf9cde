/*
 * Client for a remote service that performs card authentication, secure messaging and signing
 * steps. Each public call builds an Action name plus key=value parameters and passes them to
 * sendRequest. It then runs checkError on the text reply and decodes it: hex for most byte
 * results, Base64 for prepareCades, raw characters for session keys. The cookies map is state
 * shared between calls: storeCookies fills it from each reply, and sendRequest sends it back, so
 * successive calls on one instance stay in one server session.
 */
package jalderio.ae.sm.client;

import jalderio.ae.biometrics.FTP_Image;
import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.pki.SecureKeyWrapper;
import jalderio.ae.utils.ByteUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SmServiceClient {

    // Session state related information used or populated...
    private HashMap cookies = null;
    /**
     * Parsed into a URL on every request, so a malformed value surfaces as a StatusException only
     * when a request is sent.
     */
    private String serverUrl = "";
    /**
     * Null until setClientVersion runs; string concatenation then writes the text null into the av
     * body parameter.
     */
    private String clientVersion;
    private int vgServiceId = 0;
    /**
     * Passed to SecureKeyWrapper.wrapData for the fingerprint template, new PIN and secure
     * messaging command payloads.
     */
    private boolean encryptionEnabled = true;

    /**
     * Starts with an empty cookie map, so the first request carries no Cookie header.
     */
    public SmServiceClient(String serverUrl, boolean encryptionEnabled,
                           int vgServiceId) {
        cookies = new HashMap();
        this.serverUrl = serverUrl;
        this.clientVersion = null;
        this.encryptionEnabled = encryptionEnabled;
        this.vgServiceId = vgServiceId;
    }

    /**
     * @return Challenge
     */
    public final byte[] generateChallenge() throws StatusException {
        // Sends no parameters; the body then holds only Action, av and VGServiceID.
        String response = sendRequest("GenerateChallenge", null);
        checkError(response);

        // An empty reply gives null rather than an empty array; an error code reply never gets
        // here because checkError throws first.
        if (response != null && !"".equals(response)) {
            return ByteUtils.hexToBytes(response);
        } else {
            return null;
        }
    }

    public final byte[] generateCipheredPin(byte[] csn, byte[] cardCryptogram)
            throws StatusException {

        String cryptogram = ByteUtils.encodeBase64(cardCryptogram);
        String csnStr = ByteUtils.encodeBase64(csn);

        String request = "CSN=" + csnStr + "&CardCryptogram=" + cryptogram;

        String response = sendRequest("GenerateCipheredPIN", request);
        checkError(response);

        if (response != null && !"".equals(response)) {
            return ByteUtils.hexToBytes(response);
        } else {
            return null;
        }
    }

    public final String checkCardStatus(byte[] csn, byte[] crycks,
                                        byte[] certificate) throws StatusException {

        String crycksStr = ByteUtils.encodeBase64(crycks);
        String csnStr = ByteUtils.encodeBase64(csn);
        String certificateStr = ByteUtils.encodeBase64(certificate);

        String request = "CSN=" + csnStr + "&Crycks=" + crycksStr
                + "&Certificate=" + certificateStr;

        String response = sendRequest("CheckCardStatus", request);
        checkError(response);

        return response;
    }

    public final String completeAuthentication(byte[] signature,
                                               byte[] certificate) throws StatusException {

        String signatureStr = ByteUtils.encodeBase64(signature);
        String certificateStr = ByteUtils.encodeBase64(certificate);

        String request = "Signature=" + signatureStr + "&Certificate="
                + certificateStr;
        String response = sendRequest("CompleteAuthentication", request);
        checkError(response);

        return response;
    }

    /**
     * The reply text itself is not parsed: any non-empty reply not starting with '-' gives 0, and
     * an empty one gives -1.
     */
    public final long closeContexts() throws StatusException {

        String response = sendRequest("CloseSMContexts", null);
        checkError(response);

        if (response != null && !"".equals(response)) {
            return 0;
        } else {
            return -1;
        }
    }

    public final String matchOnServer(byte[] template, FTP_Image image)
            throws StatusException {

        SecureKeyWrapper wrapper = new SecureKeyWrapper();
        byte[] buffer = wrapper.wrapData(template, encryptionEnabled);
        // A null wrap result returns null before any request is sent.
        if (buffer == null) {
            return null;
        }

        String bufferString = ByteUtils.encodeBase64(buffer);
        String imageBase64 = ByteUtils.encodeBase64(image.getPixels());
        // Only the template travels wrapped; the image pixels are sent as plain Base64, along with
        // the finger index and image size.
        String request = "FingerprintsBinaryData=" + bufferString + "&" +
                "FingerIndex=" + image.getFingerIndex() + "&Image="
                + imageBase64 + "&Width=" + image.getWidth() + "&Height="
                + image.getHeight();

        String reply = sendRequest("MatchOnServer", request);
        checkError(reply);

        return reply;
    }

    /**
     * Opens a fresh connection per call and writes one body. For example, method SignCades,
     * parameters Signature=abc, version 2 and service 7 give
     * Action=SignCades&Signature=abc&av=2&VGServiceID=7. setDoOutput(true) makes an HTTP
     * connection send this as a POST. Malformed URLs, I/O errors and any other exception are
     * printed and all mapped to E_VG_REQUEST_FAILED, so callers cannot tell them apart.
     */
    private String sendRequest(String method, String parameters)
            throws StatusException {

        try {

            URL url = new URL(serverUrl);
            URLConnection urlConnection = url.openConnection();
            System.out.println("Sending request to server using protocol : "
                    + url.getProtocol());

            urlConnection.setDoOutput(true);
            urlConnection.setAllowUserInteraction(true);

            // set connect timeout as infinite
            urlConnection.setConnectTimeout(0);
            urlConnection.setUseCaches(false);

            // Set cookies in the request
            String cookieName = null;
            String cookieValue = null;
            String cookieNameValuePair = null;
            // Each stored cookie becomes its own Cookie header, and a cookie with an empty value
            // is sent as its bare name; HashMap iteration leaves the header order unfixed.
            if (cookies != null && cookies.size() > 0) {

                // Retrieve the cookie
                for (Iterator iterator = cookies.keySet().iterator(); iterator
                        .hasNext(); ) {

                    // Retrieve the next cookie
                    cookieName = (String) iterator.next();
                    cookieValue = (String) cookies.get(cookieName);
                    cookieNameValuePair = cookieName + "=" + cookieValue;

                    if (cookieValue == null || "".equals(cookieValue)) {
                        urlConnection.addRequestProperty("Cookie", cookieName);

                    } else {
                        urlConnection.addRequestProperty("Cookie",
                                cookieNameValuePair);
                    }
                }
            }

            // Set Client Version in Reuqest Property
            urlConnection.setRequestProperty("av", clientVersion);

            // Write data to the stream
            OutputStreamWriter outputStream = new OutputStreamWriter(
                    urlConnection.getOutputStream());
            // Parameters get a leading '&' because Action=method is written in front of this
            // string.
            String other = "";
            if (parameters != null && !"".equals(parameters)) {
                other = other + "&" + parameters;
            }

            // Add Client Version
            other = other + "&av=" + clientVersion;

            // Add VG Service ID
            other = other + "&VGServiceID=" + vgServiceId;

            // OutputStreamWriter built without a charset encodes the body in the platform default
            // encoding.
            outputStream.write("Action=" + method + other);
            outputStream.flush();
            System.out.println("Request sent");

            // Receive the response data
            StringBuffer b = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            String str = null;
            // readLine drops line terminators, so a multi-line reply is joined into one string
            // with no separators.
            while ((str = reader.readLine()) != null) {
                b.append(str);
            }
            System.out.println("Response received");

            // Shutdown the reader streams
            outputStream.close();
            reader.close();

            // Store cookies
            storeCookies(urlConnection);

            // Cookies were stored only after the whole reply was read; an exception earlier skips
            // storing them.
            return b.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new StatusException(ExceptionCodes.E_VG_REQUEST_FAILED);
        } catch (IOException e) {
            e.printStackTrace();
            throw new StatusException(ExceptionCodes.E_VG_REQUEST_FAILED);
        } catch (Exception e) {
            e.printStackTrace();
            throw new StatusException(ExceptionCodes.E_VG_REQUEST_FAILED);
        }
    }

    /**
     * Reads one Set-Cookie value, and URLConnection returns only the last one when a header
     * repeats. It splits the value on ';' and each piece on '=', keeping every name except the
     * path and httponly attributes. Example: "SID=abc; Path=/; HttpOnly" stores SID=abc and skips
     * the other two pieces.
     */
    private void storeCookies(URLConnection urlConnection) {

        String cookieHeader = urlConnection.getHeaderField("Set-Cookie");
        System.out.println("Cookie: " + cookieHeader);

        String cookieName = null;
        String cookieValue = null;
        List cookieStopWords = new ArrayList();

        cookieStopWords.add("path");
        cookieStopWords.add("httponly");

        if (cookieHeader == null) {
            return;
        }

        // Extract Cookie header
        String[] cookieTokens = cookieHeader.split(";");
        String rawCookie;
        String[] cookieSplits;
        for (int i = 0; i < cookieTokens.length; i++) {

            rawCookie = cookieTokens[i];

            if (rawCookie == null || "".equals(rawCookie.trim())) {
                continue;
            }

            // Split cookie name & value by the equal sign (=)
            cookieSplits = rawCookie.split("=");
            if (cookieSplits == null || cookieSplits.length == 0) {
                cookieName = "";
            } else {
                // Extract cookie name
                cookieName = cookieSplits[0].trim();
            }

            // Only the text between the first and second '=' is kept, so "k=a=b" stores a; a piece
            // with no '=' such as "Secure" is stored with an empty value.
            if (cookieSplits == null) {
                cookieValue = "";
            } else if (cookieSplits.length >= 2) {
                // Extract cookie value
                cookieValue = cookieSplits[1].trim();
            } else {
                cookieValue = "";
            }

            // Skip cookie attributes
            if (!cookieStopWords.contains(cookieName.toLowerCase())) {
                // A repeated name overwrites the earlier value, so the map holds one value per
                // name.
                cookies.put(cookieName, cookieValue);
            }
        }
    }

    public final byte[] generateSessionKeys(byte[] cardCryptogram)
            throws StatusException {

        String cryptogram = ByteUtils.encodeBase64(cardCryptogram);
        String request = "CardCryptogram=" + cryptogram;

        String response = sendRequest("PkiGenerateSessionKeys", request);
        checkError(response);

        if (response != null && !"".equals(response)) {
            // Unlike the other byte results, the reply is not hex-decoded: its characters are
            // returned as bytes in the platform default charset.
            return response.getBytes();
        } else {
            return null;
        }
    }

    public final byte[] buildSmResetCommand(byte[] apduCommand, byte[] newPin)
            throws StatusException {

        String apduString = ByteUtils.encodeBase64(apduCommand);
        SecureKeyWrapper wrapper = new SecureKeyWrapper();

        // Only the new PIN is wrapped; the APDU itself goes as plain Base64.
        byte[] buffer = wrapper.wrapData(newPin, encryptionEnabled);

        String newPINString = ByteUtils.encodeBase64(buffer);
        String request = "APDU_Command=" + apduString + "&NewPIN="
                + newPINString;

        String response = sendRequest("PkiBuildSMResetCommand", request);
        checkError(response);

        if (response != null && !"".equals(response)) {
            return ByteUtils.hexToBytes(response);
        } else {
            return null;
        }
    }

    public final byte[] mutualAuthentication(byte[] csn, byte[] rndIcc,
                                             byte[] snIcc) throws StatusException {

        String csnString = ByteUtils.encodeBase64(csn);
        String rndIccString = ByteUtils.encodeBase64(rndIcc);
        String snIccString = ByteUtils.encodeBase64(snIcc);

        String request = "CSN=" + csnString + "&RNDICC=" + rndIccString
                + "&SNICC=" + snIccString;
        String response = sendRequest("PkiMutualAuthentication", request);
        checkError(response);

        if (response != null && !"".equals(response)) {
            return ByteUtils.hexToBytes(response);
        } else {
            return null;
        }
    }

    public final byte[] buildSmCommand(byte[] apduCommand) throws StatusException {

        SecureKeyWrapper wrapper = new SecureKeyWrapper();
        // Here the whole APDU is wrapped before Base64 encoding, unlike buildSmResetCommand.
        byte[] buffer = wrapper.wrapData(apduCommand, encryptionEnabled);

        String apduString = ByteUtils.encodeBase64(buffer);
        String request = "APDU_Command=" + apduString;

        String response = sendRequest("PkiBuildSMCommand", request);
        checkError(response);

        if (response != null && !"".equals(response)) {
            return ByteUtils.hexToBytes(response);
        } else {
            return null;
        }
    }

    public final String completeAuthenticationWithChallenge(byte[] signature,
                                                           byte[] certificate, byte[] certifiedChallenge)
            throws StatusException {

        String signatureStr = ByteUtils.encodeBase64(signature);
        String certificateStr = ByteUtils.encodeBase64(certificate);
        String challengeStr = ByteUtils.encodeBase64(certifiedChallenge);

        String request = "Signature=" + signatureStr + "&Certificate="
                + certificateStr + "&SPChallenge=" + challengeStr;

        // Uses the same CompleteAuthentication action as completeAuthentication, adding the
        // SPChallenge parameter.
        String response = sendRequest("CompleteAuthentication", request);
        checkError(response);

        return response;
    }

    public final byte[] prepareCades(String policy, byte[] binaryData,
                                     byte[] certificate) throws StatusException {

        String dataStr = ByteUtils.encodeBase64(binaryData);
        String certificateStr = ByteUtils.encodeBase64(certificate);

        String request = "Data=" + dataStr + "&Certificate=" + certificateStr
                + "&PolicyID=" + policy;

        String response = sendRequest("PrepareCades", request);
        checkError(response);
        // The reply is Base64-decoded directly, without the empty-reply check that the
        // hex-returning methods make.
        return ByteUtils.decodeBase64(response);
    }

    public final String signCades(byte[] signature) throws StatusException {

        String signatureStr = ByteUtils.encodeBase64(signature);
        String request = "Signature=" + signatureStr;

        String response = sendRequest("SignCades", request);
        checkError(response);

        return response;
    }

    private static void checkError(String reply) throws StatusException {

        if (reply == null) {
            return;
        }

        // A reply starting with '-' is read as an error code; for example "-12" throws
        // StatusException(-12). Text after the sign that is not an integer makes parseInt throw
        // NumberFormatException instead.
        if (reply.startsWith("-")) {
            throw new StatusException(Integer.parseInt(reply));
        }
    }

    /**
     * Affects only requests sent after this call, since VGServiceID is read each time a body is
     * built.
     */
    public final void resetServiceId(int vgServiceId) {
        this.vgServiceId = vgServiceId;
    }

    public final void setClientVersion(String AV) {
        this.clientVersion = AV;
    }
}
