package br.com.syvitra.notificacoes

/**
 * dataHora holds the creation time in epoch milliseconds; id is at least that time and unique
 * among stored items.
 */
data class NotificacaoAppItem(
    val id: Long,
    val apostaId: Long,
    val titulo: String,
    val mensagem: String,
    val tipo: String,
    val dataHora: Long,
    val lida: Boolean
)
