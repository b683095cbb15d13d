package io.tormera.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kotlin.coroutines.Continuation;

public interface FileStorage {
    File getFile(String str) throws FileNotFoundException;

    String getFilePath(String str) throws FileNotFoundException;

    int getSize(String str) throws FileNotFoundException;

    Object fetchFile(String str, Continuation<? super File> continuation);

    Object saveFile(InputStream inputStream, String str, Continuation<? super File> continuation) throws IOException;
}
