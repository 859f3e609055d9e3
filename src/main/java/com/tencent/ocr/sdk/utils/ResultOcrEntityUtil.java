/*
 * Turns a JSON OCR response into a result object and hands it to the listener held in a static
 * field, reporting either success or the code "FailedOperation.OcrFailed". The generic path parses
 * straight into the requested result class. The VIN path parses general text detections and
 * searches them for a 17-character vehicle identifier. Both paths return early, without parsing,
 * when no listener is set, and call the static a() after delivering either outcome.
 */
package com.tencent.ocr.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.entity.GeneraResultEntry;
import com.tencent.ocr.sdk.entity.OcrResult;
import com.tencent.ocr.sdk.entity.TextDetection;
import com.tencent.ocr.sdk.entity.VinOcrResult;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultOcrEntityUtil {
    public static final String TAG = "ResultOcrEntityUtil";

    /**
     * Parsing runs only when a listener exists. If Gson returns null, for example on an empty
     * body, the result becomes a failure carrying the caller's requestId.
     */
    public static <T extends OcrResult> void doDecodeResultString(Class<T> clazz, String respJson, String requestId) {
        ISdkOcrEntityResultListener listener = com.tencent.ocr.sdk.common.a.a_2.a.c_3;
        if (listener == null) {
            return;
        }
        T result = new Gson().fromJson(respJson, clazz);
        if (result != null) {
            listener.onProcessSucceed(result, requestId);
        } else {
            listener.onProcessFailed("FailedOperation.OcrFailed", "ocr failed!", requestId);
        }
        com.tencent.ocr.sdk.common.a.a_2.a.a();
    }


    public static void doDecodeGeneraVinResult(String respJson, String requestId) {
        ISdkOcrEntityResultListener listener = com.tencent.ocr.sdk.common.a.a_2.a.c_3;
        if (listener == null) {
            return;
        }
        Gson gson = new Gson();
        GeneraResultEntry generaResultEntry = gson.fromJson(respJson, GeneraResultEntry.class);
        if (generaResultEntry != null) {
            long t = System.currentTimeMillis();
            // The result found here, and the failure reported below, carry the requestId taken
            // from the parsed response rather than the caller's argument.
            VinOcrResult vinResult = findOcrResult(generaResultEntry.getTextDetections(), generaResultEntry.getRequestId());
            String cost = "use : " + (System.currentTimeMillis() - t);
            if (vinResult != null) {
                listener.onProcessSucceed(vinResult, requestId);
                com.tencent.ocr.sdk.common.a.a_2.a.a();
            } else {
                listener.onProcessFailed("FailedOperation.OcrFailed", "ocr failed!", generaResultEntry.getRequestId());
                com.tencent.ocr.sdk.common.a.a_2.a.a();
            }
        } else {
            // When parsing yields null, the failure carries the caller's requestId.
            d.a.a.b(TAG, "generaResultEntry is null!");
            listener.onProcessFailed("FailedOperation.OcrFailed", "ocr failed!", requestId);
            com.tencent.ocr.sdk.common.a.a_2.a.a();
        }
    }

    /**
     * Scans detections in order and returns the first token that passes checkIsVIN, or null when
     * none does. A detected text shorter than 17 characters is skipped whole.
     */
    public static VinOcrResult findOcrResult(List<TextDetection> textDetections, String requestId) {
        for (TextDetection dete : textDetections) {
            String detectedText = dete.getDetectedText();
            if (!TextUtils.isEmpty(detectedText) && detectedText.length() >= 17) {
                // Punctuation and spaces become split points, so a label such as "VIN:" followed
                // by the code yields separate tokens. Empty tokens from adjacent separators fail
                // the length check later.
                detectedText = detectedText.replaceAll("[^a-zA-Z0-9]", " ");
                try {
                    String[] split = detectedText.split(" ");
                    for (int i = 0; i < split.length; i++) {
                        String s = split[i];
                        VinOcrResult res = tryCreateVinOcrResult(s, requestId);
                        if (res != null) {
                            return res;
                        }
                    }
                } catch (Exception e) {
                    d.a.a.b(TAG, "split fail e: " + e.getLocalizedMessage());
                }

            }
        }
        return null;
    }

    public static VinOcrResult tryCreateVinOcrResult(String detectedText, String requestId) {
        detectedText = detectedText.trim();
        // A 20-character token keeps indices 3 to 19, which drops any prefix glued to the code.
        // Shorter tokens pass through unchanged and then fail the length-17 check.
        if (detectedText.length() > 17) {
            // keep only the last 17 characters
            int end = detectedText.length();
            detectedText = detectedText.substring(end - 17, end);
        }
        if (checkIsVIN(detectedText)) {
            VinOcrResult vinOcrResult = new VinOcrResult();
            vinOcrResult.setVin(detectedText);
            vinOcrResult.setRequestId(requestId);
            return vinOcrResult;
        }
        return null;
    }

    public static boolean checkIsVIN(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (str.length() != 17) {
            return false;
        }

        // Allows only uppercase letters except I, O and Q, plus digits, so lowercase tokens left
        // by findOcrResult never match.
        String regex = "^[A-HJ-NPR-Z\\d]{17}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }


}
