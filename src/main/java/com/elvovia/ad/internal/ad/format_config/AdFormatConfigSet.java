/*
 * Declares an empty final class with no fields or methods.
 */
package com.elvovia.ad.internal.ad.format_config;

public final class AdFormatConfigSet {
}
