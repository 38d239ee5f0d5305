/*
 * Pairs a flag and count with resultados, which defaults to empty; mensagem may be null.
 */
package br.com.syvitra.api

data class ResultadosListaResponse(
    val sucesso: Boolean,
    val quantidade: Int,
    val resultados: List<ResultadoExtracao> = emptyList(),
    val mensagem: String? = null
)
