/*
 * Result of removing an item from a bet, where only sucesso and mensagem must be given and the
 * rest default to null.
 */
package br.com.syvitra.api

data class ExcluirApostaItemResponse(
    val sucesso: Boolean,
    val mensagem: String,
    val apostaId: Long? = null,
    val apostaItemId: Long? = null,
    val quantidadeItens: Int? = null,
    val valor: Double? = null
)
