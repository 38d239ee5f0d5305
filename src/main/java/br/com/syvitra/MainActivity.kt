/*
 * Runs the main screen for a logged-in user and serves as the bridge between the Compose screen
 * and the betting API. onCreate sends users without a session to login; otherwise it sets up
 * notifications and starts session validation in a coroutine. It shows no content itself; content
 * appears only when abrirTelaPrincipal calls setContent. The suspend helpers read the stored
 * authorization and call RetrofitClient.api, turning blank tokens, non-2xx responses and
 * exceptions into null, a fallback object or an error message. TelaPrincipal reaches those helpers
 * through the callbacks built in abrirTelaPrincipal, and refreshAposta tells it when to re-read
 * server data.
 */
package br.com.syvitra

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import br.com.syvitra.api.ApostaAbertaResponse
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.api.ExtracaoAberta
import br.com.syvitra.api.PagamentoPendenteResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.model.OpcaoJogo
import br.com.syvitra.notificacoes.NotificacaoInboxManager
import br.com.syvitra.notificacoes.NotificacaoPouleManager
import br.com.syvitra.notificacoes.NotificacaoScheduler
import br.com.syvitra.ui.theme.BichoManiaTheme
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

class MainActivity : ComponentActivity() {

    /**
     * Assigned as the first step of onCreate; every other method reads it, so any method running
     * before that assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var sessionManager: SessionManager

    /**
     * Compose state that signals a refresh: only its changes matter, not its value. It goes up in
     * onResume, after a full repeat, and after a repeat that fails partway with copied games,
     * which recomposes TelaPrincipal and re-keys the unread-count remember.
     */
    internal var refreshAposta by mutableIntStateOf(0)

    private val solicitarPermissaoNotificacoes: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // Não bloqueia o uso do app. Se a permissão for negada,
        // o aplicativo continua funcionando normalmente.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionManager = SessionManager(this)

        // When there is no login, abrirLogin finishes this activity, and the early return stops
        // notification setup for a logged-out user.
        if (!sessionManager.estaLogado()) {
            abrirLogin()
            return
        }

        NotificacaoPouleManager.criarCanal(this)
        NotificacaoScheduler.agendar(this)
        solicitarPermissaoNotificacaoSeNecessario()

