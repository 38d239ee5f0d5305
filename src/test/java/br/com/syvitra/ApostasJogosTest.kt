/*
 * Drives the Milhar, Centena, Dezena and Grupo bet screens under Robolectric and checks the items
 * they leave on `servidor`. Each test opens a screen for the first draw through `abrirTela`, fills
 * Compose fields by label and adds games. After each add it waits for `servidor` to grow and for
 * the footer count. Every added item is reduced by `resumo` to one comparable line, so one string
 * checks type, numbers, casas, prize range, value and the divide flag together. Screens opened in
 * sequence within one test are closed with `fechar` before the next opens, so the main looper is
 * not left with a stalled dispatch.
 */
package br.com.syvitra

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.stubs.ServidorStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Jobs 8 to 11: the Milhar, Centena, Dezena and Grupo screens place, edit and close games. */
class ApostasJogosTest : TesteBase() {

    /**
     * A getter, so it is re-read on every access; all screens here bet on the first draw
     * `servidor` lists.
     */
    private val extracao get() = servidor.extracoes.first()

    /**
     * The caller's intent is copied, so it is never changed here. The three draw extras are put
     * after the caller's, so they win over any same keys. `setup()` takes the activity through
     * create, start and resume before returning.
     */
    private fun abrirTela(tela: Class<out Activity>, intent: Intent = Intent()): ActivityController<out Activity> =
        Robolectric.buildActivity(tela, Intent(intent).setClass(contexto, tela)
            .putExtra("extracaoDataId", extracao.extracaoDataId).putExtra("nomeExtracao", extracao.nome)
            .putExtra("dataHoraExtracao", extracao.dataHoraExtracao)).setup()

    /**
     * Destroys a screen and runs the looper once more: a dispatch that Compose queues while it is torn
     * down and that no turn runs would leave its main dispatcher stalled for the tests after this one.
     */
    private fun fechar(tela: ActivityController<*>) {
        tela.pause().stop().destroy()
        // The condition is already true, so this only turns the looper once, as the doc comment
        // above requires.
        aguardar(10_000, "a tela desfeita") { true }
    }

    /**
     * Locks on `servidor` while flattening every ticket's items into one snapshot list, so reads
     * and later size comparisons see a consistent count.
     */
    private fun itens() = synchronized(servidor) { servidor.apostas.flatMap { it.itens } }

    /** Types the fields and the value, adds the game and waits for the stand-in and the footer count. */
    private fun adicionar(valor: String, vararg campos: Pair<String, String>): String {
        // The count before the add serves both the wait below and the footer text. For example, 0
        // items gives "1 jogo" and 2 items gives "3 jogos".
        val antes = itens().size
        campos.forEach { (rotulo, texto) -> digitar(rotulo, texto) }
        digitar("Valor", valor)
        clicar("Adicionar")
        aguardar(10_000, "o jogo no servidor") { itens().size > antes }
        esperar(if (antes == 0) "1 jogo" else "${antes + 1} jogos")
        // The new game is taken as the last item, which assumes `servidor` appends items in order.
        return itens().last().resumo()
    }

    /**
     * `listOfNotNull` drops absent numbers, while a null `casas` prints as "null". For example,
     * milhar 1234 on prizes 1 to 5 at 2.5, not divided, gives "1 1234 null 1-5 2.5 false".
     */
    private fun ServidorStandIn.Item.resumo() =
        "$tipoJogoId ${listOfNotNull(numero1, numero2, numero3).joinToString("-")} $casas $premioDo-$premioAo $valorAposta $dividirValor"

