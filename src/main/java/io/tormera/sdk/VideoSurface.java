package io.tormera.sdk;

public interface VideoSurface {
    void release();

    void setSize(float f, float f2);
}
