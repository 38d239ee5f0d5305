/*
 * Gives a success flag and message, plus a nullable user id.
 */
package br.com.syvitra.api

data class RegisterResponse(
    val sucesso: Boolean,
    val mensagem: String,
    val usuarioId: Int?
)
