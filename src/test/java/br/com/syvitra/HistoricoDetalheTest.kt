/*
 * Tests the ticket history list and the ticket detail screen, including the PNG and PDF receipts
 * and the receipt email. `PdfDocumentSemNativo` replaces `PdfDocument`'s native methods for this
 * class through `@Config`, so PDF generation works under Robolectric. The history tests seed three
 * tickets in different situations. They then check with `verPoules` that exactly the expected
 * "Poule N" labels are shown after filters, search, favorites and a retry. The detail tests use
 * one paid ticket with two games and check the texts, the external intents and the formatting
 * functions.
 */
package br.com.syvitra

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.net.Uri
import br.com.syvitra.api.ApostaDetalheItem
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.stubs.ServidorStandIn.Aposta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.io.OutputStream

/**
 * Robolectric has no native side for PdfDocument (every page fails with "document is closed!"):
 * here its pages draw on a blank raster canvas and writeTo writes a bare PDF of as many pages.
 */
@Implements(PdfDocument::class)
class PdfDocumentSemNativo {
    /**
     * Counts finished pages. `nativeWriteTo` uses the count to emit one page object per page.
     */
    private var paginas = 0

    /**
     * Any non-zero handle will do, since the other shadowed methods ignore it.
     */
    @Implementation fun nativeCreateDocument(): Long = 1L
    @Implementation fun nativeFinishPage(documento: Long) { paginas++ }
    @Implementation fun nativeClose(documento: Long) {}
    @Implementation fun nativeWriteTo(documento: Long, saida: OutputStream, pedaco: ByteArray) {
        // Page objects are numbered from 3, after the catalog (1) and the page tree (2). For
        // example, 2 pages give "3 0 R 4 0 R" and "/Count 2".
        val kids = (1..paginas).joinToString(" ") { "${it + 2} 0 R" }
        // Every page gets the same 595 × 842 media box, whatever size was asked for at page start.
        saida.write(("%PDF-1.4\n1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n2 0 obj <</Type/Pages/Kids[$kids]/Count $paginas>> endobj\n" +
            (1..paginas).joinToString("") { "${it + 2} 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>> endobj\n" } +
            "trailer <</Root 1 0 R>>\n%%EOF\n").toByteArray())
    }

    companion object {
        @JvmStatic @Implementation
        fun nativeStartPage(documento: Long, largura: Int, altura: Int, esquerda: Int, topo: Int, direita: Int, base: Int): Long =
            ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
    }
}

@Config(shadows = [PdfDocumentSemNativo::class])
class HistoricoDetalheTest : TesteBase() {

    /**
     * Builds a one-game request with prizes starting at 1, no casas and no value division.
     */
    private fun jogo(extracaoDataId: Long, tipo: Int, n1: String, n2: String? = null, premioAo: Int = 1, valor: Double = 2.0) =
        ApostaRequest(0, extracaoDataId, tipo, n1, n2, null, null, 1, premioAo, valor, false)

    /** One user's tickets: in progress on PTM, paid on FEDERAL, cancelled on CORUJA. */
    private fun tresPoules(): Triple<Aposta, Aposta, Aposta> {
        val usuario = entrar()
        // Draws 0, 3 and 4 give one milhar 1234 ticket each. All start in progress, and two are
        // then moved to other situations.
        val (pendente, paga, finalizada) = listOf(0, 3, 4).map { i ->
            servidor.extracoes[i].extracaoDataId.let { servidor.criarAposta(usuario, it, jogo(it, 1, "1234")) }
        }
        servidor.marcarPago(paga.id)
        servidor.definirSituacao(finalizada.id, "CANCELADA")
        return Triple(pendente, paga, finalizada)
    }

    private fun verPoules(vararg apostas: Aposta) {
        val esperadas = apostas.map { "Poule ${it.poule}" }.toSet()
        aguardar(10_000, "as poules $esperadas") {
            // Passes only when loading has ended and the visible poule labels are exactly the
            // expected set, so an extra ticket also fails.
            !mostra("Carregando apostas...") &&
                nos().flatMap { it.textos() }.filter { it.matches(Regex("Poule \\d+")) }.toSet() == esperadas
        }
    }

    private fun fechar(tela: ActivityController<*>) {
        tela.pause().stop().destroy()
    }

    @Test
    fun historicoListaAsPoulesFiltraPorSituacaoAbreERepete() {
        val (pendente, paga, finalizada) = tresPoules()
        abrir<ApostasActivity>()
        verPoules(pendente, paga, finalizada)
        // Each filter must narrow the list to the one ticket whose situation it covers.
        clicar("PENDENTES")
        verPoules(pendente)
        clicar("FINALIZADAS")
        verPoules(finalizada)
        clicar("PAGAS")
        verPoules(paga)

        // Tapping a ticket opens its detail, and "REPETIR" goes back to the main screen with the
        // ticket's id and poule.
        clicar("Poule ${paga.poule}")
        assertEquals(paga.id, esperarActivity(ApostaDetalheActivity::class.java).getLongExtra("apostaId", 0))
        clicar("REPETIR")
        val repetir = esperarActivity(MainActivity::class.java)
        assertEquals(paga.id, repetir.getLongExtra("repetirApostaId", 0))
        assertEquals(paga.poule, repetir.getStringExtra("repetirPoule"))
    }

