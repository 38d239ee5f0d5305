/*
 * Holds login credentials as two non-null strings, email and senha.
 */
package br.com.syvitra.api

data class LoginRequest(
    val email: String,
    val senha: String
)
