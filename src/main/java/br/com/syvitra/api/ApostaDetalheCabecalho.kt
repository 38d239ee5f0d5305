package br.com.syvitra.api

/**
 * Dados do cabeçalho de uma aposta.
 */
data class ApostaDetalheCabecalho(
    val apostaId: Long,
    val poule: String,
    val extracaoDataId: Long,
    val codigoValidacao: String = "",
    val extracaoId: Long,
    val nomeExtracao: String,
    val descricao: String?,
    val dataExtracao: String,
    val dataHoraExtracao: String,
    val dataHoraFechamento: String,
    val extracaoStatus: Int = 0,
    val statusApuracao: Int = 0,
    val dataAposta: String,
    val valor: Double,
    val status: Int,
    val statusDescricao: String,
    val quantidadeItens: Int,
    // Campos de pagamento
    val statusPagamento: Int = 0,
    val statusPagamentoDescricao: String = "Pendente",
    val pagamentoId: Long? = null,
    val formaPagamento: String? = null,
    val dataPagamento: String? = null,
    // Campos de apuração
    val apurada: Boolean = false,
    val quantidadeAcertos: Int = 0,
    val valorPremio: Double = 0.0,
    val situacaoApuracao: String? = null,
    val dataApuracao: String? = null,
    val situacao: String = statusDescricao
)
