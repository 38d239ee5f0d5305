/*
 * Reports a pending-payment lookup: sucesso, existe and mensagem are required, and the
 * identifiers, amount, status and date strings default to null when not supplied.
 */
package br.com.syvitra.api

data class PagamentoPendenteResponse(
    val sucesso: Boolean,
    val existe: Boolean,
    val mensagem: String,

    val apostaId: Long? = null,
    val poule: String? = null,
    val extracaoDataId: Long? = null,
    val valor: Double? = null,
    val statusPagamento: Int? = null,

    val situacao: String? = null,

    val pagamentoId: Long? = null,
    val dataHoraFechamento: String? = null,
    val dataHoraExtracao: String? = null
)
