/*
 * Always carries sucesso and mensagem; apostaId, apostaItemId, quantidadeItens and valor default
 * to null.
 */
package br.com.syvitra.api

data class EditarApostaItemResponse(
    val sucesso: Boolean,
    val mensagem: String,
    val apostaId: Long? = null,
    val apostaItemId: Long? = null,
    val quantidadeItens: Int? = null,
    val valor: Double? = null
)
