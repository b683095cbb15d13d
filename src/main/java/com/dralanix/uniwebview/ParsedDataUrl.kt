package com.dralanix.uniwebview

// A simple data class holding parsed data URL info.
data class ParsedDataUrl(val mediaType: String?, val data: ByteArray)
