/*
 * Callback interface with one parameterless method, onDismiss, returning nothing.
 */
package com.elvovia.ad.internal.view;

public interface DismissListener {
    void onDismiss();
}
