/*
 * Login result in which every field after mensagem is nullable and has no default, so each must be
 * passed.
 */
package br.com.syvitra.api

data class LoginResponse(
    val sucesso: Boolean,
    val mensagem: String,
    val usuarioId: Int?,
    val nome: String?,
    val email: String?,
    val token: String?
)
