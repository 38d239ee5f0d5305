/*
 * Same shape as RemindResponse: a required success flag plus message.
 */
package br.com.syvitra.api

data class ResetPasswordResponse(
    val sucesso: Boolean,
    val mensagem: String
)
