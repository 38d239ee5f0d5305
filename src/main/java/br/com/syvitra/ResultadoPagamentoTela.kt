/*
 * Holds what a payment screen shows for a bet: outcome, ids, amount, status, PIX copy-paste text
 * and QR image, and closing and deadline timestamps, with empty or null defaults so callers set
 * only known fields.
 */
package br.com.syvitra

/**
 * The default status 0 comes paired with the description "Pendente".
 */
data class ResultadoPagamentoTela(
    val sucesso: Boolean,
    val mensagem: String = "",
    val pagamentoId: Long? = null,
    val apostaId: Long? = null,
    val poule: String = "",
    val valor: Double = 0.0,
    val status: Int = 0,
    val statusDescricao: String = "Pendente",
    val motivo: String? = null,
    val dataHoraFechamento: String? = null,
    val agoraTimestamp: Long? = null,
    val fechamentoTimestamp: Long? = null,
    val prazoPagamentoTimestamp: Long? = null,
    val pixCopiaCola: String = "",
    val qrCodeBase64: String = "",
    val dataPagamento: String? = null
) {
    /**
     * One shared instance; derive variants with copy().
     */
    companion object {
        // A pending charge as the screen first holds it: status 0, "Pendente", no PIX yet.
        val AGUARDANDO_PIX = ResultadoPagamentoTela(sucesso = true)
    }
}
