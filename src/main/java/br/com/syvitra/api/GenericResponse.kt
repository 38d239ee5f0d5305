/*
 * Minimal response that carries only a success flag and a message text.
 */
package br.com.syvitra.api

data class GenericResponse(
    val sucesso: Boolean,
    val mensagem: String
)
