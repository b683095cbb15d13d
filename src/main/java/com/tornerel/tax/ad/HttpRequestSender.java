/*
 * Holds an HTTP callback and gzips request bodies. The nested callback interface carries the
 * GET/POST method enum, and RequestHandler extends it.
 */
package com.tornerel.tax.ad;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

public class HttpRequestSender {

    public HttpRequestCallback callback = null;

    public final void notifyConnection(HttpURLConnection connection) {
        ((RequestHandler) callback).onResponse(null, false);
    }

    /**
     * Returns the gzip bytes of bFile, or null when it is null, empty, or compressing throws.
     * Closing the stream before toByteArray writes the gzip trailer.
     */
    public final byte[] gzipCompress(byte[] bFile) {
        if (bFile != null && bFile.length > 0) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
                gzipOutputStream.write(bFile);
                gzipOutputStream.close();
                return out.toByteArray();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public interface HttpRequestCallback {
        enum HttpMethod {
            GET,
            POST
        }
    }
}
