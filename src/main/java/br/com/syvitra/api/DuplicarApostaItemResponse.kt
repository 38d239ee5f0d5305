/*
 * Always has sucesso and mensagem; both item ids, apostaId, quantidadeItens and valor default to
 * null.
 */
package br.com.syvitra.api

data class DuplicarApostaItemResponse(
    val sucesso: Boolean,
    val mensagem: String,
    val apostaId: Long? = null,
    val apostaItemIdOriginal: Long? = null,
    val novoApostaItemId: Long? = null,
    val quantidadeItens: Int? = null,
    val valor: Double? = null
)
