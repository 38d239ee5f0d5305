/*
 * Covers the main screen: the greeting and draw cards, the notification channel, the permission
 * request and the scheduling of the result check. It also covers session expiry, navigation to the
 * bet screens, the open-Poule summary, repeating a Poule, and logout. Each test installs its own
 * in-memory WorkManager with no scheduler before any screen opens. The unique work named in
 * trabalho can therefore be read as ENQUEUED or CANCELLED while the worker never runs. Bets and
 * situations are set up on ServidorStandIn before the activity starts, and the screen is then
 * driven through TesteBase's text-based helpers.
 */
package br.com.syvitra

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.Processor
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import androidx.work.impl.schedulers
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.notificacoes.NotificacaoInboxManager
import br.com.syvitra.notificacoes.NotificacaoPouleManager
import br.com.syvitra.stubs.ServidorStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.format.DateTimeFormatter

class TelaPrincipalTest : TesteBase() {

    /**
     * estadoDoTrabalho looks work up by this name, and single() fails unless the screen enqueued
     * exactly one unique work under it.
     */
    private val trabalho = "bichomania_verificar_resultados"

    /**
     * TesteBase starts androidx.startup's provider, whose WorkManager schedules work; here each test
     * gets a WorkManager of its own instead, in memory and with no scheduler: the work is kept as
     * enqueued or cancelled and the worker never runs.
     */
    @Before
    fun iniciarWorkManager() {
        val configuracao = Configuration.Builder().build()
        // Every WorkManager task runs inline, so enqueue and cancel take effect before the next
        // line of the test.
        val tarefas = WorkManagerTaskExecutor { it.run() }
        // The last argument asks for an in-memory database, so no work survives from one test to
        // the next.
        val banco = WorkDatabase.create(contexto, tarefas.serialTaskExecutor, configuracao.clock, true)
        // setDelegate swaps the instance that WorkManager.getInstance returns. Because
        // schedulers() is given nothing, work is only recorded and never handed to a scheduler.
        WorkManagerImpl.setDelegate(WorkManagerImpl(contexto, configuracao, tarefas, banco, Trackers(contexto, tarefas),
            Processor(contexto, configuracao, tarefas, banco), schedulers()))
    }

    /**
     * Only the game type, number and stake vary; the other ApostaRequest fields are fixed, as in
     * the other tests.
     */
    private fun jogo(tipo: Int, numero: String, valor: Double = 2.0) =
        ApostaRequest(0, 0, tipo, numero, null, null, null, 1, 5, valor, false)

    private fun extracao(nome: String) = servidor.extracoes.first { it.nome == nome }
    private fun ServidorStandIn.Extracao.cartao() = "$nome - $uf"
    /**
     * get() blocks on the future; with inline executors it is already complete.
     */
    private fun estadoDoTrabalho() = WorkManager.getInstance(contexto).getWorkInfosForUniqueWork(trabalho).get().single().state

