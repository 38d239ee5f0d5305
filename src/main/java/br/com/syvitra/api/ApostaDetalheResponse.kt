/*
 * Wraps a bet-detail reply; an omitted header is null and omitted items are empty.
 */
package br.com.syvitra.api

data class ApostaDetalheResponse(
    val sucesso: Boolean,
    val mensagem: String? = null,
    val aposta: ApostaDetalheCabecalho? = null,
    val itens: List<ApostaDetalheItem> = emptyList()
)
