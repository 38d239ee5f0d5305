/*
 * Pairs a success flag with a message, and neither field has a default.
 */
package br.com.syvitra

data class ResultadoEnvioEmailPoule(
    val sucesso: Boolean,
    val mensagem: String
)