    @Test
    fun estrelaGuardaAPouleNosFavoritosAoReabrirEDesmarcarRetira() {
        val (_, paga, _) = tresPoules()
        var tela: ActivityController<*> = abrir<ApostasActivity>("filtroInicial" to "FAVORITOS")
        // No ticket starts as a favorite.
        esperar("Nenhuma Poule favorita")
        clicar("PAGAS")
        verPoules(paga)
        clicar("Marcar como favorita")
        esperar("Poule favorita")

        fechar(tela)
        // The star must survive a new screen instance, so it is not only held in the first
        // activity.
        tela = abrir<ApostasActivity>("filtroInicial" to "FAVORITOS")
        verPoules(paga)
        // Tapping the marked star removes the favorite, and the next reopen confirms it stays
        // removed.
        clicar("Poule favorita")
        esperar("Nenhuma Poule favorita")

        fechar(tela)
        abrir<ApostasActivity>("filtroInicial" to "FAVORITOS")
        esperar("Nenhuma Poule favorita")
    }

    @Test
    fun buscaFiltraPorPouleOuExtracaoESemResultadoAvisa() {
        val (pendente, paga, finalizada) = tresPoules()
        abrir<ApostasActivity>()
        verPoules(pendente, paga, finalizada)
        digitar("Buscar no histórico", paga.poule)
        verPoules(paga)
        // Lowercase "coruja" still finds the CORUJA ticket, so the match ignores case.
        digitar("Buscar no histórico", "coruja")
        verPoules(finalizada)
        digitar("Buscar no histórico", "99999999")
        esperar("Nenhuma Poule encontrada")
    }

    @Test
    fun erroDoServidorMostraOErroETentarNovamenteRecarrega() {
        val usuario = entrar()
        val aposta = servidor.extracoes[0].extracaoDataId.let { servidor.criarAposta(usuario, it, jogo(it, 1, "1234")) }
        // `servidor` does not accept this token, so loading fails and the error view shows.
        SessionManager(contexto).salvarSessao(usuario.id, usuario.nome, usuario.email, "token-vencido")
        abrir<ApostasActivity>()
        esperar("Não foi possível carregar as apostas")

        // A valid token is saved before retrying, so the reload must read the session again.
        SessionManager(contexto).salvarSessao(usuario.id, usuario.nome, usuario.email, servidor.emitirToken(usuario))
        clicar("TENTAR NOVAMENTE")
        verPoules(aposta)
    }

    // ── Detail ───────────────────────────────────────────────────────────────────────────

    /** A paid ticket on PT with a milhar (1st to 5th, R$ 2,00 each) and a duque de dezena (1st, R$ 3,50). */
    private fun pouleDetalhada(): Aposta {
        val usuario = entrar()
        val id = servidor.extracoes[1].extracaoDataId
        // The totals work out as 2.00 × 5 prizes = 10,00 for the milhar and 3.50 for the duque,
        // giving 13,50 for the ticket.
        val aposta = servidor.criarAposta(usuario, id, jogo(id, 1, "0427", premioAo = 5), jogo(id, 8, "07", "31", valor = 3.5))
        servidor.marcarPago(aposta.id)
        return aposta
    }

    private fun abrirDetalhe(aposta: Aposta) =
        abrir<ApostaDetalheActivity>("apostaId" to aposta.id).also { esperar("POULE ${aposta.poule}") }

    /**
     * Uses a non-breaking space, as the detail's currency formatting does.
     */
    private fun reais(valor: String) = "R$\u00a0$valor"

    @Test
    fun detalheMostraCabecalhoEJogosValidaERepete() {
        val aposta = pouleDetalhada()
        val tela = abrirDetalhe(aposta)
        listOf(
            "PAGA", "PT", "Extração PT das 14h20", reais("13,50"), "Pago", "PIX",
            "1. Milhar", "0427", "1º ao 5º", reais("10,00"),
            "2. Duque de Dezena", "07 - 31", "1º prêmio", reais("3,50")
        ).forEach { assertTrue("mostra $it", mostra(it)) }

        clicar("VALIDAR POULE")
        // The validation link points at the host of `servidor`'s URL, with the ticket's code as a
        // query parameter.
        val url = esperarIntent { it.action == Intent.ACTION_VIEW }.data!!
        assertEquals(Uri.parse(servidor.url).authority, url.authority)
        assertEquals("/poule/validar.php", url.path)
        assertEquals(aposta.codigoValidacao, url.getQueryParameter("codigo"))

        clicar("REPETIR POULE")
        val repetir = esperarActivity(MainActivity::class.java)
        assertEquals(aposta.id, repetir.getLongExtra("repetirApostaId", 0))
        assertEquals(aposta.poule, repetir.getStringExtra("repetirPoule"))

        // A ticket without a validation code opens no page.
        fechar(tela)
        // The list keeps a data-class copy with an empty code. The local `aposta` still has the
        // old code, but its id and poule are unchanged.
        servidor.apostas[servidor.apostas.indexOf(aposta)] = aposta.copy(codigoValidacao = "")
        abrirDetalhe(aposta)
        clicar("VALIDAR POULE")
        assertEquals("Código de validação não disponível para esta Poule.", ShadowToast.getTextOfLatestToast())
    }

