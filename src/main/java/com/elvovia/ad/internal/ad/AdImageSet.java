/*
 * Declares an empty final class with no fields or methods.
 */
package com.elvovia.ad.internal.ad;

public final class AdImageSet {
}
