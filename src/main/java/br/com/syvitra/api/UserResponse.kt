/*
 * Response carrying a success flag and optional user id, name and email.
 */
package br.com.syvitra.api

data class UserResponse(
    val sucesso: Boolean,
    val usuarioId: Int?,
    val nome: String?,
    val email: String?
)