    /** Waits for the share chooser and checks it sends [nome] of the receipts folder as [tipo]. */
    private fun compartilhado(tipo: String, nome: String): File {
        val escolha = esperarIntent(60_000) { it.action == Intent.ACTION_CHOOSER }
        // Uses the typed `getParcelableExtra` overloads, which need API 33 or later.
        val envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals(tipo, envio.type)
        // The shared URI must go through the app's `FileProvider` under the `comprovantes` path,
        // which is mapped to that folder in the cache dir.
        assertEquals("content://br.com.syvitra.fileprovider/comprovantes/$nome",
            envio.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        return File(contexto.cacheDir, "comprovantes/$nome")
    }

    @Test
    fun pngEPdfGravamOComprovanteECompartilham() {
        val aposta = pouleDetalhada()
        abrirDetalhe(aposta)
        clicar("IMAGEM PNG")
        val png = compartilhado("image/png", "poule-${aposta.poule}.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The receipt image is rendered 1240 pixels wide.
        assertEquals(1240, png.width)
        clicar("PDF")
        val pdf = compartilhado("application/pdf", "poule-${aposta.poule}.pdf")
        // Only the header is checked, and under this shadow it comes from `nativeWriteTo`.
        assertEquals("%PDF", String(pdf.readBytes().copyOf(4)))
    }

    @Test
    fun emailInvalidoERecusadoEValidoEnviaOPdfAoHost() {
        val aposta = pouleDetalhada()
        abrirDetalhe(aposta)
        clicar("ENVIAR POR E-MAIL")
        digitar("E-mail", "bia@")
        clicar("ENVIAR")
        // "bia@" fails the email check, and nothing is sent.
        assertEquals("Informe um e-mail válido.", ShadowToast.getTextOfLatestToast())

        clicar("ENVIAR POR E-MAIL")
        // Spaces around the address are trimmed before it is checked and sent.
        digitar("E-mail", " bia@teste.com ")
        clicar("ENVIAR")
        aguardar(60_000, "a resposta do envio") { ShadowToast.getTextOfLatestToast() == "Comprovante enviado para bia@teste.com." }
        val envio = servidor.enviosComprovante.single()
        // The multipart fields sent along with the PDF are the ticket id, the poule and the
        // trimmed email.
        assertEquals(mapOf("apostaId" to "${aposta.id}", "poule" to aposta.poule, "email" to "bia@teste.com"), envio.campos)
        assertEquals("poule-${aposta.poule}.pdf", envio.nomeArquivo)
        assertTrue(envio.tamanhoPdf > 0)
    }

    @Test
    fun formatadoresDoComprovante() {
        // Only the type, numbers and casas vary. The description "descrição" is what a game
        // without numbers falls back to.
        fun item(tipo: Int, n1: String?, n2: String? = null, casas: String? = null) =
            ApostaDetalheItem(1, tipo, "", null, n1, n2, null, "descrição", casas, 1, 1, 1.0, 1.0, false, "")
        assertEquals(reais("1.234,50"), formatarMoedaDetalhe(1234.5))
        // "yyyy-MM-dd HH:mm:ss" is shown as "dd/MM/yyyy HH:mm", and text that does not parse is
        // returned unchanged.
        assertEquals("31/12/2099 14:05", formatarDataHoraDetalhe("2099-12-31 14:05:00"))
        assertEquals("amanhã", formatarDataHoraDetalhe("amanhã"))
        assertEquals("1º ao 5º", formatarPremios(1, 5))
        assertEquals("3º prêmio", formatarPremios(3, 3))
        // Type 1 pads to four digits, type 4 trims and pads to three, and type 8 pads each number
        // to two digits joined by " - ".
        assertEquals("0427", formatarNumerosItem(item(1, "427")))
        assertEquals("007", formatarNumerosItem(item(4, " 7 ")))
        assertEquals("05 - 12", formatarNumerosItem(item(8, "5", "12")))
        // With no first number, the description is shown instead.
        assertEquals("descrição", formatarNumerosItem(item(10, null, "")))
        assertEquals("Casa: 2", formatarComplementoItem(item(6, "123", casas = "2")))
        // The "Casa:" complement appears only for a Casa game type, so a plain milhar with casas
        // gives "".
        assertEquals("", formatarComplementoItem(item(1, "1234", casas = "2")))
    }
}
