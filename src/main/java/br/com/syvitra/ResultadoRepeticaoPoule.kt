package br.com.syvitra

/**
 * When omitted, novaApostaId and quantidadeJogosCopiados default to 0 rather than null.
 */
data class ResultadoRepeticaoPoule(
    val sucesso: Boolean,
    val mensagem: String,
    val novaApostaId: Long = 0L,
    val quantidadeJogosCopiados: Int = 0
)
