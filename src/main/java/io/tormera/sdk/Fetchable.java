package io.tormera.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface Fetchable<T> {
    Object fetchAll(Continuation<? super List<T>> continuation);
}
