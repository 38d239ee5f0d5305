/*
 * Base class for the Robolectric tests. Before each test it resets ServidorStandIn, makes sure
 * WorkManager exists, re-arms Compose's main dispatcher and empties FileProvider's cache; after
 * each test it closes the screens still open. abrir records activity controllers in telas, while
 * onViewCreatedCallback records every Compose root in raizes. The lookup helpers read merged
 * semantics from the roots that are still attached. esperar, clicar and digitar all loop through
 * aguardar, which advances the main looper, lays out, and re-checks a condition until a wall-clock
 * timeout.
 */
package br.com.syvitra

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.stubs.ServidorStandIn
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Runs each test against the stand-in server on Robolectric, a phone-sized screen. The screens are
 * read and driven through their Compose semantics, and the main looper runs only in [aguardar].
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
abstract class TesteBase {

    val servidor: ServidorStandIn = ServidorStandIn.iniciar()

    /**
     * A getter, so every use reads the application of the test now running.
     */
    val contexto: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Holds dialog roots as well as activity roots, including detached ones, which is why every
     * reader filters on isAttachedToWindow.
     */
    private val raizes = mutableListOf<ViewRootForTest>()

    @Before
    fun reiniciarServidor() {
        servidor.reiniciar()
        // A device starts the manifest's content providers with the process; Robolectric only on
        // demand. The first test of the JVM starts androidx.startup's, which initialises WorkManager.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "br.com.syvitra.androidx-startup")
        }
        // The callback is static, so it is reassigned each test to point at this instance's list.
        ViewRootForTest.onViewCreatedCallback = { raizes += it }
    }

    /**
     * Compose's AndroidUiDispatcher.Main is one a JVM. A test that ends with a dispatch posted (a
     * reply still on its way to a LaunchedEffect) leaves it flagged as scheduled while Robolectric's
     * looper reset drops the post, and from then on no screen recomposes (robolectric#9043): re-arm it.
     */
    @Before
    fun rearmarDespachanteDoCompose() {
        // Main is a coroutine context whose interceptor element is the dispatcher itself.
        val despachante = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        // With both private flags cleared, the next dispatch posts fresh callbacks instead of
        // assuming that some are still pending.
        listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach {
            AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(despachante, false)
        }
        // An empty dispatch schedules the dispatcher on the current looper so that later work gets
        // through.
        despachante.dispatch(EmptyCoroutineContext) {}
    }

    /** Registers a user at the stand-in and saves its session, as a login would. */
    fun entrar(nome: String = "Ana Souza", email: String = "ana@teste.com", senha: String = "segredo1"): ServidorStandIn.Usuario {
        val usuario = servidor.cadastrar(nome, email, senha)
        // The token comes from emitirToken, so the saved session holds one that servidor.tokens
        // knows until a test clears it.
        SessionManager(contexto).salvarSessao(usuario.id, usuario.nome, usuario.email, servidor.emitirToken(usuario))
        return usuario
    }

    inline fun <reified A : Activity> abrir(vararg extras: Pair<String, Any>): ActivityController<A> {
        val intent = Intent(contexto, A::class.java)
        // Each extra is stored by its runtime type. Any other type, for example a Float 1.5f, is
        // sent as its toString(), "1.5".
        extras.forEach { (chave, valor) ->
            when (valor) {
                is Long -> intent.putExtra(chave, valor)
                is Int -> intent.putExtra(chave, valor)
                is Boolean -> intent.putExtra(chave, valor)
                is Double -> intent.putExtra(chave, valor)
                else -> intent.putExtra(chave, valor.toString())
            }
        }
        return abrir(intent)
    }

    inline fun <reified A : Activity> abrir(intent: Intent): ActivityController<A> =
        Robolectric.buildActivity(A::class.java, intent).setup().also { telas += it }

    @PublishedApi internal val telas = mutableListOf<ActivityController<*>>()

    /**
     * Robolectric drops the main looper's pending messages between tests, and a dropped dispatch of
     * Compose's AndroidUiDispatcher.Main stalls the coroutines and recompositions of every later
     * test. So the screens still open are closed and the looper runs until they have settled.
     */
    @After
    fun fecharTelas() {
        // Skips activities that are already destroyed and closes the rest in lifecycle order.
        telas.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Ten turns of 20 ms advance the looper clock by 200 ms, letting messages posted during
        // teardown run before Robolectric drops them.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    }

    /** FileProvider keeps each authority's roots in a static cache, and each test has its own data folder. */
    @Before
    fun esquecerRaizesDoFileProvider() {
        // Without this, a provider in a later test could resolve files against roots cached from
        // an earlier test's data folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** Every semantics node (merged) of the Compose windows now attached: activities and dialogs. */
    fun nos(): List<SemanticsNode> =
        raizes.filter { it.view.isAttachedToWindow }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /**
     * A node with no text, editable text or description yields an empty list and so never matches.
     */
    fun SemanticsNode.textos(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            (config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())

    /**
     * The default is an exact match; with parte, any text containing texto matches. Results follow
     * root order, then semantics-tree order.
     */
    fun achar(texto: String, parte: Boolean = false): List<SemanticsNode> =
        nos().filter { no -> no.textos().any { if (parte) it.contains(texto) else it == texto } }

    fun mostra(texto: String, parte: Boolean = false) = achar(texto, parte).isNotEmpty()

    /** Waits until a node shows [texto] (whole, or a part of it with [parte]) and returns it. */
    fun esperar(texto: String, parte: Boolean = false, tempo: Long = 10_000): SemanticsNode {
        aguardar(tempo, "o texto \"$texto\"") { mostra(texto, parte) }
        // Several nodes may match, and the first is returned.
        return achar(texto, parte).first()
    }

    fun esperarSumir(texto: String, parte: Boolean = false) {
        aguardar(10_000, "sumir \"$texto\"") { !mostra(texto, parte) }
    }

    /** Types into the text field labelled [rotulo] (or showing it). */
    fun digitar(rotulo: String, texto: String) {
        // A lambda, so the node is looked up again after each recomposition rather than kept
        // stale.
        val campo = { achar(rotulo).firstOrNull { SemanticsActions.SetText in it.config } }
        aguardar(10_000, "o campo \"$rotulo\"") { campo() != null }
        campo()!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(texto))
        // A condition that holds at once still makes one looper turn, which lets the new text
        // recompose before the test goes on.
        aguardar(10_000, "\"$texto\" no campo \"$rotulo\"") { true }
    }

    /** Clicks the first enabled clickable node that shows [texto]. */
    fun clicar(texto: String, parte: Boolean = false) {
        // Disabled nodes are skipped, so clicar waits until the button becomes enabled.
        val alvo = {
            achar(texto, parte).firstOrNull { SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config }
        }
        aguardar(10_000, "clicar em \"$texto\"") { alvo() != null }
        alvo()!!.config[SemanticsActions.OnClick].action!!.invoke()
        // One extra turn lets the click's effects run before the caller looks at the screen.
        aguardar(10_000, "o clique em \"$texto\"") { true }
    }

    /** Runs the main looper, 20 ms of its clock a turn, until [condicao]; on a timeout the error shows the screen. */
    fun aguardar(tempo: Long = 10_000, oQue: String, condicao: () -> Boolean) {
        // The timeout runs on the wall clock while each turn moves the looper clock 20 ms. With at
        // least 5 ms of sleep a turn, a 10 s limit allows about 2000 turns, so up to roughly 40 s
        // of looper time can pass.
        val fim = System.currentTimeMillis() + tempo
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // No frame is drawn here, and Compose lays out in its draw: lay out as its test rule does.
            raizes.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
            // idle() runs what layout posted, without moving the clock further.
            shadowOf(Looper.getMainLooper()).idle()
            if (condicao()) return
            // The condition is always checked at least once, even with a timeout of 0.
            if (System.currentTimeMillis() > fim) break
            Thread.sleep(5)
        }
        // The error lists every text on the attached screens, along with the latest toast.
        val tela = nos().flatMap { it.textos() }.joinToString(" | ")
        throw AssertionError("Esperava $oQue; a tela mostra: $tela; último aviso: ${ShadowToast.getTextOfLatestToast()}")
    }

    /** Waits for the next intent started through the application that [aceita] and returns it. */
    fun esperarIntent(tempo: Long = 10_000, aceita: (Intent) -> Boolean): Intent {
        val app = shadowOf(contexto as Application)
        var encontrada: Intent? = null
        aguardar(tempo, "uma Activity") {
            // Drains the queue of started activities and discards the intents that do not match,
            // so a later call cannot see them.
            while (encontrada == null) {
                val proxima = app.nextStartedActivity ?: break
                if (aceita(proxima)) encontrada = proxima
            }
            encontrada != null
        }
        // Non-null because aguardar returns only once the condition holds, and throws otherwise.
        return encontrada!!
    }

    /**
     * Matches on the component's class name, so an intent without an explicit component never
     * matches.
     */
    fun esperarActivity(classe: Class<*>): Intent = esperarIntent { it.component?.className == classe.name }
}
