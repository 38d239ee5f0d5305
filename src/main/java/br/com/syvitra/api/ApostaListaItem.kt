/*
 * Holds one list entry as an immutable record of IDs, name and date strings, an amount, status
 * codes beside their text, and payment and result fields that default to zero, null or false when
 * omitted.
 */
package br.com.syvitra.api

/**
 * When not passed, situacao copies statusDescricao, so a statusDescricao of "Aberta" gives
 * situacao "Aberta"; statusPagamento 0 and its "Pendente" text are separate defaults, so setting
 * one does not change the other.
 */
data class ApostaListaItem(
    val apostaId: Long,
    val poule: String,
    val extracaoDataId: Long,
    val extracaoId: Long,
    val nomeExtracao: String,
    val descricao: String?,
    val dataExtracao: String,
    val dataHoraExtracao: String? = null,
    val dataHoraFechamento: String,
    val extracaoStatus: Int = 0,
    val dataAposta: String? = null,
    val valor: Double,
    val status: Int,
    val statusDescricao: String,
    val quantidadeItens: Int,
    val statusPagamento: Int = 0,
    val statusPagamentoDescricao: String = "Pendente",
    val pagamentoId: Long? = null,
    val formaPagamento: String? = null,
    val dataPagamento: String? = null,
    val situacao: String = statusDescricao,
    val apurada: Boolean = false,
    val quantidadeAcertos: Int = 0,
    val valorPremio: Double = 0.0,
    val situacaoApuracao: String? = null
)
