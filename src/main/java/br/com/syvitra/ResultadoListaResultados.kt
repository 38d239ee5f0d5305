/*
 * Holds a success flag, with a message and a result list that both default to empty.
 */
package br.com.syvitra

import br.com.syvitra.api.ResultadoExtracao

data class ResultadoListaResultados(
    val sucesso: Boolean,
    val mensagem: String = "",
    val resultados: List<ResultadoExtracao> = emptyList()
)
