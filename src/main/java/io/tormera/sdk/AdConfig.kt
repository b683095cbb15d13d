/*
 * Holds an ad's cpi value, optional skip and prompt settings and audio mute flag, with equality
 * and hashing based on all four fields.
 */
package io.tormera.sdk

class AdConfig(
  @JvmField val cpi: Double,
  @JvmField val skip: StorableAdSkip?,
  @JvmField val prompt: StorableAdPrompt?,
  @JvmField val audioMuted: Boolean
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AdConfig) return false
    // compareTo makes NaN equal NaN and 0.0 differ from -0.0, which matches Double.hashCode, so
    // equal configs always hash alike.
    if (cpi.compareTo(other.cpi) != 0) return false
    if (skip != other.skip) return false
    if (prompt != other.prompt) return false
    if (audioMuted != other.audioMuted) return false
    return true
  }

  override fun hashCode(): Int {
    var result = cpi.hashCode()
    result = 31 * result + (skip?.hashCode() ?: 0)
    result = 31 * result + (prompt?.hashCode() ?: 0)
    result = 31 * result + (if (audioMuted) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "StorableAdConfig(cpi=$cpi, skip=$skip, prompt=$prompt, audioMuted=$audioMuted)"
  }
}