    /**
     * Picks a prize in the "Do"/"Ao" menu. While the menu is open it asks for a frame every frame,
     * which would keep [aguardar] turning forever, so the menu is driven one looper task at a time.
     */
    private fun premio(rotulo: String, n: Int) {
        // The same "nº" text appears both in the menu entry and in the field showing the current
        // choice. Only the node without `EditableText` is the entry to tap.
        val item = { achar("${n}º").firstOrNull { SemanticsProperties.EditableText !in it.config } }
        esperar(rotulo).config[SemanticsActions.OnClick].action!!.invoke()
        // At most 500 single tasks are run. If the entry never shows, the `!!` on the next line
        // fails the test.
        repeat(500) { if (item() == null) shadowOf(Looper.getMainLooper()).runOneTask() }
        item()!!.config[SemanticsActions.OnClick].action!!.invoke()
        // The pick counts as done only once the editable field itself shows the chosen prize.
        aguardar(10_000, "${n}º em \"$rotulo\"") { achar("${n}º").any { SemanticsProperties.EditableText in it.config } }
    }

    private fun dividir() {
        // Takes the first toggleable node, so this relies on the divide checkbox being the only
        // one on screen.
        nos().first { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        aguardar(10_000, "a caixa marcada") { true }
    }

    /**
     * Enabled here means the node has a click action and is not marked `Disabled`.
     */
    private fun habilitado(texto: String) =
        achar(texto).any { SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config }

    /** Closes the ticket from the footer and returns the apostaId the review screen gets. */
    private fun encerrar(): Long {
        clicar("Encerrar Poule")
        // Yields 0 if the review screen was started without an `apostaId`.
        return esperarActivity(ConferenciaApostaActivity::class.java).getLongExtra("apostaId", 0)
    }

    @Test
    fun milharAdicionaNormalCasaEInvertidaNaMesmaPouleEEncerra() {
        entrar()
        abrirTela(MilharActivity::class.java)
        premio("Ao", 5)
        // With "Ao" at 5, the footer is 2.50 × 5 prizes = R$ 12,50. The non-breaking space matches
        // pt-BR currency formatting.
        assertEquals("1 1234 null 1-5 2.5 false", adicionar("2,50", "Milhar" to "1234"))
        esperar("R$\u00A012,50")
        clicar("Casa")
        dividir()
        // After switching to Casa the range reads 1-10 again. A divided value counts once, so this
        // game adds 3.00 to the total.
        assertEquals("3 5678 4 1-10 3.0 true", adicionar("3", "Milhar" to "5678", "Casa" to "4"))
        clicar("Invertida")
        premio("Do", 2)
        assertEquals("2 123456 null 2-10 1.0 false", adicionar("1", "Milhar Invertida" to "123456"))
        // 12.50 + 3.00 + 1.00 × 9 prizes (2º to 10º) = R$ 24,50.
        esperar("R$\u00A024,50")
        // All three games went into one ticket, and closing it hands that ticket's id to the
        // review screen.
        assertEquals(servidor.apostas.single().id, encerrar())
    }

    @Test
    fun centenaAdicionaNormalCasaEInvertidaNaMesmaPouleEEncerra() {
        entrar()
        abrirTela(CentenaActivity::class.java)
        premio("Do", 3)
        // Types 4, 5 and 6 are Centena, Invertida and Casa. "00" is accepted as a Casa value.
        assertEquals("4 123 null 3-10 1.0 false", adicionar("1", "Centena" to "123"))
        clicar("Casa")
        dividir()
        assertEquals("6 456 00 1-10 2.0 true", adicionar("2", "Centena" to "456", "Casa" to "00"))
        clicar("Invertida")
        assertEquals("5 1234 null 1-10 0.5 false", adicionar("0,50", "Centena Invertida" to "1234"))
        // 1.00 × 8 prizes (3º to 10º) + 2.00 divided + 0.50 × 10 = R$ 15,00.
        esperar("R$\u00A015,00")
        assertEquals(servidor.apostas.single().id, encerrar())
    }

    @Test
    fun dezenaAdicionaDezenaDuqueETernoNaMesmaPouleEEncerra() {
        entrar()
        abrirTela(DezenaActivity::class.java)
        premio("Ao", 3)
        // "7" is stored zero-padded as "07". The three sums here are 1.00 × 3 + 2.00 divided +
        // 1.00 × 10 = R$ 15,00.
        assertEquals("7 07 null 1-3 1.0 false", adicionar("1", "Dezena" to "7"))
        clicar("Duque")
        dividir()
        assertEquals("8 12-34 null 1-10 2.0 true", adicionar("2", "Dezena 1" to "12", "Dezena 2" to "34"))
        clicar("Terno")
        assertEquals("9 01-02-03 null 1-10 1.0 false", adicionar("1", "Dezena 1" to "1", "Dezena 2" to "2", "Dezena 3" to "3"))
        esperar("R$\u00A015,00")
        assertEquals(servidor.apostas.single().id, encerrar())
    }

    @Test
    fun grupoAdicionaGrupoTernoDeCadaFaixaECombinadoNaMesmaPouleEEncerra() {
        entrar()
        abrirTela(GrupoActivity::class.java)
        dividir()
        // "5" is stored as "05". A divided 2.00 counts once toward the total.
        assertEquals("10 05 null 1-10 2.0 true", adicionar("2", "Grupo" to "5"))
        clicar("Terno")
        val terno = arrayOf("Grupo 1" to "1", "Grupo 2" to "2", "Grupo 3" to "3")
        // Each Terno range button gives its own type id: 11 for 1º to 5º, 12 for 6º to 10º and 13
        // for 1º to 10º.
        assertEquals("11 01-02-03 null 1-5 1.0 false", adicionar("1", *terno))
        clicar("6º ao 10º")
        assertEquals("12 01-02-03 null 6-10 1.0 false", adicionar("1", *terno))
        clicar("1º ao 10º")
        assertEquals("13 01-02-03 null 1-10 0.5 false", adicionar("0,5", *terno))
        clicar("Combinado")
        assertEquals("14 10-20 null 1-10 1.0 false", adicionar("1", "Grupo 1" to "10", "Grupo 2" to "20"))
        // 2 + 1 × 5 + 1 × 5 + 0.5 × 10 + 1 × 10 = R$ 27,00.
        esperar("R$\u00A027,00")
        assertEquals(servidor.apostas.single().id, encerrar())
    }

    @Test
    fun formularioRecusaNumeroInvalidoEValorVazio() {
        entrar()
        var tela = abrirTela(MilharActivity::class.java)
        // A three-digit Milhar is refused with the form message even though a value is filled.
        digitar("Milhar", "123")
        digitar("Valor", "2")
        esperar("Preencha corretamente os dados do jogo para continuar.")
        assertFalse(habilitado("Adicionar"))
        digitar("Milhar", "1234")
        digitar("Valor", "")
        assertFalse(habilitado("Adicionar"))
        digitar("Valor", "2")
        assertTrue(habilitado("Adicionar"))
        clicar("Casa")
        // With Casa selected, "3" keeps Adicionar disabled.
        digitar("Casa", "3")
        assertFalse(habilitado("Adicionar"))
        fechar(tela)

        tela = abrirTela(DezenaActivity::class.java)
        clicar("Terno")
        digitar("Valor", "1")
        // "5" and "05" count as the same dezena, so the Terno is refused.
        listOf("Dezena 1" to "5", "Dezena 2" to "05", "Dezena 3" to "6").forEach { (rotulo, numero) -> digitar(rotulo, numero) }
        esperar("No Terno as três dezenas devem ser diferentes.")
        assertFalse(habilitado("Adicionar"))
        fechar(tela)

        abrirTela(GrupoActivity::class.java)
        digitar("Grupo", "26")
        digitar("Valor", "1")
        assertFalse(habilitado("Adicionar"))
        // None of the refused forms reached `servidor`.
        assertTrue(itens().isEmpty())
    }

    @Test
    fun recusaDoServidorApareceEmCadaTela() {
        entrar()
        // The draw is closed before any screen opens, so every Adicionar below comes back refused
        // and its message must show on screen.
        servidor.encerrarExtracao(extracao.extracaoDataId)
        listOf(MilharActivity::class.java to ("Milhar" to "1234"), CentenaActivity::class.java to ("Centena" to "123"),
            DezenaActivity::class.java to ("Dezena" to "12"), GrupoActivity::class.java to ("Grupo" to "12")).forEach { (classe, campo) ->
            val tela = abrirTela(classe)
            digitar(campo.first, campo.second)
            digitar("Valor", "1")
            clicar("Adicionar")
            esperar("Extração encerrada para apostas.")
            fechar(tela)
        }
        assertTrue(itens().isEmpty())
    }

    @Test
    fun edicaoMostraOJogoESalvarAlteraNoServidor() {
        val usuario = entrar()
        // The items are created in the order Milhar Casa (3), Centena Invertida (5), Duque (8) and
        // Grupo on prizes 6 to 10 (12). The loop below relies on `aposta.itens[i]` matching
        // `casos[i]`.
        val aposta = servidor.criarAposta(usuario, extracao.extracaoDataId,
            ApostaRequest(0, 0, 3, "1234", null, null, "4", 1, 5, 2.0, true),
            ApostaRequest(0, 0, 5, "1234", null, null, null, 2, 3, 1.5, false),
            ApostaRequest(0, 0, 8, "07", "42", null, null, 1, 10, 1.0, false),
            ApostaRequest(0, 0, 12, "03", "14", "25", null, 6, 10, 2.0, false))
        // The shown totals follow the prize count. A divided 2.00 shows R$ 2,00, 1.50 × 2 prizes
        // shows R$ 3,00, and both 1.00 × 10 and 2.00 × 5 show R$ 10,00.
        val casos = listOf(
            Triple(MilharActivity::class.java, listOf("1234", "4", "2,00", "5º", "R$\u00A02,00"), "Casa" to "6"),
            Triple(CentenaActivity::class.java, listOf("1234", "1,50", "2º", "3º", "R$\u00A03,00"), "Centena Invertida" to "98765"),
            Triple(DezenaActivity::class.java, listOf("07", "42", "1,00", "R$\u00A010,00"), "Dezena 2" to "55"),
            Triple(GrupoActivity::class.java, listOf("03", "14", "25", "2,00", "R$\u00A010,00"), "Grupo 3" to "20"))
        val esperados = listOf("3 1234 6 1-5 2.0 true", "5 98765 null 2-3 1.5 false", "8 07-55 null 1-10 1.0 false", "12 03-14-20 null 6-10 2.0 false")
        casos.forEachIndexed { i, (classe, mostrados, mudanca) ->
            val item = aposta.itens[i]
            // Null numbers and casas go as "" through `orEmpty`, so the screen always receives a
            // String extra.
            val tela = abrirTela(classe, Intent().putExtra("modoEdicao", true).putExtra("apostaId", aposta.id)
                .putExtra("apostaItemId", item.id).putExtra("tipoJogoId", item.tipoJogoId)
                .putExtra("numero1", item.numero1.orEmpty()).putExtra("numero2", item.numero2.orEmpty())
                .putExtra("numero3", item.numero3.orEmpty()).putExtra("casas", item.casas.orEmpty())
                .putExtra("premioDo", item.premioDo).putExtra("premioAo", item.premioAo).putExtra("valorAposta", item.valorAposta)
                .putExtra("valorTotal", item.valorTotal).putExtra("dividirValor", item.dividirValor))
            esperar("Salvar")
            mostrados.forEach { assertTrue("${classe.simpleName} mostra $it", mostra(it)) }
            digitar(mudanca.first, mudanca.second)
            clicar("Salvar")
            // The check reads the same `item` object captured before saving, so it passes only if
            // `servidor` updates that item in place.
            aguardar(10_000, "o jogo alterado") { synchronized(servidor) { item.resumo() } == esperados[i] }
            aguardar(10_000, "a tela fechada") { tela.get().isFinishing }
            assertEquals("Jogo alterado.", ShadowToast.getTextOfLatestToast())
            fechar(tela)
        }
        // Saving an edit changes items and never adds one.
        assertEquals(4, aposta.itens.size)
    }
}
