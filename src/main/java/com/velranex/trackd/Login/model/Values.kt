package com.velranex.trackd.Login.model

// Property names match the numeric keys of the serialized form.
data class Values(
    val `1`: String,
    val `2`: String,
    val `3`: String,
    val `4`: String
)
