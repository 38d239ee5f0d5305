/*
 * Holds a success flag, plus a message, an optional header and an item list that default to empty,
 * null and empty.
 */
package br.com.syvitra

import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem

data class ResultadoDetalheAposta(
    val sucesso: Boolean,
    val mensagem: String = "",
    val aposta: ApostaDetalheCabecalho? = null,
    val itens: List<ApostaDetalheItem> = emptyList()
)
