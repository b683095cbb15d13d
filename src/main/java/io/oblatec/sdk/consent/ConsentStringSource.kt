/*
 * Tags where a consent string came from, with None carrying an empty value.
 */
package io.oblatec.sdk.consent

enum class ConsentStringSource(val value: String) {
  Function("function"), Device("device"), None("");
}
