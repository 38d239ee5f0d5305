/*
 * Carries three required non-null strings (email, codigo, novaSenha), immutable once built.
 */
package br.com.syvitra.api

data class ResetPasswordRequest(
    val email: String,
    val codigo: String,
    val novaSenha: String
)
