package io.tormera.sdk;

import java.io.InputStream;

import kotlin.coroutines.Continuation;

public interface ContentDownloader {
    Object openStream(HttpRequest httpRequest, Continuation<? super InputStream> continuation) throws DownloadException;

    Object readText(HttpRequest httpRequest, Continuation<? super String> continuation) throws DownloadException;
}
