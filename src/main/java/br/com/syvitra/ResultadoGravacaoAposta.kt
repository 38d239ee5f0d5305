/*
 * Holds a success flag and message, and the id and both amounts default to zero.
 */
package br.com.syvitra

data class ResultadoGravacaoAposta(
    val sucesso: Boolean,
    val mensagem: String,
    val apostaId: Long = 0L,
    val valorItem: Double = 0.0,
    val valorAposta: Double = 0.0
)
