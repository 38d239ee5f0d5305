/*
 * Carries the result of creating a payment: sucesso and mensagem are required, and every other
 * field defaults to null, so a failure reply can give only those two.
 */
package br.com.syvitra.api

data class PagamentoCriarResponse(
    val sucesso: Boolean,
    val mensagem: String,
    val pagamentoId: Long? = null,
    val asaasPaymentId: String? = null,
    val apostaId: Long? = null,
    val poule: String? = null,
    val valor: Double? = null,
    val status: Int? = null,
    val statusDescricao: String? = null,

    val pixCopiaCola: String? = null,
    val qrCodeBase64: String? = null
)
