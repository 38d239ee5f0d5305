/**
 * Carries one payment result for display; only sucesso must be given, and every other field has a
 * default, with status 0 paired with the description Pendente.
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
    val pixCopiaCola: String = "",
    val qrCodeBase64: String = "",
    val dataPagamento: String? = null
)
