/*
 * Polls the user's bet list in the background and turns changes in each bet's situation into a
 * system notification and an inbox entry. The last seen situation of each bet is kept in
 * SharedPreferences between runs, so a notification fires only when a value differs from what an
 * earlier run stored. A bet seen for the first time is only recorded. Missing or rejected
 * credentials end the run as success, and other failures ask WorkManager to retry.
 */
package br.com.syvitra.notificacoes

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import java.util.Locale

class ResultadoNotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Holds one entry per bet, keyed "estado_<apostaId>", whose value is the last normalized
     * situation seen.
     */
    private val preferences: SharedPreferences =
        appContext.getSharedPreferences(
            "bichomania_notificacoes_estado",
            Context.MODE_PRIVATE
        )

    override suspend fun doWork(): Result {
        val sessionManager = SessionManager(applicationContext)

        val authorization = sessionManager.getAuthorization()

        // Returning success rather than retry means a logged-out user does not cause repeated
        // backoff runs.
        if (authorization.isBlank()) {
            return Result.success()
        }

        try {
            val response = RetrofitClient.api.listarApostas(
                authorization = authorization,
                filtro = "todos"
            )

            // Rejected credentials also end as success so they are not retried. Any other non-2xx
            // code retries.
            if (response.code() == 401 || response.code() == 403) {
                return Result.success()
            }

            if (!response.isSuccessful) {
                return Result.retry()
            }

            // A null body and a body whose sucesso flag is false are both treated as temporary and
            // retried.
            val body = response.body() ?: return Result.retry()

            if (!body.sucesso) {
                return Result.retry()
            }

            body.apostas.forEach { aposta ->
                if (aposta.apostaId <= 0L) return@forEach

                // Trimming and upper-casing with the pt-BR locale lets values that differ only in
                // spacing or case match the constants below, e.g. " não premiada " becomes "NÃO
                // PREMIADA".
                val situacaoAtualApi = aposta.situacao.trim().uppercase(Locale.forLanguageTag("pt-BR"))
                val chaveEstado = "estado_${aposta.apostaId}"
                val situacaoSalva = preferences.getString(chaveEstado, null)

                // First time this bet is seen: only record its state, no notification
                if (situacaoSalva == null) {
                    salvarEstado(chaveEstado, situacaoAtualApi)
                    return@forEach
                }

                // An unchanged situation does nothing, so repeated runs do not notify twice.
                if (situacaoAtualApi != situacaoSalva) {
                    if (situacaoAtualApi == "AGUARDANDO APURAÇÃO") {
                        NotificacaoPouleManager.notificarResultadoDisponivel(
                            context = applicationContext,
                            apostaId = aposta.apostaId,
                            poule = aposta.poule,
                            nomeExtracao = aposta.nomeExtracao
                        )

                        NotificacaoInboxManager.adicionar(
                            context = applicationContext,
                            apostaId = aposta.apostaId,
                            titulo = "Resultado disponível",
                            mensagem = "A Poule ${aposta.poule} já possui resultado da extração ${aposta.nomeExtracao} e está aguardando apuração.",
                            tipo = "RESULTADO_DISPONIVEL"
                        )
                    }

                    // Both the accented and the unaccented not-awarded spellings are accepted. The
                    // inbox tipo keeps whichever spelling arrived.
                    if (
                        situacaoAtualApi == "NÃO PREMIADA" ||
                        situacaoAtualApi == "PREMIADA" ||
                        situacaoAtualApi == "NAO PREMIADA"
                    ) {
                        NotificacaoPouleManager.notificarPouleApurada(
                            context = applicationContext,
                            apostaId = aposta.apostaId,
                            poule = aposta.poule,
                            situacao = situacaoAtualApi
                        )

                        NotificacaoInboxManager.adicionar(
                            context = applicationContext,
                            apostaId = aposta.apostaId,
                            titulo = "Poule apurada",
                            mensagem = if (situacaoAtualApi == "PREMIADA") {
                                "A Poule ${aposta.poule} foi apurada e está PREMIADA."
                            } else {
                                "A Poule ${aposta.poule} foi apurada e não foi premiada."
                            },
                            tipo = "POULE_APURADA_${situacaoAtualApi}"
                        )
                    }

                    // The new state is stored for every change, including changes to states that
                    // raise no notification. Because it is written after the notifications, an
                    // exception from them skips this write, and the next run sees the same change
                    // again.
                    salvarEstado(chaveEstado, situacaoAtualApi)
                }
            }

            return Result.success()
        } catch (e: Exception) {
            // Any exception, including network errors thrown by the Retrofit call, leads to a
            // retry.
            return Result.retry()
        }
    }

    private fun salvarEstado(
        chaveEstado: String,
        situacao: String
    ) {
        // The edit extension applies the write asynchronously by default.
        preferences.edit {
            putString(chaveEstado, situacao)
        }
    }
}
