/*
 * Bet list result; apostas defaults to empty and mensagem to null.
 */
package br.com.syvitra.api

data class ApostasListaResponse(
    val sucesso: Boolean,
    val quantidade: Int,
    val apostas: List<ApostaListaItem> = emptyList(),
    val mensagem: String? = null
)
