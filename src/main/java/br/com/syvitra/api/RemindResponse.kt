/*
 * Holds a success flag and a message string, both required and immutable.
 */
package br.com.syvitra.api

data class RemindResponse(
    val sucesso: Boolean,
    val mensagem: String
)