        validarSessao()
    }

    override fun onResume() {
        super.onResume()

        // Also runs right after onCreate, so the first composition already sees a value above the
        // initial 0. Returning from another screen, for example PagamentoActivity, moves 3 to 4,
        // and the screen re-queries its data.
        refreshAposta++
    }

    /**
     * Receives the relaunch sent by onRepetirUltimaPoule, whose CLEAR_TOP plus SINGLE_TOP flags
     * reuse this instance. setIntent must come first, because abrirTelaPrincipal reads the repeat
     * extras through intent, which would otherwise still return the first launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        validarSessao()
    }

    private fun solicitarPermissaoNotificacaoSeNecessario() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) onward; older
        // devices have nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }

        val permissaoConcedida = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED

        // The prompt is shown only while the permission is missing, so a user who granted it once
        // is not asked again on later launches.
        if (!permissaoConcedida) {
            solicitarPermissaoNotificacoes.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * With a blank token there is nothing to validate: the session is cleared and login opens
     * without any network call. Otherwise the work runs in lifecycleScope and is cancelled if the
     * activity is destroyed.
     */
    private fun validarSessao() {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            sessionManager.limparSessao()
            abrirLogin()
            return
        }

        lifecycleScope.launch {
            validarSessaoCoroutine(authorization, this@MainActivity)
        }

    }

    /**
     * The token is read at call time and passed with the activity and user name into a
     * CarregarExtracoesSuspend, which is then invoked with the launched coroutine's scope.
     */
    internal fun carregarExtracoes(nomeUsuario: String) {
        val authorization = sessionManager.getAuthorization()

        lifecycleScope.launch {
            CarregarExtracoesSuspend(authorization, this@MainActivity, nomeUsuario)(this)
        }
    }

    /**
     * Returns null for a blank token, a non-2xx response or any exception, and otherwise the body,
     * which may itself be null. The caller gets the same null for "no answer" as for a failure.
     */
    internal suspend fun obterApostaAberta(extracaoDataId: Long): ApostaAbertaResponse? {

        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return null
        }

        return try {
            val response = RetrofitClient.api.obterApostaAberta(authorization, extracaoDataId)

            if (!response.isSuccessful) {
                return null
            }

            response.body()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Follows the same null-on-any-failure pattern as obterApostaAberta, for the pending-payment
     * query.
     */
    internal suspend fun obterPagamentoPendente(): PagamentoPendenteResponse? {

        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return null
        }

        return try {
            val response = RetrofitClient.api.pagamentoPendente(authorization)

            if (!response.isSuccessful) {
                return null
            }

            response.body()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Yields the situation text only when the call succeeds, the body reports sucesso true and it
     * carries an aposta. Every other outcome becomes null.
     */
    internal suspend fun obterSituacaoAposta(apostaId: Long): String? {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return null
        }

        return try {
            val response = RetrofitClient.api.detalheAposta(authorization, apostaId)

            if (!response.isSuccessful) {
                return null
            }

            val body = response.body()

            if (body?.sucesso != true || body.aposta == null) {
                return null
            }

            body.aposta.situacao
        } catch (e: Exception) {
            null
        }
    }

    internal suspend fun carregarResumoPoules(): ResumoPoulesMain {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResumoPoulesMain()
        }

        return try {
            val response = RetrofitClient.api.listarApostas(authorization, "todos")

            if (!response.isSuccessful) {
                return ResumoPoulesMain()
            }

            val body = response.body()

            if (body?.sucesso != true) {
                return ResumoPoulesMain()
            }

            var emAndamento = 0
            var aguardandoPagamento = 0
            var aguardandoResultado = 0
            var aguardandoApuracao = 0
            var premiada = 0
            var naoPremiada = 0
            var cancelada = 0

            // Situations are trimmed and upper-cased with the pt-BR locale before matching. For
            // example, [" paga", "Aguardando Resultado", "pix expirado", "OUTRA"] gives
            // aguardandoResultado 2 and aguardandoPagamento 1, and "OUTRA" matches no branch, so
            // it is counted nowhere.
            body.apostas.forEach { aposta ->
                when (aposta.situacao.trim().uppercase(Locale.forLanguageTag("pt-BR"))) {
                    "EM ANDAMENTO" -> emAndamento++
                    "AGUARDANDO PAGAMENTO",
                    "PIX EXPIRADO" -> aguardandoPagamento++

                    "AGUARDANDO APURAÇÃO" -> aguardandoApuracao++
                    "PAGA",
                    "AGUARDANDO RESULTADO" -> aguardandoResultado++
                    "PREMIADA" -> premiada++
                    "NÃO PREMIADA" -> naoPremiada++
                    "CANCELADA" -> cancelada++
                }
            }

            ResumoPoulesMain(
                emAndamento = emAndamento,
                aguardandoPagamento = aguardandoPagamento,
                aguardandoResultado = aguardandoResultado,
                aguardandoApuracao = aguardandoApuracao,
                premiadas = premiada,
                naoPremiadas = naoPremiada,
                canceladas = cancelada
            )
        } catch (e: Exception) {
            ResumoPoulesMain()
        }
    }

    /**
     * Picks the newest bet that can be repeated: a positive id and any situation other than EM
     * ANDAMENTO. It returns null on an empty list and on every failure path.
     */
    internal suspend fun carregarUltimaPouleRepetivel(): AtalhoUltimaPoule? {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return null
        }

        return try {
            val response = RetrofitClient.api.listarApostas(authorization, "todos")

            if (!response.isSuccessful) {
                return null
            }

            val body = response.body() ?: return null

            if (!body.sucesso) {
                return null
            }

            // dataAposta is compared as text, so the order is string order. A null date counts as
            // empty and loses to any non-empty date. On ties, maxByOrNull keeps the first bet in
            // list order.
            body.apostas
                .filter { aposta ->
                    aposta.apostaId > 0 &&
                            aposta.situacao.trim().uppercase(Locale.forLanguageTag("pt-BR")) != "EM ANDAMENTO"
                }
                .maxByOrNull { aposta -> aposta.dataAposta ?: "" }
                ?.let { aposta ->
                    AtalhoUltimaPoule(
                        apostaId = aposta.apostaId,
                        poule = aposta.poule,
                        nomeExtracao = aposta.nomeExtracao,
                        dataAposta = aposta.dataAposta ?: ""
                    )
                }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Copies every game of the origin bet into a new bet on the destination draw. It checks the
     * ids and the token, refuses when the destination already has an open bet, loads the origin
     * detail, then sends one criarAposta per game in order. The first failure stops the loop, and
     * the result reports how far it got.
     */
    internal suspend fun repetirPoule(
        apostaIdOrigem: Long,
        extracaoDataIdDestino: Long
    ): ResultadoRepeticaoPoule {

        if (apostaIdOrigem <= 0 || extracaoDataIdDestino <= 0) {
            return ResultadoRepeticaoPoule(
                sucesso = false,
                mensagem = "Dados inválidos para repetir a Poule."
            )
        }

        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoRepeticaoPoule(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        // Starts at 0 and is sent with the first game. Each later game is sent with the id the
        // server returned, so every copy targets the same new bet.
        var novaApostaId = 0L
        var quantidadeJogosCopiados = 0

        // Counts only the items copied before the failing one. For example, if the third item
        // fails after two succeeded, the error gets " 2 jogo(s) já foram copiados para a
        // nova Poule." appended, because those two stay on the server.
        fun sufixoJogosCopiados() =
            if (quantidadeJogosCopiados > 0) {
                " $quantidadeJogosCopiados jogo(s) já foram copiados para a nova Poule."
            } else {
                ""
            }

        return try {

            val apostaAbertaResponse = RetrofitClient.api.obterApostaAberta(
                authorization = authorization,
                extracaoDataId = extracaoDataIdDestino
            )

            // Only a successful check that reports an existing bet with an id blocks the repeat. A
            // non-2xx response or a body without existe lets the copy continue, while an exception
            // jumps to the catch.
            if (apostaAbertaResponse.isSuccessful) {
                val apostaAbertaBody = apostaAbertaResponse.body()

                if (
                    apostaAbertaBody?.sucesso == true &&
                    apostaAbertaBody.existe &&
                    apostaAbertaBody.apostaId != null
                ) {
                    return ResultadoRepeticaoPoule(
                        sucesso = false,
                        mensagem =
                            "Já existe uma Poule em andamento nesta extração. " +
                                    "Finalize ou exclua a Poule atual antes de repetir outra."
                    )
                }
            }

            val detalheResponse = RetrofitClient.api.detalheAposta(
                authorization = authorization,
                apostaId = apostaIdOrigem
            )

            // The server's error body goes through extrairMensagemErro, so a JSON "mensagem" field
            // becomes the message shown to the user.
            if (!detalheResponse.isSuccessful) {
                val mensagem = extrairMensagemErro(
                    detalheResponse.errorBody()?.string()
                )

                return ResultadoRepeticaoPoule(
                    sucesso = false,
                    mensagem = mensagem
                )
            }

            val detalheBody = detalheResponse.body()

            if (
                detalheBody?.sucesso != true ||
                detalheBody.aposta == null
            ) {
                return ResultadoRepeticaoPoule(
                    sucesso = false,
                    mensagem = detalheBody?.mensagem
                        ?: "Não foi possível carregar a Poule original."
                )
            }

            // A repeat with no games is refused here, so it never creates an empty new bet.
            if (detalheBody.itens.isEmpty()) {
                return ResultadoRepeticaoPoule(
                    sucesso = false,
                    mensagem = "A Poule original não possui jogos para repetir."
                )
            }

            // forEach is inline, so each return inside the lambda exits repetirPoule itself, not
            // just the current iteration.
            detalheBody.itens.forEach { item ->
                val numero1Original = item.numero1.orEmpty()

                // The check runs before any request is built, so a game with a blank first number
                // is never sent; games already copied stay and are reported.
                if (numero1Original.isBlank()) {
                    return ResultadoRepeticaoPoule(
                        sucesso = false,
                        mensagem =
                            "O jogo ${item.tipoJogo} não possui número válido para repetição.",
                        novaApostaId = novaApostaId,
                        quantidadeJogosCopiados = quantidadeJogosCopiados
                    )
                }

                // Only numero1 is normalized with orEmpty. Every other field is copied from the
                // original item as it stands, and only the bet id and destination draw change.
                val request = ApostaRequest(
                    apostaId = novaApostaId,
                    extracaoDataId = extracaoDataIdDestino,
                    tipoJogoId = item.tipoJogoId,
                    numero1 = numero1Original,
                    numero2 = item.numero2,
                    numero3 = item.numero3,
                    casas = item.casas,
                    premioDo = item.premioDo,
                    premioAo = item.premioAo,
                    valorAposta = item.valorAposta,
                    dividirValor = item.dividirValor
                )

                val response = RetrofitClient.api.criarAposta(
                    authorization = authorization,
                    request = request
                )

                if (!response.isSuccessful) {
                    val mensagem = extrairMensagemErro(
                        response.errorBody()?.string()
                    ) + sufixoJogosCopiados()

                    return ResultadoRepeticaoPoule(
                        sucesso = false,
                        mensagem = mensagem,
                        novaApostaId = novaApostaId,
                        quantidadeJogosCopiados = quantidadeJogosCopiados
                    )
                }

                val body = response.body()

                if (body?.sucesso != true) {
                    val mensagem =
                        (body?.mensagem ?: "Não foi possível copiar um dos jogos.") +
                                sufixoJogosCopiados()

                    return ResultadoRepeticaoPoule(
                        sucesso = false,
                        mensagem = mensagem,
                        novaApostaId = novaApostaId,
                        quantidadeJogosCopiados = quantidadeJogosCopiados
                    )
                }

                // A missing apostaId keeps the previous id. On the first game that is still 0, so
                // the check below fails. For example, if game 1 returns 57, then novaApostaId
                // becomes 57 and the count 1, and a null id on game 2 keeps 57.
                val idRetornado = body.apostaId ?: novaApostaId

                if (idRetornado <= 0) {
                    return ResultadoRepeticaoPoule(
                        sucesso = false,
                        mensagem =
                            "O servidor não retornou o identificador da nova Poule.",
                        novaApostaId = novaApostaId,
                        quantidadeJogosCopiados = quantidadeJogosCopiados
                    )
                }

                novaApostaId = idRetornado
                quantidadeJogosCopiados++
            }

            // This increment runs only after every game was copied, so the screen re-reads once
            // for the whole repeat.
            refreshAposta++

            ResultadoRepeticaoPoule(
                sucesso = true,
                mensagem =
                    if (quantidadeJogosCopiados == 1) {
                        "Poule repetida com sucesso. 1 jogo foi copiado."
                    } else {
                        "Poule repetida com sucesso. $quantidadeJogosCopiados jogos foram copiados."
                    },
                novaApostaId = novaApostaId,
                quantidadeJogosCopiados = quantidadeJogosCopiados
            )

        } catch (erro: Exception) {
            // Games copied before the failure stay on the server: they are reported, and the
            // screen re-reads its counts.
            if (quantidadeJogosCopiados > 0) refreshAposta++
            ResultadoRepeticaoPoule(
                sucesso = false,
                mensagem = "Erro ao repetir a Poule: ${erro.message ?: "erro desconhecido"}" +
                        sufixoJogosCopiados(),
                novaApostaId = novaApostaId,
                quantidadeJogosCopiados = quantidadeJogosCopiados
            )
        }
    }

    /**
     * Deletion is handed to ExcluirApostaSuspend in lifecycleScope. A blank token shows a toast
     * and sends nothing.
     */
    private fun excluirAposta(apostaId: Long) {

        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            Toast.makeText(
                this,
                "Sessão inválida.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        lifecycleScope.launch {
            ExcluirApostaSuspend(authorization, apostaId, this@MainActivity)(this)
        }
    }

    /**
     * Non-positive ids are rejected with a toast. Otherwise ConferenciaApostaActivity opens with
     * the id as a Long extra named "apostaId".
     */
    private fun encerrarAposta(apostaId: Long) {

        if (apostaId <= 0) {
            Toast.makeText(
                this,
                "Aposta inválida.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        startActivity(
            Intent(
                this,
                ConferenciaApostaActivity::class.java
            ).apply {
                putExtra("apostaId", apostaId)
            }
        )
    }

    /**
     * Null or blank input gives the generic message. A JSON object gives its "mensagem" field, or
     * the raw text when that key is absent, and text that is not JSON makes the constructor throw,
     * so it is returned as it stands. For example, {"mensagem":"Saldo insuficiente"} gives "Saldo
     * insuficiente", while {"erro":"x"} gives the whole raw string.
     */
    internal fun extrairMensagemErro(erroBruto: String?): String {

        if (erroBruto.isNullOrBlank()) {
            return "Não foi possível realizar a operação."
        }

        return try {
            JSONObject(erroBruto).optString("mensagem", erroBruto)
        } catch (e: Exception) {
            erroBruto
        }
    }

    /**
     * Reads the repeat extras from the current intent, so after onNewIntent they come from the
     * relaunch; when absent they default to 0L and an empty string. Each call to setContent
     * replaces the previous composition, and every callback captures this activity.
     */
    internal fun abrirTelaPrincipal(
        nomeUsuario: String,
        extracoes: List<ExtracaoAberta>
    ) {

        val repetirApostaId = intent.getLongExtra("repetirApostaId", 0L)
        val pouleRepetida = intent.getStringExtra("repetirPoule").orEmpty()

        setContent {

            BichoManiaTheme {

                TelaPrincipal(
                    nomeUsuario = nomeUsuario,
                    extracoes = extracoes,
                    refreshAposta = refreshAposta,
                    repetirApostaId = repetirApostaId,
                    pouleRepetida = pouleRepetida,
                    onRepetirPoule = { apostaIdOrigem, extracaoDataIdDestino ->
                        repetirPoule(apostaIdOrigem, extracaoDataIdDestino)
                    },
                    onConsultarAposta = { extracaoDataId ->
                        obterApostaAberta(extracaoDataId)
                    },
                    onConsultarPagamentoPendente = {
                        obterPagamentoPendente()
                    },
                    onConsultarSituacaoAposta = { apostaId ->
                        obterSituacaoAposta(apostaId)
                    },
                    onConsultarResumoPoules = {
                        carregarResumoPoules()
                    },
                    onConsultarUltimaPouleRepetivel = {
                        carregarUltimaPouleRepetivel()
                    },
                    contadorNotificacoes =
                        remember(refreshAposta) {
                            // Keyed on refreshAposta, so the unread count is read only when that
                            // value changes, not on every recomposition. A notification that
                            // arrives while the screen stays resumed shows up only after the next
                            // increment.
                            NotificacaoInboxManager.quantidadeNaoLidas(this)
                        },
                    onAbrirNotificacoes = {
                        startActivity(
                            Intent(
                                this,
                                NotificacoesActivity::class.java
                            )
                        )
                    },
                    onAbrirPerfil = {
                        startActivity(
                            Intent(
                                this,
                                PerfilActivity::class.java
                            )
                        )
                    },
                    onAbrirFavoritos = {
                        startActivity(
                            Intent(
                                this,
                                ApostasActivity::class.java
                            ).apply {
                                putExtra("filtroInicial", "FAVORITOS")
                            }
                        )
                    },
                    onRepetirUltimaPoule = { ultima ->
                        val intent = Intent(
                            this,
                            MainActivity::class.java
                        ).apply {
                            putExtra("repetirApostaId", ultima.apostaId)
                            putExtra("repetirPoule", ultima.poule)

                            // CLEAR_TOP removes the activities above an existing MainActivity, and
                            // SINGLE_TOP delivers the intent to it through onNewIntent instead of
                            // creating a second instance.
                            flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                        }

                        startActivity(intent)
                    },
                    onPagarPendente = { apostaId ->
                        startActivity(
                            Intent(
                                this,
                                PagamentoActivity::class.java
                            ).apply {
                                putExtra("apostaId", apostaId)
                            }
                        )
                    },
                    onJogoClick = { jogo, extracao ->
                        tratarJogo(jogo, extracao)
                    },
                    onDeleteClick = { apostaId ->
                        excluirAposta(apostaId)
                    },
                    onEncerrarClick = { apostaId ->
                        encerrarAposta(apostaId)
                    },
                    onHistoricoApostasClick = {
                        startActivity(
                            Intent(
                                this,
                                ApostasActivity::class.java
                            )
                        )
                    },
                    onHistoricoResultadosClick = {
                        startActivity(
                            Intent(
                                this,
                                ResultadosActivity::class.java
                            )
                        )
                    },
                    onLogoutClick = {
                        fazerLogout()
                    }
                )
            }
        }
    }

    /**
     * Maps the game code to its screen: G, D, C and M each have an activity, and any other code
     * only shows a toast. The chosen screen receives the draw id, plus the name and date text
     * built by montarNomeExtracao and formatarExtracao.
     */
    private fun tratarJogo(
        jogo: OpcaoJogo,
        extracaoSelecionada: ExtracaoAberta
    ) {

        val classeDestino: Class<*>? = when (jogo.codigo) {
            "G" -> GrupoActivity::class.java
            "D" -> DezenaActivity::class.java
            "C" -> CentenaActivity::class.java
            "M" -> MilharActivity::class.java
            else -> null
        }

        if (classeDestino == null) {
            Toast.makeText(
                this,
                "Tipo de jogo não implementado",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        startActivity(
            Intent(this, classeDestino).apply {
                putExtra(
                    "extracaoDataId",
                    extracaoSelecionada.extracaoDataId
                )

                putExtra(
                    "nomeExtracao",
                    montarNomeExtracao(extracaoSelecionada)
                )

                putExtra(
                    "dataHoraExtracao",
                    formatarExtracao(extracaoSelecionada)
                )
            }
        )
    }

    /**
     * Logging out with a blank token needs no server call: the session is cleared locally and
     * login opens. Otherwise the work runs in lifecycleScope through fazerLogoutCoroutine.
     */
    private fun fazerLogout() {

        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            sessionManager.limparSessao()
            abrirLogin()
            return
        }

        lifecycleScope.launch {
            fazerLogoutCoroutine(authorization, this@MainActivity)
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the whole task, so Back from login cannot return to any
     * earlier screen. finish also ends this instance, even when it was not reached through the
     * task.
     */
    internal fun abrirLogin() {

        val intent = Intent(
            this,
            LoginActivity::class.java
        ).apply {
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        startActivity(intent)
        finish()
    }
}
