/*
 * Pairs a required success flag with a message, header and item list that all have empty defaults.
 */
package br.com.syvitra

import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem

data class ResultadoConferenciaAposta(
    val sucesso: Boolean,
    val mensagem: String = "",
    val aposta: ApostaDetalheCabecalho? = null,
    val itens: List<ApostaDetalheItem> = emptyList()
)
