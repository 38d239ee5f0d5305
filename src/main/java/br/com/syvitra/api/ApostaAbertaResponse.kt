/*
 * Reply of obterApostaAberta; every field except sucesso and existe may be null.
 */
package br.com.syvitra.api

data class ApostaAbertaResponse(
    val sucesso: Boolean,
    val existe: Boolean,
    val apostaId: Long?,
    val valor: Double?,
    val quantidadeItens: Int?,
    val mensagem: String?
)
