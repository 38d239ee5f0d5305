/*
 * Posts system notifications about a bet, or "poule", through one high-importance channel: one
 * notice when a result is available and another when the poule has been settled. Both public entry
 * points build their message and pass it to notificar. notificar checks the runtime permission,
 * makes sure the channel exists and posts a notification that opens ApostaDetalheActivity for that
 * apostaId. Each apostaId and kind pair maps to a fixed notification id, so a repeat notice
 * replaces the earlier one instead of stacking.
 */
package br.com.syvitra.notificacoes

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import br.com.syvitra.ApostaDetalheActivity
import br.com.syvitra.R
import java.util.Locale

object NotificacaoPouleManager {

    const val CANAL_ID = "bichomania_resultados"

    private const val CANAL_NOME = "Resultados e Poules"
    private const val CANAL_DESCRICAO = "Avisos de resultado disponível e Poule apurada."

    /**
     * Only API 26 and later need channels. Creating a channel whose id already exists does not add
     * a second one, so calling this again is harmless.
     */
    fun criarCanal(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val canal = NotificationChannel(
            CANAL_ID,
            CANAL_NOME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = CANAL_DESCRICAO
            enableVibration(true)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(canal)
    }

    fun notificarResultadoDisponivel(
        context: Context,
        apostaId: Long,
        poule: String,
        nomeExtracao: String
    ) {
        val notificacaoId = gerarId(apostaId, tipo = 1)
        // A blank poule label falls back to the zero-padded apostaId.
        val pouleVisual = poule.ifBlank { formatarPoule(apostaId) }

        val mensagem =
            "A Poule $pouleVisual já possui resultado da extração $nomeExtracao e está aguardando apuração."

        notificar(
            context = context,
            apostaId = apostaId,
            idNotificacao = notificacaoId,
            titulo = "Resultado disponível",
            mensagem = mensagem
        )
    }

    fun notificarPouleApurada(
        context: Context,
        apostaId: Long,
        poule: String,
        situacao: String
    ) {
        val notificacaoId = gerarId(apostaId, tipo = 2)

        // Trimming and uppercasing with Locale.ROOT lets input such as " não premiada " match "NÃO
        // PREMIADA". A situação it does not recognise gets the generic message.
        val situacaoNormalizada = situacao.trim().uppercase(Locale.ROOT)
        val pouleVisual = poule.ifBlank { formatarPoule(apostaId) }

        val mensagem = when (situacaoNormalizada) {
            "PREMIADA" -> "A Poule $pouleVisual foi apurada e está PREMIADA."
            "NÃO PREMIADA", "NAO PREMIADA" -> "A Poule $pouleVisual foi apurada e não foi premiada."
            else -> "A Poule $pouleVisual foi apurada. Toque para conferir."
        }

        notificar(
            context = context,
            apostaId = apostaId,
            idNotificacao = notificacaoId,
            titulo = "Poule apurada",
            mensagem = mensagem
        )
    }

    private fun notificar(
        context: Context,
        apostaId: Long,
        idNotificacao: Int,
        titulo: String,
        mensagem: String
    ) {
        // On API 33 and later, if POST_NOTIFICATIONS is not granted, nothing is posted and no
        // error is raised.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // The channel is created before each post, so posting works even if criarCanal was never
        // called at startup.
        criarCanal(context)

        val intent = Intent(context, ApostaDetalheActivity::class.java).apply {
            putExtra("apostaId", apostaId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // The notification id doubles as the request code, so each bet and kind gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of a matching one, and
        // FLAG_IMMUTABLE is required from API 31.
        val pendingIntent = PendingIntent.getActivity(
            context,
            idNotificacao,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificacao = NotificationCompat.Builder(context, CANAL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setStyle(NotificationCompat.BigTextStyle().bigText(mensagem))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        NotificationManagerCompat.from(context).notify(idNotificacao, notificacao)
    }

    /**
     * For apostaId 1234567, the base is 234567, giving id 2345671 for tipo 1 and 2345672 for tipo
     * 2. Bet ids that are equal modulo 1,000,000 get the same notification ids.
     */
    private fun gerarId(apostaId: Long, tipo: Int): Int {
        val base = (apostaId % 1_000_000L).toInt()
        return base * 10 + tipo
    }

    private fun formatarPoule(apostaId: Long): String {
        // 7 becomes "0007", while 12345 stays "12345".
        return apostaId.toString().padStart(4, '0')
    }
}
