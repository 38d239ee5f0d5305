package br.com.syvitra.notificacoes

/**
 * id and dataHora both hold the creation time in epoch milliseconds.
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
