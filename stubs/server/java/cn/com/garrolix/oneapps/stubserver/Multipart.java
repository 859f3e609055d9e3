/*
 * Stand-in for the portal and environment servers the app talks to (they cannot be had here):
 * a small working replacement bound to this machine.
 */
package cn.com.garrolix.oneapps.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Minimal, binary-safe parser for multipart/form-data bodies. */
final class Multipart {

    /** One part of the body: its form field name, file name (null for text fields) and bytes. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] content;

        Part(String name, String fileName, String contentType, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }

        boolean isFile() {
            return fileName != null && !fileName.isEmpty();
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    /** Returns the boundary parameter of a multipart Content-Type header, or null. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        String value = headerParams(contentType).get("boundary");
        return value == null || value.isEmpty() ? null : value;
    }

    /** Splits the body into parts; throws IllegalArgumentException when it is malformed. */
    static List<Part> parse(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();

        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("Multipart boundary not found in body");
        }
        while (true) {
            pos += delimiter.length;
            if (startsWith(body, pos, "--")) {
                return parts; // closing delimiter
            }
            // Skip optional transport padding, then the line break that ends the delimiter line.
            while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) {
                pos++;
            }
            if (startsWith(body, pos, "\r\n")) {
                pos += 2;
            } else if (startsWith(body, pos, "\n")) {
                pos += 1;
            } else {
                throw new IllegalArgumentException("Malformed multipart delimiter line");
            }

            int headerEnd;
            int contentStart;
            if (startsWith(body, pos, "\r\n")) {
                headerEnd = pos; // a part without headers
                contentStart = pos + 2;
            } else {
                headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                if (headerEnd < 0) {
                    throw new IllegalArgumentException("Multipart part has no header end");
                }
                contentStart = headerEnd + 4;
            }
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                throw new IllegalArgumentException("Multipart body is not terminated");
            }

            String headerText = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            String disposition = null;
            String contentType = null;
            for (String line : headerText.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    disposition = value;
                } else if (key.equals("content-type")) {
                    contentType = value;
                }
            }
            Map<String, String> params = headerParams(disposition == null ? "" : disposition);
            String fileName = params.get("filename");
            if (fileName != null) {
                // Some clients send a full path; keep the last segment only.
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            parts.add(new Part(params.get("name"), fileName, contentType, content));

            pos = contentEnd + 2; // now at the next "--boundary"
        }
    }

    /** Parses "value; a=b; c=\"d\"" into a lower-cased key map (the leading value is skipped). */
    private static Map<String, String> headerParams(String header) {
        Map<String, String> params = new LinkedHashMap<>();
        int i = header.indexOf(';');
        while (i >= 0 && i < header.length()) {
            i++;
            int eq = header.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = header.substring(i, eq).trim().toLowerCase(Locale.ROOT);
            int j = eq + 1;
            while (j < header.length() && header.charAt(j) == ' ') {
                j++;
            }
            StringBuilder value = new StringBuilder();
            if (j < header.length() && header.charAt(j) == '"') {
                j++;
                while (j < header.length() && header.charAt(j) != '"') {
                    char c = header.charAt(j);
                    if (c == '\\' && j + 1 < header.length()) {
                        c = header.charAt(++j);
                    }
                    value.append(c);
                    j++;
                }
                i = header.indexOf(';', j);
            } else {
                int end = header.indexOf(';', j);
                value.append(header, j, end < 0 ? header.length() : end);
                i = end;
            }
            params.put(key, value.toString().trim());
        }
        return params;
    }

    private static boolean startsWith(byte[] data, int from, String prefix) {
        if (from + prefix.length() > data.length) {
            return false;
        }
        for (int k = 0; k < prefix.length(); k++) {
            if (data[from + k] != (byte) prefix.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
