/*
 * Declares an empty final class with no fields or methods.
 */
package com.elvovia.ad.internal.context;

public final class LoadedAdContext {
}
