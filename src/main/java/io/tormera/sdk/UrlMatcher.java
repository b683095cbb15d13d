package io.tormera.sdk;

public interface UrlMatcher {
    boolean matches(String str, String str2);
}
