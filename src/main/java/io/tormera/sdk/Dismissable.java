package io.tormera.sdk;

public interface Dismissable {
    void dismiss();
}
