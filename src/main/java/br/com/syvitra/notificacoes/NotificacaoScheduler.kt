/*
 * Schedules ResultadoNotificationWorker with WorkManager as a single named periodic job, and
 * cancels it by that same name. The job runs about every 15 minutes, only while the device has a
 * network connection. Failed runs are retried with exponential backoff that starts at 30 seconds.
 */
package br.com.syvitra.notificacoes

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object NotificacaoScheduler {

    private const val NOME_TRABALHO = "bichomania_verificar_resultados"

    fun agendar(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = PeriodicWorkRequestBuilder<ResultadoNotificationWorker>(
            15,
            TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                30,
                TimeUnit.SECONDS
            )
            .build()

        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(
                NOME_TRABALHO,
                ExistingPeriodicWorkPolicy.UPDATE,
                request
            )
    }

    fun cancelar(context: Context) {
        WorkManager.getInstance(context.applicationContext)
            .cancelUniqueWork(NOME_TRABALHO)
    }
}
