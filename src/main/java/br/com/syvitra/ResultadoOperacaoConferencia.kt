/*
 * Holds only a success flag and a message that defaults to empty.
 */
package br.com.syvitra

data class ResultadoOperacaoConferencia(
    val sucesso: Boolean,
    val mensagem: String = ""
)
