package br.com.syvitra

/**
 * When omitted, apostaIdNova and itensCopiados default to 0 rather than null.
 */
data class ResultadoRepeticaoPoule(
    val sucesso: Boolean,
    val mensagem: String,
    val apostaIdNova: Long = 0L,
    val itensCopiados: Int = 0
)
