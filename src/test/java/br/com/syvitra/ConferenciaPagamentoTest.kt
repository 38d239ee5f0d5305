/*
 * Exercises the ticket review screen and the PIX payment screen against a two-game ticket on the
 * first draw. The review tests check the listing, delete, duplicate and edit hand-off, and a
 * refused confirm. The payment tests open the screen with the ticket already awaiting payment,
 * then change state on `servidor` (paid, expired charge, draw closed). They advance the main
 * looper clock with `passar` so the screen's delayed checks see the change.
 */
package br.com.syvitra

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.stubs.ServidorStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.NumberFormat
import java.time.Duration
import java.util.Locale

class ConferenciaPagamentoTest : TesteBase() {

    /** A ticket with a milhar 2194 (1st to 5th prize, 2.00 each) and a dezena 72 (1st prize, 3.00). */
    private fun poule(): ServidorStandIn.Aposta {
        val extracao = servidor.extracoes.first().extracaoDataId
        // `entrar()` runs here, so each call logs in and creates a fresh ticket. The total is 2.00
        // × 5 prizes + 3.00 × 1 = 13.00.
        return servidor.criarAposta(entrar(), extracao,
            ApostaRequest(0, extracao, 1, "2194", null, null, null, 1, 5, 2.0, false),
            ApostaRequest(0, extracao, 7, "72", null, null, null, 1, 1, 3.0, false))
    }

    /**
     * Formats values as the screen does in pt-BR, including the non-breaking space after "R$".
     */
    private fun moeda(valor: Double) = NumberFormat.getCurrencyInstance(Locale.forLanguageTag("pt-BR")).format(valor)

    /** Opens the payment of [aposta], closed as the review's confirm leaves it. */
    private fun pagar(aposta: ServidorStandIn.Aposta): org.robolectric.android.controller.ActivityController<PagamentoActivity> {
        // The situation is set directly because the payment screen is opened without going through
        // the review.
        servidor.definirSituacao(aposta.id, "AGUARDANDO PAGAMENTO")
        return abrir<PagamentoActivity>("apostaId" to aposta.id)
    }

