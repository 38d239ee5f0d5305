/*
 * Holds a success flag, with a message and a list that both default to empty.
 */
package br.com.syvitra

import br.com.syvitra.api.ApostaListaItem

data class ResultadoListaApostas(
    val sucesso: Boolean,
    val mensagem: String = "",
    val apostas: List<ApostaListaItem> = emptyList()
)
