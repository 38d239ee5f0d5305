/*
 * Drives the results screen, the result worker, the notifications inbox and the profile screen
 * against ServidorStandIn. Screen tests switch tabs and read the Compose semantics. Worker tests
 * call ResultadoNotificationWorker.doWork directly, then inspect two things: the notifications
 * held by Robolectric's NotificationManager shadow, and the entries stored by
 * NotificacaoInboxManager. Between runs the server's situation for the same bet is changed with
 * definirSituacao, so each run sees a new state. Clearing servidor.tokens makes the server refuse
 * the session.
 */
package br.com.syvitra

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.DefaultWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.notificacoes.NotificacaoInboxManager
import br.com.syvitra.notificacoes.ResultadoNotificationWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext

class ResultadosNotificacoesPerfilTest : TesteBase() {

    /**
     * Fails the test with NoSuchElementException when ServidorStandIn has no draw of that name.
     */
    private fun extracao(nome: String) = servidor.extracoes.first { it.nome == nome }

    /** Runs the background worker once, directly, as WorkManager would. */
    private fun rodarWorker(): ListenableWorker.Result {
        // Both lambdas run each task inline on the calling thread, so all of doWork's background
        // work finishes before runBlocking returns.
        val tarefas = WorkManagerTaskExecutor { it.run() }
        // The parameters are built by hand: a random id, no input data or tags, attempt and
        // generation 0, and inline executors. The progress and foreground updaters throw, so a
        // worker that calls setProgress or setForeground fails the test.
        val parametros = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            { it.run() }, EmptyCoroutineContext, tarefas, DefaultWorkerFactory,
            { _, _, _ -> error("sem progresso") }, { _, _, _ -> error("sem primeiro plano") })
        // doWork suspends, so runBlocking holds the test thread until the worker returns its
        // Result.
        return runBlocking { ResultadoNotificationWorker(contexto, parametros).doWork() }
    }

    /**
     * Returns every notification posted so far in this test, so counts add up across worker runs.
     */
    private fun notificacoes() = shadowOf(contexto.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Puts an entry in the inbox without the worker. The message and type are built from the id
     * and title only so that entries differ.
     */
    private fun avisar(apostaId: Long, titulo: String) =
        NotificacaoInboxManager.adicionar(contexto, apostaId, titulo, "Poule $apostaId", "TIPO_$titulo")

    @Test
    fun resultadosDeHojeDoMesComPremiosVazioEErro() {
        // The user is kept because its token is put back after the tokens are cleared.
        val ana = entrar()
        abrir<ResultadosActivity>()
        esperar("Nenhuma extração encerrada hoje")

        val hoje = LocalDate.now()
        // PT gets two prizes with no explicit date; the today tab later expects this draw with "2
        // prêmios".
        servidor.definirResultado(extracao("PT").extracaoDataId, listOf("1234", "5678"))
        // A draw of the month's first day: earlier this month, except on the 1st.
        servidor.definirResultado(extracao("CORUJA").extracaoDataId, listOf("0001"), hoje.withDayOfMonth(1))
        clicar("ÚLTIMAS 10 DO MÊS")
        esperar("Últimas 10 extrações do mês")
        esperar("CORUJA")
        assertTrue(mostra("PT"))

        clicar("HOJE")
        esperar("Extrações de hoje")
        esperar("PT")
        assertTrue(mostra("APURADA") && mostra("2 prêmios"))
        // CORUJA is dated the 1st, so it shows in today's list only when today is the 1st. On the
        // 15th, for example, the assertion expects false.
        assertEquals(hoje.dayOfMonth == 1, mostra("CORUJA"))
        clicar("PT")
        esperar("MILHAR")
        // Each prize row must show its place, the full number, its last three and last two digits,
        // and one further value. The message names any text that is missing.
        listOf("1º", "1234", "234", "34", "09", "2º", "5678", "678", "78", "20").forEach { assertTrue(it, mostra(it)) }

        // single() fails unless login issued exactly one token, so the captured one is the
        // session's.
        val token = servidor.tokens.keys.single()
        // With no token known to the server, the next load fails and the monthly tab shows its
        // error with a retry button.
        servidor.tokens.clear()
        clicar("ÚLTIMAS 10 DO MÊS")
        esperar("Não foi possível carregar os resultados")
        // Restoring the same token lets the retry succeed without logging in again.
        servidor.tokens[token] = ana
        clicar("TENTAR NOVAMENTE")
        esperar("CORUJA")
    }

    @Test
    fun workerAvisaQuandoAPouleTemResultadoEOToqueAbreAPoule() {
        // The worker's notification is looked for in the shadow, so the app is granted the post
        // permission first.
        shadowOf(contexto as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val ana = entrar()
        val aposta = servidor.criarAposta(ana, extracao("PT").extracaoDataId, ApostaRequest(0, 0, 1, "1234", null, null, null, 1, 5, 2.0, false))

        // First run in the bet's initial situation: success, but nothing posted or stored. Later
        // runs are compared against this state.
        assertEquals(ListenableWorker.Result.success(), rodarWorker())
        assertTrue(notificacoes().isEmpty() && NotificacaoInboxManager.listar(contexto).isEmpty())

        // Once results are pending, the next run posts one notification and one unread inbox entry
        // for this bet.
        servidor.definirSituacao(aposta.id, "AGUARDANDO APURAÇÃO")
        assertEquals(ListenableWorker.Result.success(), rodarWorker())
        val aviso = notificacoes().single()
        assertEquals("Resultado disponível", shadowOf(aviso).contentTitle)
        val entrada = NotificacaoInboxManager.listar(contexto).single()
        assertEquals(aposta.id, entrada.apostaId)
        assertFalse(entrada.lida)

        // The PendingIntent's shadow yields the intent a tap would start. getLongExtra defaults to
        // 0, so a missing id fails the check.
        val toque = shadowOf(aviso.contentIntent).savedIntent
        assertEquals(ApostaDetalheActivity::class.java.name, toque.component?.className)
        assertEquals(aposta.id, toque.getLongExtra("apostaId", 0))
    }

    @Test
    fun workerSoAvisaNasMudancasDeResultadoE401NaoRepete() {
        shadowOf(contexto as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val ana = entrar()
        val aposta = servidor.criarAposta(ana, extracao("PT").extracaoDataId, ApostaRequest(0, 0, 1, "1234", null, null, null, 1, 5, 2.0, false))
        // Records the initial situation; nothing is posted.
        rodarWorker()
        // A change to a state with no result news is only recorded.
        servidor.definirSituacao(aposta.id, "PAGA")
        rodarWorker()
        assertTrue(notificacoes().isEmpty())

        servidor.definirSituacao(aposta.id, "AGUARDANDO APURAÇÃO")
        rodarWorker()
        // A second run with the situation unchanged must not post again, so both counts stay at 1.
        rodarWorker()
        assertEquals(1, notificacoes().size)
        assertEquals(1, NotificacaoInboxManager.listar(contexto).size)

        // The move to PREMIADA with an amount posts a second notification, and listar returns this
        // newer entry first.
        servidor.definirSituacao(aposta.id, "PREMIADA", 50.0)
        rodarWorker()
        assertEquals(2, notificacoes().size)
        val apurada = NotificacaoInboxManager.listar(contexto).first()
        assertEquals("Poule apurada", apurada.titulo)
        assertTrue(apurada.mensagem, apurada.mensagem.contains("PREMIADA"))

        // The situation changes but the tokens are gone, so the request is refused. The run must
        // still report success, not failure or retry.
        servidor.definirSituacao(aposta.id, "CANCELADA")
        servidor.tokens.clear()
        assertEquals(ListenableWorker.Result.success(), rodarWorker())
    }

    /** The inbox reads Robolectric's clock, which stands still in the worker's run: its two entries share a millisecond. */
    @Test
    @Config(instrumentedPackages = ["br.com.syvitra.notificacoes"])
    fun caixaDeAvisosAbreMarcaELimpa() {
        val ana = entrar()
        val pt = extracao("PT").extracaoDataId
        val jogo = ApostaRequest(0, 0, 1, "1234", null, null, null, 1, 5, 2.0, false)
        // Two identical bets on PT give two separate Poules, each with its own inbox entry later.
        val apostas = listOf(servidor.criarAposta(ana, pt, jogo), servidor.criarAposta(ana, pt, jogo))
        rodarWorker()
        apostas.forEach { servidor.definirSituacao(it.id, "NÃO PREMIADA") }
        // Both bets become NÃO PREMIADA in the same run, so the inbox gets two entries with the
        // same timestamp.
        rodarWorker()
        abrir<NotificacoesActivity>()
        esperar("2 notificações não lidas")
        apostas.forEach { esperar("A Poule ${it.poule} foi apurada", parte = true) }

        // Opens the second bet's entry, which must start its detail screen and leave one entry
        // unread.
        clicar("A Poule ${apostas[1].poule} foi apurada", parte = true)
        assertEquals(apostas[1].id, esperarActivity(ApostaDetalheActivity::class.java).getLongExtra("apostaId", 0))
        esperar("1 notificação não lida")
        // Each entry is looked up by apostaId rather than by position, because both share a
        // timestamp and the test does not rely on their order.
        assertEquals(listOf(false, true), apostas.map { a -> NotificacaoInboxManager.listar(contexto).single { it.apostaId == a.id }.lida })

        clicar("Marcar lidas")
        esperar("0 notificações não lidas")
        assertEquals(0, NotificacaoInboxManager.quantidadeNaoLidas(contexto))

        clicar("Limpar")
        esperar("Nenhuma notificação")
        assertTrue(NotificacaoInboxManager.listar(contexto).isEmpty())
    }

    @Test
    fun perfilMostraASessaoOsAvisosEAbreOsAtalhos() {
        val ana = entrar()
        // An unread entry for id 7 needs no bet on the server and is all that the profile's unread
        // count reads.
        avisar(7, "Resultado disponível")
        abrir<PerfilActivity>()
        esperar("Meu Perfil")
        // The session's user id is shown as plain text next to the name and email.
        listOf("Ana Souza", "ana@teste.com", ana.id.toString(), "1 aviso não lido").forEach { esperar(it) }

        clicar("Apostas")
        // Apostas opens the history with no initial filter, while Favoritos passes FAVORITOS.
        assertNull(esperarActivity(ApostasActivity::class.java).getStringExtra("filtroInicial"))
        clicar("Favoritos")
        assertEquals("FAVORITOS", esperarActivity(ApostasActivity::class.java).getStringExtra("filtroInicial"))
        clicar("Notificações")
        esperarActivity(NotificacoesActivity::class.java)
    }
}