    /** Runs the main looper [segundos] of its clock at once, past a polling delay. */
    private fun passar(segundos: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos))

    @Test
    fun conferenciaListaOsJogosEConfirmarEncerraEAbreOPagamento() {
        val aposta = poule()
        val tela = abrir<ConferenciaApostaActivity>("apostaId" to aposta.id)
        esperar("Poule ${aposta.poule}")
        assertTrue(mostra("2 jogo(s)") && mostra("Total: ${moeda(13.0)}"))
        for (jogo in listOf("Milhar", "2194", "1º ao 5º", moeda(10.0), "Dezena", "72", "1º prêmio", moeda(3.0))) {
            assertTrue(jogo, mostra(jogo))
        }
        clicar("CONFIRMAR E PAGAR")
        val pagamento = esperarActivity(PagamentoActivity::class.java)
        assertEquals(aposta.id, pagamento.getLongExtra("apostaId", 0))
        // Confirming moves the ticket to awaiting payment on `servidor` before the payment screen
        // opens.
        assertEquals("AGUARDANDO PAGAMENTO", aposta.situacao)
        assertTrue(tela.get().isFinishing)
    }

    @Test
    fun excluirPedeConfirmacaoECancelarNaoMudaNada() {
        val aposta = poule()
        abrir<ConferenciaApostaActivity>("apostaId" to aposta.id)
        clicar("EXCLUIR")
        esperar("Excluir este jogo?")
        clicar("CANCELAR")
        esperarSumir("Excluir este jogo?")
        // Cancelling leaves both items on `servidor` and on screen.
        assertEquals(2, aposta.itens.size)
        assertTrue(mostra("2194") && mostra("2 jogo(s)"))

        clicar("EXCLUIR")
        clicar("SIM, EXCLUIR")
        esperar("1 jogo(s)")
        // "EXCLUIR" acts on the first game, so the milhar goes and the total drops to the dezena's
        // 3.00.
        assertEquals(listOf("72"), aposta.itens.map { it.numero1 })
        assertFalse(mostra("2194"))
        assertTrue(mostra("Total: ${moeda(3.0)}"))
    }

    @Test
    fun duplicarPedeConfirmacaoEAcrescentaACopia() {
        val aposta = poule()
        abrir<ConferenciaApostaActivity>("apostaId" to aposta.id)
        clicar("DUPLICAR")
        esperar("Duplicar este jogo?")
        clicar("SIM, DUPLICAR")
        esperar("3 jogo(s)")
        // The copy of the first game is appended at the end, so the total becomes 13 + 10 = 23.
        assertEquals(listOf("2194", "72", "2194"), aposta.itens.map { it.numero1 })
        assertTrue(mostra("Total: ${moeda(23.0)}"))
        assertFalse(mostra("Duplicar este jogo?"))
    }

    @Test
    fun editarAbreOJogoEmModoEdicaoEAoVoltarMostraOJogoAlterado() {
        val aposta = poule()
        val tela = abrir<ConferenciaApostaActivity>("apostaId" to aposta.id)
        clicar("EDITAR")
        val edicao = esperarActivity(MilharActivity::class.java)
        val item = aposta.itens.first()
        assertTrue(edicao.getBooleanExtra("modoEdicao", false))
        assertEquals(aposta.id, edicao.getLongExtra("apostaId", 0))
        assertEquals(item.id, edicao.getLongExtra("apostaItemId", 0))
        assertEquals(aposta.extracao.extracaoDataId, edicao.getLongExtra("extracaoDataId", 0))
        assertEquals("2194", edicao.getStringExtra("numero1"))
        assertEquals(1, edicao.getIntExtra("tipoJogoId", 0))
        assertEquals(5, edicao.getIntExtra("premioAo", 0))
        assertEquals(2.0, edicao.getDoubleExtra("valorAposta", 0.0), 0.0)

        // The bet screen saved a change; coming back reloads the ticket.
        item.numero1 = "5555"
        // Only a pause and resume, with no new intent, so the reload must happen on resume.
        tela.pause().resume()
        esperar("5555")
        assertFalse(mostra("2194"))
    }

    @Test
    fun confirmarRecusadoMostraAMensagemDoServidorEFica() {
        val aposta = poule()
        val tela = abrir<ConferenciaApostaActivity>("apostaId" to aposta.id)
        esperar("2 jogo(s)")
        servidor.encerrarExtracao(aposta.extracao.extracaoDataId)
        clicar("CONFIRMAR E PAGAR")
        // The toast is polled because the refusal arrives asynchronously.
        aguardar(10_000, "o aviso da recusa") { ShadowToast.getTextOfLatestToast() == "Extração encerrada para apostas." }
        clicar("CONFIRMAR E PAGAR") // enabled again
        assertFalse(tela.get().isFinishing)
        // No activity was started and the ticket's situation is unchanged.
        assertNull(shadowOf(tela.get()).nextStartedActivity)
        assertEquals("EM ANDAMENTO", aposta.situacao)
    }

    @Test
    fun pagamentoMostraResumoPrazoQrECopiaOCodigo() {
        val aposta = poule()
        val inicio = System.currentTimeMillis()
        pagar(aposta)
        esperar("POULE ${aposta.poule}")
        val pix = servidor.pagamentos.single().pixCopiaCola
        // Here the total is matched with an ordinary space, unlike the `moeda` text on the review
        // screen.
        assertTrue(mostra("R$ 13,00"))
        assertTrue(mostra("Tempo para pagar"))
        // 20 minutes from the charge, less what this run has taken so far.
        val (minutos, segundos) = nos().flatMap { it.textos() }.single { it.matches(Regex("\\d{2}:\\d{2}")) }.split(":").map { it.toLong() }
        val decorridos = (System.currentTimeMillis() - inicio) / 1000
        // 20 minutes is 1200 s. For example, with 3 s elapsed the countdown must lie in
        // 1195..1200, which leaves 2 s of slack for rounding and display.
        assertTrue("tempo restante $minutos:$segundos", minutos * 60 + segundos in 1198 - decorridos..1200)
        assertTrue(mostra("QR Code PIX"))
        assertTrue(mostra(pix))
        clicar("COPIAR CÓDIGO PIX")
        val clipboard = contexto.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied code must equal the one `servidor` issued for the single charge.
        assertEquals(pix, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("PIX copiado com sucesso.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pagamentoConfirmadoNoServidorApareceEVoltaAoInicio() {
        val aposta = poule()
        val tela = pagar(aposta)
        esperar("COPIAR CÓDIGO PIX")
        servidor.marcarPago(aposta.id)
        // The payment was marked on `servidor`, so only the clock has to move for the screen's
        // next check to see it.
        passar(5)
        esperar("Pagamento confirmado!")
        esperarActivity(MainActivity::class.java)
        assertTrue(tela.get().isFinishing)
    }

    @Test
    fun pixExpiradoGeraNovoPixComNovoCodigo() {
        val aposta = poule()
        // A negative deadline makes the first charge expired from the start.
        servidor.prazoPixMillis = -1_000
        pagar(aposta)
        esperar("PAGAMENTO EXPIRADO")
        val antigo = servidor.pagamentos.single().pixCopiaCola
        // An expired code is no longer shown.
        assertFalse(mostra(antigo))

        // The new charge gets a real deadline, so it shows normally.
        servidor.prazoPixMillis = 15 * 60 * 1000L
        clicar("GERAR NOVO PIX")
        esperarSumir("PAGAMENTO EXPIRADO")
        // Generating again creates a second charge with a different code and keeps the first.
        assertEquals(2, servidor.pagamentos.size)
        val novo = servidor.pagamentos.last().pixCopiaCola
        assertTrue(novo != antigo && mostra(novo))
        assertTrue(mostra("QR Code PIX"))
    }

    @Test
    fun extracaoEncerradaInvalidaAApostaEVoltaAoInicio() {
        val aposta = poule()
        val tela = pagar(aposta)
        esperar("COPIAR CÓDIGO PIX")
        // Closing the draw while payment is pending must invalidate the ticket at the next check.
        servidor.encerrarExtracao(aposta.extracao.extracaoDataId)
        passar(5)
        esperar("Aposta invalidada")
        assertTrue(mostra("A Poule ${aposta.poule} não participará da apuração."))
        esperarActivity(MainActivity::class.java)
        assertTrue(tela.get().isFinishing)
    }
}
