package br.com.syvitra.api

/**
 * Resposta completa do endpoint de status do pagamento.
 */
data class PagamentoStatusResponse(
    val sucesso: Boolean,
    val mensagem: String,

    // Identificação
    val pagamentoId: Long? = null,
    val apostaId: Long? = null,
    val poule: String? = null,

    // Dados financeiros
    val formaPagamento: String? = null,
    val valor: Double? = null,
    val valorAsaas: Double? = null,
    val valorLiquido: Double? = null,

    // Status
    val status: Int? = null,
    val statusDescricao: String? = null,
    val statusAsaas: String? = null,
    val motivo: String? = null,
    val asaasPaymentId: String? = null,

    // Datas
    val dataCriacao: String? = null,
    val dataPagamento: String? = null,
    val dataHoraFechamento: String? = null,
    val agoraTimestamp: Long? = null,
    val fechamentoTimestamp: Long? = null,
    val prazoPagamentoTimestamp: Long? = null,

    // Dados do Pix
    val pixCopiaCola: String? = null,
    val qrCodeBase64: String? = null
)
