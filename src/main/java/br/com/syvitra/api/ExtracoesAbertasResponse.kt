/*
 * Wraps a list of open extractions, where quantidade is its own constructor value and is not
 * computed from the list.
 */
package br.com.syvitra.api

data class ExtracoesAbertasResponse(
    val sucesso: Boolean,
    val quantidade: Int,
    val extracoes: List<ExtracaoAberta>
)