    @Test
    fun sessaoValidaMostraONomeEAsExtracoesCriaOCanalPedePermissaoEAgendaOTrabalho() {
        entrar()
        val tela = abrir<MainActivity>()
        esperar("Olá, Ana Souza")
        servidor.extracoes.forEach { esperar(it.cartao()) }
        val notificacoes = contexto.getSystemService(NotificationManager::class.java)!!
        assertNotNull(notificacoes.getNotificationChannel(NotificacaoPouleManager.CANAL_ID))
        // The shadow records the activity's last requestPermissions call, which must include the
        // notification permission.
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(tela.get()).lastRequestedPermission.requestedPermissions)
        assertEquals(WorkInfo.State.ENQUEUED, estadoDoTrabalho())
    }

    @Test
    fun tokenDesconhecidoLimpaASessaoEVoltaAoLogin() {
        entrar()
        // The saved session keeps a token the server no longer knows, so the screen's first
        // authenticated call is refused.
        servidor.tokens.clear()
        abrir<MainActivity>()
        esperarActivity(LoginActivity::class.java)
        assertFalse(SessionManager(contexto).estaLogado())
    }

    @Test
    fun extracaoEJogoAbremATelaDaApostaEOutroJogoAvisa() {
        entrar()
        val ptm = extracao("PTM")
        abrir<MainActivity>()
        clicar(ptm.cartao())
        esperar("Trocar extração")
        // Each game title must open its own activity with the chosen draw's id, its label and its
        // date-time formatted as dd/MM/yyyy HH:mm. A missing id reads as 0 and fails the check.
        listOf("Grupo" to GrupoActivity::class.java, "Dezena" to DezenaActivity::class.java,
            "Centena" to CentenaActivity::class.java, "Milhar" to MilharActivity::class.java).forEach { (titulo, classe) ->
            clicar(titulo)
            val aposta = esperarActivity(classe)
            assertEquals(ptm.extracaoDataId, aposta.getLongExtra("extracaoDataId", 0))
            assertEquals("PTM - RJ", aposta.getStringExtra("nomeExtracao"))
            assertEquals(ptm.momento.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")), aposta.getStringExtra("dataHoraExtracao"))
        }
        clicar("Duque Dezena")
        // A game type with no screen only shows a toast and opens nothing.
        assertEquals("Tipo de jogo não implementado", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mostraAPouleAbertaOResumoOContadorEOPagamentoPendente() {
        val ana = entrar()
        val pt = extracao("PT")
        // Three bets give one of each situation. PT has two games and stays open. PTV is PREMIADA
        // with 50.0. CORUJA awaits payment. That makes "Total: 3" with 1 in each line.
        servidor.criarAposta(ana, pt.extracaoDataId, jogo(1, "1234"), jogo(10, "05"))
        servidor.definirSituacao(servidor.criarAposta(ana, extracao("PTV").extracaoDataId, jogo(7, "12")).id, "PREMIADA", 50.0)
        val pendente = servidor.criarAposta(ana, extracao("CORUJA").extracaoDataId, jogo(4, "123"))
        servidor.definirSituacao(pendente.id, "AGUARDANDO PAGAMENTO")
        NotificacaoInboxManager.adicionar(contexto, 1, "Lida", "Já vista", "RESULTADO")
        NotificacaoInboxManager.marcarTodasComoLidas(contexto)
        // One read entry and one unread entry: the Notificações button must show 1, the unread
        // count, not 2.
        NotificacaoInboxManager.adicionar(contexto, 2, "Nova", "Resultado", "RESULTADO")
        abrir<MainActivity>()
        esperar("Total: 3")
        listOf("Em andamento: 1", "Aguardando pagamento: 1", "Premiadas: 1").forEach { assertTrue(it, mostra(it)) }
        // textos gathers text, editable text and content descriptions, so the badge may come from
        // any of them.
        assertTrue("1" in achar("Notificações").single().textos())

        clicar(pt.cartao())
        esperar("Poule em andamento")
        // Only the prefix is matched because the rest of the line depends on the amounts.
        esperar("2 jogo(s) - ", parte = true)
        esperar("Situação: EM ANDAMENTO")

        esperar("Pagamento pendente")
        clicar("Conferir")
        assertEquals(pendente.id, esperarActivity(PagamentoActivity::class.java).getLongExtra("apostaId", 0))

        clicar("Repetir Poule")
        // Repeating restarts MainActivity with the pending Poule's id and number as extras.
        val repetir = esperarActivity(MainActivity::class.java)
        assertEquals(pendente.id, repetir.getLongExtra("repetirApostaId", 0))
        assertEquals(pendente.poule, repetir.getStringExtra("repetirPoule"))
    }

    @Test
    fun finalizarAbreAConferenciaEExcluirApagaAPoule() {
        val ana = entrar()
        val pt = extracao("PT")
        val aposta = servidor.criarAposta(ana, pt.extracaoDataId, jogo(1, "1234"))
        abrir<MainActivity>()
        clicar(pt.cartao())
        clicar("FINALIZAR")
        assertEquals(aposta.id, esperarActivity(ConferenciaApostaActivity::class.java).getLongExtra("apostaId", 0))

        clicar("EXCLUIR")
        esperar("Excluir Poule")
        clicar("Excluir")
        // After the dialog's confirmation, the card shows its empty text and the server holds no
        // bets.
        esperar("Nenhuma Poule em andamento nesta extração.")
        assertTrue(servidor.apostas.isEmpty())
    }

    @Test
    fun repetirRecusaExtracaoComPouleAbertaECopiaOsJogosParaOutra() {
        val ana = entrar()
        // Source Poule: two games on PTM, the first staking 3.0. It is set to PAGA so it no longer
        // counts as in progress.
        val origem = servidor.criarAposta(ana, extracao("PTM").extracaoDataId, jogo(1, "1234", 3.0), jogo(10, "05"))
        servidor.definirSituacao(origem.id, "PAGA")
        val pt = extracao("PT")
        // PT already has an open Poule, so a repeat into PT must be refused.
        servidor.criarAposta(ana, pt.extracaoDataId, jogo(7, "12"))
        // History, detail and the main screen's own card reach the running main screen (CLEAR_TOP, SINGLE_TOP).
        val tela = abrir<MainActivity>()
        esperar("Olá, Ana Souza")
        // newIntent delivers the extras to the running activity through onNewIntent instead of
        // starting a second one.
        tela.newIntent(Intent(contexto, MainActivity::class.java).putExtra("repetirApostaId", origem.id).putExtra("repetirPoule", origem.poule))
        esperar("Repetindo a Poule ${origem.poule}")

        clicar(pt.cartao())
        esperar("Confirmar repetição")
        clicar("Repetir")
        esperar("Já existe uma Poule em andamento nesta extração.", parte = true)
        // Refused: only the source and the PT bet exist.
        assertEquals(2, servidor.apostas.size)

        // The network fails on the second game: the first one stays in a new Poule, which the
        // message tells and the summary counts.
        servidor.quedaDeRede = "api/apostas/criar.php" to 1
        clicar(extracao("PTV").cartao())
        clicar("Repetir")
        esperar("1 jogo(s) já foram copiados para a nova Poule.", parte = true)
        // Two in progress: the PT Poule and the partly copied new PTV one.
        esperar("Em andamento: 2")
        servidor.quedaDeRede = null

        val coruja = extracao("CORUJA")
        clicar(coruja.cartao())
        clicar("Repetir")
        esperar("Poule repetida com sucesso. 2 jogos foram copiados.")
        // single() also proves that exactly one Poule was created on CORUJA.
        val nova = servidor.apostas.single { it.extracao.extracaoDataId == coruja.extracaoDataId }
        // Compares type, number and stake game by game and in order, so the 3.0 stake must be
        // copied as well.
        assertEquals(origem.itens.map { Triple(it.tipoJogoId, it.numero1, it.valorAposta) },
            nova.itens.map { Triple(it.tipoJogoId, it.numero1, it.valorAposta) })
        esperar("Poule em andamento")
    }

    @Test
    fun sairEncerraASessaoNoServidorCancelaOTrabalhoEVoltaAoLogin() {
        entrar()
        abrir<MainActivity>()
        esperar("Olá, Ana Souza")
        clicar("Sair")
        esperarActivity(LoginActivity::class.java)
        // Logout must revoke the token on the server, clear the local session and cancel the
        // unique work.
        assertTrue(servidor.tokens.isEmpty())
        assertFalse(SessionManager(contexto).estaLogado())
        assertEquals(WorkInfo.State.CANCELLED, estadoDoTrabalho())
    }
}
